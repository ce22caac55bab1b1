package com.quarazo.cfx.connectors.upload.datadictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.beans.sm.SMColumn;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;
import com.ads.mm.db.dao.DBEnvironment;
import com.ads.mm.db.dao.DBTable;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exercises the data dictionary path: downloading workbooks from blob storage, uploading tables
 * and columns from a workbook into the repository, rejecting a workbook whose header lacks a table
 * name, and loading an environment with tables only. Before each test the repository holds only
 * system DW with id 1, written into the temporary folder. The workbooks are built there with POI.
 * The download test needs the blob storage emulator running at the connection string's endpoint.
 */
class DataDictionaryTest {

	/** The blob storage emulator's well-known development account, started by .ci/run. */
	static final String EMULATOR = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
			+ "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
			+ "BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1;";
	/**
	 * Columns are written in this order. getHeader reports "CREATED BY" as NOT_IN_USE, as the
	 * failing-header test shows.
	 */
	static final String[] HEADER = { "TABLE_NAME", "COLUMN_NAME", "COL_DATATYPE", "COL_LENGTH", "PRIMARY_KEY_FLAG", "BUSINESS_ENTITY_TYPE", "CREATED BY", "INSERT_ORDER" };

	@TempDir
	Path dir;
	StringBuffer log = new StringBuffer();

	@BeforeEach
	void setUp() throws Exception {
		Path repository = dir.resolve("repository.json");
		// Only the system exists here, so the environments each test names are created by the
		// upload.
		Files.write(repository, "{\"systems\": [{\"systemId\": 1, \"systemName\": \"DW\"}]}".getBytes(StandardCharsets.UTF_8));
		Repository.load(repository.toString());
	}

	private Path workbook(String name, String[] header) throws Exception {
		// Doubles become numeric cells, strings that start with "=" become formulas, and the rest
		// become text. ROW()-1 gives 1, 2 and 3 for sheet rows 2 to 4, and COL_LENGTH mixes
		// numeric cells (10, 18) with the text "100".
		Object[][] rows = { header, { "dbo.CUSTOMER", "ID", "INT", 10.0, "Y", "TABLE", "admin", "=ROW()-1" },
				{ "dbo.CUSTOMER", "NAME", "VARCHAR", "100", "N", "TABLE", "admin", "=ROW()-1" },
				{ "dbo.ORDERS", "AMOUNT", "DECIMAL", 18.0, "N", "VIEW", "admin", "=ROW()-1" } };
		Path file = dir.resolve(name);
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
			for (int r = 0; r < rows.length; r++) {
				// The first row creates the sheet, and every later row goes into sheet 0.
				XSSFRow row = workbook.getNumberOfSheets() == 0 ? workbook.createSheet().createRow(r) : workbook.getSheetAt(0).createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] instanceof Double) {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					} else if (((String) rows[r][c]).startsWith("=")) {
						row.createCell(c).setCellFormula(((String) rows[r][c]).substring(1));
					} else {
						row.createCell(c).setCellValue((String) rows[r][c]);
					}
				}
			}
			// Stores the computed results of the ROW() formulas in the file, not only the
			// formulas.
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			workbook.write(out);
		}
		return file;
	}

	@Test
	void downloadsWorkbookByBaseNameAndByFullName() throws Exception {
		BlobServiceClient blobServiceClient = new BlobServiceClientBuilder().connectionString(EMULATOR).buildClient();
		// A random name keeps each run's container apart from those left in the emulator by
		// earlier runs.
		String container = "test-" + UUID.randomUUID();
		BlobContainerClient containerClient = blobServiceClient.createBlobContainer(container);
		Path file = workbook("Dictionary.xlsx", HEADER);
		containerClient.getBlobClient("incoming/Dictionary.xlsx").uploadFromFile(file.toString());
		// The same workbook also sits in a nested Archive folder.
		containerClient.getBlobClient("incoming/Archive/Dictionary.xlsx").uploadFromFile(file.toString());
		Path byBaseName = Files.createDirectories(dir.resolve("byBaseName"));
		Path byName = Files.createDirectories(dir.resolve("byName"));

		// The base name is given in lower case, yet the blob is still found, and it is saved as
		// dictionary.xlsx.
		assertTrue(ADLSConnectionUtil.DownloadFilesFromADLS(blobServiceClient, "dictionary", container, "incoming", byBaseName.toString(), log)
				.startsWith("File dictionary.xlsx downloaded From ADLS at local"));
		assertTrue(ADLSConnectionUtil.DownloadFileFromADLS(blobServiceClient, "Dictionary.xlsx", container, "incoming", byName.toString(), log)
				.startsWith("File Dictionary.xlsx downloaded From ADLS at local"));
		assertTrue(Arrays.equals(Files.readAllBytes(file), Files.readAllBytes(byBaseName.resolve("dictionary.xlsx"))));
		assertTrue(Arrays.equals(Files.readAllBytes(file), Files.readAllBytes(byName.resolve("Dictionary.xlsx"))));
		// A missing file gives back a message naming the account, container and directory, not an
		// exception.
		assertEquals("Missing.xlsx File doesnt exist From ADLS\nStorage Account : devstoreaccount1 || Container : " + container
				+ " || Directory : incoming\n",
				ADLSConnectionUtil.DownloadFileFromADLS(blobServiceClient, "Missing.xlsx", container, "incoming", byName.toString(), log));
	}

	private List<String> uploaded(String environmentName) {
		SystemManagerUtil systemManagerUtil = new SystemManagerUtil("token");
		// The environment is found by the system name DW and the environment name.
		int environmentId = systemManagerUtil.getEnvironmentId("DW", environmentName);
		return systemManagerUtil.getEnvironmentTables(environmentId).stream().map(SMTable::getTableName).collect(Collectors.toList());
	}

	@Test
	void uploadsTablesAndColumnsWithAttributes() throws Exception {
		String status = LoadMetadata.uploadDataDictionary(new SystemManagerUtil("token"), "admin", "SALES", "1", "DW", true,
				workbook("Dictionary.xlsx", HEADER).toString(), log);

		assertTrue(status.contains("DataDictionary : Dictionary.xlsx uploaded Successfully"), status);
		// Each table appears once, in the order it first appears in the sheet.
		assertEquals(List.of("dbo.CUSTOMER", "dbo.ORDERS"), uploaded("SALES"));
		List<SMColumn> columns = Repository.current().columns;
		assertEquals(List.of("ID", "NAME", "AMOUNT"), columns.stream().map(SMColumn::getColumnName).collect(Collectors.toList()));
		assertEquals("100", columns.get(1).getProperties().get("length"));
		// The numeric 18.0 is read as "18", while the text "100" stays as written.
		assertEquals("18", columns.get(2).getProperties().get("length"));
		// The "Y" flag becomes the Boolean true.
		assertEquals(true, columns.get(0).getProperties().get("primaryKeyFlag"));
		assertEquals("DECIMAL", columns.get(2).getProperties().get("datatype"));
		// The formula's value 3 is stored as an integer.
		assertEquals(3, columns.get(2).getProperties().get("insertOrder"));
	}

	@Test
	void workbookWithoutTableNameFailsAndUploadsNoTable() throws Exception {
		String[] header = HEADER.clone();
		// The clone keeps HEADER unchanged for the other tests.
		header[0] = "ENTITY";
		Path file = workbook("NoTables.xlsx", header);

		// The expected header ends with "~", and CREATED BY appears as NOT_IN_USE.
		assertEquals("ENTITY~COLUMN_NAME~COL_DATATYPE~COL_LENGTH~PRIMARY_KEY_FLAG~BUSINESS_ENTITY_TYPE~NOT_IN_USE~INSERT_ORDER~", LoadMetadata.getHeader(file.toString(), log));
		String status = LoadMetadata.uploadDataDictionary(new SystemManagerUtil("token"), "admin", "EMPTY", "1", "DW", true, file.toString(), log);
		assertTrue(status.contains("DataDictionary : NoTables.xlsx upload Failed"), status);
		assertEquals(List.of(), uploaded("EMPTY"));
	}

	@Test
	void tableOnlyLoadMarksSelectedTablesAndSkipsColumns() throws Exception {
		ExcelUtilHelper helper = new ExcelUtilHelper();
		// The column positions come from the header joined with "~".
		helper.setColumnIndex(String.join("~", HEADER), "~");

		DBEnvironment environment = ExcelUtility.loadEnvironment(1, "SALES", "", "admin", workbook("Dictionary.xlsx", HEADER).toString(), true,
				helper, true, List.of("dbo.ORDERS"), "defaultTemplate");

		DBTable orders = environment.getTable("dbo.ORDERS");
		// Only dbo.ORDERS is in the selected list, so it alone is marked checked, while
		// dbo.CUSTOMER gets "".
		assertEquals("checked=\"1\" ", orders.getAttributes().get("existence"));
		// The VIEW value in BUSINESS_ENTITY_TYPE sets the table type.
		assertEquals(DBTable.TableType.VIEW, orders.getTableType());
		assertEquals("", environment.getTable("dbo.CUSTOMER").getAttributes().get("existence"));
		// In this table-only load no columns are attached.
		assertTrue(orders.getColumns().isEmpty());
	}
}
