/*
 * Tests MetaDataSyncup.preExecution, which fills in system and environment names on mapping rows
 * passed as JSON by looking each table up in all environments of the example repository. assign
 * wraps the rows in one mapping, LoadSales, runs them under folder Loads and project Sales, and
 * reads back each row as "system/environment/table -> system/environment/table". Tables that are
 * not found are collected and read through getUnsyncTableData, and writeUnsyncTableDataToFile
 * turns them into a pipe-separated report.
 */
package com.quarazo.cfx.connectors.metadata.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ads.api.util.Repository;
import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetaDataSyncupTest {

	@TempDir
	Path dir;
	SystemManagerUtil systemManagerUtil = new SystemManagerUtil("token");

	@BeforeEach
	void setUp() throws Exception {
		Repository.load("../example/data/cms/repository.json");
	}

	/**
	 * Every target starts as OLD/OLD_ENV, so any value the lookup leaves alone is easy to see.
	 */
	private static String row(String source, String target) {
		return "{\"sourceTableName\": \"" + source + "\", \"sourceColumnName\": \"C\", \"targetTableName\": \"" + target
				+ "\", \"targetSystemName\": \"OLD\", \"targetSystemEnvironmentName\": \"OLD_ENV\", \"targetColumnName\": \"C\"}";
	}

	private List<String> assign(String... rows) throws Exception {
		String json = "[{\"mappingName\": \"LoadSales\", \"mappingSpecifications\": [" + String.join(",", rows) + "]}]";
		String result = MetaDataSyncup.preExecution(systemManagerUtil, json, "Loads", MetaDataSyncup.getAllEnvironments(systemManagerUtil), "Sales");
		List<String> lines = new ArrayList<String>();
		for (JsonNode row : new ObjectMapper().readTree(result).get(0).get("mappingSpecifications")) {
			lines.add(row.get("sourceSystemName").getTextValue() + "/" + row.get("sourceSystemEnvironmentName").getTextValue() + "/"
					+ row.get("sourceTableName").getTextValue() + " -> " + row.get("targetSystemName").getTextValue() + "/"
					+ row.get("targetSystemEnvironmentName").getTextValue() + "/" + row.get("targetTableName").getTextValue());
		}
		return lines;
	}

	@Test
	void setsSystemAndEnvironmentOfKnownTables() throws Exception {
		List<String> rows = assign(row("CUSTOMER", "dbo.ORDERS"), row("dbo.EMPLOYEES", "RESULT_OF_SELECT_1"));

		// Found tables lose their schema prefix, so dbo.ORDERS becomes ORDERS.
		assertEquals("DW/SALES_PROD/CUSTOMER -> DW/SALES_PROD/ORDERS", rows.get(0));
		// RESULT_OF_SELECT_1 is not found, so it keeps OLD and gets the folder and mapping names
		// added: "_Loads_LoadSales".
		assertEquals("HRSYS/HR_PROD/EMPLOYEES -> OLD/OLD_ENV/RESULT_OF_SELECT_1_Loads_LoadSales", rows.get(1));
		// That result table is not counted as unsynced.
		assertEquals(0, MetaDataSyncup.getUnsyncTableData().size());
	}

	@Test
	void keepsEveryLineOfTwoLineCellAndWritesUnsyncedTables() throws Exception {
		// The "\\n" in the Java source becomes a \n escape in the JSON, which is a line break
		// inside the cell.
		List<String> rows = assign(row("CUSTOMER\\ndbo.PAYMENTS", "REPORT_OUT"), row("dbo.EMPLOYEES", "ORDERS\\ndbo.EMPLOYEES"));

		// Each line is resolved on its own: CUSTOMER gets DW, and PAYMENTS keeps OLD with its
		// schema dropped.
		assertEquals("DW\nOLD/SALES_PROD\nOLD_ENV/CUSTOMER\nPAYMENTS -> OLD/OLD_ENV/REPORT_OUT", rows.get(0));
		assertEquals("HRSYS/HR_PROD/EMPLOYEES -> DW\nHRSYS/SALES_PROD\nHR_PROD/ORDERS\nEMPLOYEES", rows.get(1));
		ArrayList<String> unsynced = new ArrayList<String>(MetaDataSyncup.getUnsyncTableData());
		// Each entry joins project, folder, mapping and the table as written, with dbo kept, using
		// a fixed separator.
		assertEquals(List.of("Sales!erwin!Loads!erwin!LoadSales!erwin!dbo.PAYMENTS", "Sales!erwin!Loads!erwin!LoadSales!erwin!REPORT_OUT"), unsynced);
		MetaDataSyncup.writeUnsyncTableDataToFile(dir.toString(), 42L, "Unsync", unsynced);
		// The file name is the prefix, "_" and the number. After a header and a blank line, each
		// row puts the mapping before the folder and drops the schema.
		assertEquals(List.of("Project-Name|Map-Name|Folder-Name|Table-Name", "", "Sales|LoadSales|Loads|PAYMENTS", "Sales|LoadSales|Loads|REPORT_OUT"),
				Files.readAllLines(new File(dir.toFile(), "Unsync_42.txt").toPath()));
	}
}
