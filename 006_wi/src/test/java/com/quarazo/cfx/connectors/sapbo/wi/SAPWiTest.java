/*
 * Runs SAPWi_mapv2 and UniverseParser on copies of the example data in a temporary folder, with a
 * local BI server answering from the copied response files. Each test gets a fresh copy and a
 * freshly loaded repository, so a test can edit responses or universes without affecting the
 * others; the server is stopped after each test. The tests cover universe lineage, a full run that
 * creates report and universe mappings, key-values and an unsynced-table log, how a run reports
 * documents and universes it cannot read, a new version for a changed report, and a project
 * renamed with other characters.
 */
package com.quarazo.cfx.connectors.sapbo.wi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.beans.common.Node;
import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.ads.api.util.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.BiPlatformServer;

/** Runs on the example's data: universe archives, BI server responses and repository. */
class SAPWiTest {

	/**
	 * The path is relative, so it resolves against the module's working directory.
	 */
	static final Path EXAMPLE = Paths.get("../example/data/wi");

	@TempDir
	Path dir;
	Path responses;
	Path universes;
	BiPlatformServer server;
	MappingManagerUtil mmUtil = new MappingManagerUtil("token");

	@BeforeEach
	void setUp() throws Exception {
		// Tests edit only these copies, never the example files themselves.
		responses = dir.resolve("responses");
		universes = dir.resolve("universes");
		FileUtils.copyDirectory(EXAMPLE.resolve("responses").toFile(), responses.toFile());
		// The filter keeps directories so that subfolders are copied, and keeps only .blx files
		// among the rest.
		FileUtils.copyDirectory(EXAMPLE.resolve("universes").toFile(), universes.toFile(), f -> f.isDirectory() || f.getName().endsWith(".blx"));
		Repository.load(EXAMPLE.resolve("repository.json").toString());
		// start returns the server itself, and it must be running before run() calls the
		// connector.
		server = new BiPlatformServer(responses.toString()).start();
	}

	@AfterEach
	void tearDown() {
		server.stop();
	}

	@Test
	void readsLineageOfEveryUniverseArchive() {
		// Given a folder, the result is keyed by universe name.
		Map<String, Universe> lineage = UniverseParser.getLineage(universes.toString());

		assertEquals(List.of("CUSTOMER", "PRODUCT"), lineage.get("Sales").getSourceTables().keySet().stream().sorted().collect(Collectors.toList()));
		// Read as source table CUSTOMER, column CITY, mapped to item City in folder Customer with
		// type String.
		assertTrue(lineage.get("Sales").getMappings().stream().anyMatch(m -> m.toString().equals("CUSTOMER~CITY~Customer~City~String")));
		assertEquals("[LEDGER~ACCOUNT~Ledger~Account~String]", lineage.get("Finance").getMappings().toString());
		// A path to a single archive rather than a folder gives null.
		assertNull(UniverseParser.getLineage(universes.resolve("Sales.blx").toString()));
	}

	@Test
	void readsEachExpressionFormAndSkipsThoseWithoutColumn() throws Exception {
		// The three dimensions are one with no bindings, one bound to SYSDATE with no table
		// column, and one bound to dbo.ORDERS.AMOUNT; only the last should yield a mapping.
		String dimensions = "<businessItems xsi:type=\"business:Dimension\" businessName=\"Unbound\" dataType=\"String\"/>"
				+ "<businessItems xsi:type=\"business:Dimension\" businessName=\"Today\" dataType=\"Date\"><bindings><result expression=\"SYSDATE\"/></bindings></businessItems>"
				+ "<businessItems xsi:type=\"business:Dimension\" businessName=\"Amount\" dataType=\"Numeric\"><bindings><result expression=\"dbo.ORDERS.AMOUNT\"/></bindings></businessItems>";
		// A universe archive is a zip holding a single entry with the business layer XML.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(universes.resolve("Orders.blx").toFile()))) {
			zip.putNextEntry(new ZipEntry("Orders.blx"));
			zip.write(("<business:BusinessLayer xmlns:business=\"http://www.sap.com/bi/business\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
					+ "<rootFolder><businessItems xsi:type=\"business:Folder\" businessName=\"Orders\">" + dimensions
					+ "</businessItems></rootFolder></business:BusinessLayer>").getBytes(StandardCharsets.UTF_8));
		}

		// dbo.ORDERS.AMOUNT gives source table ORDERS without its schema, column AMOUNT, target
		// folder Orders, item Amount and type Numeric.
		assertEquals("[ORDERS~AMOUNT~Orders~Amount~Numeric]", UniverseParser.getLineage(universes.toString()).get("Orders").getMappings().toString());
	}

	/**
	 * The unsynced-table log goes to SUPPORTFILESPATH under the logfileName prefix, and sources
	 * that are not found are placed under system and environment UNSYNCED. The 4 sits where Host
	 * passes the project's id, and the system and environment are separated by ###.
	 */
	private String run() throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		options.put("univpath", universes.toString());
		options.put("SUPPORTFILESPATH", dir.toString());
		options.put("logfileName", "Unsync");
		options.put("univSourcesysName", "UNSYNCED");
		options.put("univEnvName", "UNSYNCED");
		return new SAPWi_mapv2().getWebreport("127.0.0.1", "administrator", "password", mmUtil, "token", 4,
				Arrays.asList("DW###SALES_PROD"), options);
	}

	/**
	 * Each path element is looked up as a child of the previous one: first by project name, then
	 * by parent subject id.
	 */
	private int subject(String... path) {
		return subjectOf("Lineage", path);
	}

	private int subjectOf(String project, String... path) {
		int id = mmUtil.getSubjectId(project, path[0]);
		for (int i = 1; i < path.length; i++) {
			id = mmUtil.getSubjectId(id, Node.NodeType.MM_SUBJECT, path[i]);
		}
		return id;
	}

	@Test
	void createsReportAndUniverseMappingsAndListsUnsyncedTables() throws Exception {
		String text = run();

		assertTrue(text.contains("Customer Report : Mapping created successfully\nSales : Mapping created successfully\n"
				+ "Product Report : Mapping created successfully\n"), text);
		// PRODUCT is found in no DW environment, so it appears both in the returned text and in
		// the Unsync_ file.
		assertTrue(text.contains("Lineage|Sales|Sales|PRODUCT"), text);
		assertTrue(Files.readString(dir.toFile().listFiles(f -> f.getName().startsWith("Unsync_"))[0].toPath()).contains("PRODUCT"));
		int report = mmUtil.getMappingId(subject("Public Folders", "Sales", "Report"), "Customer Report", Node.NodeType.MM_SUBJECT);
		assertEquals(5, mmUtil.getMapping(report).getMappingSpecifications().size());
		Map<String, String> properties = new KeyValueUtil("token").getKeyValues("8", String.valueOf(report));
		assertEquals("Sales.unx", properties.get("BusinessObj"));
		assertEquals("[CUSTOMER.ACTIVE = 1]", properties.get("Conditions"));
		int universe = mmUtil.getMappingId(subject("Public Folders", "Sales", "Universe"), "Sales", Node.NodeType.MM_SUBJECT);
		// The two CUSTOMER rows resolve to DW, while PRODUCT falls back to the UNSYNCED system
		// name taken from the options.
		assertEquals(List.of("CUSTOMER DW", "CUSTOMER DW", "PRODUCT UNSYNCED"), mmUtil.getMapping(universe).getMappingSpecifications().stream()
				.map(row -> row.getSourceTableName() + " " + row.getSourceSystemName()).sorted().collect(Collectors.toList()));
		assertEquals("Filter", new KeyValueUtil("token").getKeyValues("8", String.valueOf(universe)).get("Active Customers"));
	}

	@Test
	void projectNamedWithOtherCharactersGetsItsFoldersOnce() throws Exception {
		// After this rename, the run's folders are found under the project name "Lineage ", which
		// is the new name with its digit dropped.
		Repository.current().projects.get(0).setProjectName("Lineage 2");

		run();

		int reportFolder = subjectOf("Lineage ", "Public Folders", "Sales", "Report");
		assertTrue(mmUtil.getMappingId(reportFolder, "Customer Report", Node.NodeType.MM_SUBJECT) > 0);
	}

	@Test
	void documentWithoutQueryOrFolderIsReportedAndTheRunGoesOn() throws Exception {
		// Removes the query from the data provider of document 7001 (Customer Report) and moves
		// document 7002 up to Public Folders, with no Sales subfolder.
		File provider = responses.resolve("biprws/raylight/v1/documents/7001/dataproviders/DP0.json").toFile();
		FileUtils.writeStringToFile(provider, FileUtils.readFileToString(provider, StandardCharsets.UTF_8)
				.replaceAll("\"query\": \"[^\"]*\",", ""), StandardCharsets.UTF_8);
		File document = responses.resolve("biprws/raylight/v1/documents/7002.json").toFile();
		FileUtils.writeStringToFile(document, FileUtils.readFileToString(document, StandardCharsets.UTF_8)
				.replace("Public Folders/Sales", "Public Folders"), StandardCharsets.UTF_8);

		String text = run();

		// Customer Report writes no success line ahead of Sales, Product Report reports an
		// ArrayIndexOutOfBoundsException, and the run still returns its text.
		assertTrue(text.startsWith("Sales : Mapping created successfully\nProduct Report : java.lang.ArrayIndexOutOfBoundsException"), text);
	}

	@Test
	void failedUniverseRequestIsReported() throws Exception {
		// Without this response the universe lookup returns nothing, and Customer Report reports
		// an IndexOutOfBoundsException instead of stopping the run.
		Files.delete(responses.resolve("biprws/raylight/v1/universes/5001.json"));

		assertTrue(run().contains("Customer Report : java.lang.IndexOutOfBoundsException"));
	}

	@Test
	void newerReportGetsNewVersion() throws Exception {
		run();
		File document = responses.resolve("biprws/raylight/v1/documents/7001.json").toFile();
		// A later last-modified time makes the second run treat the document as newer than its
		// mapping.
		FileUtils.writeStringToFile(document, FileUtils.readFileToString(document, StandardCharsets.UTF_8)
				.replace("2024-02-01T10:00:00.000Z", "2099-01-01T00:00:00.000Z"), StandardCharsets.UTF_8);

		assertTrue(run().contains("Customer Report: Version created"));

		int reportFolder = subject("Public Folders", "Sales", "Report");
		// Both versions stay in the folder under the same name, 1.0 from the first run and 2.0
		// from the second.
		assertEquals(List.of(1.0f, 2.0f), mmUtil.getMappings(reportFolder, Node.NodeType.MM_SUBJECT).stream()
				.filter(m -> m.getMappingName().equals("Customer Report")).map(m -> m.getMappingSpecVersion()).collect(Collectors.toList()));
		// The id lookup by name resolves to the latest version, as the next assertion checks.
		int latest = mmUtil.getMappingId(reportFolder, "Customer Report", Node.NodeType.MM_SUBJECT);
		assertEquals(2.0f, mmUtil.getMapping(latest).getMappingSpecVersion());
		assertEquals(5, mmUtil.getMapping(latest).getMappingSpecifications().size());
		Map<String, String> properties = new KeyValueUtil("token").getKeyValues("8", String.valueOf(latest));
		assertEquals("Customer Report", properties.get("Report"));
		int first = mmUtil.getMappings(reportFolder, Node.NodeType.MM_SUBJECT).stream()
				.filter(m -> m.getMappingName().equals("Customer Report")).findFirst().get().getMappingId();
		// The new version carries the same key-values as the first.
		assertEquals(new KeyValueUtil("token").getKeyValues("8", String.valueOf(first)), properties);
	}
}
