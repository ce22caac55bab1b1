/*
 * Checks two post-syncup runners that rewrite the system and environment names stored on a
 * project's mappings. Post_SyncupExtended reads the source and target server and database from key
 * values; Post_Syncup_Userdefined reads them from the user-defined columns whose numbers it is
 * given. Before each test the repository is reloaded from the example JSON, so edits made by one
 * test never reach another. saved reads back the first specification row of a mapping as
 * "srcSystem|srcEnv|tgtSystem|tgtEnv".
 */
package com.quarazo.cfx.connectors.post_syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.ads.api.util.Repository;

import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs on the example's repository (project Sales: one mapping under it, one under a subject). */
class PostSyncupTest {

	static final String METADATA = Paths.get("../example/data/syncup/metadata").toAbsolutePath().normalize().toString();
	/**
	 * Each part holds two lines, one per table in a two-line cell. Mapping 10, which sits directly
	 * under the project, starts as all LEGACY/OLD; after a run its first source line and both
	 * target lines are resolved, and its second source line stays LEGACY/OLD.
	 */
	static final String DIRECT = "DW\nLEGACY|SALES_PROD\nOLD|DW\nHRSYS|SALES_PROD\nHR_PROD";
	/**
	 * Mapping 11 sits under a subject, and its resolved lines fall on the opposite side: the
	 * source gets DW and HRSYS, and the target keeps LEGACY/OLD on its second line.
	 */
	static final String UNDER_SUBJECT = "DW\nHRSYS|SALES_PROD\nHR_PROD|DW\nLEGACY|SALES_PROD\nOLD";

	MappingManagerUtil mmUtil = new MappingManagerUtil("token");

	@BeforeEach
	void setUp() throws Exception {
		Repository.load("../example/data/postsyncup/repository.json");
	}

	private String saved(int mappingId) {
		MappingSpecificationRow row = mmUtil.getMapping(mappingId, true).getMappingSpecifications().get(0);
		return row.getSourceSystemName() + "|" + row.getSourceSystemEnvironmentName() + "|" + row.getTargetSystemName() + "|"
				+ row.getTargetSystemEnvironmentName();
	}

	@Test
	void extendedPropertiesResolveProjectAndSubjectMappings() {
		// Project id 1 is named Sales; the log lists each mapping processed and ends with the
		// completion text.
		String log = Post_SyncupExtended.startExecution(1, mmUtil, METADATA, new KeyValueUtil("token"), "Sales");

		assertTrue(log.contains("LoadCustomers") && log.contains("LoadStaging") && log.endsWith("Execution Completed...."), log);
		assertEquals(DIRECT, saved(10));
		assertEquals(UNDER_SUBJECT, saved(11));
	}

	@Test
	void missingExtendedPropertyOrShortTargetListKeepsTheRunGoing() {
		// Dropping one server key and setting a single target server changes neither saved row, so
		// the run goes on past these gaps.
		Repository.current().keyValues.get("9:100").remove("Source_Server");
		Repository.current().keyValues.get("9:101").put("Target_Server", "SRV1");

		String log = Post_SyncupExtended.startExecution(1, mmUtil, METADATA, new KeyValueUtil("token"), "Sales");

		assertTrue(log.endsWith("Execution Completed...."), log);
		assertEquals(DIRECT, saved(10));
		assertEquals(UNDER_SUBJECT, saved(11));
	}

	@Test
	void userDefinedColumnsResolveProjectAndSubjectMappings() {
		// The four numbers name the user-defined columns that hold the source server, source
		// database, target server and target database.
		String log = Post_Syncup_Userdefined.startExecution(1, mmUtil, METADATA, "Sales", columns("1", "2", "3", "4"));

		assertTrue(log.endsWith("Execution Completed...."), log);
		assertEquals(DIRECT, saved(10));
		assertEquals(UNDER_SUBJECT, saved(11));
	}

	@Test
	void userDefinedColumnOutOfRangeChangesNothing() {
		String message = "Kindly Provide UserDefined range between 1 and 50.";
		// The valid range is 1 to 50, so both 0 and 51 are rejected.
		assertEquals(message, Post_Syncup_Userdefined.startExecution(1, mmUtil, METADATA, "Sales", columns("0", "2", "3", "4")));
		assertEquals(message, Post_Syncup_Userdefined.startExecution(1, mmUtil, METADATA, "Sales", columns("1", "2", "3", "51")));
		// Mapping 10 still holds its loaded values, so a rejected range leaves the mapping
		// unchanged.
		assertEquals("LEGACY\nLEGACY|OLD\nOLD|LEGACY\nLEGACY|OLD\nOLD", saved(10));
	}

	@Test
	void projectWithoutMappingsAnswersItsMessage() {
		// Project 2 holds no mappings, and the runner answers with its message and no log.
		assertEquals("No Maapings available under the Project.",
				Post_SyncupExtended.startExecution(2, mmUtil, METADATA, new KeyValueUtil("token"), "Empty"));
	}

	private static HashMap<String, String> columns(String srcServer, String srcDB, String tgtServer, String tgtDB) {
		HashMap<String, String> userDefined = new HashMap<String, String>();
		userDefined.put("srcServer", srcServer);
		userDefined.put("srcDB", srcDB);
		userDefined.put("tgtServer", tgtServer);
		userDefined.put("tgtDB", tgtDB);
		return userDefined;
	}
}
