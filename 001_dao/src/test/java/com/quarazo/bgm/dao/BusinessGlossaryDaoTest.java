/*
 * Runs the glossary report job end to end on a file-based H2 database in MSSQLServer mode, filled
 * by a schema script and then the example's data script. Each test writes a connection properties
 * file, calls businessTermExecution through run, and checks four things: the status text it
 * returns, the spreadsheet under the docs folder, the mail files in the outbox folder, and the
 * rows left in OBJECT_DOCUMENT and ADS_KEY_VALUE. setUp must run first because it sets url, which
 * properties and query both read. The mail.outbox and crypto.key system properties are shared
 * process-wide, and crypto.key is cleared after each test.
 */
package com.quarazo.bgm.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the example's glossary data: a due report, one whose query fails, a disabled one. */
class BusinessGlossaryDaoTest {

	/**
	 * JUnit gives each test a fresh folder, so the database file, docs and outbox never carry over
	 * from one test to the next.
	 */
	@TempDir
	Path dir;
	String url;
	File outbox;

	@BeforeEach
	void setUp() throws Exception {
		// MODE=MSSQLServer lets H2 accept the SQL Server dialect the scripts and the job use, and
		// the file lives in the temp folder.
		url = "jdbc:h2:" + dir.resolve("glossary") + ";MODE=MSSQLServer";
		outbox = dir.resolve("outbox").toFile();
		// The first test expects each mail as a file in this folder, and the second expects the
		// folder never to be created.
		System.setProperty("mail.outbox", outbox.getPath());
		// CryptoLibrary reads this key, and connectsWithEncryptedPassword encrypts with the same
		// string.
		System.setProperty("crypto.key", "test-key");
		try (Connection con = DriverManager.getConnection(url, "sa", "secret"); Statement st = con.createStatement()) {
			// The schema script runs before the data script because the data inserts need the
			// tables; the data path is resolved from the module's working directory.
			st.execute("RUNSCRIPT FROM 'classpath:glossary-schema.sql'");
			st.execute("RUNSCRIPT FROM '" + Paths.get("../example/data/compliance/data.sql").toAbsolutePath() + "'");
		}
	}

	@AfterEach
	void tearDown() {
		// Without a key, CryptoLibrary.decrypt throws internally and hands back its input
		// unchanged, so tests that run later see no leftover key.
		System.clearProperty("crypto.key");
	}

	/**
	 * Backslashes are doubled because the properties format reads a backslash as an escape, so a
	 * Windows temp path in the URL survives loading; DBType and PasswordEncrypted are written as
	 * given.
	 */
	private String properties(String password, boolean encrypted) throws Exception {
		Path file = dir.resolve("connection.properties");
		Files.write(file, ("DriverName=org.h2.Driver\nURL=" + url.replace("\\", "\\\\") + "\nUserName=sa\nPassword=" + password
				+ "\nDBType=SQLSERVER\nPasswordEncrypted=" + encrypted + "\n").getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	/**
	 * Also writes the application URL file the job reads, and points the document output at docs
	 * under the temp folder.
	 */
	private String run(String connectionPath) throws Exception {
		Path urlFile = dir.resolve("url.properties");
		Files.write(urlFile, "ApplicationURL=http://localhost:8080/app".getBytes(StandardCharsets.UTF_8));
		return new BusinessGlossaryDao().businessTermExecution(connectionPath, dir.resolve("docs").toString(), urlFile.toString())
				.toString();
	}

	/**
	 * Joins the first column of each row with a ';' after every value, so rows "a" and "b" give
	 * "a;b;" and an empty string adds a bare ';'.
	 */
	private String query(String sql) throws Exception {
		try (Connection con = DriverManager.getConnection(url, "sa", "secret"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString(1)).append(';');
			}
			return sb.toString();
		}
	}

	/**
	 * Parses a saved .eml file as a MIME message and counts the parts of its multipart body; a
	 * body that is not multipart would fail the cast.
	 */
	private static int partCount(File eml) throws Exception {
		try (FileInputStream in = new FileInputStream(eml)) {
			return ((Multipart) new MimeMessage(Session.getInstance(System.getProperties()), in).getContent()).getCount();
		}
	}

	@Test
	void runsDueReportsAndReportsEachOutcome() throws Exception {
		String status = run(properties("secret", false));

		assertTrue(status.contains("Report Name:Columns above 5\t ||\t Report Generated\t|| Mail sent sucesfully"), status);
		assertTrue(status.contains("Report Name:Orphan terms\t ||\t Report Not Generated\t|| Mail sent sucesfully"), status);
		assertTrue(status.contains("Report Name:Stale owners\t ||\t || Not Enabled"), status);
		// The expected file name is the report name with its spaces removed, followed by
		// _Privacy_report.xlsx.
		File xlsx = dir.resolve("docs/Business_Glossary/Terms/Columnsabove5_Privacy_report.xlsx").toFile();
		try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx)) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so 2 means a header row plus two data rows.
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("PII_SCORE", sheet.getRow(0).getCell(2).getStringCellValue());
			// All four cells are joined into one string so that a single failure shows every value
			// at once.
			assertEquals("EMAIL|9 CARD_NO|8", sheet.getRow(1).getCell(1).getStringCellValue() + "|" + sheet.getRow(1).getCell(2).getStringCellValue()
					+ " " + sheet.getRow(2).getCell(1).getStringCellValue() + "|" + sheet.getRow(2).getCell(2).getStringCellValue());
		}
		File[] mails = outbox.listFiles();
		assertEquals(2, mails.length);
		// Only the sum is checked, because File.listFiles returns files in no fixed order.
		assertEquals(3, partCount(mails[0]) + partCount(mails[1]));
		// Only object 101, the report that generated, gets a document row; the failed and disabled
		// reports add none.
		assertEquals("101;", query("SELECT OBJECT_ID FROM OBJECT_DOCUMENT"));
		String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
		// Ordered by OBJECT_ID: the two reports that ran get today's date with hours and minutes,
		// and the disabled one keeps an empty value.
		assertTrue(query("SELECT KEY_VALUE FROM ADS_KEY_VALUE WHERE KEY_NAME = 'Last Run Date' ORDER BY OBJECT_ID")
				.matches(today + " \\d\\d:\\d\\d;" + today + " \\d\\d:\\d\\d;;"));
	}

	@Test
	void skipsReportRunWithinItsFrequency() throws Exception {
		String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
		try (Connection con = DriverManager.getConnection(url, "sa", "secret"); Statement st = con.createStatement()) {
			// Setting every Last Run Date to today, with no time part, puts each enabled report
			// inside its frequency window.
			st.execute("UPDATE ADS_KEY_VALUE SET KEY_VALUE = '" + today + "' WHERE KEY_NAME = 'Last Run Date'");
		}

		String status = run(properties("secret", false));

		assertTrue(status.contains("Report Name:Columns above 5\t ||\t || Not Scheduled for Today"), status);
		assertTrue(status.contains("Report Name:Orphan terms\t ||\t || Not Scheduled for Today"), status);
		// listFiles returns null for a folder that does not exist, so this shows no mail was
		// written at all.
		assertEquals(null, outbox.listFiles());
	}

	@Test
	void reportWithoutEnableOrFrequencyKeepsNoValuesOfAnother() throws Exception {
		try (Connection con = DriverManager.getConnection(url, "sa", "secret"); Statement st = con.createStatement()) {
			// Removing Enable and Frequency from 101, and Enable from 103, checks that a report
			// missing a key does not inherit the value read for the report before it.
			st.execute("DELETE FROM ADS_KEY_VALUE WHERE OBJECT_ID = '101' AND KEY_NAME IN ('Enable', 'Frequency')");
			st.execute("DELETE FROM ADS_KEY_VALUE WHERE OBJECT_ID = '103' AND KEY_NAME = 'Enable'");
		}

		String status = run(properties("secret", false));

		assertTrue(status.contains("Report Name:Columns above 5\t ||\t || Not Enabled"), status);
		assertTrue(status.contains("Report Name:Orphan terms\t ||\t Report Not Generated"), status);
		assertTrue(status.contains("Report Name:Stale owners\t ||\t || Not Enabled"), status);
	}

	@Test
	void connectsWithEncryptedPassword() throws Exception {
		// Builds the password in two layers: plain Base64 of "secret", then Blowfish under the
		// test key, then Base64 again, so the job must undo both layers.
		Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("test-key".getBytes(StandardCharsets.UTF_8), "Blowfish"));
		String encoded = Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8));
		String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(encoded.getBytes(StandardCharsets.UTF_8)));

		assertTrue(run(properties(encrypted, true)).contains("Report Generated"));
		// With PasswordEncrypted=false the ciphertext is sent as the password, the login fails,
		// and the status starts with "failed.".
		assertTrue(run(properties(encrypted, false)).startsWith("failed."));
	}
}
