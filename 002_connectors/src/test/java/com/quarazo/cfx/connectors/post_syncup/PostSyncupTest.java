package com.quarazo.cfx.connectors.post_syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.ads.api.util.Repository;
import com.quarazo.cfx.connectors.json.syncup.SyncupWithServerDBSchamaSysEnvCPTTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostSyncupTest {

	static final String SERVERS = "{\"Source_Server\": \"SRV1\\nSRV1\", \"Source_Database\": \"SALES\\nSALES\","
			+ " \"Target_Server\": \" \\nSRV1\", \"Target_Database\": \"HR\\nSALES\"}";
	static final String REPOSITORY = "{\"projects\": [{\"projectId\": 1, \"projectName\": \"Sales\"}, {\"projectId\": 2, \"projectName\": \"Empty\"}],"
			+ " \"subjects\": [{\"subjectId\": 2, \"projectId\": 1, \"subjectName\": \"Loads\"}],"
			+ " \"mappings\": [" + mapping(10, 0, 100) + ", " + mapping(11, 2, 101) + "],"
			+ " \"keyValues\": {\"9:100\": " + SERVERS + ", \"9:101\": " + SERVERS + "}}";

	private static String mapping(int id, int subjectId, int rowId) {
		return "{\"mappingId\": " + id + ", \"mappingName\": \"M" + id + "\", \"projectId\": 1, \"subjectId\": " + subjectId
				+ ", \"mappingSpecVersion\": 1.0, \"mappingSpecifications\": [{\"mappingSequenceId\": " + rowId
				+ ", \"sourceSystemName\": \"OLD\\nOLD\", \"sourceSystemEnvironmentName\": \"ENV\\nENV\", \"sourceTableName\": \"dbo.ORDERS\\ndbo.ARCHIVE\","
				+ " \"targetSystemName\": \"OLD\\nOLD\", \"targetSystemEnvironmentName\": \"ENV\\nENV\", \"targetTableName\": \"dbo.EMPLOYEES\\ndbo.CUSTOMER\","
				+ " \"userDefined7\": \"SRV1\\nSRV1\", \"userDefined8\": \"SALES\\nSALES\", \"userDefined9\": \" \\nSRV1\", \"userDefined10\": \"HR\\nSALES\"}]}";
	}

	@TempDir
	Path dir;
	Path metadata;
	MappingManagerUtil mmUtil = new MappingManagerUtil("token");

	@BeforeEach
	void setUp() throws Exception {
		Path repository = dir.resolve("repository.json");
		Files.write(repository, REPOSITORY.getBytes(StandardCharsets.UTF_8));
		Repository.load(repository.toString());
		metadata = SyncupWithServerDBSchamaSysEnvCPTTest.metadata(dir.resolve("metadata"), null);
	}

	private String saved(int mappingId) {
		MappingSpecificationRow row = mmUtil.getMapping(mappingId, true).getMappingSpecifications().get(0);
		return row.getSourceSystemName() + "|" + row.getSourceSystemEnvironmentName() + "|" + row.getTargetSystemName() + "|"
				+ row.getTargetSystemEnvironmentName();
	}

	private static final String RESOLVED = "DW\nOLD|SALES_PROD\nENV|HRSYS\nDW|HR_PROD\nSALES_PROD";

	@Test
	void extendedPropertiesResolveProjectAndSubjectMappings() {
		String log = Post_SyncupExtended.startExecution(1, mmUtil, metadata.toString(), new KeyValueUtil("token"), "Sales");

		assertTrue(log.contains("M10") && log.contains("M11") && log.endsWith("Execution Completed...."), log);
		assertEquals(RESOLVED, saved(10));
		assertEquals(RESOLVED, saved(11));
	}

	@Test
	void userDefinedColumnsResolveProjectAndSubjectMappings() {
		String log = Post_Syncup_Userdefined.startExecution(1, mmUtil, metadata.toString(), "Sales", columns("7", "8", "9", "10"));

		assertTrue(log.endsWith("Execution Completed...."), log);
		assertEquals(RESOLVED, saved(10));
		assertEquals(RESOLVED, saved(11));
	}

	@Test
	void userDefinedColumnOutOfRangeChangesNothing() {
		String message = "Kindly Provide UserDefined range between 1 and 50.";
		assertEquals(message, Post_Syncup_Userdefined.startExecution(1, mmUtil, metadata.toString(), "Sales", columns("0", "8", "9", "10")));
		assertEquals(message, Post_Syncup_Userdefined.startExecution(1, mmUtil, metadata.toString(), "Sales", columns("7", "8", "9", "51")));
		assertEquals("OLD\nOLD|ENV\nENV|OLD\nOLD|ENV\nENV", saved(10));
	}

	@Test
	void projectWithoutMappingsAnswersItsMessage() {
		assertEquals("No Maapings available under the Project.",
				Post_SyncupExtended.startExecution(2, mmUtil, metadata.toString(), new KeyValueUtil("token"), "Empty"));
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
