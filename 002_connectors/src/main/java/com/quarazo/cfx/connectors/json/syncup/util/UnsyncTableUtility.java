/*
 * Records tables that could not be synced, and classifies table names as intermediate results.
 * createUnSyncTableFile appends one JSON object per call to a per-day JSON array file in a log
 * directory, and it rewrites the whole file each time. The object holds the project, subject
 * hierarchy, map name and table list. isIntermediateTable is a standalone, case-insensitive prefix
 * test.
 */
package com.quarazo.cfx.connectors.json.syncup.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UnsyncTableUtility {
	
	public static void createUnSyncTableFile(String logJsonFilePath, String logFileName,String subHierarchy, String mapName, Set<String> unSyncTableSet,String projectName) {

		FileWriter fw = null;
		FileReader fr = null;
		File jsonFile = null;

		// A null or empty set writes nothing and does not even create the directory.
		if (unSyncTableSet != null && !unSyncTableSet.isEmpty()) {
			try {
				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("ddMMyyyy");
				LocalDateTime now = LocalDateTime.now();

				jsonFile = new File(logJsonFilePath);
				// The path given is treated as a directory and is created with any missing parents
				// before the file name is appended to it.
				if (!jsonFile.exists()) {
					jsonFile.mkdirs();
				}
				// The date part is the current local date as ddMMyyyy. All calls on the same day
				// append to one file, and a new file starts each day.
				logJsonFilePath = logJsonFilePath + File.separator + logFileName + dtf.format(now) + ".json";

				JSONArray projSubMapTableArray = new JSONArray();
				JSONObject projSubMapTableObject = new JSONObject();

				projSubMapTableObject.put("ProjectName", projectName);
				projSubMapTableObject.put("SubjectHierarchy", subHierarchy);
				projSubMapTableObject.put("MapName", mapName);
				// The set is copied into a list so json-simple serializes it as a JSON array, in
				// the set's iteration order.
				projSubMapTableObject.put("Tables", new ArrayList<String>(unSyncTableSet));

				jsonFile = new File(logJsonFilePath);
				// Existing content is read back and extended, then the whole array is rewritten.
				// An empty file starts a new array; if the file holds something other than a JSON
				// array, the parse or cast fails and the file is left unchanged.
				if (jsonFile.exists() && jsonFile.length() > 0) {
					JSONParser parser = new JSONParser();
					fr = new FileReader(jsonFile);

					projSubMapTableArray = (JSONArray) parser.parse(fr);
				}

				projSubMapTableArray.add(projSubMapTableObject);
				// The writer opens only after a successful parse, and in overwrite mode, because
				// the array being written already holds the earlier entries.
				fw = new FileWriter(logJsonFilePath, false);
				fw.write(projSubMapTableArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each close has its own try, so a failure closing the writer still lets the
				// reader close.
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (fr != null) {
						fr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	public static boolean isIntermediateTable(String tableName) {
		
		// Upper-casing with the root locale makes the prefix checks case-insensitive whatever the
		// default locale is. A null name throws here.
		tableName = tableName.toUpperCase(Locale.ROOT);

		// One matching prefix is enough. For example, "rs_orders" becomes "RS_ORDERS" and returns
		// true, while "ORDERS_RS" returns false.
		if (tableName.startsWith("RESULT_OF")) {
			return true;
		} else if (tableName.startsWith("INSERT-SELECT")) {
			return true;
		} else if (tableName.startsWith("RS_")) {
			return true;
		} else if (tableName.startsWith("UPDATE-SELECT")) {
			return true;
		} else if (tableName.startsWith("RESULT_OF_SELECT-QUERY")) {
			return true;
		} else if (tableName.startsWith("RESULT_SET")) {
			return true;
		} else if (tableName.startsWith("MERGE-UPDATE")) {
			return true;
		} else if (tableName.startsWith("MERGE-INSERT")) {
			return true;
		} else if (tableName.startsWith("UPDATE-SET")) {
			return true;
		} else if (tableName.startsWith("FUNCTION")) {
			return true;
		} else if (tableName.startsWith("WITH_CTE")) {
			return true;
		} else if (tableName.startsWith("SELECT_")) {
			return true;
		} else if (tableName.startsWith("CURSOR")) {
			return true;
		} else if (tableName.startsWith("PIVOT")) {
			return true;
		}
		return false;
	}
}
