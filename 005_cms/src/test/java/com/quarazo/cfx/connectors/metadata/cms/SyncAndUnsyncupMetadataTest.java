package com.quarazo.cfx.connectors.metadata.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncAndUnsyncupMetadataTest {

	static final String REPOSITORY = "{\"systems\": [{\"systemId\": 1, \"systemName\": \"DW\"}, {\"systemId\": 3, \"systemName\": \"HRSYS\"}],"
			+ " \"environments\": [{\"environmentId\": 2, \"systemId\": 1, \"systemEnvironmentName\": \"SALES_PROD\"},"
			+ " {\"environmentId\": 4, \"systemId\": 3, \"systemEnvironmentName\": \"HR_PROD\"}],"
			+ " \"tables\": [{\"tableId\": 5, \"environmentId\": 2, \"tableName\": \"CUSTOMER\"}, {\"tableId\": 6, \"environmentId\": 2, \"tableName\": \"dbo.ORDERS\"},"
			+ " {\"tableId\": 7, \"environmentId\": 4, \"tableName\": \"dbo.EMPLOYEES\"}]}";
	static final String MAPPING = "[{\"mappingName\": \"LoadSales\", \"mappingSpecifications\": ["
			+ row("CUSTOMER", "DW", "SALES_PROD", "dbo.ORDERS", "DW", "SALES_PROD") + ","
			+ row("PAYMENTS", "DW", "SALES_PROD", "RESULT_OF_SELECT_1", "DW", "SALES_PROD") + ","
			+ row("CUSTOMER\\ndbo.EMPLOYEES", "DW\\nHRSYS", "SALES_PROD\\nHR_PROD", "dbo.ORDERS", "DW", "HR_PROD") + "]}]";

	@TempDir
	Path dir;

	private static String row(String source, String sourceSystem, String sourceEnv, String target, String targetSystem, String targetEnv) {
		return "{\"sourceTableName\": \"" + source + "\", \"sourceSystemName\": \"" + sourceSystem + "\", \"sourceSystemEnvironmentName\": \""
				+ sourceEnv + "\", \"targetTableName\": \"" + target + "\", \"targetSystemName\": \"" + targetSystem
				+ "\", \"targetSystemEnvironmentName\": \"" + targetEnv + "\"}";
	}

	@Test
	void listsSyncedAndUnsyncedTablesAndWritesUnsynced() throws Exception {
		Path repository = dir.resolve("repository.json");
		Files.write(repository, REPOSITORY.getBytes(StandardCharsets.UTF_8));
		Repository.load(repository.toString());
		SyncAndUnsyncupMetadata report = new SyncAndUnsyncupMetadata();
		report.cleareAllStaticVariables();

		HashMap<String, ArrayList> lists = report.execute("Sales", "Loads", MAPPING, new SystemManagerUtil("token"));

		List<String> synced = new ArrayList<String>(lists.get("syncuptabledata"));
		Collections.sort(synced);
		String prefix = "Sales!erwin!Loads!erwin!LoadSales!erwin!";
		assertEquals(List.of(prefix + "CUSTOMER", prefix + "dbo.EMPLOYEES", prefix + "dbo.ORDERS"), synced);
		List<String> unsynced = new ArrayList<String>(lists.get("unsyncuptabledata"));
		Collections.sort(unsynced);
		assertEquals(List.of(prefix + "PAYMENTS", prefix + "dbo.ORDERS"), unsynced);
		report.writeUnsyncTableDataToFile(dir.toString(), 42L, "Report", report.getUnsyncupTableData());
		assertTrue(Files.readAllLines(new File(dir.toFile(), "Report_42.txt").toPath()).contains("Sales|Loads|LoadSales|PAYMENTS"));
	}

	@Test
	void emptyJsonAnswersThroughLogs() {
		SyncAndUnsyncupMetadata report = new SyncAndUnsyncupMetadata();

		assertTrue(report.execute("Sales", "Loads", "", new SystemManagerUtil("token")).isEmpty());
		assertTrue(report.getLogs().contains("Empty json "));
	}
}
