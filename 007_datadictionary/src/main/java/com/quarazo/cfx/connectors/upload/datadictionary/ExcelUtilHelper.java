/*
 * Maps spreadsheet column names to the positions where they appear in a header, so callers can
 * read row cells by name. Each public int field is named after a header and holds that header's
 * column index. The header comes either from the first row of a workbook's first sheet or from a
 * delimited string. In both cases header text is matched to field names through reflection,
 * exactly and case-sensitively.
 */
package com.quarazo.cfx.connectors.upload.datadictionary;

import com.icc.util.SaferFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelUtilHelper
{
	/**
	 * -1 means the column was not seen. Fields are never reset, so a reused instance keeps indexes
	 * from an earlier header that a new header does not name.
	 */
	public int TABLE_NAME = -1;
	public int TABLE_DEF = -1;
	public int TABLE_COMMENTS = -1;
	public int LOGICAL_TABLE_NAME = -1;

	public int COLUMN_NAME = -1;
	public int COL_DEF = -1;
	public int LOGICAL_COLUMN_NAME = -1;
	public int COL_DATATYPE = -1;
	public int COL_DATA_DOMAIN = -1;
	public int COL_LENGTH = -1;
	public int COL_PRECISION = -1;
	public int COL_DB_DEFAULT_VALUE = -1;
	public int COL_ETL_DEFAULT_VALUE = -1;
	public int COL_IDENTITY_FLAG = -1;
	public int COL_NULLABLE_FLAG = -1;
	public int MIN_VALUE = -1;
	public int MAX_VALUE = -1;
	public int PERCENT_NULL_VALUE = -1;
	public int COL_SCALE = -1;
	public int PRIMARY_KEY_FLAG = -1;
	public int NATURAL_KEY_FLAG = -1;
	public int FOREIGN_KEY_FLAG = -1;
	public int FK_TABLE_NAME = -1;
	public int FK_COLUMN_NAME = -1;
	public int SDI_FLAG = -1;
	public int SDI_DESCRIPTION = -1;
	public int SDI_CLASSIFICATION = -1;
	public int TABLE_SDI_FLAG = -1;
	public int TABLE_SDI_DESCRIPTION = -1;
	public int TABLE_SDI_CLASSIFICATION = -1;
	public int COLUMN_COMMENTS = -1;
	public int COLUMN_USER_DEFINITION1 = -1;
	public int COLUMN_USER_DEFINITION2 = -1;
	public int COLUMN_USER_DEFINITION3 = -1;
	public int COLUMN_USER_DEFINITION4 = -1;
	public int COLUMN_USER_DEFINITION5 = -1;
	public int COLUMN_USER_DEFINITION6 = -1;
	public int COLUMN_USER_DEFINITION7 = -1;
	public int COLUMN_USER_DEFINITION8 = -1;
	public int COLUMN_USER_DEFINITION9 = -1;
	public int COLUMN_USER_DEFINITION10 = -1;
	public int TABLE_USER_DEFINITION1 = -1;
	public int TABLE_USER_DEFINITION2 = -1;
	public int TABLE_USER_DEFINITION3 = -1;
	public int TABLE_USER_DEFINITION4 = -1;
	public int TABLE_USER_DEFINITION5 = -1;
	public int TABLE_USER_DEFINITION6 = -1;
	public int TABLE_USER_DEFINITION7 = -1;
	public int TABLE_USER_DEFINITION8 = -1;
	public int TABLE_USER_DEFINITION9 = -1;
	public int TABLE_USER_DEFINITION10 = -1;
	public int TABLE_USED_IN_GAP_ANALYTSIS = -1;
	public int COLUMN_USED_IN_GAP_ANALYSIS = -1;

	public int TRANSF_NAME = -1;
	public int PSUEDO_CODE = -1;
	public int TRANSF_USE_DESCR = -1;

	public int FILE_TYPE = -1;
	public int FILE_STARTING_POSITION = -1;

	public int TABLE_CLASS = -1;
	public int TABLE_ALIAS = -1;
	public int COLUMN_CLASS = -1;
	public int COLUMN_ALIAS = -1;
	public int BUSINESS_KEY_FLAG = -1;

	public int INSERT_ORDER = -1;
	public int BUSINESS_ENTITY_TYPE = -1;

	/**
	 * Sets each public field whose name matches a header cell of the first
	 * sheet to that cell's column index.
	 *
	 * @param fileName
	 */
	public void setColumnIndex(String fileName)
	{
		try (InputStream inputStream = Files.newInputStream(new SaferFile(FilenameUtils.normalize(fileName)).toPath());
				Workbook workbook = WorkbookFactory.create(inputStream))
		{
			// A sheet without a first row makes the next line throw, and that error is only
			// logged.
			Sheet sheet = workbook.getSheetAt(0);
			Row row = sheet.getRow(0);//first row of the sheet containing the header (column names)
			// Visits only defined cells, but getColumnIndex keeps the real position, so headers in
			// columns A and C get 0 and 2.
			Iterator<Cell> cellIterator = row.cellIterator();
			Class excelHelperClass = ExcelUtilHelper.class;
			String fieldName = "";
			Cell cell = null;
			while (cellIterator.hasNext())
			{
				cell = cellIterator.next();
				// A numeric header cell makes this throw, and the outer catch then ends the loop,
				// leaving headers to its right unmapped.
				fieldName = cell.getStringCellValue();
				try
				{
					Field field = excelHelperClass.getField(fieldName);
					if (field != null)
					{
						field.setInt(this, cell.getColumnIndex());
					}
				} catch (NoSuchFieldException noEx)
				{
					// headers without a matching field are ignored
				}
			}
		} catch (IOException ex)
		{
			LogManager.getLogger(ExcelUtilHelper.class.getName()).error("Exception occured in setColumnIndex() method: " + ex.getMessage(), ex);
		} catch (Exception ex)
		{
			LogManager.getLogger(ExcelUtilHelper.class.getName()).error("Exception occured in setColumnIndex() method: " + ex.getMessage(), ex);
		}
	}
	
	public void setColumnIndex(String header, String seperator){
		if(header==null || seperator==null){
			return;
		}
	
		// each header name is looked up as a public field and set to its position
		String [] arrHeader = header.split(seperator);
		Class excelHelperClass = ExcelUtilHelper.class;
		Field field;
		String fieldName;
		for(int i=0; i<arrHeader.length; i++){
			fieldName = arrHeader[i];
			try{
				field = excelHelperClass.getField(fieldName);
				if (field != null){
					field.setInt(this, i);
				}
			}
			catch(Exception ex){
				// Unknown names are logged one per token and the loop continues.
				LogManager.getLogger(ExcelUtilHelper.class.getName()).error("Exception occured in setColumnIndex() method: " + ex.getMessage(), ex);
			}
		}
	}
	

}
