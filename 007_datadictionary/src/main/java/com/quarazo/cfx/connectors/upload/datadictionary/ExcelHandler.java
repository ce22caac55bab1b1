package com.quarazo.cfx.connectors.upload.datadictionary;

import com.icc.util.SaferFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the data rows of a workbook's first sheet.
 */
public class ExcelHandler
{
	private final String filePath;

	public ExcelHandler(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * Returns one entry per row below the header, keyed by the "~"-separated names of header: the
	 * Nth name takes the Nth cell, as shown in the sheet, or "" when blank.
	 */
	public ArrayList<Hashtable<String, String>> getSheetRawDataAsList(String header) throws IOException
	{
		ArrayList<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
		String[] names = header.split("~");
		DataFormatter formatter = new DataFormatter();
		try (InputStream in = Files.newInputStream(new SaferFile(filePath).toPath()); Workbook workbook = WorkbookFactory.create(in))
		{
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet)
			{
				if (row.getRowNum() == 0)
				{
					continue;
				}
				Hashtable<String, String> values = new Hashtable<String, String>();
				for (int i = 0; i < names.length; i++)
				{
					values.put(names[i], formatter.formatCellValue(row.getCell(i)).trim());
				}
				rows.add(values);
			}
		}
		return rows;
	}
}
