/*
 * Dispatches on the first argument to one job method and reads the remaining arguments by
 * position, so a job given too few fails with ArrayIndexOutOfBoundsException. Most jobs first load
 * a repository JSON into the static Repository, which the connectors then read and change, and
 * build each SDK utility with the same token. Some jobs prepare outside state first: a glossary
 * database rebuilt from scripts, an Oracle DBA_OBJECTS table filled from a text file, a local BI
 * server, or a blob container holding the workbook. Every job except the usage listing ends with
 * the repository saved.
 */
package com.quarazo.backend.example;

import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.icc.util.ADSConnectionPool;
import com.quarazo.bgm.dao.BusinessGlossaryDao;
import com.quarazo.cfx.connectors.harvard.procedues.ProcedureDB;
import com.quarazo.cfx.connectors.harvard.procedues.ProcedureExtractor;
import com.quarazo.cfx.connectors.harvard.procedues.utility.ProcedureDBUtility;
import com.quarazo.cfx.connectors.json.syncup.SyncupWithServerDBSchamaSysEnvCPT;
import com.quarazo.cfx.connectors.metadata.cms.MetaDataSyncup;
import com.quarazo.cfx.connectors.metadata.cms.SyncAndUnsyncupMetadata;
import com.quarazo.cfx.connectors.post_syncup.Post_SyncupExtended;
import com.quarazo.cfx.connectors.post_syncup.Post_Syncup_Userdefined;
import com.quarazo.cfx.connectors.sapbo.wi.SAPWi_mapv2;
import com.quarazo.cfx.connectors.sapbo.wi.UniverseParser;
import com.quarazo.cfx.connectors.upload.datadictionary.ADLSConnectionUtil;
import com.quarazo.cfx.connectors.upload.datadictionary.LoadMetadata;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import standin.BiPlatformServer;

/**
 * Does the host platform's part for each job: builds the stand-in SDK objects from the files named
 * on the command line, calls the connector's entry, and prints what it returns and the repository
 * state that the job changed, also kept in target/example/repository-out.json. Run without arguments
 * for the list of jobs.
 */
public class Host {

	/**
	 * Every SDK utility built here is given this same token.
	 */
	private static final String TOKEN = "example";
	/**
	 * The same database is filled by procedures and then read by the extractor it is handed to.
	 */
	private static final String ORACLE_URL = "jdbc:oracle:thin:@localhost:1521:orcl";
	/** The blob storage emulator's well-known development account. */
	private static final String EMULATOR = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
			+ "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
			+ "BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1;";

	public static void main(String[] args) throws Exception {
		// With no arguments the job is "", which falls through to the usage listing.
		String job = args.length == 0 ? "" : args[0];
		switch (job) {
		case "compliance":
			compliance(args[1], args[2], args[3], args[4]);
			break;
		case "syncup":
			syncup(args[1]);
			break;
		case "postsyncup":
			Repository.load(args[1]);
			// Everything from the fifth argument on becomes the column list: none selects the
			// extended-property path, four select the user-defined path.
			postSyncup(args[2], args[3], Arrays.copyOfRange(args, 4, args.length));
			break;
		case "procedures":
			// Without a seventh argument the type is null, which selects bulk extraction of every
			// object.
			procedures(args[1], args[2], args[3], args[4], args[5], args.length > 6 ? args[6] : null);
			break;
		case "oracle-environments":
			Repository.load(args[1]);
			// The system names are optional and default to "".
			for (ProcedureDB db : new ProcedureDBUtility().startExecution(new SystemManagerUtil(TOKEN), args.length > 2 ? args[2] : "")) {
				System.out.println(db.getServerName() + " " + db.getDbName() + " " + db.getDbUrl() + " " + db.getUserName());
			}
			break;
		case "assign":
			Repository.load(args[1]);
			assign(read(args[2]), args[3], args[4], args[5]);
			break;
		case "sync-report":
			Repository.load(args[1]);
			syncReport(read(args[2]), args[3], args[4], args[5]);
			break;
		case "universes": {
			// A null result, which UniverseParser gives for a path that is not a folder, prints
			// nothing.
			var universes = UniverseParser.getLineage(args[1]);
			if (universes != null) {
				universes.forEach((name, universe) -> System.out.println(name + " " + universe.getMappings()));
			}
			break;
		}
		case "webreport":
			// For this job the repository is the second argument, after the responses folder.
			Repository.load(args[2]);
			webReport(args[1], args[3], args[4], args[5], args[6]);
			break;
		case "datadictionary":
			Repository.load(args[2]);
			dataDictionary(args[1], args[3], args[4], args[5]);
			break;
		default:
			System.out.println("jobs: compliance <connection.properties> <docPath> <url.properties> <data.sql>\n"
					+ "  syncup <inputs.properties>\n"
					+ "  postsyncup <repository.json> <metadataDir> <project> [srcServer srcDB tgtServer tgtDB]\n"
					+ "  procedures <objects.txt> <exportFolder> <supportFolder> <Full|Incremental> <Yes|No> [PROCEDURE|VIEW]\n"
					+ "  oracle-environments <repository.json> [systemNames]\n"
					+ "  assign <repository.json> <mapping.json> <folder> <project> <outDir>\n"
					+ "  sync-report <repository.json> <mapping.json> <project> <subject> <outDir>\n"
					+ "  universes <folder>\n"
					+ "  webreport <responsesDir> <repository.json> <project> <universeDir> <logDir> <system###environment,...>\n"
					+ "  datadictionary <workbook.xlsx> <repository.json> <system> <environment> <downloadDir>");
			// Returning here skips saving the repository.
			return;
		}
		// The repository state is kept for a next run to load.
		Files.createDirectories(Paths.get("target/example"));
		// Overwrites the output of the previous run.
		Files.write(Paths.get("target/example/repository-out.json"), Repository.print().getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void printRows(Connection connection, String sql) throws Exception {
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
			while (resultSet.next()) {
				StringBuilder row = new StringBuilder();
				// JDBC column indexes start at 1, and the values are joined with " | ".
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
					row.append(i > 1 ? " | " : "").append(resultSet.getString(i));
				}
				System.out.println(row);
			}
		}
	}

	/** Compliance reports: the glossary database is built from the stand-in schema and the data file first. */
	private static void compliance(String connectionPath, String docPath, String urlPath, String dataPath) throws Exception {
		try (Connection connection = BusinessGlossaryDao.getConnection(connectionPath);
				Statement statement = connection.createStatement()) {
			// Empties the database, then runs the schema script from the classpath and then the
			// data file, so every run starts from the same content.
			statement.execute("DROP ALL OBJECTS");
			statement.execute("RUNSCRIPT FROM 'classpath:glossary-schema.sql'");
			statement.execute("RUNSCRIPT FROM '" + dataPath + "'");
		}
		// The setup connection is already closed; the DAO opens its own connection from the same
		// properties path.
		System.out.println(new BusinessGlossaryDao().businessTermExecution(connectionPath, docPath, urlPath));
		try (Connection connection = BusinessGlossaryDao.getConnection(connectionPath)) {
			printRows(connection, "SELECT OBJECT_ID, DOCUMENT_OBJECT, DOCUMENT_STATUS FROM OBJECT_DOCUMENT");
			printRows(connection, "SELECT OBJECT_ID, KEY_VALUE FROM ADS_KEY_VALUE WHERE KEY_NAME = 'Last Run Date'");
		}
	}

	/**
	 * Sync-up: the properties become the inputs map; "json" names the mapping JSON file. With a
	 * tableName, one table is resolved by newmetasync, else the mapping's rows by setMetaDataSpec.
	 */
	private static void syncup(String inputsPath) throws Exception {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(inputsPath)) {
			properties.load(reader);
		}
		HashMap<String, Object> inputsMap = new HashMap<String, Object>();
		// Only the three flag keys become Booleans, true only for "true" in any case; every other
		// value stays a string.
		properties.forEach((key, value) -> inputsMap.put((String) key,
				Arrays.asList("unsynclogflag", "cognosFlag", "isFileTypeComponent").contains(key) ? Boolean.valueOf((String) value) : value));
		if (properties.getProperty("json") != null) {
			// The "json" key first holds a path and is then replaced by the file's text.
			inputsMap.put("json", read(properties.getProperty("json")));
		}
		// Objects that a properties file cannot hold are added directly: an empty cache and the
		// system manager.
		inputsMap.put("cacheMap", new HashMap<Object, Object>());
		inputsMap.put("systemManagerUtil", new SystemManagerUtil(TOKEN));
		if (properties.getProperty("tableName") != null) {
			System.out.println(SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap));
		} else {
			SyncupWithServerDBSchamaSysEnvCPT.setMetaDataSpec(inputsMap).forEach(row -> System.out.println(row.getSourceSystemName()
					+ "/" + row.getSourceSystemEnvironmentName() + "/" + row.getSourceTableName() + "." + row.getSourceColumnName()
					+ " -> " + row.getTargetSystemName() + "/" + row.getTargetSystemEnvironmentName() + "/" + row.getTargetTableName()
					+ "." + row.getTargetColumnName()));
		}
		if (properties.getProperty("logFileDirectory") != null) {
			// Runs after the sync so that the unsynced tables it collected are written out.
			SyncupWithServerDBSchamaSysEnvCPT.writeUnsyncTableDataToFile(properties.getProperty("logFileDirectory"));
		}
		System.out.println(Repository.print());
		try (Connection connection = ADSConnectionPool.getConnection()) {
			printRows(connection, "SELECT TABLE_CLASS_NAME FROM dbo.SM_CLASSIFICATION_TABLE");
		}
	}

	/** Post sync-up from extended properties with no column numbers, from user-defined columns with four. */
	private static void postSyncup(String metadataDir, String projectName, String[] columns) throws Exception {
		MappingManagerUtil mappingManagerUtil = new MappingManagerUtil(TOKEN);
		int projectId = mappingManagerUtil.getProjectId(projectName);
		// With no column values the extended path is used; with one to three, indexing the missing
		// ones throws.
		if (columns.length == 0) {
			System.out.println(Post_SyncupExtended.startExecution(projectId, mappingManagerUtil, metadataDir, new KeyValueUtil(TOKEN), projectName));
		} else {
			HashMap<String, String> userDefined = new HashMap<String, String>();
			userDefined.put("srcServer", columns[0]);
			userDefined.put("srcDB", columns[1]);
			userDefined.put("tgtServer", columns[2]);
			userDefined.put("tgtDB", columns[3]);
			System.out.println(Post_Syncup_Userdefined.startExecution(projectId, mappingManagerUtil, metadataDir, projectName, userDefined));
		}
		System.out.println(Repository.print());
	}

	/**
	 * Procedures: objects.txt holds one "OWNER|NAME|TYPE|yyyy-MM-dd:HH:mm:ss|DDL" line per object, loaded
	 * into the stand-in Oracle database that Test.main also reads.
	 */
	private static void procedures(String objectsPath, String exportFolder, String supportFolder, String loadType,
			String oldDataBackUp, String type) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		try (Connection connection = DriverManager.getConnection(ORACLE_URL, "system", "system");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO DBA_OBJECTS VALUES (?, ?, ?, ?, ?)")) {
			// Cleared first so that only the file's objects exist afterwards.
			connection.createStatement().execute("DELETE FROM DBA_OBJECTS");
			for (String line : Files.readAllLines(Paths.get(objectsPath))) {
				// The split is limited to five fields, so any "|" inside the DDL stays in the last
				// one; a line with fewer fields throws.
				String[] values = line.split("\\|", 5);
				for (int i = 0; i < 5; i++) {
					insert.setString(i + 1, values[i]);
				}
				insert.executeUpdate();
			}
		}
		ProcedureExtractor extractor = new ProcedureExtractor();
		System.out.println(type == null
				? extractor.bulkExtractorProcedures(supportFolder, ORACLE_URL, "system", "system", loadType, exportFolder,
						"lastModifiedDate.txt", "xe", "localhost", oldDataBackUp)
				: extractor.bulkExtractorBasedOnType(supportFolder, ORACLE_URL, "system", "system", loadType, exportFolder,
						"lastModifiedDate.txt", "xe", "localhost", type, oldDataBackUp));
		// Lists every file under the parent of the export folder, to show what the extractor
		// wrote.
		Path exported = Paths.get(exportFolder).getParent();
		if (Files.exists(exported)) {
			Files.walk(exported).filter(Files::isRegularFile).forEach(System.out::println);
		}
	}

	/** Systems and environments: the rewritten JSON goes to stdout, the unsynced tables to outDir. */
	private static void assign(String json, String folderName, String projectName, String outDir) throws Exception {
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil(TOKEN);
		// preExecution gets every environment and prints the rewritten JSON.
		System.out.println(MetaDataSyncup.preExecution(systemManagerUtil, json, folderName,
				MetaDataSyncup.getAllEnvironments(systemManagerUtil), projectName));
		System.out.println(MetaDataSyncup.getUnsyncTableData());
		// The file is named from "UnsyncTables" and the current milliseconds, in the way Report
		// and 42 give Report_42.txt.
		MetaDataSyncup.writeUnsyncTableDataToFile(outDir, System.currentTimeMillis(), "UnsyncTables",
				new ArrayList<String>(MetaDataSyncup.getUnsyncTableData()));
	}

	/** Synced and unsynced tables: the lists go to stdout, the unsynced ones also to outDir. */
	private static void syncReport(String json, String projectName, String subjectName, String outDir) throws Exception {
		SyncAndUnsyncupMetadata report = new SyncAndUnsyncupMetadata();
		// The map holds the lists under syncuptabledata and unsyncuptabledata.
		HashMap<String, ArrayList> lists = report.execute(projectName, subjectName, json, new SystemManagerUtil(TOKEN));
		System.out.println(lists);
		report.writeUnsyncTableDataToFile(outDir, System.currentTimeMillis(), "SyncReport", report.getUnsyncupTableData());
		System.out.println(report.getLogs());
	}

	/** Web reports: the stand-in BI server answers from responsesDir while the connector runs. */
	private static void webReport(String responsesDir, String projectName, String universeDir, String logDir,
			String sysEnvDetails) throws Exception {
		// The server is started before the connector and stopped in finally, even when the
		// connector throws.
		BiPlatformServer server = new BiPlatformServer(responsesDir).start();
		try {
			Map<String, String> options = new HashMap<String, String>();
			options.put("univpath", universeDir);
			options.put("SUPPORTFILESPATH", logDir);
			options.put("logfileName", "UnsyncTables");
			options.put("univSourcesysName", "UNSYNCED");
			options.put("univEnvName", "UNSYNCED");
			MappingManagerUtil mappingManagerUtil = new MappingManagerUtil(TOKEN);
			// The last argument is split on commas, and each part is a system###environment pair.
			System.out.println(new SAPWi_mapv2().getWebreport("127.0.0.1", "administrator", "password", mappingManagerUtil,
					TOKEN, mappingManagerUtil.getProjectId(projectName), Arrays.asList(sysEnvDetails.split(",")), options));
		} finally {
			server.stop();
		}
		System.out.println(Repository.print());
	}

	/** Data dictionary: the workbook is put into the emulator's container first. */
	private static void dataDictionary(String workbook, String systemName, String environmentName, String downloadDir)
			throws Exception {
		BlobServiceClient blobServiceClient = new BlobServiceClientBuilder().connectionString(EMULATOR).buildClient();
		BlobContainerClient container = blobServiceClient.getBlobContainerClient("datadictionary");
		// The container is created only when it is missing, so reruns reuse it.
		if (!container.exists()) {
			container.create();
		}
		File file = new File(workbook);
		// The true flag overwrites a blob left by an earlier run.
		container.getBlobClient("incoming/" + file.getName()).uploadFromFile(file.getPath(), true);
		new File(downloadDir).mkdirs();
		StringBuffer log = new StringBuffer();
		// "Dictionary.xlsx" gives "Dictionary"; a name without a dot makes substring(0, -1) throw.
		String baseName = file.getName().substring(0, file.getName().lastIndexOf('.'));
		// Downloads by base name, then by full name, then asks for a missing file so its message
		// is printed.
		System.out.println(ADLSConnectionUtil.DownloadFilesFromADLS(blobServiceClient, baseName, "datadictionary", "incoming", downloadDir, log));
		System.out.println(ADLSConnectionUtil.DownloadFileFromADLS(blobServiceClient, file.getName(), "datadictionary", "incoming", downloadDir, log));
		System.out.println(ADLSConnectionUtil.DownloadFileFromADLS(blobServiceClient, "Missing.xlsx", "datadictionary", "incoming", downloadDir, log));
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil(TOKEN);
		// The system id is looked up by name and passed as a string, and the workbook is read
		// under its own name from the download folder.
		System.out.println(LoadMetadata.uploadDataDictionary(systemManagerUtil, "administrator", environmentName,
				String.valueOf(systemManagerUtil.getSystemId(systemName)), systemName, true,
				new File(downloadDir, file.getName()).getPath(), log));
		System.out.println(Repository.print());
	}
}
