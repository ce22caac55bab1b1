/*
 * Tests the procedure and view export of ProcedureExtractor against an Oracle JDBC URL. The
 * property oracle.standin.dir points that database's data into the temp folder, and setUp seeds it
 * with four DBA_OBJECTS rows. Each exported object becomes export/server/database/owner/name.sql,
 * and the call returns the names grouped by owner, as in "xe : APP [ V_ORDERS, ]". The last test
 * builds a repository file and checks that ProcedureDBUtility lists only the Oracle environments
 * and hands back decrypted passwords.
 */
package com.quarazo.cfx.connectors.harvard.procedues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;
import com.quarazo.cfx.connectors.harvard.procedues.utility.ProcedureDBUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcedureExtractorTest {

	static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";

	@TempDir
	Path dir;
	String export;
	String support;
	ProcedureExtractor extractor = new ProcedureExtractor();

	/**
	 * The data property is set before the driver is loaded or connected, so each test's rows live
	 * under its own temp folder.
	 */
	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("oracle.standin.dir", dir.resolve("oracle").toString());
		export = dir.resolve("out/Proc").toString();
		support = dir.resolve("support").toString();
		// Loading the driver class lets DriverManager resolve the jdbc:oracle URL.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		try (Connection connection = DriverManager.getConnection(URL, "system", "system");
				Statement statement = connection.createStatement()) {
			// Columns are owner, name, type, last-modified time as yyyy-MM-dd:HH:mm:ss, and DDL
			// text; the SYS row is never expected among the exported files.
			statement.execute("INSERT INTO DBA_OBJECTS VALUES ('APP', 'LOAD_ORDERS', 'PROCEDURE', '2024-01-10:08:00:00', 'CREATE PROCEDURE LOAD_ORDERS'),"
					+ " ('APP', 'V_ORDERS', 'VIEW', '2024-03-01:09:30:00', 'CREATE VIEW V_ORDERS'),"
					+ " ('HR', 'SYNC_EMPLOYEES', 'PROCEDURE', '2025-06-01:12:00:00', 'CREATE PROCEDURE SYNC_EMPLOYEES'),"
					+ " ('SYS', 'INTERNAL', 'PROCEDURE', '2025-06-01:12:00:00', 'CREATE PROCEDURE INTERNAL')");
		}
	}

	/**
	 * The folder order is server then database name, here srv and xe, followed by the owner.
	 */
	private String ddl(String owner, String name) throws Exception {
		return new String(Files.readAllBytes(new File(export, "srv/xe/" + owner + "/" + name + ".sql").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The names are sorted, so the checks do not depend on the order of the directory walk.
	 */
	private List<String> exported() throws Exception {
		return Files.walk(new File(export).toPath()).filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted()
				.collect(Collectors.toList());
	}

	@Test
	void fullLoadExportsEveryProcedureAndView() throws Exception {
		// Arguments: support folder, URL, user, password, load type, export folder, date file
		// name, database name, server name, and whether to keep old output.
		String names = extractor.bulkExtractorProcedures(support, URL, "system", "system", "Full", export, "lastModifiedDate.txt",
				"xe", "srv", "No");

		assertTrue(names.startsWith("xe : ") && names.contains("LOAD_ORDERS, ") && names.contains("HR [ SYNC_EMPLOYEES, ]"), names);
		assertEquals("CREATE VIEW V_ORDERS", ddl("APP", "V_ORDERS"));
		assertEquals("CREATE PROCEDURE SYNC_EMPLOYEES", ddl("HR", "SYNC_EMPLOYEES"));
		// Three files and not four: INTERNAL, owned by SYS, is left out.
		assertEquals(List.of("LOAD_ORDERS.sql", "SYNC_EMPLOYEES.sql", "V_ORDERS.sql"), exported());
	}

	@Test
	void incrementalLoadExportsObjectsChangedSinceDateFile() throws Exception {
		// The date file in the support folder holds the cutoff; LOAD_ORDERS was changed before it,
		// and V_ORDERS and SYNC_EMPLOYEES after it.
		Path dateFile = Files.createDirectories(dir.resolve("support")).resolve("lastModifiedDate.txt");
		Files.write(dateFile, "2024-02-01:00:00:00".getBytes(StandardCharsets.UTF_8));

		extractor.bulkExtractorProcedures(support, URL, "system", "system", "Incremental", export, "lastModifiedDate.txt", "xe", "srv", "No");

		assertEquals(List.of("SYNC_EMPLOYEES.sql", "V_ORDERS.sql"), exported());
		String date = new String(Files.readAllBytes(dateFile), StandardCharsets.UTF_8);
		// After the run, the date file holds a new timestamp in the same format, later than every
		// seeded value.
		assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d:\\d\\d:\\d\\d:\\d\\d") && date.compareTo("2026") > 0, date);
	}

	@Test
	void typeLoadExportsOnlyThatType() throws Exception {
		// A type filter of VIEW exports only V_ORDERS, and the returned list names only that
		// owner.
		assertEquals("xe : APP [ V_ORDERS, ]", extractor.bulkExtractorBasedOnType(support, URL, "system", "system", "Full", export,
				"lastModifiedDate.txt", "xe", "srv", "VIEW", "No"));
		assertEquals(List.of("V_ORDERS.sql"), exported());
	}

	@Test
	void yesKeepsOldOutputInHistory() throws Exception {
		extractor.bulkExtractorBasedOnType(support, URL, "system", "system", "Full", export, "lastModifiedDate.txt", "xe", "srv", "VIEW", "No");
		// With "Yes", the earlier output is moved into a folder under out named by 14 digits
		// before the PROCEDURE export runs, so V_ORDERS survives only in history.
		extractor.bulkExtractorBasedOnType(support, URL, "system", "system", "Full", export, "lastModifiedDate.txt", "xe", "srv", "PROCEDURE", "Yes");

		File[] history = dir.resolve("out").toFile().listFiles(f -> f.getName().matches("\\d{14}"));
		assertEquals(1, history.length);
		assertTrue(new File(history[0], "Proc/srv/xe/APP/V_ORDERS.sql").isFile());
		assertFalse(exported().contains("V_ORDERS.sql"));
	}

	@Test
	void badUrlAnswersConnectionFailure() throws Exception {
		// A URL with no port or SID fails to connect, and the call returns a message instead of
		// throwing.
		assertEquals("unable to connect database ", extractor.bulkExtractorProcedures(support, "jdbc:oracle:thin:@localhost", "system",
				"system", "Full", export, "lastModifiedDate.txt", "xe", "srv", "No"));
	}

	@Test
	void listsOracleEnvironmentsWithDecryptedPasswords() throws Exception {
		System.setProperty("crypto.key", "host-key");
		// A single layer of Blowfish over Base64 under host-key, which is the form
		// CryptoLibrary.decrypt reverses.
		Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("host-key".getBytes(StandardCharsets.UTF_8), "Blowfish"));
		String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("tiger".getBytes(StandardCharsets.UTF_8)));
		Path repository = dir.resolve("repository.json");
		// Environments 3 and 5 are Oracle, written in different letter case, and 4 is SqlServer.
		// Only 3 has an encrypted password, and 5 belongs to system CRM.
		Files.write(repository, ("{\"systems\": [{\"systemId\": 1, \"systemName\": \"ERP\"}, {\"systemId\": 2, \"systemName\": \"CRM\"}],"
				+ " \"environments\": [" + environment(3, 1, "Oracle", encrypted, true) + ", " + environment(4, 1, "SqlServer", "x", false)
				+ ", " + environment(5, 2, "ORACLE", "scott", false) + "]}").getBytes(StandardCharsets.UTF_8));
		Repository.load(repository.toString());
		ProcedureDBUtility utility = new ProcedureDBUtility();
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil("token");

		List<ProcedureDB> all = utility.startExecution(systemManagerUtil, "");
		List<ProcedureDB> named = utility.startExecution(systemManagerUtil, "CRM");

		// An empty system name lists every system, the match on Oracle ignores case, and DB3's
		// password comes back decrypted.
		assertEquals(List.of("DB3:tiger", "DB5:scott"), all.stream().map(db -> db.getDbName() + ":" + db.getPassword()).collect(Collectors.toList()));
		assertEquals(1, named.size());
		// Naming CRM keeps only environment 5, whose URL is taken straight from its databaseURL.
		assertEquals("jdbc:oracle:thin:@host5:1521:DB5", named.get(0).getDbUrl());
	}

	/**
	 * Each environment's name, database and URL are built from its id, so DB5 has host5 and
	 * database DB5.
	 */
	private static String environment(int id, int systemId, String type, String password, boolean encrypted) {
		return "{\"environmentId\": " + id + ", \"systemId\": " + systemId + ", \"systemEnvironmentName\": \"E" + id + "\", \"databaseType\": \""
				+ type + "\", \"databaseName\": \"DB" + id + "\", \"databaseURL\": \"jdbc:oracle:thin:@host" + id + ":1521:DB" + id
				+ "\", \"databaseUserName\": \"u\", \"databasePassword\": \"" + password + "\", \"passwordEncrypted\": " + encrypted + "}";
	}
}
