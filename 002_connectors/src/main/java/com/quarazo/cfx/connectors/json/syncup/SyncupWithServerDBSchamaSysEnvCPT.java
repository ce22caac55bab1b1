/*
 * Resolves every source and target table named in a mapping specification to a "system,
 * environment, table" triple and writes the resolved names back into the specification rows.
 * setMetaDataSpec walks the rows, splits multi-line and dotted table references with getTableName,
 * and calls newmetasync once per table. newmetasync runs numbered syncup rules that search per
 * server and database JSON list files in jsonFileDir, which may be encrypted, delegate to the
 * all-tables lookup, or fall back to default names; absent tables can be created through
 * SystemManagerUtil. The methods share public static fields, so each step reads what the previous
 * step left in them.
 */
package com.quarazo.cfx.connectors.json.syncup;

import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.sm.SMColumn;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.SystemManagerUtil;
import com.quarazo.cfx.connectors.json.syncup.util.SyncupUtil;
import com.quarazo.cfx.connectors.json.syncup.util.UnsyncTableUtility;
import com.icc.util.ADSConnectionPool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SyncupWithServerDBSchamaSysEnvCPT {

	/**
	 * Collects "MapName = ... TableName = ..." blocks for tables that fall back to default names
	 * or whose list file fails. writeUnsyncTableDataToFile appends the whole buffer to a file, and
	 * nothing in this class clears it, so entries pile up across calls.
	 */
	public static StringBuilder log = new StringBuilder();
	/**
	 * Separator between server, database, schema and table in getTableName output, and between
	 * system, environment and table in every result string. setMetaDataSpec and newmetasync
	 * overwrite it, and String.split treats it as a regular expression.
	 */
	public static String DELIMITER = "@erwin@";
	/**
	 * Table names that getTableNameDefaults returns untouched, checked both as given and
	 * upper-cased; setMetaDataSpec replaces the set with its intermediateCompSet input.
	 */
	public static Set<String> intermediateComponents = new HashSet<String>();
	/**
	 * Servers named localhost that the database-level fallback defers;
	 * iterateServerOrDatabaseLevelSyncup searches them last. newmetasync replaces it with an empty
	 * set for every table.
	 */
	public static Set<String> ignoredServersSet = new HashSet<String>();
	/**
	 * True while the current table name carried storeProcDelimeter; set by
	 * removeDelimetersFromTableName and read when choosing between lookup, creation and the fixed
	 * "SQL REV" system.
	 */
	public static boolean storeProcFlag = false;
	/**
	 * Set by getSyncupDetails when metaDataDefaultSystemEnvCreation is "true" in any case; it
	 * picks between the two stored-procedure creation branches in getSysEnvFromList and enables
	 * file-type creation.
	 */
	public static boolean metadataDefaultSystemFlag = false;
	/**
	 * Becomes true once the current table is found in a JSON list or a table is created for it. It
	 * stops the rule loop in newmetasync and the server or database loop, and setMetaDataSpec puts
	 * a table in the unsync log only while it stays false.
	 */
	public static boolean unsyncTableFlag = false;
	/**
	 * Table ids already obtained, keyed "system~environment~table" with sanitised system and
	 * environment names, so a repeated table skips the lookup-or-create round trip.
	 */
	public static HashMap<String, Integer> storeProcSystemEnvironmentAndTableIdMap = new HashMap<String, Integer>();
	/**
	 * Class written onto created and updated tables; insertTableClassOptionIntoDatabase stores it,
	 * gated by tableClassCaptionCount.
	 */
	public static String tableClassCaption = "";
	public static String specificationSystemName = "";
	public static String specificationEnvironmentName = "";
	public static int tableClassCaptionCount = 0;
	/**
	 * True when the current table name carried the #MYSQLQUEST# marker; newmetasync passes it to
	 * SyncupUtil.updateDataBaseName and it stops getTableNameDefaults from adding the default
	 * schema.
	 */
	public static boolean mySqlFlag = false;	
	
	/**
	 * tableName through defEnvName are cleared at the start of every newmetasync call and then
	 * hold the current table's inputs.
	 */
	public static String tableName = "";
	public static String databaseName = "";
	public static String serverName = "";
	public static String jsonFileDir = "";
	public static String defSysName = "";
	public static String defEnvName = "";	
	/**
	 * Parsed JSON lists keyed "server_database"; iterateThroughDatabaseAndServersForSyncup fills
	 * and reads it. newmetasync does not reset it, so a file parsed for one table serves later
	 * tables while the same map stays assigned.
	 */
	public static HashMap cacheMap =null;	
	/**
	 * Sections of AllTables.json. allDBMap is looked up by upper-case database name and its value
	 * split into server names; allServersMap is looked up by upper-case server name and split into
	 * database entries; allTablesMap goes to the all-tables lookup of rules 4 and 5.
	 */
	public static HashMap<String, String> allDBMap = null;
	public static HashMap<String, String> allServersMap = null;
	public static HashMap<String, String> allTablesMap = null;	
	
	/**
	 * Every field from mapName down to envType is cleared at the start of newmetasync, so a value
	 * set for one table does not carry into the next unless the inputs set it again.
	 */
	public static String mapName = "";	
	public static String ssisPackageName = "";
	public static String ssisComponentName = "";
	public static String ssisFileColumnName = "";
	public static String ssisIspacName = "";	
	public static String querySchemaName = "";
	public static String defaultSchema = "";	
	public static String delimiter = "";
	public static String tableDelimeter = "";
	public static String storeProcDelimeter = "";
	public static SystemManagerUtil systemManagerUtil = null;
	public static String isStoreProcTableCreation = "";
	public static String storeProcColumns = "";	
	public static String metaDataDefaultSystemEnvCreation = "";		
	public static boolean isFileTypeComponent  = false;
	public static String fileDatabaseType = "";
	public static String fileSystemName = "";
	public static String fileEnvName_CSV = "";
	public static String fileEnvName_XML = "";
	public static String fileEnvName_JSON = "";
	public static String fileEnvName_Excel = "";	
	public static String excellFileName = "";	
	public static String fileTypeTableCreatedFlag = "";	
	public static String environmentType = "";
	public static String databaseType = "";
	public static String databaseDriver = "";
	public static String databaseIPAddress = "";
	public static String envCreationDatabaseName = "";
	public static String databaseUrl = "";
	public static String databaseUserName = "";
	public static String databasePassword = "";
	public static String databasePort = "";	
	public static String oDataEnvironmentName = "";
	public static String oDataDelim = "";	
	public static String syncupRuleNo = "";
	public static String envType = "";          
	/**
	 * Set true by setMetaDataSpec once it has rows to process; while true, newmetasync neither
	 * reloads the AllTables.json maps nor clears static fields after each table.
	 */
	public static boolean setMetadataSpecFlag = false;
	public static Map<String, String> successRuleNumberMap = new HashMap<String, String>();
	/**
	 * Content of the encryption marker file; only the value "true", in any case, makes the JSON
	 * readers decrypt with encryptionAndDecryptionKey before parsing.
	 */
	public static String isJsonEncryption = "";
	public static String encryptionAndDecryptionKey = "";			
	
	/**
	 * Reads the run's inputs from inputsMap, resolves each source and target table of every
	 * specification row through newmetasync, writes the resolved names back into the rows and
	 * returns the rows kept after duplicate removal. With no rows available, from neither
	 * inputSpecsLists nor the parsed json, an empty list is returned.
	 */
	public static ArrayList<MappingSpecificationRow> setMetaDataSpec(HashMap inputsMap){
		
		String json = "";
		String defSchema = "";
		String delimiter = "";
		Set<String> intermediateCompSet = new HashSet<String>();
		String openQueryDelimiter = "";
		String subHierarchy = "";
		boolean unsynclogflag = false;
		boolean cognosFlag = false;
		String logFileDirectory = "";
		String logFileName = "";
		Set<String> unSyncTableSet = new HashSet<String>();
		String projectName = "";	
		String cognosSourceEnvName = "";		
		isJsonEncryption = "";
		encryptionAndDecryptionKey  = "";
		String encryptionFileName = "";
		
		// Resets shared static state through SyncupUtil; the same call runs again just before
		// returning.
		SyncupUtil.clearStaticFeilds();

		ArrayList<MappingSpecificationRow> finalMapSPecsLists = null;
		ArrayList<MappingSpecificationRow> inputSPecsLists = null;		
		try{

			// Each optional input is read only when present; the delimiters, the source
			// environment name used with cognosFlag and the encryption settings fall back to fixed
			// defaults. A value of the wrong type throws ClassCastException, which the catch
			// prints, leaving every later input unread.
			if (inputsMap.get("json") != null) {
				json = (String) inputsMap.get("json");
			}
			if (inputsMap.get("openQueryDelimiter") != null) {
				openQueryDelimiter = (String) inputsMap.get("openQueryDelimiter");
			}else{
				openQueryDelimiter = "@questb_yerwi_n@";
			}
			if (inputsMap.get("databasename") != null) {
				databaseName = (String) inputsMap.get("databasename");
			}
			if (inputsMap.get("servername") != null) {
				serverName = (String) inputsMap.get("servername");
			}
			if (inputsMap.get("defSchema") != null) {
				defSchema = (String) inputsMap.get("defSchema");
			}
			if (inputsMap.get("delimiter") != null) {
				delimiter = (String) inputsMap.get("delimiter");
			}else{
				delimiter = "@erwin@";
			}
			
			if (inputsMap.get("sourceEnvironementName") != null) {
				cognosSourceEnvName = (String) inputsMap.get("sourceEnvironementName");
			}else {
				cognosSourceEnvName = "COGNOS_DB_SOURCE";
			}
			
			if (inputsMap.get("intermediateCompSet") != null) {
				intermediateCompSet = (Set<String>) inputsMap.get("intermediateCompSet");
			}			
			if (inputsMap.get("inputSpecsLists") != null) {
				inputSPecsLists = (ArrayList<MappingSpecificationRow>) inputsMap
						.get("inputSpecsLists");
			}
			if (inputsMap.get("subHierarchy") != null) {
				subHierarchy = (String) inputsMap.get("subHierarchy");
			}			
			if (inputsMap.get("unsynclogflag") != null) {
				unsynclogflag = (Boolean) inputsMap.get("unsynclogflag");
			}
			if (inputsMap.get("cognosFlag") != null) {
				cognosFlag = (Boolean) inputsMap.get("cognosFlag");
			}	
			if (inputsMap.get("logFileDirectory") != null) {
				logFileDirectory = (String) inputsMap.get("logFileDirectory");
			}
			if (inputsMap.get("logFileName") != null) {
				logFileName = (String) inputsMap.get("logFileName");
			}
			if (inputsMap.get("projectName") != null) {
				projectName = (String) inputsMap.get("projectName");
			}
			if (inputsMap.get("jsonFilePath") != null) {
				jsonFileDir = (String) inputsMap.get("jsonFilePath");
				// Normalised to forward slashes without a trailing separator, then exactly one "/"
				// is added, so "C:\json\" and "C:/json" both become "C:/json/" and file names can
				// be appended directly.
				jsonFileDir = FilenameUtils.normalizeNoEndSeparator(jsonFileDir, true)+"/";
				
			}			if (inputsMap.get("isJsonEncryption") != null) {
				isJsonEncryption = (String) inputsMap.get("isJsonEncryption");
			}else{
				isJsonEncryption = "false";
			}			
			if (inputsMap.get("encryptionAndDecryptionKey") != null) {
				encryptionAndDecryptionKey = (String) inputsMap.get("encryptionAndDecryptionKey");
			}else{
				encryptionAndDecryptionKey = "<ENCRYPTION_KEY>";
			}			
			if (inputsMap.get("encryptionFileName") != null) {
				encryptionFileName = (String) inputsMap.get("encryptionFileName");
			}						
		}catch(Exception e){
			e.printStackTrace();
		}		
		// The marker file is read once all inputs are in and replaces the isJsonEncryption input;
		// getMap then relies on it, and the three AllTables.json sections are loaded once for the
		// whole mapping.
		isJsonEncryption = getEncryptionFileContent(jsonFileDir, encryptionFileName);		
		allServersMap = getMap(jsonFileDir, "Servers");
		allDBMap = getMap(jsonFileDir, "Databases");
		allTablesMap = getMap(jsonFileDir, "Tables");		

		// Later splits in this method use the chosen delimiter, and the intermediate set lets
		// getTableNameDefaults keep those tables unchanged.
		DELIMITER = delimiter;
		intermediateComponents = intermediateCompSet;		
		try{
			// Trimmed and upper-cased here; newmetasync clears these fields again for every table.
			databaseName = databaseName.trim().toUpperCase();
			serverName = serverName.trim().toUpperCase();		
			ObjectMapper mapper = new ObjectMapper();
			finalMapSPecsLists = new ArrayList<MappingSpecificationRow>();
			// Keys of rows already kept; removeDublicate fills and checks it.
			Set<String> removeDuplicate = new HashSet<String>();
			Mapping mapObj = null;
			mapName="";
			try{
				if (!StringUtils.isBlank(json)) {
					// Empty childNodes arrays are stripped before Jackson binds the JSON to
					// Mapping. A parse failure is printed and leaves mapObj null, so without
					// inputSpecsLists there are no rows and the returned list is empty.
					json = json.replace(",\"childNodes\":[]", "");
					mapObj = mapper.readValue(json, Mapping.class);
					mapName = mapObj.getMappingName();
				}				
			}catch(Exception e){
				e.printStackTrace();
			}		
			
			ArrayList<MappingSpecificationRow> mapSPecsLists = null;
			// An explicit inputSpecsLists takes precedence over the rows of the parsed mapping.
			if(inputSPecsLists != null){
				mapSPecsLists = inputSPecsLists;
			}else if(mapObj != null){
				mapSPecsLists = mapObj.getMappingSpecifications();
			}		
			
			if(mapSPecsLists != null ){
				setMetadataSpecFlag = true;
				for(MappingSpecificationRow mapSPecRow:mapSPecsLists){
					
					try{					
						
						String sourcetableName = mapSPecRow.getSourceTableName();
						String targetTableName = mapSPecRow.getTargetTableName();					
						String sourceSystemName = mapSPecRow.getSourceSystemName();
						String sourceEnvironmentName = mapSPecRow.getSourceSystemEnvironmentName();
						String targetSystemName = mapSPecRow.getTargetSystemName();
						String targetEnvironmentName = mapSPecRow.getTargetSystemEnvironmentName();
						
						String querySourceServerName = "";
						String querySourceDatabaseName = "";
						String querySourceSchemaName = "";		
						String querySourceTableName = "";		
						String queryTargetServerName = "";
						String queryTargetDatabaseName = "";
						String queryTargetSchemaName = "";		
						String queryTargetTableName = "";	

						String specSourceSystemName = "";
						String specSourceEnvironmentName = "";
						String specTargetSystemName = "";	
						String specTargetEnvironmentName = "";
						String tableName = "";
						// The six lists collect resolved names per side; after both sides are
						// processed they are joined with "\n" and written back into the row,
						// replacing its original names.
						ArrayList<String> sourceSystemList = new ArrayList<String>();
						ArrayList<String> sourceEnvironmentList = new ArrayList<String>();
						ArrayList<String> sourceTableList = new ArrayList<String>();
						ArrayList<String> targetSystemList = new ArrayList<String>();
						ArrayList<String> targetEnvironmentList = new ArrayList<String>();
						ArrayList<String> targetTableList = new ArrayList<String>();
						
						boolean sourceCognosFlag = cognosFlag;
						boolean targetCognosFlag = cognosFlag;						
						
						// With cognosFlag the target names are kept as given and not resolved. A
						// source is kept as given when quoted or when its environment differs from
						// cognosSourceEnvName; a plain source in that environment clears
						// sourceCognosFlag so it is resolved like any other.
						if(targetCognosFlag){
							targetSystemList.add(targetSystemName);
							targetEnvironmentList.add(targetEnvironmentName);
							targetTableList.add(targetTableName);
						}
						if (sourceCognosFlag && StringUtils.isNotBlank(sourcetableName) && (sourcetableName.contains("\"") || !cognosSourceEnvName.equalsIgnoreCase(sourceEnvironmentName))){
							sourceSystemList.add(sourceSystemName);
							sourceEnvironmentList.add(sourceEnvironmentName);																						
							sourceTableList.add(sourcetableName);	
						}else if(sourceCognosFlag && StringUtils.isNotBlank(sourcetableName) && !sourcetableName.contains("\"") && cognosSourceEnvName.equalsIgnoreCase(sourceEnvironmentName)){
							sourceCognosFlag = false;
						}			
						
						// A cell may list several tables, one per line. getTableName returns one
						// server/database/schema/table string per line, and the same line of the
						// system and environment cells goes with it, or "" when that cell has
						// fewer lines; tables "A\nB" with systems "S1\nS2" pair B with S2.
						if(StringUtils.isNotBlank(sourcetableName) && !sourceCognosFlag){	
							int sourceCount = 0;
							ArrayList<String> sourceDetailedTableNameList = getTableName(sourcetableName,defSchema);
						
							for(String sourceDetailedTableName:sourceDetailedTableNameList){
								try{
									specSourceSystemName = "";
									specSourceEnvironmentName = "";	
									if(StringUtils.isNotBlank(sourceSystemName) && sourceSystemName.split("\n").length > sourceCount){
										specSourceSystemName = sourceSystemName.split("\n")[sourceCount];
									}							
									if(StringUtils.isNotBlank(sourceEnvironmentName) && sourceEnvironmentName.split("\n").length > sourceCount){
										specSourceEnvironmentName = sourceEnvironmentName.split("\n")[sourceCount];
									}
									sourceCount = sourceCount + 1;
									
									// Reset for every table because newmetasync and
									// getTableNameDefaults read it for the current table only.
									mySqlFlag = false;
									// The getTableName string is split back into server, database,
									// schema and table, in that order.
									querySourceServerName = sourceDetailedTableName.split(DELIMITER)[0];
									querySourceDatabaseName = sourceDetailedTableName.split(DELIMITER)[1];
									querySourceSchemaName = sourceDetailedTableName.split(DELIMITER)[2];
									querySourceTableName = sourceDetailedTableName.split(DELIMITER)[3];
									
									if(StringUtils.isNotBlank(querySourceTableName)){
										querySourceTableName = querySourceTableName.trim();	
										// A name carrying the marker may hold extra parts after
										// openQueryDelimiter: table, then database, then server.
										// With Q standing for that delimiter,
										// "orders#MYSQLQUEST#QsalesQsrv1" splits into three parts,
										// giving server srv1 and database sales, and the table
										// becomes "orders" once the marker is removed; any schema
										// prefix is stripped and the schema cleared.
										if(querySourceTableName.contains("#MYSQLQUEST#")){
											int length = querySourceTableName.split(openQueryDelimiter).length;
											
											switch (length) {
											case 1:
												querySourceTableName = querySourceTableName.split(openQueryDelimiter)[0];		
												break;

											case 2:
												querySourceDatabaseName = querySourceTableName.split(openQueryDelimiter)[1];
												querySourceTableName = querySourceTableName.split(openQueryDelimiter)[0];		
												break;
												
											case 3:
												querySourceServerName = querySourceTableName.split(openQueryDelimiter)[2];
												querySourceDatabaseName = querySourceTableName.split(openQueryDelimiter)[1];
												querySourceTableName = querySourceTableName.split(openQueryDelimiter)[0];		
												break;													

											default:
												break;
											}
												
											mySqlFlag = true;
											querySourceTableName = querySourceTableName.replace("#MYSQLQUEST#", "");
											if(StringUtils.isNotBlank(querySourceSchemaName)){
												querySourceTableName = querySourceTableName.replace(querySourceSchemaName+".", "");
											}
											querySourceSchemaName = "";
										}
									}
									
									// The per-table values reach newmetasync through inputsMap,
									// which is changed in place; each table overwrites the
									// previous table's keys.
									inputsMap.put("tableName", querySourceTableName);
									inputsMap.put("queryDatabasename", querySourceDatabaseName);
									inputsMap.put("queryServername", querySourceServerName);
									inputsMap.put("querySchemaName", querySourceSchemaName);
									inputsMap.put("mapName", mapName);	
									inputsMap.put("specificationSystemName", specSourceSystemName);
									inputsMap.put("specificationEnvironmentName", specSourceEnvironmentName);
									
									// newmetasync returns "system D environment D table" with D
									// the delimiter. The update call receives it with the three
									// source lists, which are later joined into the row, and
									// returns the table name the unsync check tests.
									String sourcesystemEnvironment = newmetasync(inputsMap);								
									tableName = SyncupUtil.updateSourceAndTargetSpecLists(delimiter,sourceSystemList,sourceEnvironmentList,sourceTableList,sourcesystemEnvironment);
									// A table goes into the unsync log only when logging is on,
									// newmetasync neither matched nor created it (unsyncTableFlag
									// still false afterwards), and it is not an intermediate
									// table.
									if(!unsyncTableFlag && unsynclogflag && !UnsyncTableUtility.isIntermediateTable(tableName)){
										unSyncTableSet.add(tableName);
									}										
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}					
						
						// Targets follow the same per-line steps as sources, pairing each line
						// with the same line of the target system and environment cells.
						if(StringUtils.isNotBlank(targetTableName) && !targetCognosFlag){
							int targetCount = 0;
							ArrayList<String> targetDetailedTableNameList = getTableName(targetTableName,defSchema);
							for(String targetDetailedTableName:targetDetailedTableNameList){
								specTargetSystemName = "";
								specTargetEnvironmentName = "";
								try{
									if(StringUtils.isNotBlank(targetSystemName) && targetSystemName.split("\n").length > targetCount){
										specTargetSystemName = targetSystemName.split("\n")[targetCount];
									}
									if(StringUtils.isNotBlank(targetEnvironmentName) && targetEnvironmentName.split("\n").length > targetCount){
										specTargetEnvironmentName = targetEnvironmentName.split("\n")[targetCount];	
									}
									targetCount = targetCount + 1;
									
									mySqlFlag = false;
									queryTargetServerName = targetDetailedTableName.split(DELIMITER)[0];
									queryTargetDatabaseName = targetDetailedTableName.split(DELIMITER)[1];
									queryTargetSchemaName = targetDetailedTableName.split(DELIMITER)[2];
									queryTargetTableName = targetDetailedTableName.split(DELIMITER)[3];

									if(StringUtils.isNotBlank(queryTargetTableName)){
										queryTargetTableName = queryTargetTableName.trim();	
										if(queryTargetTableName.contains("#MYSQLQUEST#")){
											int length = queryTargetTableName.split(openQueryDelimiter).length;
											
											switch (length) {
											case 1:
												queryTargetTableName = queryTargetTableName.split(openQueryDelimiter)[0];		
												break;

											case 2:
												queryTargetDatabaseName = queryTargetTableName.split(openQueryDelimiter)[1];
												queryTargetTableName = queryTargetTableName.split(openQueryDelimiter)[0];		
												break;
												
											case 3:
												queryTargetServerName = queryTargetTableName.split(openQueryDelimiter)[2];
												queryTargetDatabaseName = queryTargetTableName.split(openQueryDelimiter)[1];
												queryTargetTableName = queryTargetTableName.split(openQueryDelimiter)[0];		
												break;													

											default:
												break;
											}
												
											mySqlFlag = true;
											queryTargetTableName = queryTargetTableName.replace("#MYSQLQUEST#", "");
											if(StringUtils.isNotBlank(queryTargetSchemaName)){
												queryTargetTableName = queryTargetTableName.replace(queryTargetSchemaName+".", "");
											}
											queryTargetSchemaName = "";
										}
									}
									
									inputsMap.put("tableName", queryTargetTableName);
									inputsMap.put("queryDatabasename", queryTargetDatabaseName);
									inputsMap.put("queryServername", queryTargetServerName);
									inputsMap.put("querySchemaName", queryTargetSchemaName);
									inputsMap.put("mapName", mapName);
									inputsMap.put("specificationSystemName", specTargetSystemName);
									inputsMap.put("specificationEnvironmentName", specTargetEnvironmentName);

									String targetsystemEnvironment = newmetasync(inputsMap);
									tableName = SyncupUtil.updateSourceAndTargetSpecLists(delimiter,targetSystemList,targetEnvironmentList,targetTableList,targetsystemEnvironment);		
									if(!unsyncTableFlag && unsynclogflag && !UnsyncTableUtility.isIntermediateTable(tableName)){
										unSyncTableSet.add(tableName);
										
									}	
									
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
						// A side with no resolved names gets "", since joining an empty list
						// yields an empty string.
						mapSPecRow.setSourceTableName(StringUtils.join(sourceTableList, "\n"));
						mapSPecRow.setSourceSystemName(StringUtils.join(sourceSystemList, "\n"));
						mapSPecRow.setSourceSystemEnvironmentName(StringUtils.join(sourceEnvironmentList, "\n"));
						mapSPecRow.setTargetTableName(StringUtils.join(targetTableList, "\n"));
						mapSPecRow.setTargetSystemName(StringUtils.join(targetSystemList, "\n"));
						mapSPecRow.setTargetSystemEnvironmentName(StringUtils.join( targetEnvironmentList, "\n"));				
						// The row is changed before the duplicate check, so even a dropped
						// duplicate has its names rewritten.
						removeDublicate(mapSPecRow, finalMapSPecsLists, removeDuplicate);							
					}catch(Exception e){
						e.printStackTrace();
					}
				}				
			}
			// Written once per mapping, after every row, from the set gathered above.
			if (unsynclogflag) {
				UnsyncTableUtility.createUnSyncTableFile(logFileDirectory, logFileName, subHierarchy, mapName, unSyncTableSet, projectName);		
			}
		}catch(Exception ex){
			ex.printStackTrace();			
		}	
		SyncupUtil.clearStaticFeilds();	
		return finalMapSPecsLists;
	}

	
	
	
	/**
	 * Splits a possibly multi-line table reference into one "server|database|schema|table" string
	 * per line, | standing for DELIMITER. Absent leading parts stay empty, and with a schema the
	 * table part becomes "schema.table": "[srv].[db].[dbo].[Orders]" gives
	 * "srv|db|dbo|dbo.Orders", "dbo.Orders" gives "||dbo|dbo.Orders", "Orders" gives "|||Orders".
	 * Brackets are removed from the result; an exception returns the lines done so far.
	 */
	public static ArrayList<String> getTableName(String inputTableName, String defaultSchema) {
		ArrayList<String> returnValueList = new ArrayList<String>();
		String serverName = "";
		String databaseName = "";
		String schemaName = "";
		String tableName = "";
		String returnValue = "";
		try {
			String[] inputTableNameArr = inputTableName.split("\n");
			for (String inputTableNameArr1 : inputTableNameArr) {
				serverName = "";
				databaseName = "";
				schemaName = "";
				tableName = "";
				returnValue = "";
				inputTableName = inputTableNameArr1;
				ArrayList<String> tablePartsList = getTablePartsList(inputTableName);
				// With more than four parts only the first four are used, so a fifth dotted part
				// is dropped.
				if (tablePartsList.size() >= 4) {

					serverName = tablePartsList.get(0);
					databaseName = tablePartsList.get(1);
					schemaName = tablePartsList.get(2);
					tableName = tablePartsList.get(3);
				} else if (tablePartsList.size() >= 3) {

					databaseName = tablePartsList.get(0);
					schemaName = tablePartsList.get(1);
					tableName = tablePartsList.get(2);

				} else if (tablePartsList.size() >= 2) {

					schemaName = tablePartsList.get(0);
					tableName = tablePartsList.get(1);
				} else if (!tablePartsList.isEmpty()) {
					tableName = tablePartsList.get(0);
				}
				// Without a schema, or with a blank table, the parts are joined as parsed; only
				// the schema case trims the schema and table.
				if ("".equals(tableName.trim()) || StringUtils.isBlank(schemaName)) {
					returnValue = serverName + DELIMITER + databaseName + DELIMITER + schemaName + DELIMITER
							+ tableName;

				} else {

					schemaName = schemaName.trim();
					tableName = tableName.trim();
					returnValue = serverName + DELIMITER + databaseName + DELIMITER + schemaName + DELIMITER
							+ schemaName + "." + tableName;
				}
				returnValue = returnValue.replace("[", "").replace("]", "");
				returnValueList.add(returnValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValueList;
	}

	
	
	
	
	/**
	 * Resolves one table, described by syncupInputsMap, to "system D environment D table". It
	 * clears the shared per-table fields, loads the inputs, normalises the names, runs the
	 * requested syncup rules in order until one resolves the table, and falls back to default
	 * names when the result is blank. Standalone calls also load the AllTables.json maps and clear
	 * shared state themselves; under setMetaDataSpec that is left to the caller.
	 */
	public static String newmetasync(HashMap<String, Object> syncupInputsMap) {

		tableName = "";
		databaseName = "";
		serverName = "";
		jsonFileDir = "";
		defSysName = "";
		defEnvName = "";		
		mapName = "";	
		ssisIspacName = "";
		ssisPackageName = "";
		ssisComponentName = "";
		ssisFileColumnName = "";		
		querySchemaName = "";
		defaultSchema = "";	
		delimiter = "";
		tableDelimeter = "";
		storeProcDelimeter = "";
		systemManagerUtil = null;
		
		isStoreProcTableCreation = "";
		storeProcColumns = "";		
		metaDataDefaultSystemEnvCreation = "";

		isFileTypeComponent  = false;
		fileDatabaseType = "";
		fileSystemName = "";
		fileEnvName_CSV = "";
		fileEnvName_XML = "";
		fileEnvName_JSON = "";
		fileEnvName_Excel = "";		
		excellFileName = "";		
		fileTypeTableCreatedFlag = "";	
		environmentType = "";
		databaseType = "";
		databaseDriver = "";
		databaseIPAddress = "";
		envCreationDatabaseName = "";
		databaseUrl = "";
		databaseUserName = "";
		databasePassword = "";
		databasePort = "";
		specificationSystemName = "";
		specificationEnvironmentName = "";
		ignoredServersSet = new HashSet<String>();
		unsyncTableFlag = false;
		oDataEnvironmentName = "";
		oDataDelim = "";
		String queryDatabaseName = "";
		String queryServerName = "";
		envType = "";
		
		isJsonEncryption = "";
		encryptionAndDecryptionKey  = "";
		
		String systemEnvironmentTable = "";
		// The fields cleared above stay empty for this table unless
		// SyncupUtil.intilizeSyncupInputs sets them from the map.
		SyncupUtil.intilizeSyncupInputs(syncupInputsMap);
		// DELIMITER takes the delimiter as it stands after the inputs are loaded; every result
		// string and split from here on uses it.
		DELIMITER = delimiter;
		syncupRuleNo = "";
		String encryptionFileName = "";
		
		if(syncupInputsMap.get("encryptionFileName") != null){
			encryptionFileName = (String) syncupInputsMap.get("encryptionFileName");
		}
		
		if(syncupInputsMap.get("queryDatabasename") != null){
			queryDatabaseName = (String) syncupInputsMap.get("queryDatabasename");
		}
		if(syncupInputsMap.get("queryServername") != null){
			queryServerName = (String)syncupInputsMap.get("queryServername");
		}
		// The database comes from SyncupUtil.updateDataBaseName with mySqlFlag, so the query
		// database from the table reference can take part; the query server fills serverName only
		// when none was configured.
		databaseName = SyncupUtil.updateDataBaseName(queryDatabaseName, mySqlFlag, DELIMITER, databaseName);
		if(StringUtils.isNotBlank(queryServerName) && StringUtils.isBlank(serverName)){
			serverName = queryServerName;
		}
		
		// Must run before any path is built: it cuts delimiters off tableName, sets storeProcFlag,
		// and upper-cases server and database with non-alphanumerics turned into "_"; those values
		// then form the JSON file paths.
		removeDelimetersFromTableName();
		
		// The marker is read for every table, as the reset above cleared it. Standalone calls load
		// the AllTables.json maps every time; under setMetaDataSpec they were loaded once up front.
		isJsonEncryption = getEncryptionFileContent(jsonFileDir, encryptionFileName);
		if (!setMetadataSpecFlag) {
			allServersMap = getMap(jsonFileDir, "Servers");
			allDBMap = getMap(jsonFileDir, "Databases");
			allTablesMap = getMap(jsonFileDir, "Tables");
		}
		String syncupEnhancementRule = "";			
		// Rules come as a comma list, so "1, 6" runs rule 1 and then rule 6. With none given, rule
		// 5 applies when an allTablesMap input is present, otherwise rule 1; a file-type component
		// forces rule 1 even when rules were given.
		if (syncupInputsMap.get("syncupRuleNumbers") != null) {
			syncupEnhancementRule = (String) syncupInputsMap.get("syncupRuleNumbers");
		}

		if (syncupInputsMap.get("allTablesMap") != null && StringUtils.isBlank(syncupEnhancementRule) && !isFileTypeComponent) {
			syncupEnhancementRule = "5";
		} else if (StringUtils.isBlank(syncupEnhancementRule) || isFileTypeComponent) {
			syncupEnhancementRule = "1";
		}
		
		String[] syncupEnhancementRuleArray = syncupEnhancementRule.split(",");
			
		for (String syncupRule : syncupEnhancementRuleArray) {
			syncupRuleNo = "";
			if(StringUtils.isNotBlank(syncupRule)){	
				syncupRule = syncupRule.trim();
				syncupRuleNo = syncupRule;
			}
			
			// Rules 1, 2 and 3 all take the database-level path and need a database name. Rule 6
			// takes the server-level path and needs a server, a query schema and a non-empty
			// allServersMap. Rules 4 and 5 go to the all-tables lookup; any other value, or a rule
			// whose conditions fail, gives the default names.
			if (("1".equalsIgnoreCase(syncupRule) || "2".equalsIgnoreCase(syncupRule) || "3".equalsIgnoreCase(syncupRule))
					&& StringUtils.isNotBlank(databaseName)) {
				syncupInputsMap.put("databaseOrServerLevel", "databaseLevel");
				systemEnvironmentTable = getSyncupDetails(syncupInputsMap);
			}else if("6".equalsIgnoreCase(syncupRule) && StringUtils.isNotBlank(serverName) 
					&&  StringUtils.isNotBlank(querySchemaName) && !allServersMap.isEmpty()){
				syncupInputsMap.put("databaseOrServerLevel", "serverLevel");
				systemEnvironmentTable = getSyncupDetails(syncupInputsMap);
			}else if("4".equalsIgnoreCase(syncupRule) || "5".equalsIgnoreCase(syncupRule)){		//Check Table level syncup from Databases and Servers
				
				systemEnvironmentTable= SyncupWithServerDBSchamaAllTables.newmetasync(tableName, databaseName, serverName,
						jsonFileDir, defSysName, defEnvName, cacheMap,
						allDBMap, mapName, querySchemaName, defaultSchema,
						DELIMITER, tableDelimeter, storeProcDelimeter,
						systemManagerUtil, isStoreProcTableCreation, allTablesMap,
						storeProcColumns, metaDataDefaultSystemEnvCreation, syncupInputsMap);				
			}else{
				systemEnvironmentTable = getDefaultSyncup();				
			}
			
			// Stops at the first rule that matched or created the table and records that rule for
			// the table; later rules are not run. When no rule succeeds, the last rule's result is
			// kept.
			if(unsyncTableFlag){
				if (successRuleNumberMap.get(tableName) != null) {
					String existingRule  = successRuleNumberMap.get(tableName);
					String updatedRuleValue = syncupRule + "@SyncupRule_Number@" + existingRule;
					successRuleNumberMap.put(tableName, updatedRuleValue);
				} else {
					successRuleNumberMap.put(tableName, syncupRule);
				}	
				break;
			}				
		}	
		
		// Standalone calls clear shared state per table; under setMetaDataSpec the caller clears
		// once at the end.
		if (!setMetadataSpecFlag) {
			SyncupUtil.clearStaticFeilds();
		}		
		
		// A blank result is replaced by the default names, which are themselves blank when neither
		// the default nor the specification pair is set.
		if (StringUtils.isBlank(systemEnvironmentTable)) {
			systemEnvironmentTable = getDefaultSyncup();
		}
		return systemEnvironmentTable;
	}

	/**
	 * Runs a database-level or server-level lookup, chosen by the databaseOrServerLevel entry that
	 * newmetasync puts into the map. The default or specification names assembled first are
	 * returned only when doTheSyncBasedOnRules throws; otherwise its result replaces them.
	 */
	public static String getSyncupDetails(HashMap<String, Object> syncupInputsMap) {

		String databaseOrServerLevel = "";
		String systemEnvironmentTable = "";
		
		if (syncupInputsMap.get("databaseOrServerLevel") != null) {
			databaseOrServerLevel = (String) syncupInputsMap.get("databaseOrServerLevel");
		}
		if(StringUtils.isNotBlank(metaDataDefaultSystemEnvCreation) && metaDataDefaultSystemEnvCreation.equalsIgnoreCase("true")){
			metadataDefaultSystemFlag = true;
		}else{
			metadataDefaultSystemFlag = false;
		}	
		
		// The table class is stored only while tableClassCaptionCount is 0; since the counter
		// rises on every call, the insert happens only if the first call has a blank
		// fileDatabaseType.
		if(tableClassCaptionCount == 0 && StringUtils.isBlank(fileDatabaseType)){
			insertTableClassOptionIntoDatabase(tableClassCaption);
		}
		tableClassCaptionCount = tableClassCaptionCount + 1;	
		 
		DELIMITER = delimiter;
		
		if(StringUtils.isNotBlank(defSysName) && StringUtils.isNotBlank(defEnvName)){
			systemEnvironmentTable = defSysName + DELIMITER + defEnvName
					+ DELIMITER + tableName;
		}else if(StringUtils.isNotBlank(specificationSystemName) && StringUtils.isNotBlank(specificationEnvironmentName)){
			systemEnvironmentTable = specificationSystemName + DELIMITER + specificationEnvironmentName
					+ DELIMITER + tableName;			
		}
		
		try{
			systemEnvironmentTable = doTheSyncBasedOnRules(jsonFileDir,	serverName, databaseName, allDBMap,	allServersMap, databaseOrServerLevel);	
		}catch(Exception e){
			e.printStackTrace();
		}		
		return systemEnvironmentTable;		
	}
	
	/**
	 * Chooses which JSON list files to search. The direct file is jsonFileDir plus
	 * "SERVER_DATABASE.json", or "DATABASE.json" without a server, e.g. "json/SRV1_SALES.json". At
	 * database level, a blank server or an absent file switches to the servers allDBMap lists for
	 * the database; at server level, a blank database or an absent file switches to the databases
	 * allServersMap lists for the server. The names are split on a fixed upper-case separator and
	 * handed on.
	 */
	public static String doTheSyncBasedOnRules(String jsonFileDir, String serverName, String databaseName,
			Map<String, String> allDBMap, Map<String, String> allServersMap, String databaseOrServerLevel) {		
		
		String jsonFilePath = "";
		String systemEnvironmentTable = "";	
		if (StringUtils.isNotBlank(serverName) && StringUtils.isNotBlank(databaseName)){
			jsonFilePath = jsonFileDir + serverName + "_" + databaseName + ".json";
		}else{
			jsonFilePath = jsonFileDir + databaseName + ".json";			
		}
		
		boolean allDBOrServerFlag = false; 	
		
		File jsonFile = new File(jsonFilePath);
		if (((StringUtils.isBlank(serverName) && StringUtils.isNotBlank(databaseName)) || !jsonFile.exists())
				&& "databaseLevel".equalsIgnoreCase(databaseOrServerLevel)) {		
			
			// A database not in the map yields a blank server, which splits into one blank entry
			// and leads to "DATABASE.json".
			serverName = allDBMap.get(databaseName.toUpperCase());
			if(StringUtils.isBlank(serverName)){
				serverName = "";
			}		
			allDBOrServerFlag = true;
		} else if (((StringUtils.isNotBlank(serverName) && StringUtils.isBlank(databaseName)) || !jsonFile.exists())
				&& "serverLevel".equalsIgnoreCase(databaseOrServerLevel)) {
			// Likewise an unknown server yields one blank database entry.
			databaseName = allServersMap.get(serverName.toUpperCase());
			
			if(StringUtils.isBlank(databaseName)){
				databaseName = "";
			}		
			allDBOrServerFlag = true;
		}
		// Without a fallback the array holds just the given server or database, so the direct file
		// is searched once. For a level other than these two the array stays null and the result
		// is "".
		String[] serverOrDatabaseArray = null;
		if ("databaseLevel".equalsIgnoreCase(databaseOrServerLevel)) {
			serverOrDatabaseArray = serverName.split("@ERWIN@");
		} else if ("serverLevel".equalsIgnoreCase(databaseOrServerLevel)) {
			serverOrDatabaseArray = databaseName.split("@ERWIN@");
		}
		systemEnvironmentTable = iterateServerOrDatabaseLevelSyncup(serverOrDatabaseArray, allDBOrServerFlag, jsonFileDir, databaseName, serverName, databaseOrServerLevel, jsonFile);		
		return systemEnvironmentTable;
	}
	
	/**
	 * Searches each server (database level) or database (server level) in turn, building its JSON
	 * file path when a fallback list is in use. Entries after the first match are skipped through
	 * unsyncTableFlag; the result is the last string produced by
	 * iterateThroughDatabaseAndServersForSyncup, or "" when nothing ran.
	 */
	public static String iterateServerOrDatabaseLevelSyncup(String[] serverorDatabaseArray, boolean allDBOrServerFlag, String jsonFileDir, String databaseName,
			String serverName, String databaseOrServerLevel, File jsonFile) {
		
		String jsonFilePath = "";
		String schemaDelimeter = "@SCHEMALIST_ERWIN@";
		String schemas = "";
		List<String> schemaList  = null;
		String systemEnvironmentTable = "";
		if(serverorDatabaseArray != null){
			for (String serverOrDatabaseNameFromArray : serverorDatabaseArray) {
				if(!unsyncTableFlag){
					String serverNameFromArray = "";
					// Database-level fallback: one file per listed server, so server SRV2 with
					// database SALES gives "SRV2_SALES.json" and a blank server gives
					// "SALES.json".
					if (allDBOrServerFlag && "databaseLevel".equalsIgnoreCase(databaseOrServerLevel)) {
						jsonFilePath = "";
						if (!StringUtils.isBlank(serverOrDatabaseNameFromArray)) {
							jsonFilePath = jsonFileDir + serverOrDatabaseNameFromArray + "_" + databaseName + ".json";
						} else {
							jsonFilePath = jsonFileDir + databaseName + ".json";
						}
						serverNameFromArray = serverOrDatabaseNameFromArray;					
						jsonFile = new File(jsonFilePath);				
					} else if (allDBOrServerFlag && "serverLevel".equalsIgnoreCase(databaseOrServerLevel)) {
						jsonFilePath = "";
						schemaList = null;
						databaseName = serverOrDatabaseNameFromArray;						
						// An entry "SALES@SCHEMALIST_ERWIN@<schemas>" yields database SALES and
						// the listed schemas. An entry that lists schemas is skipped when
						// SyncupUtil.isSchmaListContainsSchema rejects querySchemaName.
						if(databaseName.contains(schemaDelimeter)){
							String[] schemaAndDatabseArray = databaseName.split(schemaDelimeter);
							int schemaAndDatabseArrayLength = schemaAndDatabseArray.length;
							if(schemaAndDatabseArrayLength >= 2){
								schemas = schemaAndDatabseArray[1];
								schemaList = SyncupUtil.getSchemaList(schemas);
								databaseName = schemaAndDatabseArray[0];
								serverOrDatabaseNameFromArray = databaseName;
							}else if(schemaAndDatabseArrayLength >= 1){
								databaseName = schemaAndDatabseArray[0];
								serverOrDatabaseNameFromArray = databaseName;
							}
						}
						// The file name joins the given server and this database, e.g.
						// "SRV1_SALES.json". databaseName stays at this entry, so later steps see
						// the last database tried.
						jsonFilePath = jsonFileDir + serverName + "_" + serverOrDatabaseNameFromArray + ".json";
						serverNameFromArray = serverName;
						jsonFile = new File(jsonFilePath);
						boolean isSchemaAvalibale = SyncupUtil.isSchmaListContainsSchema(schemaList, querySchemaName);
						if(schemaList != null && !isSchemaAvalibale){
							continue;
						}
					} else if (!allDBOrServerFlag && "databaseLevel".equalsIgnoreCase(databaseOrServerLevel)) {
						// Without a fallback the file built in doTheSyncBasedOnRules is used as
						// is.
						serverNameFromArray = serverName;
					} else if (!allDBOrServerFlag && "serverLevel".equalsIgnoreCase(databaseOrServerLevel)) {
						databaseName = serverOrDatabaseNameFromArray;
						serverNameFromArray = serverName;
					}
					
					// localhost entries from the database-level fallback go into ignoredServersSet
					// instead of being searched in list order.
					if (allDBOrServerFlag && "databaseLevel".equalsIgnoreCase(databaseOrServerLevel) && "localhost".equalsIgnoreCase(serverOrDatabaseNameFromArray)) {
						ignoredServersSet.add(serverOrDatabaseNameFromArray);							
					}else {
						systemEnvironmentTable = iterateThroughDatabaseAndServersForSyncup(tableName, defSysName, defEnvName, querySchemaName,
								mapName, defaultSchema, cacheMap, serverNameFromArray, databaseName, systemManagerUtil, isStoreProcTableCreation,
								storeProcColumns, environmentType, databaseType, databaseDriver,databaseIPAddress, envCreationDatabaseName, 
								databaseUrl, databaseUserName, databasePassword, databasePort, systemEnvironmentTable, jsonFile,
								isFileTypeComponent, fileDatabaseType, fileSystemName, fileEnvName_CSV, excellFileName, fileEnvName_XML, fileEnvName_JSON, fileEnvName_Excel, fileTypeTableCreatedFlag);
					}	
				}
			}
			
			// Retry the servers skipped above ("localhost") when nothing was found yet
			if(!unsyncTableFlag && !ignoredServersSet.isEmpty() && !isFileTypeComponent){
				// Each deferred server uses the databaseName left by the loop above; every
				// deferred server is searched, even after one matches, and the last result is
				// returned.
				for (String serverNameFromIgnoredSet : ignoredServersSet) {
					jsonFilePath = "";
					if (!StringUtils.isBlank(serverNameFromIgnoredSet)) {
						jsonFilePath = jsonFileDir + serverNameFromIgnoredSet + "_" + databaseName + ".json";
					} else {
						jsonFilePath = jsonFileDir + databaseName + ".json";
					}
					jsonFile = new File(jsonFilePath);	
					systemEnvironmentTable = iterateThroughDatabaseAndServersForSyncup(tableName, defSysName, defEnvName, querySchemaName,
							mapName, defaultSchema, cacheMap, serverNameFromIgnoredSet, databaseName, systemManagerUtil,											
							isStoreProcTableCreation, storeProcColumns, environmentType,												
							databaseType, databaseDriver, databaseIPAddress, envCreationDatabaseName, 
							databaseUrl, databaseUserName, databasePassword, databasePort,						
							systemEnvironmentTable, jsonFile, isFileTypeComponent, fileDatabaseType, fileSystemName,
							fileEnvName_CSV, excellFileName, fileEnvName_XML, fileEnvName_JSON, fileEnvName_Excel, fileTypeTableCreatedFlag);
				}
			}
		}
		return systemEnvironmentTable;
	}

	/**
	 * Resolves the table against one server and database pair. It tries the cached list, then the
	 * JSON file, then the creation branches for stored-procedure and file-type names, and finally
	 * the default names, appending the table to log when defaults are used.
	 */
	public static String iterateThroughDatabaseAndServersForSyncup(String tableName, String defSysName,
			String defEnvName, String querySchemaName, String mapName, String defaultSchema, HashMap cacheMap,
			String ssisserverName, String ssisdatabaseName, SystemManagerUtil systemManagerUtil,
			String isStoreProcTableCreation, String storeProcColumns, String environmentType, String databaseType,
			String databaseDriver, String databaseIPAddress, String envCreationDatabaseName, String databaseUrl,
			String databaseUserName, String databasePassword, String databasePort, String systemEnvironmentTable,
			File jsonFile, boolean isFileTypeComponent, String fileDatabaseType, String fileSystemName,
			String fileEnvName_CSV, String excellFileName, String fileEnvName_XML, String fileEnvName_JSON, 
			String fileEnvName_Excel, String fileTypeTableCreatedFlag) {

		ArrayList serverDatabaseList = null;
		try {
			// The cache key joins server and database, e.g. "SRV1_SALES"; a hit skips file reading
			// entirely.
			serverDatabaseList = (ArrayList) cacheMap.get(ssisserverName + "_" + ssisdatabaseName);
			JSONParser parser = new JSONParser();
			ObjectMapper mapper = new ObjectMapper();
			if (serverDatabaseList != null) {
				systemEnvironmentTable = getSysEnvFromList(serverDatabaseList, tableName, defSysName, defEnvName, querySchemaName, mapName, defaultSchema, cacheMap,
						ssisserverName, ssisdatabaseName, systemManagerUtil, isStoreProcTableCreation, storeProcColumns, environmentType, databaseType,
						databaseDriver, databaseIPAddress, envCreationDatabaseName, databaseUrl, databaseUserName, databasePassword, databasePort);

			} else if (jsonFile.exists()) {
				try {
					JSONArray jsonArray = new JSONArray();
					try {
						// The file is read as UTF-8, and decrypted with encryptionAndDecryptionKey
						// first when the marker is "true". A read, decrypt or parse failure, or a
						// top-level value that is not an array, leaves the initial empty array.
						String encryptedOrNormalData = FileUtils.readFileToString(jsonFile,"UTF-8");	
						Object obj = null;
						if ("true".equalsIgnoreCase(isJsonEncryption)) {
							obj = SyncupUtil.decrypter(encryptedOrNormalData,encryptionAndDecryptionKey);
							obj = parser.parse(obj.toString());
						}else{
							obj = parser.parse(encryptedOrNormalData);	
						}
						jsonArray = (JSONArray) obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Jackson turns the array into plain lists and maps for getSysEnvFromList; an
					// empty array is cached too, so that file is not read again under this key.
					serverDatabaseList = mapper.convertValue(jsonArray,ArrayList.class);
					if (serverDatabaseList != null) {
						cacheMap.put(ssisserverName + "_" + ssisdatabaseName, serverDatabaseList);
						systemEnvironmentTable = getSysEnvFromList(serverDatabaseList, tableName, defSysName, defEnvName, querySchemaName, mapName, defaultSchema, cacheMap,
								ssisserverName, ssisdatabaseName, systemManagerUtil, isStoreProcTableCreation, storeProcColumns, environmentType, databaseType,
								databaseDriver, databaseIPAddress, envCreationDatabaseName, databaseUrl, databaseUserName, databasePassword, databasePort);
					}
				} catch (Exception e) {
					e.printStackTrace();
					systemEnvironmentTable = getDefaultSyncup();					
					log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");

				}

			} else if (storeProcFlag && isStoreProcTableCreation.equalsIgnoreCase("true") && !jsonFile.exists()
					&& systemManagerUtil != null && !StringUtils.isBlank(ssisdatabaseName)) {
				// Stored-procedure name without a list file, with creation on and a
				// SystemManagerUtil present: the "SQL REV" system, an environment named after the
				// database and the table are created as needed.
				unsyncTableFlag = true;
				systemEnvironmentTable = createStoreProcSystemAndEnv(systemManagerUtil, defSysName, defEnvName, tableName, storeProcColumns, ssisdatabaseName,
						environmentType, databaseType, databaseDriver, databaseIPAddress, envCreationDatabaseName, databaseUrl, databaseUserName, 
						databasePassword, databasePort);
			} else if (storeProcFlag && !jsonFile.exists() && !StringUtils.isBlank(ssisdatabaseName)) {
				systemEnvironmentTable = "SQL REV" + DELIMITER + ssisdatabaseName + DELIMITER + tableName;
			} else if(metadataDefaultSystemFlag && isFileTypeComponent && !jsonFile.exists() && !StringUtils.isBlank(ssisdatabaseName)){
				unsyncTableFlag = true;							
				systemEnvironmentTable = createFileTypeComponentSystemAndEnv(systemManagerUtil, defSysName, defEnvName, tableName, storeProcColumns, ssisdatabaseName, fileDatabaseType, 
							fileSystemName, fileEnvName_CSV, excellFileName, fileEnvName_XML, fileEnvName_JSON, fileEnvName_Excel, fileTypeTableCreatedFlag);
			}else {
				// No list and no creation: default names, with the table logged.
				systemEnvironmentTable = getDefaultSyncup();
				
				log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemEnvironmentTable;
	}

	/**
	 * Scans list entries, each a map with "Tables", "Schemas", "SystemName" and "EnvironmentName",
	 * for the upper-cased table name and returns "system D environment D table". Names start as
	 * the defaults; the loop stops at the first entry holding the table or, with stored-procedure
	 * creation on, at the first entry that lacks it.
	 */
	public static String getSysEnvFromList(ArrayList serverDatabaseList, String tableName, String defSysName, String defEnvName, String querySchemaName,
			String mapName, String defaultSchema, HashMap cacheMap, String ssisserverName, String ssisdatabaseName, SystemManagerUtil systemManagerUtil,
			String isStoreProcTableCreation, String storeProcColumns, String environmentType, String databaseType, String databaseDriver, String databaseIPAddress,
			String envCreationDatabaseName, String databaseUrl, String databaseUserName, String databasePassword,String databasePort) {

		String systemName = defSysName;	
		String environementName = defEnvName;
		String actualTableName = tableName;
		tableName = tableName.toUpperCase();	
		try {
			for (int i = 0; i < serverDatabaseList.size(); i++) {
				HashMap serverDatabaseMap = (HashMap) serverDatabaseList.get(i);
				List tablesList = null;
				List schemaList = null;
				tablesList = (ArrayList) serverDatabaseMap.get("Tables");
				schemaList = (ArrayList) serverDatabaseMap.get("Schemas");

				StringBuilder appendBuilder = new StringBuilder();
				
				// A name without a query schema is first tried with the default schema: table
				// "Orders" with default schema "dbo" matches the entry "DBO.ORDERS", and the
				// result table is "dbo.Orders" in the original case.
				if ((tablesList != null && StringUtils.isBlank(querySchemaName) && !StringUtils.isBlank(defaultSchema) && tablesList.contains(defaultSchema.toUpperCase() + "." + tableName))) {
					systemName = serverDatabaseMap.get("SystemName").toString();
					environementName = serverDatabaseMap.get("EnvironmentName").toString();
					actualTableName = appendBuilder.append(defaultSchema).append(".").append(actualTableName).toString();
					unsyncTableFlag = true;
					break;
				}else if (tablesList != null && tablesList.contains(tableName)) {	
					// Direct match, e.g. "DBO.ORDERS" for an input already in schema.table form.
					// When no query schema is known and the entry lists schemas, the first listed
					// schema is prefixed.
					systemName = serverDatabaseMap.get("SystemName").toString();
					environementName = serverDatabaseMap.get("EnvironmentName").toString();
					if(StringUtils.isBlank(querySchemaName) && schemaList != null && !schemaList.isEmpty()){
						querySchemaName = schemaList.get(0).toString();
						actualTableName = appendBuilder.append(querySchemaName).append(".").append(actualTableName).toString();
					}		
					unsyncTableFlag = true;
					break;
				} else if (storeProcFlag && isStoreProcTableCreation.equalsIgnoreCase("true") && systemManagerUtil != null && !metadataDefaultSystemFlag) {
					// Creates the table under this entry's system and environment, reusing a
					// cached id when the key was seen. Columns are added whenever an id is found,
					// cached or new.
					unsyncTableFlag = true;
					systemName = serverDatabaseMap.get("SystemName").toString();
					environementName = serverDatabaseMap.get("EnvironmentName").toString();
					
					int tableId = 0;
					try{
						// Sanitising keeps letters, digits, spaces, Unicode letters, "_" and "-"
						// in system names, plus "@", "$", "&" and "/" in environment names;
						// anything else becomes "_", so "Sales.DW" becomes "Sales_DW".
						systemName = systemName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
						environementName = environementName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					String key = systemName + "~" + environementName + "~" + actualTableName;
					if(storeProcSystemEnvironmentAndTableIdMap.get(key) != null){				
						tableId = storeProcSystemEnvironmentAndTableIdMap.get(key);
					}else{	
						tableId = createStoreProcTable(systemManagerUtil, systemName, environementName, actualTableName);						
					}
					if(tableId > 0){	
						storeProcSystemEnvironmentAndTableIdMap.put(key, tableId);
						if(!StringUtils.isBlank(storeProcColumns)){									
							createMetadataColumns(systemManagerUtil, tableId, storeProcColumns);									
						}
					}			
					break;
				} else if (storeProcFlag && isStoreProcTableCreation.equalsIgnoreCase("true") && systemManagerUtil != null && metadataDefaultSystemFlag) {
					// With the metadata default flag, creation goes to the fixed "SQL REV" system
					// and an environment named after the database, each created if absent, instead
					// of the entry's names.
					unsyncTableFlag = true;
					
					systemName = "SQL REV";
					environementName = ssisdatabaseName;
					
					try{
						systemName = systemName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
						environementName = environementName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
					}catch(Exception e){
						e.printStackTrace();
					}				
					
					int systemId = createStoreProcSystem(systemManagerUtil, systemName);			
					createStoreProcEnvironement(systemManagerUtil, environementName, systemId, environmentType, databaseType, databaseDriver, databaseIPAddress,
							envCreationDatabaseName, databaseUrl, databaseUserName, databasePassword, databasePort);
					
					int tableId = 0;				
					String key = systemName + "~" + environementName + "~" + actualTableName;
					if(storeProcSystemEnvironmentAndTableIdMap.get(key) != null){				
						tableId = storeProcSystemEnvironmentAndTableIdMap.get(key);
					}else{	
						tableId = createStoreProcTable(systemManagerUtil, systemName, environementName, actualTableName);						
					}
					if(tableId > 0){	
						storeProcSystemEnvironmentAndTableIdMap.put(key, tableId);
						if(!StringUtils.isBlank(storeProcColumns)){									
							createMetadataColumns(systemManagerUtil, tableId, storeProcColumns);									
						}
					}										
					break;
				}
				
				// Reached only for an entry without the table. Names fall back per entry:
				// stored-procedure names to "SQL REV" and the database, others to the default or
				// specification names, with a log line for each entry checked.
				if (storeProcFlag) {
					systemName = "SQL REV";
					environementName = ssisdatabaseName;
				} else if(StringUtils.isNotBlank(defSysName) && StringUtils.isNotBlank(defEnvName)){		//set default value if in case given table is not in serverDatabaseList
					systemName = defSysName;
					environementName = defEnvName;
					log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");

				}
				else if(StringUtils.isNotBlank(specificationSystemName) && StringUtils.isNotBlank(specificationEnvironmentName)){
					systemName = specificationSystemName;
					environementName = specificationEnvironmentName;
					log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");
				}
			}

		} catch (Exception e) {
			// On any failure the default or specification names apply; when neither pair is set,
			// whatever names were gathered so far stay.
			if(StringUtils.isNotBlank(defSysName) && StringUtils.isNotBlank(defEnvName)){	
				systemName = defSysName;
				environementName = defEnvName;
			}else if(StringUtils.isNotBlank(specificationSystemName) && StringUtils.isNotBlank(specificationEnvironmentName)){
				systemName = specificationSystemName;
				environementName = specificationEnvironmentName;				
			}

			log.append("MapName = " + mapName + "\nTableName = " + tableName + "\n");
		}
		// The default schema may still be prefixed by getTableNameDefaults when the result fell
		// back to default or specification names.
		tableName = getTableNameDefaults(actualTableName, systemName, environementName, defSysName, defEnvName, querySchemaName, defaultSchema);
		return systemName + DELIMITER + environementName + DELIMITER + tableName;
	}
	
	/**
	 * Returns the id of the table under the named system and environment, creating it when absent
	 * and refreshing it when present; 0 means the lookup or creation failed. Names are sanitised
	 * first, table names keeping ".", "$", "_" and "-", so "dbo.Load#1" becomes "dbo.Load_1".
	 */
	public static int createStoreProcTable(SystemManagerUtil systemManagerUtil, String systemName,	String environementName, String tableName){
		
		SMTable sMTable = new SMTable();
		int tableId = 0;
		try{
			systemName = systemName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
			environementName = environementName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");					
			int envId = systemManagerUtil.getEnvironmentId(systemName,environementName);
			// A failed table lookup leaves tableId at 0, which takes the create branch below.
			try{
				tableName = tableName.replaceAll("[^a-zA-Z0-9 \\p{L}\\.$_-]", "_");	
				tableId = systemManagerUtil.getTableId(envId,tableName);
			}catch(Exception e){}
			
			// Built from the non-blank context names in a fixed order: ssisIspacName "Pkgs",
			// ssisPackageName "Load", mapName "M1" and ssisComponentName "C1" give
			// "Pkgs.ispac::Load.dtsx::M1::C1".
			String tableComments = "";
			if(StringUtils.isNotBlank(ssisIspacName)){
				tableComments = tableComments + ssisIspacName + ".ispac" + "::";
			}
			if(StringUtils.isNotBlank(ssisPackageName)){
				tableComments = tableComments + ssisPackageName + ".dtsx" + "::";
			}
			if(StringUtils.isNotBlank(mapName)){
				tableComments = tableComments + mapName + "::";
			}
			if(StringUtils.isNotBlank(ssisComponentName)){
				tableComments = tableComments + ssisComponentName ;
			}
			
			if(tableId <= 0){
				sMTable.setEnvironmentId(envId);
				sMTable.setTableName(tableName);
				sMTable.setTableType(SMTable.SMTableType.TABLE);
				sMTable.setTableClass(tableClassCaption);
				if(StringUtils.isNotBlank(tableComments)){					
					sMTable.setTableComments(tableComments);
				}
				systemManagerUtil.createTable(sMTable);
				// createTable returns nothing used here; the new id is read back by environment id
				// and table name.
				tableId = systemManagerUtil.getTableId(envId,tableName);
			}else{
				sMTable = systemManagerUtil.getTable(tableId);					
				String existingTableComments = sMTable.getTableComments();
		
				// Existing comments are kept; the new text is appended after "\n<br>" only when
				// not already present, so repeated runs for the same context do not grow it.
				if(StringUtils.isNotBlank(existingTableComments) && !existingTableComments.contains(tableComments)){
					tableComments = existingTableComments + "\n<br>"+ tableComments;
				}else if(StringUtils.isNotBlank(existingTableComments)){
					tableComments = existingTableComments;
				}
				if(StringUtils.isNotBlank(tableComments)){					
					sMTable.setTableComments(tableComments);
				}
					
				// An existing table is marked valid and given the current table class on every
				// update.
				if(!sMTable.isValid()){
					sMTable.setValid(true);
				}
				sMTable.setTableClass(tableClassCaption);
				systemManagerUtil.updateTable(sMTable,false);
				try{
					tableId = systemManagerUtil.getTableId(envId,tableName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableId;		
	}
	
	/**
	 * Creates one column per non-blank comma-separated name under tableId; "[Id],[Name]" gives
	 * columns Id and Name after bracket removal and sanitising. A failure on one column is printed
	 * and the remaining names still run.
	 */
	public static void createMetadataColumns(SystemManagerUtil systemManagerUtil, int tableId , String storeProcColumns){

		String[] splitStoreProcColumns = storeProcColumns.split(",");
		for(String storeProcColumn:splitStoreProcColumns){
			if(!StringUtils.isBlank(storeProcColumn)){
				
				storeProcColumn = storeProcColumn.replace("[", "").replace("]", "");	
				try{					
					storeProcColumn = storeProcColumn.replaceAll("[^a-zA-Z0-9 \\p{L}\\.$_-]", "_");	
					int columnId = 0;
					SMColumn sMColumn = new SMColumn();
					if(columnId <= 0){
						sMColumn.setTableId(tableId);
						sMColumn.setColumnName(storeProcColumn);
						sMColumn.setColumnType(SMColumn.SMColumnType.ENTITY_ELEMENT);
						systemManagerUtil.createColumn(sMColumn);
					}else{
						sMColumn = systemManagerUtil.getColumn(columnId);
						if(!sMColumn.isValid()){
							sMColumn.setValid(true);
							systemManagerUtil.updateColumn(sMColumn,false);
						}
					}	
				}catch(Exception e){
					System.out.println("createMetadataColumns---"+e.getMessage());
				}
			}
		}		
	}
	
	/**
	 * Same steps as createMetadataColumns for a single name; createFileTypeComponentSystemAndEnv
	 * uses it for ssisFileColumnName.
	 */
	public static void createMetadataFileColumn(SystemManagerUtil systemManagerUtil, int tableId , String fileColumnName){

		fileColumnName = fileColumnName.replace("[", "").replace("]", "");	
		try{			
			fileColumnName = fileColumnName.replaceAll("[^a-zA-Z0-9 \\p{L}\\.$_-]", "_");	
			int columnId = 0;
			SMColumn sMColumn = new SMColumn();
			if(columnId <= 0){
				sMColumn.setTableId(tableId);
				sMColumn.setColumnName(fileColumnName);
				sMColumn.setColumnType(SMColumn.SMColumnType.ENTITY_ELEMENT);
				systemManagerUtil.createColumn(sMColumn);
			}else{
				sMColumn = systemManagerUtil.getColumn(columnId);
				if(!sMColumn.isValid()){
					sMColumn.setValid(true);
					systemManagerUtil.updateColumn(sMColumn,false);
				}
			}	
		}catch(Exception e){
			System.out.println("createMetadataFileColumn---"+e.getMessage());
		}	
	}	
	
	/**
	 * Returns the id of the system with the sanitised name, creating it when the lookup gives 0 or
	 * less; 0 if lookup and creation both fail.
	 */
	public static int createStoreProcSystem(SystemManagerUtil systemManagerUtil, String systemName){
		
		int systemId = 0;
		try{

			try{
				systemName = systemName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
				systemId = systemManagerUtil.getSystemId(systemName);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(systemId <= 0){
				SMSystem systemObject = new SMSystem();		
				systemObject.setSystemName(systemName);
				systemManagerUtil.createSystem(systemObject);
				systemId = systemManagerUtil.getSystemId(systemName);
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		return systemId;
	}
	
	/**
	 * Returns the id of the named environment under systemId, creating it with connection settings
	 * when absent; an existing environment is returned as found, its settings left alone. Callers
	 * in this class ignore the result, and createStoreProcTable finds the environment again by
	 * names.
	 */
	public static int createStoreProcEnvironement(SystemManagerUtil systemManagerUtil, String environmentName, int systemId,
			String environmentType, String databaseType, String databaseDriver, String databaseIPAddress,			
			String envCreationDatabaseName, String databaseUrl, String databaseUserName, String databasePassword, String databasePort){
		int envId = 0;
		
		try{

			try{
				environmentName = environmentName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
				envId = systemManagerUtil.getEnvironmentId(systemId,environmentName);
			}catch(Exception e){
				envId = 0;
			}
			
			// The environment's database name defaults to the environment name.
			if(StringUtils.isBlank(envCreationDatabaseName)){
				envCreationDatabaseName = environmentName;
			}
			
			if(envId <= 0){
				SMEnvironment sMEnvironment = new SMEnvironment();				
				sMEnvironment.setSystemId(systemId);
				sMEnvironment.setSystemEnvironmentName(environmentName);
				
				// Only the two environmentType strings checked here set an environment type; other
				// values leave it unset.
				if(!StringUtils.isBlank(environmentType) && environmentType.equalsIgnoreCase("oracle")){
					sMEnvironment.setEnvironmentType(SMEnvironment.DatabaseType.Oracle);
				}else if(!StringUtils.isBlank(environmentType) && environmentType.equalsIgnoreCase("sqlserver")){
					sMEnvironment.setEnvironmentType(SMEnvironment.DatabaseType.SqlServer);
				}
				
				// A blank base URL is replaced by a fixed localhost URL ending in the environment
				// name; otherwise the database name is appended directly, so a configured
				// databaseUrl must end where a database name can follow.
				if(StringUtils.isBlank(databaseUrl) || StringUtils.isBlank(envCreationDatabaseName)){							
					databaseUrl = "jdbc:sqlserver://localhost:1435;databaseName=" + environmentName;
				}else{
					databaseUrl = databaseUrl + envCreationDatabaseName;
				}
				
				sMEnvironment.setDatabaseType(databaseType);
				sMEnvironment.setDatabaseDriver(databaseDriver);
				sMEnvironment.setDatabaseIPAddress(databaseIPAddress);
				sMEnvironment.setDatabaseName(envCreationDatabaseName);
				sMEnvironment.setDatabaseURL(databaseUrl);
				sMEnvironment.setDatabaseUserName(databaseUserName);
				sMEnvironment.setDatabasePassword(databasePassword);
				sMEnvironment.setDatabasePort(databasePort);				
				// Fixed pool sizing for new environments: one partition with 50 to 150
				// connections.
				sMEnvironment.setNoOfPartitions(1);    
				sMEnvironment.setMaximumNoOfConnectionsPerPartition(150);
				sMEnvironment.setMinimumNoOfConnectionsPerPartition(50);               			
				systemManagerUtil.createEnvironment(sMEnvironment);	
				envId = systemManagerUtil.getEnvironmentId(systemId,environmentName);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return envId;
	}	
	
	/**
	 * File-type counterpart of createStoreProcEnvironement: creates the environment only when
	 * absent, carrying envType as its system environment type and fileDatabaseType as its database
	 * type. DSV environments get "," as field and "\n" as row delimiter; fileDatabaseType must not
	 * be null.
	 */
	public static int createFileTypeEnvironement(SystemManagerUtil systemManagerUtil, String environmentName, int systemId, String fileDatabaseType){
		
		int envId = 0;
		
		try{

			try{
				environmentName = environmentName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
				envId = systemManagerUtil.getEnvironmentId(systemId,environmentName);
			}catch(Exception e){
				envId = 0;
			}
			
			if(envId <= 0){
				SMEnvironment sMEnvironment = new SMEnvironment();
				sMEnvironment.setSystemId(systemId);
				sMEnvironment.setSystemEnvironmentName(environmentName);  
				if(StringUtils.isNotBlank(envType)){
					sMEnvironment.setSystemEnvironmentType(envType);
				}
				sMEnvironment.setDatabaseType(fileDatabaseType);				
				if(fileDatabaseType.equalsIgnoreCase("DSV")){
					sMEnvironment.setFieldDelimiter(",");
					sMEnvironment.setRowDelimiter("\n");
				}
				systemManagerUtil.createEnvironment(sMEnvironment);		
				envId = systemManagerUtil.getEnvironmentId(systemId,environmentName);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return envId;		
	}
	
	/**
	 * Ensures the "SQL REV" system, an environment named after the database and the table exist,
	 * and returns their names joined by DELIMITER. The returned table name is the one given, while
	 * createStoreProcTable stores a sanitised name. Columns are created only on a cache miss, so a
	 * table seen again under the same key gets no further column calls.
	 */
	public static String createStoreProcSystemAndEnv(SystemManagerUtil systemManagerUtil, String defSysName, String defEnvName, String tableName,
			String storeProcColumns, String databaseName, String environmentType, String databaseType, String databaseDriver, String databaseIPAddress, 
			String envCreationDatabaseName, String databaseUrl, String databaseUserName, String databasePassword, String databasePort) {
		
		String systemEnvironmentTable = "";
		
		defSysName = "SQL REV";		
		defEnvName = databaseName;
		try{
			defSysName = defSysName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
			defEnvName = defEnvName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
		}catch(Exception e){
			e.printStackTrace();
		}
		int systemId = createStoreProcSystem(systemManagerUtil,	defSysName);			
		createStoreProcEnvironement(systemManagerUtil, defEnvName, systemId, environmentType, databaseType, databaseDriver, databaseIPAddress,
				envCreationDatabaseName,databaseUrl, databaseUserName, databasePassword, databasePort);
		
		int tableId = 0;				
		String key = defSysName + "~" + defEnvName + "~" + tableName;
		if(storeProcSystemEnvironmentAndTableIdMap.get(key) != null){				
			tableId = storeProcSystemEnvironmentAndTableIdMap.get(key);
		}else{	
			tableId = createStoreProcTable(systemManagerUtil, defSysName, defEnvName, tableName);						
			if(tableId > 0){	
				storeProcSystemEnvironmentAndTableIdMap.put(key, tableId);
				if(!StringUtils.isBlank(storeProcColumns)){									
					createMetadataColumns(systemManagerUtil, tableId, storeProcColumns);									
				}
			}
		}
		
		systemEnvironmentTable = defSysName + DELIMITER + defEnvName + DELIMITER +  tableName;			
		return systemEnvironmentTable;
	}
	
	/**
	 * Creates, when absent, a system named fileSystemName (plus "_" and envType when set), an
	 * environment chosen by fileDatabaseType and the table, and returns "system D environment D
	 * table". The systemName and envName arguments are replaced inside; envName survives only for
	 * types not handled below.
	 */
	public static String createFileTypeComponentSystemAndEnv(SystemManagerUtil systemManagerUtil, String systemName, String envName, String tableName,
			String fileTypeColumns, String databaseName, String fileDatabaseType, String fileSystemName, String fileEnvName_CSV, String excelFileName,
			String fileEnvName_XML, String fileEnvName_JSON, String fileEnvName_Excel, String fileTypeTableCreatedFlag){
		
		String systemEnvironmentTable = "";
		
		systemName = fileSystemName;
		if(StringUtils.isNotBlank(envType)){
			systemName = systemName + "_" + envType;
		}
		int systemId = createStoreProcSystem(systemManagerUtil, systemName);
		
		// CSV with an excelFileName uses it as environment and CSV without one uses
		// fileEnvName_Excel, both created as "Excel"; DSV, XSD and JSON use fileEnvName_CSV,
		// fileEnvName_XML and fileEnvName_JSON. A CSV with blank excelFileName and blank table
		// keeps the passed environment and type.
		if("CSV".equalsIgnoreCase(fileDatabaseType) && !StringUtils.isBlank(excelFileName)){
			envName = excelFileName;
			fileDatabaseType = "Excel";		
		}else if("CSV".equalsIgnoreCase(fileDatabaseType) && StringUtils.isBlank(excelFileName) && !StringUtils.isBlank(tableName)){
			envName = fileEnvName_Excel;					
			fileDatabaseType = "Excel";	
		}else if("DSV".equalsIgnoreCase(fileDatabaseType)){
			envName = fileEnvName_CSV;					
		}else if("XSD".equalsIgnoreCase(fileDatabaseType)){
			envName = fileEnvName_XML;					
		}else if("JSON".equalsIgnoreCase(fileDatabaseType)){
			envName = fileEnvName_JSON;					
		}		
	
		try{
			systemName = systemName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-]", "_");	
			envName = envName.replaceAll("[^a-zA-Z0-9 \\p{L}@$&/_-]", "_");
		}catch(Exception e){
			e.printStackTrace();
		}
		createFileTypeEnvironement(systemManagerUtil, envName, systemId, fileDatabaseType);
		
		int tableId = 0;
		
		try{
			tableName = tableName.replaceAll("[^a-zA-Z0-9 \\p{L}_\\-$.]", "_");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String key = systemName + "~" + envName + "~" + tableName;			
		if(storeProcSystemEnvironmentAndTableIdMap.get(key) != null){				
			tableId = storeProcSystemEnvironmentAndTableIdMap.get(key);
		}else{	
			tableId = createStoreProcTable(systemManagerUtil, systemName, envName, tableName);						
		}
		
		if(tableId > 0){	
			storeProcSystemEnvironmentAndTableIdMap.put(key, tableId);
			if(StringUtils.isNotBlank(ssisFileColumnName)){									
				createMetadataFileColumn(systemManagerUtil, tableId, ssisFileColumnName);									
			}
		}
		
		// fileTypeTableCreatedFlag is appended to the returned name only, so table "Orders" with
		// flag value X returns "OrdersX" while the stored table keeps the plain name.
		if(tableId > 0 && !StringUtils.isBlank(fileTypeTableCreatedFlag)){
			tableName = tableName + fileTypeTableCreatedFlag;				
		}		
		systemEnvironmentTable = systemName + DELIMITER + envName + DELIMITER +  tableName;			
		return systemEnvironmentTable;
	}
	
	/**
	 * Returns the table name, prefixed with the default schema when it resolved to the default or
	 * specification system and environment, no query schema is known, a default schema is set and
	 * mySqlFlag is false; "Orders" with default schema "dbo" gives "dbo.Orders". Intermediate
	 * components are returned unchanged, and an exception returns the name as built so far.
	 */
	public static String getTableNameDefaults(String inputTableName, String systemName , String environementName , String defSysName
			,String defEnvName ,String querySchemaName , String defaultSchemaName) {

		try {
			if (intermediateComponents != null && (intermediateComponents.contains(inputTableName) || intermediateComponents.contains(inputTableName.toUpperCase()))) {
				return inputTableName;
			}

			if (systemName.equals(defSysName) && environementName.equals(defEnvName) && StringUtils.isBlank(querySchemaName) && !StringUtils.isBlank(defaultSchemaName) && !mySqlFlag) {
				inputTableName = defaultSchemaName + "." + inputTableName;
			} else if (systemName.equals(specificationSystemName) && environementName.equals(specificationEnvironmentName) && StringUtils.isBlank(querySchemaName) && !StringUtils.isBlank(defaultSchemaName) && !mySqlFlag) {
				inputTableName = defaultSchemaName + "." + inputTableName;
			} 
		} catch (Exception e) {

		}
		return inputTableName;
	}
	
	/**
	 * Appends the whole log buffer to "Failed_Syncuplogs_" plus the current date as yyyyMMdd and
	 * ".txt" under filePath, so calls on the same day share one file. The buffer is not cleared,
	 * so a second call writes earlier entries again.
	 */
	public static void writeUnsyncTableDataToFile(String filePath) {

		System.out.println("filePath---" + filePath);
		FileWriter writer = null;
		String fileDate = "";
		try {
			fileDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			writer = new FileWriter(filePath + "/" + "Failed_Syncuplogs_" + fileDate + ".txt", true);
			writer.write(log.toString());
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads AllTables.json from the given directory and returns the top-level section named by
	 * type, such as "Servers", as a map. An absent file, a decryption or parse failure, or an
	 * absent section gives an empty map. The encryption marker is read here only when no value is
	 * set yet.
	 */
	public static HashMap<String, String> getMap(String jsonFilePath, String type) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		String jsonFileName = "AllTables.json";		
		
		if(StringUtils.isBlank(isJsonEncryption)){
			isJsonEncryption = getEncryptionFileContent(jsonFilePath, "");
		}
		if(StringUtils.isBlank(encryptionAndDecryptionKey)){
			encryptionAndDecryptionKey = "<ENCRYPTION_KEY>";
		}			
		jsonFilePath = FilenameUtils.normalizeNoEndSeparator(jsonFilePath, true)+"/" + jsonFileName;
		File jsonFile = new File(jsonFilePath);

		if (!jsonFile.exists()) {
			return map;
		}
		
		JSONParser parser = new JSONParser();
	
		try {
			String encryptedOrNormalData = FileUtils.readFileToString(jsonFile,"UTF-8");
			Object obj = null;
			if("true".equalsIgnoreCase(isJsonEncryption)){
				obj = SyncupUtil.decrypter(encryptedOrNormalData, encryptionAndDecryptionKey);
				obj = parser.parse(obj.toString());
			}else{
				obj = parser.parse(encryptedOrNormalData);
			}
			
			JSONObject jsonObject = (JSONObject) obj;
			ObjectMapper mapper = new ObjectMapper();
			if (jsonObject != null && jsonObject.get(type) != null) {
				map = mapper.convertValue(jsonObject.get(type), HashMap.class);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}
	
	/**
	 * Returns the raw text of the marker file, encryptionFile.txt unless another name is given, in
	 * the JSON directory. Callers compare it with "true" ignoring case and the text is not
	 * trimmed, so the file must hold exactly that word. When the file does not exist the read
	 * fails and "false" is returned.
	 */
	public static String getEncryptionFileContent(String jsonFilePath, String encryptionFileName) {

		String encryptedFileData = "";
		if (StringUtils.isBlank(encryptionFileName)) {
			encryptionFileName = "encryptionFile.txt";
		}
		jsonFilePath = FilenameUtils.normalizeNoEndSeparator(jsonFilePath,true) + "/" + encryptionFileName;
		File jsonFile = new File(jsonFilePath);
		if (!jsonFile.exists()) {
			encryptedFileData = "false";
		}
		try {
			encryptedFileData = FileUtils.readFileToString(jsonFile,"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedFileData;
	}
	
	/**
	 * Adds the row to finalMapSPecsLists only when its key
	 * "source#sourceColumn#target#targetColumn#businessRule" is new. A row without source table
	 * but with a business rule uses its target table as source, and a target contained in the
	 * source name is blanked, so source and target "dbo.A" give "dbo.A#id##id#rule". The table and
	 * column getters must not return null.
	 */
	public static void removeDublicate(MappingSpecificationRow mapSPecRow, ArrayList<MappingSpecificationRow> finalMapSPecsLists, Set<String> removeDuplicate){

		String sourceTableName = mapSPecRow.getSourceTableName().trim();			
		String sourceColumnName = mapSPecRow.getSourceColumnName().trim();
		String targetTableName = mapSPecRow.getTargetTableName().trim();
		String targetColumnName = mapSPecRow.getTargetColumnName().trim();
		String businessRule = mapSPecRow.getBusinessRule();
		if("".equals(sourceTableName) && !"".equals(businessRule)){
			sourceTableName = targetTableName;
		}else if(sourceTableName.contains(targetTableName)){
			targetTableName="";
		}
		
		String stringSpecRow = sourceTableName+"#"+sourceColumnName+"#"+targetTableName+"#"+targetColumnName+"#"+businessRule ;
		if(!removeDuplicate.contains(stringSpecRow)){
			finalMapSPecsLists.add(mapSPecRow);
			removeDuplicate.add(stringSpecRow);
		}
				
	}	
	
	/**
	 * Splits a dotted table reference into parts, keeping [bracketed] or "quoted" parts whole even
	 * when they hold dots: "[My.Db].dbo.[T]" gives "My.Db", "dbo", "T". A reference without
	 * brackets or quotes, such as "db.dbo.T", is split on every dot without trimming. An exception
	 * in the bracket or quote branch returns the parts found so far.
	 */
	public static ArrayList<String> getTablePartsList(String inputTableName) {
		
		ArrayList<String> list = new ArrayList<String>();
		if (inputTableName.contains("[") || inputTableName.contains("]")) {
			try {
				while (!inputTableName.equals("")) {
					if (inputTableName.trim().startsWith("[")) {
						list.add(
								inputTableName.substring(inputTableName.indexOf("[") + 1, inputTableName.indexOf("]")).trim());
						if (inputTableName.contains("].")) {
							inputTableName = inputTableName.substring(inputTableName.indexOf("].") + 2);
						} else {
							inputTableName = "";
						}
					} else if (inputTableName.contains(".")) {		
						list.add(inputTableName.substring(0, inputTableName.indexOf(".")).trim());
						inputTableName = inputTableName.substring(inputTableName.indexOf(".") + 1);
					} else {
						list.add(inputTableName.trim());
						inputTableName = "";
					}
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (inputTableName.contains("\"")) {
			try {
				while (!inputTableName.equals("")) {
					if (inputTableName.trim().startsWith("\"")) {
						list.add(inputTableName.substring(inputTableName.indexOf("\"") + 1,
								inputTableName.indexOf("\"", inputTableName.indexOf("\"") + 1)).trim());
						if (inputTableName.contains("\".")) {
							inputTableName = inputTableName.substring(inputTableName.indexOf("\".") + 2);
						} else {
							inputTableName = "";
						}
					} else if (inputTableName.contains(".")) {
						list.add(inputTableName.substring(0, inputTableName.indexOf(".")).trim());
						inputTableName = inputTableName.substring(inputTableName.indexOf(".") + 1);
					} else {
						list.add(inputTableName.trim());
						inputTableName = "";
					}
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (inputTableName.contains(".")) {
			String[] dotArray = inputTableName.split("\\.");
			for(String subTable : dotArray){
				list.add(subTable);
			}
		} else {
			list.add(inputTableName.trim());
		}
		
		return list;
	}	
		
	/**
	 * Stores the table class name in dbo.SM_CLASSIFICATION_TABLE through a pooled connection,
	 * deleting rows with the same name first so this method leaves one row for it. Statements and
	 * connection are closed in separate try blocks, so one failed close does not skip the others.
	 */
	public static void insertTableClassOptionIntoDatabase(String tableClassOption){
		
		Connection connection = null;
		PreparedStatement insertPreparedStatement = null;
		PreparedStatement deletePreparedStatement = null;
		try{
			connection = ADSConnectionPool.getConnection();
			String deleteQuery = "delete  dbo.SM_CLASSIFICATION_TABLE where TABLE_CLASS_NAME = ?";
			String insertQuery = "insert into dbo.SM_CLASSIFICATION_TABLE(TABLE_CLASS_NAME) values (?) ";
			deletePreparedStatement = connection.prepareStatement(deleteQuery);	
			deletePreparedStatement.setString(1, tableClassOption);
			deletePreparedStatement.executeUpdate();
			insertPreparedStatement = connection.prepareStatement(insertQuery);				
			insertPreparedStatement.setString(1, tableClassOption);
			insertPreparedStatement.executeUpdate();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (insertPreparedStatement != null) {
					insertPreparedStatement.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (deletePreparedStatement != null) {
					deletePreparedStatement.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Builds the fallback result from the static fields: default system and environment when both
	 * are set, else the specification names, else "". Because defSysName and defEnvName are passed
	 * as both resolved and default names, the default schema is added whenever no query schema is
	 * known, a default schema is set and mySqlFlag is false.
	 */
	public static String getDefaultSyncup(){
		
		String systemEnvironmentTable = "";
		String tableNameWithDefaults = getTableNameDefaults(tableName, defSysName, defEnvName, defSysName, defEnvName, querySchemaName, defaultSchema);
		if(StringUtils.isNotBlank(defSysName) && StringUtils.isNotBlank(defEnvName)){
			systemEnvironmentTable = defSysName + DELIMITER + defEnvName + DELIMITER + tableNameWithDefaults;
		}else if(StringUtils.isNotBlank(specificationSystemName) && StringUtils.isNotBlank(specificationEnvironmentName)){
			systemEnvironmentTable = specificationSystemName + DELIMITER + specificationEnvironmentName + DELIMITER + tableNameWithDefaults;			
		}
		return systemEnvironmentTable;
	}
	
	/**
	 * Normalises the shared tableName, databaseName and serverName in place before any lookup. The
	 * part after tableDelimeter is dropped; when an oData delimiter is also present the name is
	 * cut there too and fileEnvName_CSV takes oDataEnvironmentName. The oData check runs only when
	 * tableDelimeter is set.
	 */
	public static void removeDelimetersFromTableName(){

		try {

			storeProcFlag = false;
			if (!StringUtils.isBlank(tableDelimeter)) {
				if (tableName.contains(tableDelimeter)) {
					tableName = tableName.split(tableDelimeter)[0];
				}
				if (StringUtils.isNotBlank(oDataDelim) && tableName.contains(oDataDelim)) {
						tableName = tableName.split(oDataDelim)[0];	
						fileEnvName_CSV =  oDataEnvironmentName;											
						
				}
				
			}
			try {

				// A stored-procedure reference is cut at storeProcDelimeter, flagged, and reduced
				// to its table part through getTableName, so "[dbo].[usp_Load]" becomes
				// "dbo.usp_Load"; with several lines the last one wins.
				if (StringUtils.isNotBlank(storeProcDelimeter) && tableName.contains(storeProcDelimeter)) {
					tableName = tableName.split(storeProcDelimeter)[0];
					storeProcFlag = true;

					ArrayList<String> targetDetailedTableNameList = getTableName(tableName, defaultSchema);

					targetDetailedTableNameList.forEach(targetDetailedTableName -> {
						int length = targetDetailedTableName.split(DELIMITER).length;

						if (length >= 4) {

							tableName = targetDetailedTableName.split(DELIMITER)[3];
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// File-type components use the table name as database name, so it is normalised the
			// same way below.
			if (isFileTypeComponent) {
				databaseName = tableName;
			}
			// Upper-cased with every non-alphanumeric character turned into "_", so "sales-db.1"
			// becomes "SALES_DB_1"; these values then build the JSON file paths.
			databaseName = databaseName.toUpperCase().replaceAll("[^a-zA-Z0-9]", "_");	
			serverName = serverName.toUpperCase().replaceAll("[^a-zA-Z0-9]", "_");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
