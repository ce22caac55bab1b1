/*
 * Exports Oracle stored procedure and view definitions to SQL files and returns a text summary of
 * what was written. A public entry method removes old files, reads a saved timestamp for
 * incremental runs, and opens a JDBC connection. It then lists matching objects from dba_objects
 * into a map of owner keys to object names. Each name is fetched with dbms_metadata.get_ddl and
 * written to a file, and the summary is built up as it goes. The saved timestamp is rewritten only
 * after a successful incremental run, and the connection is closed in every outcome.
 */
package com.quarazo.cfx.connectors.harvard.procedues;

import com.quarazo.cfx.connectors.harvard.procedues.utility.ProcedureUtility;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ProcedureExtractor {

	private static final Logger logger = Logger.getLogger(ProcedureExtractor.class);

	private static final String DB_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
	/**
	 * Joins owner and object type into one map key, so that HR + SEPARATOR + VIEW can be split
	 * back into "HR" and "VIEW" when the DDL query is chosen.
	 */
	private static final String SEPARATOR = "#@ERWIN@#";
	private static final String PROCEDURE = "PROCEDURE";
	private static final String VIEW = "VIEW";

	/**
	 * Returns either the summary of exported objects or, on any failure, the exception message, so
	 * callers cannot tell the two apart by type.
	 */
	public String bulkExtractorProcedures(String supportFilePath, final String dbUrl, final String userName,
			final String password, String loadType, String exportedFolder, final String lastModifiedDateFileName,
			final String dbName, final String serverName, String oldDataBackUp) throws Exception {
		Map<String, List<String>> ownerProceduresMap = new HashMap<>();
		Connection connection = null;
		String proceduresNames = "";
		String timestamp = "";
		try {
			// Runs on the folder as passed in, before preparePath below replaces it with the
			// server and database specific folder.
			ProcedureUtility.removeOldFiles(exportedFolder, oldDataBackUp);
			if ("Incremental".equals(loadType)) {
				timestamp = getLastModifiedDate(supportFilePath, lastModifiedDateFileName);
			}
			connection = getConnection(dbUrl, userName, password);
			// Every file written later goes under this rewritten folder.
			exportedFolder = ProcedureUtility.preparePath(exportedFolder, serverName, dbName);
			ownerProceduresMap = getProcedureNames(connection, loadType, timestamp, ownerProceduresMap);
			proceduresNames = iteratProcedureBasedOnOwner(ownerProceduresMap, exportedFolder, connection, dbName);
			// Reached only when extraction finished without an exception, so a failed run keeps
			// the old timestamp and the next incremental run covers the same window again.
			if ("Incremental".equals(loadType)) {
				ProcedureUtility.lastDateUpdate(supportFilePath + File.separator + lastModifiedDateFileName);
			}
		} catch (Exception e) {
			logger.error("bulkExtractorProcedures Exception : {}", e);
			return e.getMessage();
		} finally {
			// The finally block runs before the catch block's return too, so the connection is
			// closed on both the success and the error path.
			ProcedureUtility.closeConnection(null, null, connection);
			ownerProceduresMap.clear();
		}
		// The summary is empty only when the query found no objects, because
		// iteratProcedureBasedOnOwner writes nothing for an empty map.
		if (proceduresNames.isEmpty()) {
			proceduresNames += "No procedures available ";
		}
		return proceduresNames;
	}

	/**
	 * Loading the driver class by name registers it with DriverManager; a missing driver and a
	 * refused login both become the same generic exception, and the cause is only logged.
	 */
	public Connection getConnection(final String url, final String userName, final String password) throws Exception {
		try {
			// dynamically load the Driver class
			Class.forName(DB_DRIVER_CLASS);
			// establish the connection
			return DriverManager.getConnection(url, userName, password);
		} catch (ClassNotFoundException | SQLException e) {
			logger.error("getConnection Exception : {}", e);
			throw new Exception("unable to connect database ");
		}
	}

	// doubles single quotes so the value stays inside an SQL string literal
	private static String escapeLiteral(final String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns an empty string for an empty name; otherwise builds get_ddl('PROCEDURE', name,
	 * owner) from dual with both values escaped.
	 */
	private String prepareProcedureQuery(final String procName, final String owner) {
		StringBuffer sb = new StringBuffer();
		if (!procName.isEmpty()) {
			sb.append("select dbms_metadata.get_ddl ").append("(").append("'").append(PROCEDURE).append("'")
					.append(",").append("'").append(escapeLiteral(procName)).append("'").append(",").append("'")
					.append(escapeLiteral(owner)).append("'").append(")").append(" from dual");
		}
		logger.info("procedure query : " + sb.toString());
		return sb.toString();
	}

	/**
	 * Uses a new statement for each name and closes it in finally. The first SQLException stops
	 * the loop and leaves the files already written in place. Each result row is appended to one
	 * buffer before the file is written.
	 */
	private void getProcedures(final List<String> procNames, final Connection connection, final String path,
			final StringBuffer sbProcedues, final String owner, final String type) throws Exception {
		Statement queryStmt = null;
		ResultSet queryResultSet = null;
		for (String procName : procNames) {
			StringBuffer sb = new StringBuffer();
			try {
				String query = getBasedOnTypeData(type, owner, procName);
				queryStmt = connection.createStatement();
				queryResultSet = queryStmt.executeQuery(query);
				while (queryResultSet.next()) {
					sb.append(queryResultSet.getString(1));
				}
				writeToFile(path, sb.toString(), procName, owner);
				// The name goes into the shared summary only after its file is written, followed
				// by ", ", so the summary lists exported objects only.
				sbProcedues.append(procName).append(", ");
			} catch (SQLException e) {
				logger.error("getAllProcedures SQLException : {}", e);
				throw new Exception("unable to extract procedures from database ");
			} finally {
				ProcedureUtility.closeConnection(queryStmt, queryResultSet, null);
			}
		}
	}

	/**
	 * ProcedureUtility builds the file path from folder, object name and owner, and its parent
	 * directories are created before the content is written as UTF-8.
	 */
	private void writeToFile(final String path, final String content, final String fileName, final String owner)
			throws Exception {
		String absPath = ProcedureUtility.getSqlFileName(path, fileName, owner);
		File file = null;
		try {
			file = new File(absPath);
			ProcedureUtility.createDirectory(file);
			FileUtils.writeStringToFile(file, content, "UTF-8");
		} catch (IOException e) {
			logger.error("writeToFile Exception : {}", e);
			throw new Exception("unable create new file ");
		}
	}

	/**
	 * Fills and returns the caller's map, grouping names under owner plus type keys so one query
	 * covers both procedures and views.
	 */
	private Map<String, List<String>> getProcedureNames(final Connection connection, final String loadType,
			final String timestamp, Map<String, List<String>> ownerProceduresMap) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = procedureQuery(loadType, timestamp, "");
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String objectName = rs.getString("OBJECT_NAME");
				String owner = rs.getString("OWNER");
				String objectType = rs.getString("object_type");
				ProcedureUtility.addToMap(owner + SEPARATOR + objectType, objectName, ownerProceduresMap);
				logger.info("procedureName/viewName : " + objectName);
			}
		} catch (SQLException e) {
			logger.error("getProcedureNames SQLException : {}", e);
			throw new Exception("unable to get procedures ");
		} finally {
			ProcedureUtility.closeConnection(stmt, rs, null);
		}
		return ownerProceduresMap;
	}

	/**
	 * Excludes the listed system schemas. An empty typeOfFile selects both PROCEDURE and VIEW;
	 * otherwise only that one type is selected. The timestamp filter applies only when loadType is
	 * "Incremental" and the timestamp is non-empty, so "Full" or a blank saved date lists every
	 * object.
	 */
	private String procedureQuery(String loadType, String timestamp, String typeOfFile) {
		StringBuffer sb = new StringBuffer();

		sb.append(
				"select owner,object_name,object_type from dba_objects   \r\n" + "where owner not in ('ANONYMOUS','CTXSYS','DBSNMP','EXFSYS',\r\n" +
								 "          'MDSYS', 'MGMT_VIEW','OLAPSYS','OWBSYS','ORDPLUGINS', 'ORDSYS',\r\n" +
								 "          'OUTLN', 'SI_INFORMTN_SCHEMA','SYS','SYSMAN','SYSTEM', 'TSMSYS',\r\n" +
								 "          'WK_TEST', 'WKSYS', 'WKPROXY','WMSYS','XDB','APEX_040000', \r\n" +
								 "          'APEX_PUBLIC_USER','DIP', 'FLOWS_30000','FLOWS_FILES','MDDATA',\r\n" +
								 "          'ORACLE_OCM', 'XS$NULL', 'SPATIAL_CSW_ADMIN_USR', 'LBACSYS',\r\n" +
								 "          'SPATIAL_WFS_ADMIN_USR', 'PUBLIC', 'APEX_040200','DVSYS')\r\n");
		if (!typeOfFile.isEmpty()) {
			sb.append(" and object_type = " ).append("'").append(escapeLiteral(typeOfFile)).append("'");
		} else {
			sb.append("      and object_type in ('" + PROCEDURE + "','" + VIEW + "')");
		}
		if (!loadType.isEmpty() && loadType.equals("Incremental") && !timestamp.isEmpty()) {
			// Compares the timestamp column with the saved text as a quoted string, so the file
			// content must be in the same text format as that column.
			sb.append("and timestamp>=").append("'").append(escapeLiteral(timestamp)).append("'");
		}
		return sb.toString();
	}

	/**
	 * Builds a summary such as "DB1 : HR [ P1, P2, ]HR [ V1, ]". An owner with both procedures and
	 * views appears once per type. HashMap iteration order decides the owner order.
	 */
	private String iteratProcedureBasedOnOwner(final Map<String, List<String>> ownerProcedureMap, final String path,
			final Connection connection, final String dbName) throws Exception {
		StringBuffer sbProcedues = new StringBuffer();
		if (!ownerProcedureMap.isEmpty()) {
			sbProcedues.append(dbName).append(" : ");
			for (String ownerKey : ownerProcedureMap.keySet()) {
				// The key always has the form owner + SEPARATOR + type, so index 0 is the owner
				// and index 1 the type.
				String[] types = ownerKey.split(SEPARATOR);
				String owner = types[0];
				String type = types[1];
				sbProcedues.append(owner).append(" [ ");
				getProcedures(ownerProcedureMap.get(ownerKey), connection, path, sbProcedues, owner, type);
				sbProcedues.append("]");
			}
		}
		return sbProcedues.toString();
	}
	
	/**
	 * Map keys here are bare owner names, and the same typeOfFile is used for every owner's DDL
	 * query.
	 */
	private String iteratBasedOnOwner(final Map<String, List<String>> ownerProcedureMap, final String path,
			final Connection connection, final String dbName,String typeOfFile) throws Exception {
		StringBuffer sbProcedues = new StringBuffer();
		if (!ownerProcedureMap.isEmpty()) {
			sbProcedues.append(dbName).append(" : ");
			for (String ownerKey : ownerProcedureMap.keySet()) {
				sbProcedues.append(ownerKey).append(" [ ");
				getProcedures(ownerProcedureMap.get(ownerKey), connection, path, sbProcedues, ownerKey, typeOfFile);
				sbProcedues.append("]");
			}
		}
		return sbProcedues.toString();
	}

	/**
	 * Reads the whole file as the timestamp text. If reading fails, the value returned by
	 * createLastDate is used instead, so a first run can still proceed.
	 */
	private String getLastModifiedDate(final String supportFilePath, final String lastModifiedDateFileName)
			throws Exception {
		String fileData = "";
		String abslastModifiedDateFilePath = supportFilePath + File.separator + lastModifiedDateFileName;
		logger.info("abslastModifiedDateFilePath : {}" + abslastModifiedDateFilePath);
		try {
			fileData = FileUtils.readFileToString(new File(abslastModifiedDateFilePath), "UTF-8");
		} catch (IOException e) {
			logger.error("getLastModifiedDate : {}", e);
			fileData = ProcedureUtility.createLastDate(abslastModifiedDateFilePath);
		}
		return fileData;
	}

	/**
	 * For a URL ending in ":1521:ORCL", returns "ORCL", the text after the last colon.
	 */
	@SuppressWarnings("unused")
	private String getDBName(final String dbUrl) {
		return dbUrl.substring(dbUrl.lastIndexOf(":") + 1);
	}
	
	/**
	 * Same as prepareProcedureQuery but asks get_ddl for a VIEW; an empty name yields an empty
	 * query.
	 */
	private String prepareViewQuery(final String viewName, final String owner) {
		StringBuffer sb = new StringBuffer();
		if (!viewName.isEmpty()) {
			sb.append("select dbms_metadata.get_ddl ").append("(").append("'").append(VIEW).append("'")
					.append(",").append("'").append(escapeLiteral(viewName)).append("'").append(",").append("'")
					.append(escapeLiteral(owner)).append("'").append(")").append(" from dual");
		}

		logger.info("view query : " + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Chooses the get_ddl query by object type; any type other than PROCEDURE or VIEW gives an
	 * empty query and a log line.
	 */
	private String getBasedOnTypeData(String type,String owner,String objectName) {
		String query;
		switch (type) {
		case PROCEDURE:
			query = prepareProcedureQuery(objectName, owner);
			break;
		case VIEW:
			query = prepareViewQuery(objectName,owner);
			break;
		default:
			query = "";
			logger.info("object type not found with owenr  " +owner);
			break;
		}
		return query;
	}
	
	/**
	 * Same flow as bulkExtractorProcedures but limited to typeOfFile and grouped by owner alone.
	 * It declares no checked exceptions because every failure comes back as the message string.
	 */
	public String bulkExtractorBasedOnType(String supportFilePath, final String dbUrl, final String userName,
			final String password, String loadType, String exportedFolder, final String lastModifiedDateFileName,
			final String dbName, final String serverName,String typeOfFile,String oldDataBackUp) {
		Map<String, List<String>> ownerProceduresMap = new HashMap<>();
		Connection connection = null;
		String proceduresNames = "";
		String timestamp = "";
		try {
			ProcedureUtility.removeOldFiles(exportedFolder, oldDataBackUp);
			if ("Incremental".equals(loadType)) {
				timestamp = getLastModifiedDate(supportFilePath, lastModifiedDateFileName);
			}
			connection = getConnection(dbUrl, userName, password);
			exportedFolder = ProcedureUtility.preparePath(exportedFolder, serverName, dbName);
			// Passing typeOfFile makes procedureQuery filter on that one object type.
			ownerProceduresMap = getNameOfObject(connection, loadType, timestamp, ownerProceduresMap,typeOfFile);
			proceduresNames = iteratBasedOnOwner(ownerProceduresMap, exportedFolder, connection, dbName,typeOfFile);
			if ("Incremental".equals(loadType)) {
				ProcedureUtility.lastDateUpdate(supportFilePath + File.separator + lastModifiedDateFileName);
			}
		} catch (Exception e) {
			logger.error("bulkExtractorBasedOnType Exception : {}", e);
			return e.getMessage();
		} finally {
			ProcedureUtility.closeConnection(null, null, connection);
			ownerProceduresMap.clear();
		}
		if (proceduresNames.isEmpty()) {
			proceduresNames += "No procedures available ";
		}
		return proceduresNames;
	}
	
	/**
	 * Fills the given map with owner-only keys and returns it, relying on the caller's typeOfFile
	 * for the type instead of reading object_type.
	 */
	private Map<String, List<String>> getNameOfObject(Connection connection, String loadType, String timestamp,
			Map<String, List<String>> ownerProceduresMap,String typeOfFile) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = procedureQuery(loadType, timestamp,typeOfFile);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String objectName = rs.getString("OBJECT_NAME");
				String owner = rs.getString("OWNER");
				ProcedureUtility.addToMap(owner, objectName, ownerProceduresMap);
				logger.info("procedureName/viewName : " + objectName);
			}
		} catch (SQLException e) {
			logger.error("getProcedureNames SQLException : {}", e);
			throw new Exception("unable to get procedures ");
		} finally {
			ProcedureUtility.closeConnection(stmt, rs, null);
		}
		return ownerProceduresMap;
	}

}
