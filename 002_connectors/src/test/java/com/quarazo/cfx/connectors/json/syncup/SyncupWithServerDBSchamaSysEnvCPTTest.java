/*
 * Drives the syncup connector's static entry points with input maps built on the example's mapping
 * JSON and metadata folders, both plain and encrypted. setMetaDataSpec resolves system,
 * environment and table for every mapping row by the rules listed in syncupRuleNumbers.
 * newmetasync resolves one table and returns the three values joined by a delimiter. Each test
 * resets the repository and points it at its own temp folder, and gives every table lookup a new
 * cache map. Results are compared as compact strings built by resolved.
 */
package com.quarazo.cfx.connectors.json.syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;
import com.icc.util.ADSConnectionPool;
import com.quarazo.cfx.connectors.json.syncup.util.UnsyncTableUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the example's mapping and metadata folders, plain and encrypted. */
class SyncupWithServerDBSchamaSysEnvCPTTest {

	/**
	 * Resolved from the module's working directory and normalized, so the paths handed to the
	 * connector are absolute.
	 */
	static final Path EXAMPLE = Paths.get("../example/data/syncup").toAbsolutePath().normalize();

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		// The reset comes before the path is set, so tables created by one test, such as the
		// stored procedure result table, are not seen by the next.
		Repository.reset();
		System.setProperty("ads.repository.db", dir.resolve("ads").toString());
	}

	/**
	 * The rule list decides which lookups run, and servername feeds the server-qualified ones; a
	 * table that no rule resolves gets DEF_SYS and DEF_ENV, and names without a schema get dbo.
	 */
	private HashMap<String, Object> mappingInputs(String metadata) throws Exception {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("json", new String(Files.readAllBytes(EXAMPLE.resolve("mapping.json")), StandardCharsets.UTF_8));
		inputs.put("jsonFilePath", EXAMPLE.resolve(metadata).toString());
		inputs.put("servername", "SRV1");
		inputs.put("syncupRuleNumbers", "1,6,5");
		inputs.put("defSysName", "DEF_SYS");
		inputs.put("defEnvName", "DEF_ENV");
		inputs.put("defSchema", "dbo");
		return inputs;
	}

	/**
	 * Each call gets an empty cacheMap, so no lookup is answered from a file read in an earlier
	 * test.
	 */
	private static HashMap<String, Object> tableInputs(String tableName, String metadata) {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("tableName", tableName);
		inputs.put("jsonFilePath", EXAMPLE.resolve(metadata).toString());
		inputs.put("cacheMap", new HashMap<Object, Object>());
		return inputs;
	}

	/**
	 * Flattens a row to "system/environment/table -> system/environment/table", so two-line cells
	 * keep their newlines inside each part.
	 */
	private static List<String> resolved(ArrayList<MappingSpecificationRow> rows) {
		return rows.stream().map(row -> row.getSourceSystemName() + "/" + row.getSourceSystemEnvironmentName() + "/"
				+ row.getSourceTableName() + " -> " + row.getTargetSystemName() + "/" + row.getTargetSystemEnvironmentName() + "/"
				+ row.getTargetTableName()).collect(Collectors.toList());
	}

	@Test
	void resolvesEveryRowByRulesAndLogsUnsyncedTables() throws Exception {
		HashMap<String, Object> inputs = mappingInputs("metadata");
		// Turns on the unsync log: the folder, the file name prefix and the project name that goes
		// into each entry.
		inputs.put("unsynclogflag", true);
		inputs.put("logFileDirectory", dir.resolve("logs").toString());
		inputs.put("logFileName", "Unsync_");
		inputs.put("projectName", "Sales");

		List<String> rows = resolved(SyncupWithServerDBSchamaSysEnvCPT.setMetaDataSpec(inputs));
		// Called after setMetaDataSpec because it writes out what that run collected.
		SyncupWithServerDBSchamaSysEnvCPT.writeUnsyncTableDataToFile(dir.resolve("logs").toString());

		// rule 1 without and with server, then rule 6 with the schema list, rule 5 and the defaults;
		// the third row resolves like the first and is dropped
		assertEquals(2, rows.size());
		assertEquals("DW/SALES_PROD/dbo.ORDERS -> DW/SALES_PROD/dbo.CUSTOMER", rows.get(0));
		// The target cell holds two tables, and each line is resolved on its own: EMPLOYEES gets
		// HRSYS and HR_PROD, PAYROLL gets the defaults DEF_SYS and DEF_ENV, and both get the dbo
		// prefix.
		assertEquals("DW/SALES_PROD/stg.ORDERS_RAW -> HRSYS\nDEF_SYS/HR_PROD\nDEF_ENV/dbo.EMPLOYEES\ndbo.PAYROLL", rows.get(1));
		// The unsync file name is the prefix, today's date as ddMMyyyy, and .json; it holds one
		// entry per mapping listing the unresolved tables.
		String unsync = new String(Files.readAllBytes(dir.resolve("logs/Unsync_"
				+ new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".json")), StandardCharsets.UTF_8);
		assertEquals("[{\"MapName\":\"LoadOrders\",\"SubjectHierarchy\":\"\",\"ProjectName\":\"Sales\",\"Tables\":[\"dbo.PAYROLL\"]}]", unsync);
		// The failure log uses yyyyMMdd instead, and its MapName and TableName lines match the
		// text that the table-level lookup appends when the Tables map does not name a table.
		String failed = new String(Files.readAllBytes(dir.resolve("logs/Failed_Syncuplogs_"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt")), StandardCharsets.UTF_8);
		assertTrue(failed.contains("MapName = LoadOrders\nTableName = PAYROLL\n"), failed);
	}

	@Test
	void encryptedMetadataGivesSameResultAsPlain() throws Exception {
		// The plain run gives the reference result, and the encrypted folder must give the same
		// rows once the key is supplied.
		List<String> plain = resolved(SyncupWithServerDBSchamaSysEnvCPT.setMetaDataSpec(mappingInputs("metadata")));
		HashMap<String, Object> inputs = mappingInputs("metadata-encrypted");
		inputs.put("encryptionAndDecryptionKey", "example-key");

		assertEquals(plain, resolved(SyncupWithServerDBSchamaSysEnvCPT.setMetaDataSpec(inputs)));

		// The same key is needed for a single table lookup; rule 5 finds EMPLOYEES through the
		// Tables and Databases maps of the encrypted files.
		HashMap<String, Object> table = tableInputs("EMPLOYEES", "metadata-encrypted");
		table.put("syncupRuleNumbers", "5");
		table.put("defSchema", "dbo");
		table.put("encryptionAndDecryptionKey", "example-key");
		assertEquals("HRSYS@erwin@HR_PROD@erwin@dbo.EMPLOYEES", SyncupWithServerDBSchamaSysEnvCPT.newmetasync(table));
	}

	@Test
	void tableDelimiterCutsNameWithoutODataDelimiter() {
		HashMap<String, Object> table = tableInputs("EMPLOYEES#Sheet1", "metadata");
		table.put("syncupRuleNumbers", "5");
		table.put("defSchema", "dbo");
		// With "#" as tableDelimeter, the name "EMPLOYEES#Sheet1" is looked up as EMPLOYEES, and
		// the result keeps that shortened name.
		table.put("tableDelimeter", "#");
		assertEquals("HRSYS@erwin@HR_PROD@erwin@dbo.EMPLOYEES", SyncupWithServerDBSchamaSysEnvCPT.newmetasync(table));
	}

	@Test
	void serverLevelEntryWithoutSchemaListIsLookedUp() throws Exception {
		// The SRV1 entry lists SALES with a schema list and HR without one; the copied HR file
		// takes the "<SERVER>_<DATABASE>.json" name that a server-qualified lookup opens.
		Files.write(dir.resolve("AllTables.json"), "{\"Servers\": {\"SRV1\": \"SALES@SCHEMALIST_ERWIN@[stg]@ERWIN@HR\"}}".getBytes());
		Files.copy(EXAMPLE.resolve("metadata/HR.json"), dir.resolve("SRV1_HR.json"));
		HashMap<String, Object> table = tableInputs("dbo.EMPLOYEES", dir.toString());
		table.put("syncupRuleNumbers", "6");
		table.put("servername", "SRV1");
		table.put("querySchemaName", "dbo");
		assertEquals("HRSYS@erwin@HR_PROD@erwin@dbo.EMPLOYEES", SyncupWithServerDBSchamaSysEnvCPT.newmetasync(table));
	}

	@Test
	void createsStoredProcedureResultTableInRepository() throws Exception {
		// The name ends with storeProcDelimeter, and with the flag and column list set, the lookup
		// is expected to create the result table in system SQL REV under database STAGING.
		HashMap<String, Object> inputs = tableInputs("RESULT_SET_ORDERS@SP@", "metadata");
		inputs.put("databasename", "STAGING");
		inputs.put("storeProcDelimeter", "@SP@");
		inputs.put("storeProcedureTableFlag", "true");
		inputs.put("storeProcColumns", "ORDER_ID,[TOTAL]");
		// The same instance is used afterwards to read back the created table and its id.
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil("token");
		inputs.put("systemManagerUtil", systemManagerUtil);

		assertEquals("SQL REV@erwin@STAGING@erwin@RESULT_SET_ORDERS", SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputs));

		int tableId = systemManagerUtil.getTableId("SQL REV", "STAGING", "RESULT_SET_ORDERS");
		assertTrue(systemManagerUtil.getTable(tableId).isValid());
		// The brackets around [TOTAL] are dropped in the stored column name, and the columns keep
		// their listed order.
		assertEquals(List.of("ORDER_ID", "TOTAL"), Repository.current().columns.stream().filter(c -> c.getTableId() == tableId)
				.map(c -> c.getColumnName()).collect(Collectors.toList()));
		// The classification row for the result table is read straight from the repository
		// database through the connection pool.
		try (Connection connection = ADSConnectionPool.getConnection();
				ResultSet rs = connection.createStatement().executeQuery("SELECT TABLE_CLASS_NAME FROM dbo.SM_CLASSIFICATION_TABLE")) {
			assertTrue(rs.next());
			assertEquals("SQL_RE_ResultSet", rs.getString(1));
		}
	}

	@Test
	void createsFileTypeComponentTableInRepository() throws Exception {
		HashMap<String, Object> inputs = tableInputs("orders.csv", "metadata");
		// As a file component, with default system creation on, the table is created under
		// fileSystemName; only the CSV environment is named, and the result uses it.
		inputs.put("isFileTypeComponent", true);
		inputs.put("metadataDefSystemCreation", "true");
		inputs.put("fileDatabaseType", "DSV");
		inputs.put("fileSystemName", "FILES");
		inputs.put("fileEnvName_CSV", "LANDING_CSV");
		inputs.put("fileColumnName", "ORDER_ID");
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil("token");
		inputs.put("systemManagerUtil", systemManagerUtil);

		assertEquals("FILES@erwin@LANDING_CSV@erwin@orders.csv", SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputs));

		int tableId = systemManagerUtil.getTableId("FILES", "LANDING_CSV", "orders.csv");
		assertEquals(List.of("ORDER_ID"), Repository.current().columns.stream().filter(c -> c.getTableId() == tableId)
				.map(c -> c.getColumnName()).collect(Collectors.toList()));
	}

	@Test
	void unsyncTableFileGrowsOneArrayPerDay() throws Exception {
		String logs = dir.resolve("logs").toString();
		// All three calls fall on the same day with the same prefix, so they share one file; the
		// third passes no tables.
		UnsyncTableUtility.createUnSyncTableFile(logs, "Unsync_", "S", "M1", Collections.singleton("T1"), "P");
		UnsyncTableUtility.createUnSyncTableFile(logs, "Unsync_", "S", "M2", Collections.singleton("T2"), "P");
		UnsyncTableUtility.createUnSyncTableFile(logs, "Unsync_", "S", "M3", Collections.emptySet(), "P");

		File[] files = new File(logs).listFiles();
		assertEquals(1, files.length);
		String content = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// The checks show the entries of separate calls collected in one JSON array.
		assertTrue(content.startsWith("[{") && content.contains("\"MapName\":\"M1\"") && content.contains("\"Tables\":[\"T2\"]"), content);
	}
}
