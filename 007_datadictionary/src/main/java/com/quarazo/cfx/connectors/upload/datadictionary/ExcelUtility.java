/*
 * Turns a spreadsheet data dictionary into an in-memory metadata model. loadEnvironment opens the
 * workbook, picks a sheet and walks its rows in order, creating or reusing a DBTable per table
 * name and a DBColumn per column name. It fills their attributes from the cell positions that
 * ExcelUtilHelper supplies. getCellValue turns each cell into trimmed text.
 * getTreeSelectionNameForTable rewrites a dotted table name into the form used to match the
 * caller's selected entities. No state is kept between calls, so calls may run in any order.
 */
package com.quarazo.cfx.connectors.upload.datadictionary;

import com.ads.mm.db.dao.DBColumn;
import com.ads.mm.db.dao.DBEnvironment;
import com.ads.mm.db.dao.DBSystem;
import com.ads.mm.db.dao.DBTable;
import com.icc.util.ApplicationUtil;
import com.icc.util.SaferFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Holds only static helpers; the logger is its sole field and no other state is kept between
 * calls.
 */
public class ExcelUtility {
	/**
	 * Log entries from this class are filed under the LoadMetadata logger category, not under
	 * ExcelUtility.
	 */
	private static final Logger logger = Logger.getLogger(LoadMetadata.class);

	/**
	 * This method is used to read the first visible sheet of the excel and extract
	 * model information
	 */
	public static DBEnvironment loadEnvironment(int systemId, String environmentName, String databaseType, String userId,
			String filePath, boolean skipheader, ExcelUtilHelper excelHelper, boolean skipColumns, List selectedEntities,
			String templateType) throws IOException {

		// Builds one environment under a new system from the first visible sheet. Each row holds
		// one table and column pair. If skipColumns is true, only tables are loaded. Any exception
		// is logged and thrown on, so a partly read sheet is never returned.
		DBSystem dbSystem = new DBSystem(systemId);
		DBEnvironment dbEnvironment = new DBEnvironment(environmentName);
		// The match is case-sensitive: only the exact text ETL selects the ETL type, and null,
		// "etl" or any other value falls through to Excel.
		if (databaseType != null && "ETL".equals(databaseType)) {
			dbEnvironment.setEnvironmentType(DBEnvironment.DatabaseType.ETL);
		} else {
			dbEnvironment.setEnvironmentType(DBEnvironment.DatabaseType.Excel);
		}
		dbEnvironment.setRefreshedBy(userId);
		dbSystem.addEnvironment(dbEnvironment);

		if (templateType != null && "advancedTemplate".equals(templateType)) {
		}

		String existanceFlag = "";
		// Try-with-resources closes both the workbook and the stream on every exit, including the
		// rethrow paths below. WorkbookFactory detects the file format from the stream content
		// rather than from the file extension.
		try (InputStream inputStream = Files.newInputStream(new SaferFile(filePath).toPath()); Workbook wb = WorkbookFactory.create(inputStream)) {
			String createdBy = userId;
			String lastmodifiedBy = userId;
			// One Calendar instance is taken once per load and passed as both the created and
			// last-modified time of every table and column. All objects built in one call
			// therefore carry the same timestamp object.
			Calendar createdDateTime = Calendar.getInstance();
			Calendar lastModifiedDateTime = createdDateTime;
			// Stays 0 when every sheet is hidden, so the first sheet is read in that case.
			int sheetNum = 0;

			// Pick the first sheet that is neither hidden nor very hidden
			for (int sNum = 0; sNum < wb.getNumberOfSheets(); sNum++) {

				if (!wb.isSheetHidden(sNum) && !wb.isSheetVeryHidden(sNum)) {
					sheetNum = sNum;
					break;
				}
			}

			Sheet sheet = wb.getSheetAt(sheetNum);
			DBTable dbTable = null;
			DBColumn dbColumn = null;
			Row row = null;

			Iterator<Row> registerRowIterator = sheet.iterator();

			// On an empty sheet this next() throws, and the generic catch below logs and throws it on.
			if (skipheader)
				// ignore the first row
				row = registerRowIterator.next();

			
				// Only entityBaseType is used later, where it is stamped on every loaded column. A
				// databaseType of ETL makes that FIELD instead of ENTITY_ELEMENT.
				DBTable.TableType dbTableType = DBTable.TableType.TABLE;
				DBTable.EntityBaseType entityBaseType = DBTable.EntityBaseType.ENTITY_ELEMENT;
				if("ETL".equals(databaseType)) {
					dbTableType = DBTable.TableType.COMPONENT;
					entityBaseType = DBTable.EntityBaseType.FIELD;
				}
				
			int insertOrder = 1;
			while (registerRowIterator.hasNext()) {
				String tableName = "";
				String columnName = "";
				String tableType = "";
				row = registerRowIterator.next();

				// POI's getStringCellValue throws on a numeric cell, so the table name, column
				// name and type cells must hold text or be blank. A throw here is logged and
				// rethrown by the generic catch. A missing cell becomes blank and yields "".
				tableName = row.getCell(excelHelper.TABLE_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)
						.getStringCellValue();

				columnName = row.getCell(excelHelper.COLUMN_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)
						.getStringCellValue();
				tableType = row.getCell(excelHelper.BUSINESS_ENTITY_TYPE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)
						.getStringCellValue();
				// Any value other than TABLE, VIEW or SYNONYM, in any letter case and including a
				// blank cell, falls back to TABLE. This keeps the valueOf call further down from
				// throwing; for example "view" passes here and becomes VIEW there.
				if (tableType == null
						|| !(tableType.equalsIgnoreCase("TABLE") || tableType.equalsIgnoreCase("VIEW") || tableType
								.equalsIgnoreCase("SYNONYM"))) {
					tableType = "TABLE";
				}

				// Names are trimmed before lookup and filtering, so "  ORDERS " and "ORDERS" name
				// the same table.
				tableName = tableName != null ? tableName.trim() : "";
				columnName = columnName != null ? columnName.trim() : "";
				// The flag is only set in table-only mode for tables the caller selected. It is
				// written only when a table is first created, so the first row seen for a table
				// decides its flag.
				if (skipColumns && (selectedEntities != null && selectedEntities.contains(tableName))) {
					existanceFlag = "checked=\"1\" ";
				} else {
					existanceFlag = "";
				}

				// In column mode, rows whose table is not among selectedEntities are dropped. The
				// comparison uses the tree form of the name, for example SALES.ORDERS is checked
				// as "ORDERS (SALES)". A null list keeps every row, and in table-only mode no row
				// is dropped here.
				if (!skipColumns) {
					if ((selectedEntities != null)
							&& !selectedEntities.contains(getTreeSelectionNameForTable(tableName))) {
						continue;
					}

				}

				// A null result is treated as the first row for this table name. Any other result
				// means later rows merge into the table built earlier, even when its rows are not
				// next to each other.
				dbTable = dbEnvironment.getTable(tableName);
				if (dbTable == null) {
					dbTable = new DBTable(tableName);
					insertOrder = 1; // reset the order
					dbTable.setCreatedBy(createdBy);
					dbTable.setCreatedDateTime(createdDateTime);
					dbTable.setLastModifiedBy(lastmodifiedBy);
					dbTable.setLastModifiedDateTime(lastModifiedDateTime);
					dbTable.setExistence(existanceFlag);
					// Safe to call valueOf here because the type was already limited to one of
					// three names above.
					dbTable.setTableType(DBTable.TableType.valueOf(tableType.toUpperCase()));
					if (!skipColumns) {
						if ("".equals(columnName))
							continue;

						dbColumn = new DBColumn(columnName);
						dbColumn.setCreatedBy(createdBy);
						dbColumn.setCreatedDatetime(createdDateTime);
						dbColumn.setLastModifiedBy(lastmodifiedBy);
						dbColumn.setLastModifiedDatetime(lastModifiedDateTime);

						dbTable.addColumn(dbColumn);

					}

					// A table whose schema name is null or only blanks is filed under
					// DefaultSchema.
					dbEnvironment.addSchema(
							dbTable.getSchemaName() == null || "".equals(dbTable.getSchemaName().trim()) ? "DefaultSchema"
									: dbTable.getSchemaName(), dbTable);

				} else {
					// In table-only mode a repeated table row is ignored completely, so table
					// attributes come only from the first row for each table. In column mode, rows
					// with a blank column name are skipped for tables that already exist.
					if (skipColumns) {
						continue;
					} else {
						if ("".equals(columnName)) {
							continue;
						}
					}
					// A repeated column name within one table reuses the existing column, and the
					// later row's cells overwrite its attributes.
					dbColumn = dbTable.getColumn(columnName);
					if (dbColumn == null) {

						dbColumn = new DBColumn(columnName);
						dbColumn.setCreatedBy(createdBy);
						dbColumn.setCreatedDatetime(createdDateTime);
						dbColumn.setLastModifiedBy(lastmodifiedBy);
						dbColumn.setLastModifiedDatetime(lastModifiedDateTime);

						dbTable.addColumn(dbColumn);
					}
				}

				// An index of -1 or below marks an attribute the template does not map, so its
				// setter is not called. In column mode every kept row reaches this block, so for a
				// table spread over several rows the last row's table-level cells win.
				if (excelHelper.LOGICAL_TABLE_NAME > -1) {
					dbTable.setLogicalTableName(getCellValue(
							row.getCell(excelHelper.LOGICAL_TABLE_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_DEF > -1) {
					dbTable.setTableDefinition(getCellValue(
							row.getCell(excelHelper.TABLE_DEF, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_COMMENTS > -1) {
					dbTable.setTableComments(getCellValue(
							row.getCell(excelHelper.TABLE_COMMENTS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION1 > -1) {
					dbTable.setUserDefined1(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION1, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION2 > -1) {
					dbTable.setUserDefined2(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION2, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION3 > -1) {
					dbTable.setUserDefined3(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION3, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION4 > -1) {
					dbTable.setUserDefined4(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION4, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION5 > -1) {
					dbTable.setUserDefined5(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION5, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION6 > -1) {
					dbTable.setUserDefined6(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION6, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION7 > -1) {
					dbTable.setUserDefined7(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION7, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION8 > -1) {
					dbTable.setUserDefined8(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION8, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION9 > -1) {
					dbTable.setUserDefined9(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION9, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USER_DEFINITION10 > -1) {
					dbTable.setUserDefined10(getCellValue(
							row.getCell(excelHelper.TABLE_USER_DEFINITION10, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_USED_IN_GAP_ANALYTSIS > -1) {
					dbTable.setUsedInGapAnalysis(getCellValue(row.getCell(excelHelper.TABLE_USED_IN_GAP_ANALYTSIS,
							Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.FILE_TYPE > -1) {
					dbTable.setFileType(
							getCellValue(row.getCell(excelHelper.FILE_TYPE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_CLASS > -1) {
					dbTable.setTableClass(
							getCellValue(row.getCell(excelHelper.TABLE_CLASS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.TABLE_ALIAS > -1) {
					dbTable.setTableAlias(
							getCellValue(row.getCell(excelHelper.TABLE_ALIAS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}

				// In table-only mode dbColumn is never set, so the column steps below must not
				// run.
				if(skipColumns) {
					continue; //we are done with tables, processing is over
				}

				// POI row numbers are zero-based, so the first data row after a header is stored
				// as 1.
				dbColumn.setUserData(row.getRowNum());
				if (excelHelper.COLUMN_COMMENTS > -1) {
					dbColumn.setColumnComments(getCellValue(
							row.getCell(excelHelper.COLUMN_COMMENTS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_DATA_DOMAIN > -1) {
					dbColumn.setDataDomain(
							getCellValue(row.getCell(excelHelper.COL_DATA_DOMAIN, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_DATATYPE > -1) {
					dbColumn.setDatatype(
							getCellValue(row.getCell(excelHelper.COL_DATATYPE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_DB_DEFAULT_VALUE > -1) {
					dbColumn.setDBDefaultValue(getCellValue(
							row.getCell(excelHelper.COL_DB_DEFAULT_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_DEF > -1) {
					dbColumn.setDefinition(
							getCellValue(row.getCell(excelHelper.COL_DEF, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_ETL_DEFAULT_VALUE > -1) {
					dbColumn.setETLDefaultValue(getCellValue(
							row.getCell(excelHelper.COL_ETL_DEFAULT_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.FK_COLUMN_NAME > -1) {
					dbColumn.setForeignKeyColumnName(getCellValue(
							row.getCell(excelHelper.FK_COLUMN_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.FOREIGN_KEY_FLAG > -1) {
					dbColumn.setForeignKeyFlag(ApplicationUtil.parseBoolean(
							getCellValue(row.getCell(excelHelper.FOREIGN_KEY_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))));
				}
				if (excelHelper.FK_COLUMN_NAME > -1) {
					dbColumn.setForeignKeyName(
							getCellValue(row.getCell(excelHelper.FK_COLUMN_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.FK_TABLE_NAME > -1) {
					dbColumn.setForeignKeyTableName(
							getCellValue(row.getCell(excelHelper.FK_TABLE_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COL_IDENTITY_FLAG > -1) {
					dbColumn.setIdentityFlag(ApplicationUtil.parseBoolean(
							getCellValue(row.getCell(excelHelper.COL_IDENTITY_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))));
				}
				// A numeric cell is truncated to an int, so 10.0 gives "10" and 7.9 gives "7". A
				// text cell goes through getCellValue and comes back trimmed. Any other type,
				// formula cells included, stores "" here, unlike getCellValue, which reads a
				// formula's cached result. The same three-way rule is used for maximum, minimum,
				// precision and scale below.
				if (excelHelper.COL_LENGTH > -1) {
					Cell cell = row.getCell(excelHelper.COL_LENGTH, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cell != null && cell.getCellType() == CellType.NUMERIC) {
						dbColumn.setLength((int) cell.getNumericCellValue() + "");
					} else if (cell != null && cell.getCellType() == CellType.STRING) {
						dbColumn.setLength(
								getCellValue(row.getCell(excelHelper.COL_LENGTH, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
					} else {
						dbColumn.setLength("");
					}
				}
				if (excelHelper.LOGICAL_COLUMN_NAME > -1) {
					dbColumn.setLogicalColumnName(getCellValue(
							row.getCell(excelHelper.LOGICAL_COLUMN_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				// Same rule as length, so a numeric maximum of 99.5 is stored as "99".
				if (excelHelper.MAX_VALUE > -1) {
					Cell cell = row.getCell(excelHelper.MAX_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cell != null && cell.getCellType() == CellType.NUMERIC) {
						dbColumn.setMaximumValue((int) cell.getNumericCellValue() + "");
					} else if (cell != null && cell.getCellType() == CellType.STRING) {
						dbColumn.setMaximumValue(
								getCellValue(row.getCell(excelHelper.MAX_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
					} else {
						dbColumn.setMaximumValue("");
					}
				}
				// Same rule as length; a numeric minimum of -2.5 is stored as "-2", because the
				// int cast truncates toward zero.
				if (excelHelper.MIN_VALUE > -1) {
					Cell cell = row.getCell(excelHelper.MIN_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cell != null && cell.getCellType() == CellType.NUMERIC) {
						dbColumn.setMinimumValue((int) cell.getNumericCellValue() + "");
					} else if (cell != null && cell.getCellType() == CellType.STRING) {
						dbColumn.setMinimumValue(
								getCellValue(row.getCell(excelHelper.MIN_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
					} else {
						dbColumn.setMinimumValue("");
					}
				}
				if (excelHelper.NATURAL_KEY_FLAG > -1) {
					dbColumn.setNaturalKeyFlag(ApplicationUtil.parseBoolean(
							getCellValue(row.getCell(excelHelper.NATURAL_KEY_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))));
				}
				if (excelHelper.COL_NULLABLE_FLAG > -1) {
					dbColumn.setNullableFlag(ApplicationUtil.parseBoolean(
							getCellValue(row.getCell(excelHelper.COL_NULLABLE_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))));
				}
				if (excelHelper.PERCENT_NULL_VALUE > -1) {
					dbColumn.setPercentNullValue(getCellValue(
							row.getCell(excelHelper.PERCENT_NULL_VALUE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				// Same rule as length; a blank or boolean precision cell stores "".
				if (excelHelper.COL_PRECISION > -1) {
					Cell cell = row.getCell(excelHelper.COL_PRECISION, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cell != null && cell.getCellType() == CellType.NUMERIC) {
						dbColumn.setPrecision((int) cell.getNumericCellValue() + "");
					} else if (cell != null && cell.getCellType() == CellType.STRING) {
						dbColumn.setPrecision(
								getCellValue(row.getCell(excelHelper.COL_PRECISION, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
					} else {
						dbColumn.setPrecision("");
					}
				}
				if (excelHelper.PRIMARY_KEY_FLAG > -1) {
					dbColumn.setPrimaryKeyFlag(ApplicationUtil.parseBoolean(
							getCellValue(row.getCell(excelHelper.PRIMARY_KEY_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK))));
				}
				if (excelHelper.COLUMN_NAME > -1) {
					dbColumn.setPrimaryKeyName(
							getCellValue(row.getCell(excelHelper.COLUMN_NAME, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				// Same rule as length; a text scale of " 2 " is stored as "2" after trimming.
				if (excelHelper.COL_SCALE > -1) {
					Cell cell = row.getCell(excelHelper.COL_SCALE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					if (cell != null && cell.getCellType() == CellType.NUMERIC) {
						dbColumn.setScale((int) cell.getNumericCellValue() + "");
					} else if (cell != null && cell.getCellType() == CellType.STRING) {
						dbColumn
								.setScale(getCellValue(row.getCell(excelHelper.COL_SCALE, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
					} else {
						dbColumn.setScale("");
					}
				}
				if (excelHelper.COLUMN_USER_DEFINITION1 > -1) {
					dbColumn.setUserDefined1(getCellValue(
							row.getCell(excelHelper.COLUMN_USER_DEFINITION1, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION2 > -1) {
					dbColumn.setUserDefined2(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION2, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION3 > -1) {
					dbColumn.setUserDefined3(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION3, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION4 > -1) {
					dbColumn.setUserDefined4(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION4, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION5 > -1) {
					dbColumn.setUserDefined5(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION5, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION6 > -1) {
					dbColumn.setUserDefined6(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION6, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION7 > -1) {
					dbColumn.setUserDefined7(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION7, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION8 > -1) {
					dbColumn.setUserDefined8(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION8, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION9 > -1) {
					dbColumn.setUserDefined9(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION9, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USER_DEFINITION10 > -1) {
					dbColumn.setUserDefined10(
							getCellValue(row.getCell(excelHelper.COLUMN_USER_DEFINITION10, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_USED_IN_GAP_ANALYSIS > -1) {
					dbColumn.setUsedInGapAnalysis(
							getCellValue(row.getCell(excelHelper.COLUMN_USED_IN_GAP_ANALYSIS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.FILE_STARTING_POSITION > -1) {
					dbColumn.setFileStartingPosition(getCellValue(
							row.getCell(excelHelper.FILE_STARTING_POSITION, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_CLASS > -1) {
					dbColumn.setColumnClass(
							getCellValue(row.getCell(excelHelper.COLUMN_CLASS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.COLUMN_ALIAS > -1) {
					dbColumn.setColumnAlias(
							getCellValue(row.getCell(excelHelper.COLUMN_ALIAS, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}
				if (excelHelper.BUSINESS_KEY_FLAG > -1) {
					dbColumn.setBusinessKeyFlag(
							getCellValue(row.getCell(excelHelper.BUSINESS_KEY_FLAG, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)));
				}

				// The insert order is read from the sheet cell, not from the local insertOrder
				// counter. The cell's text is passed to ApplicationUtil.parseInt with 0 as its
				// second argument.
				if (excelHelper.INSERT_ORDER > -1) {
					dbColumn.setInsertOrder(
							ApplicationUtil.parseInt(
									getCellValue(row.getCell(excelHelper.INSERT_ORDER, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)), 0));
				}
				// Applied after the attribute cells, so every column loaded in one call gets the
				// same base type, chosen once from databaseType.
				dbColumn.setEntityBaseType(entityBaseType);

				
			}

			if (dbEnvironment == null) {
				throw new RuntimeException("Invalid dbEnvironment");
			}
			// The environment is returned only after the whole sheet is read. The system created
			// at the start can be reached from it only through whatever link addEnvironment
			// recorded.
			return dbEnvironment;
		} catch (IOException ioException) {
			logger.error("Exception occured in method: loadEnvironment with systemId : " + ApplicationUtil.replaceCLRFString(String.valueOf(systemId)) + ", Environment Name : " + ApplicationUtil.replaceCLRFString(environmentName), ioException);
			// The IOException is rethrown unchanged, so callers see the original I/O failure after
			// it is logged.
			throw ioException;
		} catch (Exception exception) {
			logger.error("Exception occured in method: loadEnvironment with systemId : " + ApplicationUtil.replaceCLRFString(String.valueOf(systemId)) + ", Environment Name : " + ApplicationUtil.replaceCLRFString(environmentName), exception);
			// Java's precise rethrow allows this under a throws IOException clause, because only
			// unchecked exceptions can reach this catch. POI errors such as reading a text value
			// from a numeric cell pass through to the caller as they are.
			throw exception;
		}
	}

	/**
	 * Numbers are cast to int, which truncates toward zero: 3.9 gives "3" and -2.5 gives "-2".
	 * Values beyond int range clamp to the int limits. Date cells are numeric in POI, so they
	 * yield the day serial, not a date. Formula cells give their cached number or text result. Blank,
	 * boolean and error cells give "". The result is always trimmed and never null.
	 */
	private static String getCellValue(Cell cell) {
		if(cell != null) {
			String value = "";
			if (CellType.NUMERIC == cell.getCellType()) {
				value = String.valueOf((int) cell.getNumericCellValue());
			} else if (CellType.STRING == cell.getCellType()) {
				value = cell.getStringCellValue();
			} else if (CellType.FORMULA == cell.getCellType()) {
				// A numeric cached result is truncated the same way as a plain numeric cell; for
				// example a formula that yields 12.7 gives "12".
				value = CellType.NUMERIC == cell.getCachedFormulaResultType() ? String.valueOf((int) cell.getNumericCellValue()) : cell.getStringCellValue();
			} else {
				value = "";
			}
			return value != null ? value.trim() : "";
		}
		return "";
	}
	
	/**
	 * Splits at the first dot only, so "SALES.ORDERS" becomes "ORDERS (SALES)" and
	 * "DB.SALES.ORDERS" becomes "SALES.ORDERS (DB)". A name without a dot is returned as it is.
	 * The caller passes an already trimmed name, never null.
	 */
	private static String getTreeSelectionNameForTable(String tableName) {
		int dotIndex = tableName.indexOf('.');
		if(dotIndex != -1) {
			return tableName.substring(dotIndex+1) + " (" + tableName.substring(0, dotIndex) + ')';
		} else {
			return tableName;
		}		
	}

}
