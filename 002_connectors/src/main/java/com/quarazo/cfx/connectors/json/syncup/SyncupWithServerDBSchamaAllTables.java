package com.quarazo.cfx.connectors.json.syncup;

import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Table-level syncup (rules 4 and 5): the Tables map of AllTables.json names the databases that
 * hold a table, keyed by the upper-case table name without schema, e.g. "ORDERS": "SALES@ERWIN@HR".
 * The servers of each database come from the Databases map, and each "<SERVER>_<DATABASE>.json"
 * (or "<DATABASE>.json" without a server) is searched by the same lookup the database-level rules
 * use, sharing their cache.
 */
public class SyncupWithServerDBSchamaAllTables {

	private static final String ENTRY_DELIMITER = "@ERWIN@";

	/**
	 * Returns "system DELIMITER environment DELIMITER table" from the first file that holds the
	 * table, with unsyncTableFlag set, trying the databases and their servers in the order the maps
	 * list them. A table the Tables map does not name gets the defaults and a log entry.
	 */
	public static String newmetasync(String tableName, String databaseName, String serverName, String jsonFileDir,
			String defSysName, String defEnvName, HashMap cacheMap, HashMap<String, String> allDBMap, String mapName,
			String querySchemaName, String defaultSchema, String DELIMITER, String tableDelimeter,
			String storeProcDelimeter, SystemManagerUtil systemManagerUtil, String isStoreProcTableCreation,
			HashMap<String, String> allTablesMap, String storeProcColumns, String metaDataDefaultSystemEnvCreation,
			HashMap<String, Object> syncupInputsMap) {

		String systemEnvironmentTable = "";
		String tableKey = tableName.toUpperCase();
		String databases = allTablesMap.get(tableKey);
		if (StringUtils.isBlank(databases)) {
			databases = allTablesMap.get(tableKey.substring(tableKey.lastIndexOf('.') + 1));
		}
		if (StringUtils.isBlank(databases)) {
			SyncupWithServerDBSchamaSysEnvCPT.log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");
			return SyncupWithServerDBSchamaSysEnvCPT.getDefaultSyncup();
		}

		for (String database : databases.split(ENTRY_DELIMITER)) {
			String servers = allDBMap.get(database.toUpperCase());
			for (String server : StringUtils.defaultString(servers).split(ENTRY_DELIMITER)) {
				if (SyncupWithServerDBSchamaSysEnvCPT.unsyncTableFlag) {
					return systemEnvironmentTable;
				}
				File jsonFile = new File(jsonFileDir + (StringUtils.isBlank(server) ? "" : server + "_") + database + ".json");
				systemEnvironmentTable = SyncupWithServerDBSchamaSysEnvCPT.iterateThroughDatabaseAndServersForSyncup(tableName,
						defSysName, defEnvName, querySchemaName, mapName, defaultSchema, cacheMap, server, database,
						systemManagerUtil, isStoreProcTableCreation, storeProcColumns,
						SyncupWithServerDBSchamaSysEnvCPT.environmentType, SyncupWithServerDBSchamaSysEnvCPT.databaseType,
						SyncupWithServerDBSchamaSysEnvCPT.databaseDriver, SyncupWithServerDBSchamaSysEnvCPT.databaseIPAddress,
						SyncupWithServerDBSchamaSysEnvCPT.envCreationDatabaseName, SyncupWithServerDBSchamaSysEnvCPT.databaseUrl,
						SyncupWithServerDBSchamaSysEnvCPT.databaseUserName, SyncupWithServerDBSchamaSysEnvCPT.databasePassword,
						SyncupWithServerDBSchamaSysEnvCPT.databasePort, systemEnvironmentTable, jsonFile,
						SyncupWithServerDBSchamaSysEnvCPT.isFileTypeComponent, SyncupWithServerDBSchamaSysEnvCPT.fileDatabaseType,
						SyncupWithServerDBSchamaSysEnvCPT.fileSystemName, SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_CSV,
						SyncupWithServerDBSchamaSysEnvCPT.excellFileName, SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_XML,
						SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_JSON, SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_Excel,
						SyncupWithServerDBSchamaSysEnvCPT.fileTypeTableCreatedFlag);
			}
		}
		return systemEnvironmentTable;
	}
}
