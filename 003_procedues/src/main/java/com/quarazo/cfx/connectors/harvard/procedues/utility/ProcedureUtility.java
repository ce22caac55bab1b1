/*
 * Provides the file handling and JDBC cleanup for an extraction run. It builds output paths of the
 * form path/server/database and path/owner/name.sql, and groups object names by owner without
 * duplicates. It also keeps a last-modified-date file in the yyyy-MM-dd:HH:mm:ss pattern and
 * clears an output directory, optionally copying it first into a timestamped sibling folder. The
 * two date formatters are static and shared by every caller.
 */
package com.quarazo.cfx.connectors.harvard.procedues.utility;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ProcedureUtility {

	private static final Logger logger = Logger.getLogger(ProcedureUtility.class);
	/**
	 * Gives the 14-digit timestamp, year first down to seconds, that names each history folder.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final String PROCEDURE = "PROCEDURE";
	private static final String VIEW = "VIEW";
	private static final String OldDataBackUp = "Yes";
	private static SimpleDateFormat sdfymdhms = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");

	/**
	 * A folder P/out is copied to P/<timestamp>/out, so each call adds a new snapshot beside the
	 * original; copy errors are only logged, so callers carry on.
	 */
	public static void moveToHistory(File srcExportedFolder) {

		try {
			if (srcExportedFolder.getParentFile().exists()) {

				String copyDestDataPath = srcExportedFolder.getParent() + File.separator + df.format(Calendar.getInstance().getTime());

				File copyDestDir = new File(copyDestDataPath);
				copyDestDir.setWritable(true);
				FileUtils.copyDirectoryToDirectory(srcExportedFolder, copyDestDir);
			}
		} catch (IOException e) {

			logger.error("unable to copy old data moveToHistory : {}" , e);
		}
	}

	/**
	 * The closeConnection() method closes the database connections and statement
	 * objects
	 * 
	 * @param stmt
	 * @param rs
	 * @param connection
	 * 
	 */
	public static void closeConnection(Statement stmt, ResultSet rs, Connection connection) {
		// Each resource is closed in its own try block, so one failure does not stop the others
		// from closing; nulls are skipped.
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				logger.error("closeConnection stmt Exception : {}" , e);
			}
		}

		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				logger.error("closeConnection rs Exception : {}" , e);
			}
		}

		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				logger.error("closeConnection connection Exception : {}" , e);
			}
		}
	}

	/**
	 * For path "out", name "P1" and owner "HR" this gives out/HR/P1.sql, using the platform
	 * separator.
	 */
	public static String getSqlFileName(String path, String fileName, String owner) {
		StringBuffer sb = new StringBuffer();
		sb.append(path).append(File.separator).append(owner).append(File.separator).append(fileName).append(".sql");
		return sb.toString();
	}

	/**
	 * A new owner gets a fresh one-item list; for a known owner the stored list is changed in
	 * place, and a name already present is not added again.
	 */
	public static void addToMap(String owner, String procedure, Map<String, List<String>> ownerObjectNamesMap) {
		List<String> objectNames = new ArrayList<String>();
		if (ownerObjectNamesMap.containsKey(owner)) {
			objectNames = ownerObjectNamesMap.get(owner);
			if (!objectNames.contains(procedure)) {
				objectNames.add(procedure);
			}
			ownerObjectNamesMap.put(owner, objectNames);
		} else {
			objectNames.add(procedure);
			ownerObjectNamesMap.put(owner, objectNames);
		}

	}

	/*
	 * Creates the last modified date file with a default date if it doesn't exist
	 * yet; always returns the default date.
	 */
	public static String createLastDate(String fileName) throws Exception {

		// Uses the same pattern that lastDateUpdate writes.
		String strDate = "1000-01-01:00:00:00";
		File file = new File(fileName);

		if (!file.exists()) {
			try {
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				file.createNewFile();
				FileUtils.writeStringToFile(file, strDate, "UTF-8");
			} catch (IOException e) {
				logger.error("createLastDate : {}" , e);
				throw new Exception("unable create last modified file " + e.getMessage());
			}
		}
		return strDate;
	}

	/**
	 * Overwrites the file with the current time in the yyyy-MM-dd:HH:mm:ss pattern, replacing any
	 * earlier value.
	 */
	public static void lastDateUpdate(String fileName) throws Exception {
		Date today = Calendar.getInstance().getTime();
		String strDate = sdfymdhms.format(today);
		try {
			FileUtils.writeStringToFile(new File(fileName), strDate, "UTF-8");
			logger.info("Last Modified Date :{}" + strDate);
		} catch (IOException e) {
			throw new Exception("while lastDateUpdate file " + e.getMessage());
		}
	}

	/**
	 * Does nothing when the path is missing or is a plain file. When the flag equals Yes in any
	 * case, the directory is copied to history before it is deleted. moveToHistory swallows its
	 * own copy errors, so deletion still goes ahead after a failed copy.
	 */
	public static void removeOldFiles(String path, String oldDataBackUp) throws Exception {

		File file = null;
		try {
			file = new File(path);

			if (file.exists() && file.isDirectory()) {
				if (OldDataBackUp.equalsIgnoreCase(oldDataBackUp)) {
					moveToHistory(file);
				}
				FileUtils.forceDelete(file);
			}
		} catch (IOException e) {
			logger.error("removeOldFiles Exception : {}" , e);
			throw new Exception("Unable to remove old files");
		}

	}

	/**
	 * Creates only the parent folders of the given file, not the file itself; a null file is
	 * ignored.
	 */
	public static void createDirectory(File file) {
		if (file != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	public static String preparePath(String path, String serverName, String dbName) {
		StringBuffer sb = new StringBuffer();
		return sb.append(path).append(File.separator).append(serverName).append(File.separator).append(dbName).toString();
	}

}
