/*
 * Holds shared String constants for the JSON sync-up connector, mostly keys for an inputs map,
 * plus a character-class regex and two delimiter tokens. Several values match the literal keys
 * that SyncupUtil.intilizeSyncupInputs reads, for example "tableName", "databasename",
 * "servername", "jsonFilePath", "defSchema", "delimiter", "tableDelimeter", "mapName" and
 * "querySchemaName". Lookups are case-sensitive, so changing a value's spelling breaks that match.
 * The private constructor keeps the class from being instantiated.
 */
package com.quarazo.cfx.connectors.json.syncup.util;

public class StringConstantsUtil {
	
	public static final String JSON = "json";
	public static final String OPENQUERYDELIM = "openQueryDelimiter";
	public static final String DATABASENAME = "databasename";
	public static final String QUERYDATABASENAME = "queryDatabasename";
	public static final String SERVERNAME = "servername";
	public static final String QUERYSERVERNAME = "queryServername";
	public static final String ALLTABLESMAP = "allTablesMap";
	public static final String DEFSCHEMA = "defSchema";
	public static final String DELIMITER = "delimiter";
	public static final String INTERMEDIATECOMPSET = "intermediateCompSet";
	public static final String SUBJECTHIERARCHY = "subHierarchy";
	public static final String UNSYNCLOGFLAG = "unsynclogflag";
	public static final String LOGFILEDIRECTORY = "logFileDirectory";
	public static final String LOGFILENAME = "logFileName";
	public static final String PROJECTNAME = "projectName";
	/**
	 * The value "tableName" is the same key intilizeSyncupInputs reads to set the table name.
	 */
	public static final String TABLENAMEKEY = "tableName";
	public static final String QUERYSCHMANAME = "querySchemaName";
	public static final String MAPNAME = "mapName";
	public static final String TABLEDELIMETER = "tableDelimeter";
	public static final String SPECSYSTEMNAME = "specificationSystemName";
	public static final String SPECENVNAME = "specificationEnvironmentName";
	public static final String INPUTSPECLIST = "inputSpecsLists";
	public static final String SYNCUPRULENUMBER = "syncupRuleNumbers";
	public static final String DATABASEORSERVERLEVEL = "databaseOrServerLevel";
	/**
	 * A regex character class that matches any single character other than an ASCII letter or
	 * digit, a space, any Unicode letter (\p{L}), '.', '$', '_' or '-'. Passed to replaceAll with
	 * "", it would keep "Sales-2.Q$" and turn "a#b" into "ab".
	 */
	public static final String COMMONREGEXP = "[^a-zA-Z0-9 \\p{L}\\.$_-]";
	public static final String JSONFILEPATH = "jsonFilePath";
	/**
	 * A literal token for splitting or joining rule numbers. The '@' characters have no special
	 * regex meaning, so String.split treats the token literally.
	 */
	public static final String SYNCUPRULEDELIMETER = "@SyncupRule_Number@";
	public static final String SCHEMALISTDELIMETER = "@SCHEMALIST_ERWIN@";
	public static final String SOURCEENVIRONEMENTNAME = "sourceEnvironementName";
	public static final String COGNOSFLAG = "cognosFlag";
	public static final String isMapSyncupInstaedOfJsonFileString = "isMapSyncupInstaedOfJsonFile";
	public static final String encryptionFileName = "encryptionFileName";
	
	/**
	 * Private Constructor as all fields are static final.
	 */
	private StringConstantsUtil() {
		
	}

}
