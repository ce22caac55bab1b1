/*
 * Exercises SyncAndUnsyncupMetadata on the example data. The first test loads the repository,
 * sorts the mapping's tables into synced and unsynced lists for a project and subject, and checks
 * that the unsynced ones are written to a numbered file. The second test passes an empty JSON
 * string and expects an empty result, with the reason given in the logs.
 */
package com.quarazo.cfx.connectors.metadata.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the example's repository and mapping JSON. */
class SyncAndUnsyncupMetadataTest {

	@TempDir
	Path dir;

	@Test
	void listsSyncedAndUnsyncedTablesAndWritesUnsynced() throws Exception {
		// The path is relative, so it resolves against the working directory, which must be the
		// module folder.
		Repository.load("../example/data/cms/repository.json");
		SyncAndUnsyncupMetadata report = new SyncAndUnsyncupMetadata();
		report.cleareAllStaticVariables();

		HashMap<String, ArrayList> lists = report.execute("Sales", "Loads",
				new String(Files.readAllBytes(Paths.get("../example/data/cms/mapping.json")), StandardCharsets.UTF_8), new SystemManagerUtil("token"));

		// The lists come back raw and their order is not relied on, so each is copied into a typed
		// list and sorted before it is compared.
		List<String> synced = new ArrayList<String>(lists.get("syncuptabledata"));
		Collections.sort(synced);
		// Each entry joins the project, the subject, LoadSales and the table with this separator;
		// the table keeps a schema prefix such as dbo.
		String prefix = "Sales!erwin!Loads!erwin!LoadSales!erwin!";
		assertEquals(List.of(prefix + "CUSTOMER", prefix + "dbo.EMPLOYEES", prefix + "dbo.ORDERS"), synced);
		List<String> unsynced = new ArrayList<String>(lists.get("unsyncuptabledata"));
		Collections.sort(unsynced);
		assertEquals(List.of(prefix + "PAYMENTS", prefix + "REPORT_OUT"), unsynced);
		// The number becomes the file name's suffix: "Report" and 42 give Report_42.txt, and
		// inside the file the fields are joined by "|".
		report.writeUnsyncTableDataToFile(dir.toString(), 42L, "Report", report.getUnsyncupTableData());
		assertTrue(Files.readAllLines(new File(dir.toFile(), "Report_42.txt").toPath()).contains("Sales|Loads|LoadSales|PAYMENTS"));
	}

	@Test
	void emptyJsonAnswersThroughLogs() {
		SyncAndUnsyncupMetadata report = new SyncAndUnsyncupMetadata();

		// No repository is loaded here, because the empty string is rejected before any lookup.
		assertTrue(report.execute("Sales", "Loads", "", new SystemManagerUtil("token")).isEmpty());
		assertTrue(report.getLogs().contains("Empty json "));
	}
}
