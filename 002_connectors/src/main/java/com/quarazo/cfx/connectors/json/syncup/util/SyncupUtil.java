/*
 * Static helpers for a sync-up run: intilizeSyncupInputs copies an input map into the public
 * static fields of SyncupWithServerDBSchamaSysEnvCPT, filling defaults for some keys, while
 * clearStaticFeilds resets that class's caches, flags and counter. Because both share that static
 * state, calling clearStaticFeilds after initialization discards any cacheMap that was supplied.
 * The other methods parse delimited strings into schema lists, system/environment/table lists or a
 * query database name, test schema membership, attach a log file appender, count
 * SYSTEM_TABLE_METADATA rows through the connection pool and Blowfish-decrypt Base64 values. Every
 * method catches its own exceptions instead of throwing them.
 */
package com.quarazo.cfx.connectors.json.syncup.util;

import com.ads.api.util.SystemManagerUtil;
import com.quarazo.cfx.connectors.json.syncup.SyncupWithServerDBSchamaSysEnvCPT;
import com.icc.util.ADSConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import java.util.Base64;

public class SyncupUtil {
	
	/**
	 * Inilizing Private Constructor
	 */
	private SyncupUtil() {
		
	}
	/**
	 * Passed both as the key algorithm and as the Cipher transformation, so the provider's default
	 * mode and padding for Blowfish apply.
	 */
	private static final String blowFish = "Blowfish";

	/**
	 * Each key is handled the same way: a non-null value is cast and assigned, and a missing or
	 * null value either sets a default (environment and database type, driver, host, user,
	 * password, port, delimiter, table class caption, encryption key) or leaves the field as it
	 * was. Fields without a default therefore keep any value from an earlier call, because
	 * clearStaticFeilds does not reset them.
	 */
	public static void intilizeSyncupInputs(Map<String, Object> syncupInputsMap) {
		try {
			if (syncupInputsMap.get("environmentType") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.environmentType = (String) syncupInputsMap.get("environmentType");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.environmentType = "sqlserver";
			}
			if (syncupInputsMap.get("databaseType") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseType = (String) syncupInputsMap.get("databaseType");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.databaseType = "SQLSERVER";
			}
			if (syncupInputsMap.get("databaseDriver") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseDriver = (String) syncupInputsMap.get("databaseDriver");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.databaseDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}
			if (syncupInputsMap.get("databaseIPAddress") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseIPAddress = (String) syncupInputsMap.get("databaseIPAddress");
			}else {
				SyncupWithServerDBSchamaSysEnvCPT.databaseIPAddress = "localhost";
			}
			if (syncupInputsMap.get("envCreationDatabaseName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.envCreationDatabaseName = (String) syncupInputsMap
						.get("envCreationDatabaseName");
			}
			if (syncupInputsMap.get("databaseUrl") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseUrl = (String) syncupInputsMap.get("databaseUrl");
			}
			if (syncupInputsMap.get("databaseUserName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseUserName = (String) syncupInputsMap.get("databaseUserName");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.databaseUserName = "sa";
			}
			if (syncupInputsMap.get("databasePassword") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databasePassword = (String) syncupInputsMap.get("databasePassword");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.databasePassword = "<DATABASE_PASSWORD>";
			}
			if (syncupInputsMap.get("databasePort") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databasePort = (String) syncupInputsMap.get("databasePort");
			} else {
				SyncupWithServerDBSchamaSysEnvCPT.databasePort = "1435";
			}
			if (syncupInputsMap.get("tableName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.tableName = (String) syncupInputsMap.get("tableName");
			}
			if (syncupInputsMap.get("databasename") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.databaseName = (String) syncupInputsMap.get("databasename");
			}
			if (syncupInputsMap.get("servername") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.serverName = (String) syncupInputsMap.get("servername");
			}
			if (syncupInputsMap.get("jsonFilePath") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.jsonFileDir = (String) syncupInputsMap.get("jsonFilePath");
				// With the unix-separator flag set, this turns backslashes into '/' and drops any
				// trailing separator; adding "/" then leaves exactly one. For example,
				// "C:\data\json\" becomes "C:/data/json/".
				SyncupWithServerDBSchamaSysEnvCPT.jsonFileDir = FilenameUtils
						.normalizeNoEndSeparator(SyncupWithServerDBSchamaSysEnvCPT.jsonFileDir, true) + "/";
			}
			if (syncupInputsMap.get("defSysName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.defSysName = (String) syncupInputsMap.get("defSysName");
			}
			if (syncupInputsMap.get("defEnvName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.defEnvName = (String) syncupInputsMap.get("defEnvName");
			}
			if (syncupInputsMap.get("specificationSystemName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.specificationSystemName = (String) syncupInputsMap
						.get("specificationSystemName");
			}
			if (syncupInputsMap.get("specificationEnvironmentName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.specificationEnvironmentName = (String) syncupInputsMap
						.get("specificationEnvironmentName");
			}

			if (syncupInputsMap.get("cacheMap") != null) {
				// The caller's map object itself is stored, not a copy, so later changes on either
				// side are visible to both.
				SyncupWithServerDBSchamaSysEnvCPT.cacheMap = (HashMap) syncupInputsMap.get("cacheMap");
			}
			if (syncupInputsMap.get("mapName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.mapName = (String) syncupInputsMap.get("mapName");
			}

			if (syncupInputsMap.get("ssisIspacName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.ssisIspacName = (String) syncupInputsMap.get("ssisIspacName");
			}
			if (syncupInputsMap.get("ssisPackageName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.ssisPackageName = (String) syncupInputsMap.get("ssisPackageName");
			}
			if (syncupInputsMap.get("componentName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.ssisComponentName = (String) syncupInputsMap.get("componentName");
			}
			if (syncupInputsMap.get("fileColumnName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.ssisFileColumnName = (String) syncupInputsMap.get("fileColumnName");
			}
			if (syncupInputsMap.get("querySchemaName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.querySchemaName = (String) syncupInputsMap.get("querySchemaName");
			}

			if (syncupInputsMap.get("defSchema") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.defaultSchema = (String) syncupInputsMap.get("defSchema");
			}
			if (syncupInputsMap.get("delimiter") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.delimiter = (String) syncupInputsMap.get("delimiter");
			} else {
				// When no delimiter is given, later splits that use this field expect "@erwin@"
				// between parts.
				SyncupWithServerDBSchamaSysEnvCPT.delimiter = "@erwin@";
			}
			if (syncupInputsMap.get("tableDelimeter") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.tableDelimeter = (String) syncupInputsMap.get("tableDelimeter");
			}
			if (syncupInputsMap.get("systemManagerUtil") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.systemManagerUtil = (SystemManagerUtil) syncupInputsMap
						.get("systemManagerUtil");
			}
			if (syncupInputsMap.get("storeProcDelimeter") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.storeProcDelimeter = (String) syncupInputsMap.get("storeProcDelimeter");
			}
			if (syncupInputsMap.get("storeProcedureTableFlag") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.isStoreProcTableCreation = (String) syncupInputsMap
						.get("storeProcedureTableFlag");
			}
			if (syncupInputsMap.get("storeProcColumns") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.storeProcColumns = (String) syncupInputsMap.get("storeProcColumns");
			}
			if (syncupInputsMap.get("tableClassCaption") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.tableClassCaption = (String) syncupInputsMap.get("tableClassCaption");
			}else {
				SyncupWithServerDBSchamaSysEnvCPT.tableClassCaption = "SQL_RE_ResultSet";
			}
			if (syncupInputsMap.get("metadataDefSystemCreation") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.metaDataDefaultSystemEnvCreation = (String) syncupInputsMap
						.get("metadataDefSystemCreation");
			}
			if (syncupInputsMap.get("isFileTypeComponent") != null) {
				// The value must be a Boolean object; a String such as "true" causes a
				// ClassCastException here.
				SyncupWithServerDBSchamaSysEnvCPT.isFileTypeComponent = (Boolean) syncupInputsMap
						.get("isFileTypeComponent");
			}
			if (syncupInputsMap.get("fileDatabaseType") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileDatabaseType = (String) syncupInputsMap.get("fileDatabaseType");
			}
			if (syncupInputsMap.get("fileSystemName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileSystemName = (String) syncupInputsMap.get("fileSystemName");
			}
			if (syncupInputsMap.get("fileEnvName_CSV") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_CSV = (String) syncupInputsMap.get("fileEnvName_CSV");
			}
			if (syncupInputsMap.get("fileEnvName_XML") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_XML = (String) syncupInputsMap.get("fileEnvName_XML");
			}
			if (syncupInputsMap.get("fileEnvName_JSON") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_JSON = (String) syncupInputsMap.get("fileEnvName_JSON");
			}
			if (syncupInputsMap.get("excellFileName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.excellFileName = (String) syncupInputsMap.get("excellFileName");
			}
			if (syncupInputsMap.get("fileEnvName_Excel") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileEnvName_Excel = (String) syncupInputsMap.get("fileEnvName_Excel");
			}
			if (syncupInputsMap.get("fileTypeTableCreated") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.fileTypeTableCreatedFlag = (String) syncupInputsMap
						.get("fileTypeTableCreated");
			}
			if (syncupInputsMap.get("oDataEnvironmentName") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.oDataEnvironmentName = (String) syncupInputsMap
						.get("oDataEnvironmentName");
			}
			if (syncupInputsMap.get("oDataDelim") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.oDataDelim = (String) syncupInputsMap.get("oDataDelim");
			}
			if (syncupInputsMap.get("envType") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.envType = (String) syncupInputsMap.get("envType");
			}
			if (syncupInputsMap.get("isJsonEncryption") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.isJsonEncryption = (String) syncupInputsMap.get("isJsonEncryption");
			}
			if (syncupInputsMap.get("encryptionAndDecryptionKey") != null) {
				SyncupWithServerDBSchamaSysEnvCPT.encryptionAndDecryptionKey = (String) syncupInputsMap.get("encryptionAndDecryptionKey");
			}else {
				SyncupWithServerDBSchamaSysEnvCPT.encryptionAndDecryptionKey = "<ENCRYPTION_KEY>";
			}
			


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the six maps with new empty HashMaps rather than clearing them, so anyone still
	 * holding the old maps keeps their contents. Then resets three flags and the caption counter.
	 */
	public static void clearStaticFeilds() {
		try {
			SyncupWithServerDBSchamaSysEnvCPT.cacheMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.allServersMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.allDBMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.allTablesMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.successRuleNumberMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.storeProcSystemEnvironmentAndTableIdMap = new HashMap<>();
			SyncupWithServerDBSchamaSysEnvCPT.setMetadataSpecFlag = false;
			SyncupWithServerDBSchamaSysEnvCPT.unsyncTableFlag = false;
			SyncupWithServerDBSchamaSysEnvCPT.mySqlFlag = false;
			SyncupWithServerDBSchamaSysEnvCPT.tableClassCaptionCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: "[dbo, sales]" loses its first '[' and every ']', then splits on commas into "dbo"
	 * and " sales". Entries are not trimmed. The result is null for blank input, and the list from
	 * Arrays.asList is fixed-size, so adding to or removing from it throws.
	 */
	public static List<String> getSchemaList(String schemas) {
		List<String> schemaList = null;

		try {
			if (StringUtils.isNotBlank(schemas)) {
				schemas = schemas.replaceFirst("\\[", "").replace("]", "");
				schemaList = Arrays.asList(schemas.split(","));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schemaList;
	}
	
	/**
	 * This method is used to update the Source and Target Spec Lists based on SystemName,EnvName and TableName.
	 * @param delimeter
	 * @param systemList
	 * @param environmentList
	 * @param tableList
	 * @param sourcesystemEnvironment
	 * @return
	 */
	public static String updateSourceAndTargetSpecLists(String delimeter, List<String> systemList,
			List<String> environmentList, List<String> tableList,String sourcesystemEnvironment) {
		String tableName = "";
		try {
			if (StringUtils.isNotBlank(sourcesystemEnvironment)) {
				String systemName = "";
				String envName = "";
				
				String[] sourcesystemEnvironmentArray = sourcesystemEnvironment.split(delimeter);
				int sourcesystemEnvironmentArrayLength = sourcesystemEnvironmentArray.length;
				switch (sourcesystemEnvironmentArrayLength) {
				case 1:
					systemName = sourcesystemEnvironmentArray[0];
					break;
				case 2:
					systemName = sourcesystemEnvironmentArray[0];
					envName = sourcesystemEnvironmentArray[1];
					break;
				case 3:
					systemName = sourcesystemEnvironmentArray[0];
					envName = sourcesystemEnvironmentArray[1];
					tableName = sourcesystemEnvironmentArray[2];
					break;
				default:
					break;
				}
				// The three lists grow together, one entry each, so their indexes stay aligned per
				// input string.
				systemList.add(systemName);
				environmentList.add(envName);
				tableList.add(tableName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableName;
	}

	/**
	 * Each entry is trimmed before a case-insensitive comparison, which matches the untrimmed "
	 * sales" from getSchemaList against "SALES". A null or empty list, a null schemaName, or a
	 * null entry (its NPE is caught) all give false.
	 */
	public static boolean isSchmaListContainsSchema(List<String> schemaList, String schemaName) {
		boolean isSchemaAvalibale = false;

		try {
			if (schemaList != null && !schemaList.isEmpty()) {
				isSchemaAvalibale = schemaList.stream()
						.anyMatch(schema -> schema.trim().equalsIgnoreCase(schemaName));
			}

		} catch (Exception e) {
			e.printStackTrace();
			isSchemaAvalibale = false;
		}
		return isSchemaAvalibale;
	}
	
	/**
	 * This method creates a file(LOG) appender for the given log file path.
	 * @param logFilePath
	 * @param logFileName
	 * @param fileDate
	 */
	public static void addFileAppenderToLogger(String logFilePath, String logFileName, String fileDate) {
		// The parts are joined with no separator added, so logFilePath must already end with one.
		// For example, "logs/", "syncup" and fileDate d give "logs/syncup_d.log".
		String log4jPath = logFilePath + logFileName + "_" + fileDate + ".log";
		FileAppender fileAppender = null;

		try {
			fileAppender = new FileAppender(new SimpleLayout(), log4jPath);
			// Each call adds another appender to the root logger, so calling it twice with the
			// same path writes each event to that file twice.
			Logger.getRootLogger().addAppender(fileAppender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String updateDataBaseName(String queryDatabaseName, boolean mySqlFlag, String DELIMITER,
			String databaseName) {
		try {
			if (StringUtils.isBlank(queryDatabaseName) && !mySqlFlag) {
				String useLineDataBaseName = "";
				if (!StringUtils.isBlank(databaseName)) {
					if (databaseName.contains(DELIMITER) && databaseName.split(DELIMITER).length >= 2) {
						try {
							useLineDataBaseName = databaseName.split(DELIMITER)[1];
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!StringUtils.isBlank(useLineDataBaseName))
							queryDatabaseName = useLineDataBaseName;
					} else if (databaseName.contains(DELIMITER))
						queryDatabaseName = databaseName.split(DELIMITER)[0];
					else
						queryDatabaseName = databaseName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryDatabaseName;
	}
	
	/**
	 * Get Table name count from metadata repository
	 * 
	 * @return
	 */
	public static int getTableNameCountFromMetadata() {
		// Integer.MAX_VALUE is returned when the connection or query fails or no row comes back,
		// so callers cannot tell a failure from a very large count.
		int tableCount = Integer.MAX_VALUE;
		String tableCountQuery = "select count(*) as tableCount from SYSTEM_TABLE_METADATA";
		// The try-with-resources block closes the result set, the statement and the connection in
		// reverse order, even when reading fails.
		try (Connection connection = ADSConnectionPool.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(tableCountQuery);
				ResultSet resultSet = preparedStatement.executeQuery();) {
			if (resultSet != null && resultSet.next()) {
				tableCount = resultSet.getInt("tableCount");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableCount;
	}
	
	/**
	 * This method decrypts a Base64 encoded Blowfish value; on failure the value is returned unchanged.
	 * @param value
	 * @param decryptionKey
	 * @return
	 */
	public static Object decrypter(String value, String decryptionKey) {
		try {
			// The key bytes come from the platform default charset, so the same key string can
			// yield different bytes on differently configured machines.
			SecretKeySpec key = new SecretKeySpec(decryptionKey.getBytes(),blowFish);
			Cipher cipher = Cipher.getInstance(blowFish);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The MIME decoder skips line breaks and any other characters outside the Base64
			// alphabet instead of rejecting the input.
			byte[] encBytes = Base64.getMimeDecoder().decode(value);
			byte[] plainTxtBytes = cipher.doFinal(encBytes);
			return  new String(plainTxtBytes);
		} catch (Exception ex) {
			// Any failure (null key or value, a key length the provider rejects, bad padding or
			// Base64) returns the input as-is, so callers cannot tell plain text from a value that
			// failed to decrypt.
			return value;
		}
	}
	
	

}
