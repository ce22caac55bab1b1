/*
 * Reads an Excel data dictionary and loads its metadata into a named system environment.
 * uploadDataDictionary drives the flow: getHeader turns the first row of the first sheet into a
 * "~"-joined header string, ExcelHandler turns the sheet into row tables using that string,
 * getTableNames collects the distinct table names, and the environment built from them is saved
 * through MetaDataLoader. Each method writes start and end stamps both to the log4j logger and to
 * the caller's logfile buffer, formatting the time through the static calendar and formatter held
 * in ADLSConnectionUtil. The outcome comes back as a success or failure message string.
 */
package com.quarazo.cfx.connectors.upload.datadictionary;

import com.ads.api.util.SystemManagerUtil;
import com.ads.mm.db.dao.DBEnvironment;
import com.ads.mm.db.dao.DBOperationHelper;
import com.ads.mm.db.util.DBHelper;
import com.icc.systemmanager.dataloading.MetaDataLoader;
import com.icc.systemmanager.util.SystemEnvironmentHelper;
import com.icc.util.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Class for LoadMetadata business logic
 */
public class LoadMetadata {

    /** Logger */
    private static final Logger logger = Logger.getLogger(LoadMetadata.class);

    /**
     * Used to get Header details from the Excel file
     *
     * @param filePath incoming Excel File full path
     * @return string object contains header details
     */
    public static String getHeader(String filePath, StringBuffer logfile) {
        // The shared calendar is reset to now before every stamp, so the printed time is the
        // moment of this call and not a value left by an earlier method.
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logger.info("Method_Name :: getHeader :: Starting Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));
        logfile.append("Method_Name :: getHeader :: Starting Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");
        // Declared outside the try so the finally block can close the stream even when building
        // the workbook fails.
        FileInputStream file = null;
        // Stays empty if reading fails with an IOException, and the method then returns just "~".
        String hdr = "";
        StringBuffer originalHeaders = new StringBuffer();
        originalHeaders.append("original headers::");
        try {
            // A missing or unreadable file raises IOException here, which the catch below logs
            // instead of rethrowing.
            file = new FileInputStream(new File(filePath));
            XSSFWorkbook workbook = new XSSFWorkbook(file);
            // Only the first sheet and its first row are read, so any other sheet is ignored.
            XSSFSheet sheet = workbook.getSheetAt(0);
            Row headerRow = sheet.getRow(0);
            Iterator itr = headerRow.iterator();
            List<String> headers = new ArrayList<String>();
            while (itr.hasNext()) {
                Object name = itr.next();
                // A cell whose text is empty adds nothing, so the header string has no slot for it
                // and the headers after it move up one position.
                if (!name.toString().isEmpty()) {
                    originalHeaders.append(name.toString()).append("||");
                    // The four audit columns keep a slot but are renamed NOT_IN_USE, dropping
                    // their real names; e.g. cells TABLE_NAME, CREATED BY, COLUMN_NAME give
                    // "TABLE_NAME~NOT_IN_USE~COLUMN_NAME".
                    switch (name.toString()) {
                        case "LAST MODIFIED BY":
                            headers.add("NOT_IN_USE");
                            break;
                        case "LAST MODIFIED DATE AND TIME":
                            headers.add("NOT_IN_USE");
                            break;
                        case "CREATED BY":
                            headers.add("NOT_IN_USE");
                            break;
                        case "CREATED DATE AND TIME":
                            headers.add("NOT_IN_USE");
                            break;
                        default:
                            headers.add(name.toString());
                            break;
                    }
                }
                // Rebuilt after every cell, so the last pass holds the join of all kept headers; a
                // header row with no non-empty cells leaves it empty.
                hdr = String.join("~", headers);
            }
        } catch (IOException ex) {
            // The stack trace is rendered into a string so the same text can go to both the logger
            // and the caller's logfile.
            StringWriter exception = new StringWriter();
            ex.printStackTrace(new PrintWriter(exception));
            logger.error(exception.toString() + " " + ex.getMessage());
            logfile.append(exception.toString()).append(" ").append(ex.getMessage()).append("\n");
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ex) {
                StringWriter exception = new StringWriter();
                ex.printStackTrace(new PrintWriter(exception));
                logger.error(exception.toString() + " " + ex.getMessage());
                logfile.append(exception.toString()).append(" ").append(ex.getMessage()).append("\n");
            }
        }
        // originalHeaders holds the raw header text, each followed by "||", before any NOT_IN_USE
        // renaming, so the log shows the sheet as it was.
        logger.info(originalHeaders.toString());
        logfile.append("headers:: ").append(originalHeaders.toString()).append("\n");
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logger.info("Method_Name :: getHeader :: End Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));
        logfile.append("Method_Name :: getHeader :: End Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");
        // A trailing "~" is always added, e.g. "TABLE_NAME~COLUMN_NAME" becomes
        // "TABLE_NAME~COLUMN_NAME~"; this is the string later handed to ExcelHandler and
        // ExcelUtilHelper.
        return hdr.concat("~");
    }

    /**
     * This is used to read the given Excel Data and uploads/loads the
     * metadata details into respective Environment.
     *
     * @param sysUtil State Object
     * @param userId User Id
     * @param envName Environment Name
     * @param sysId System Id
     * @param sysName System Name
     * @param skipEmptyCells whether empty cells are skipped
     * @param APPLICATION_DOCUMENTS_PATH Excel file path
     * @return Status See Success / Failed
     * @throws Exception
     */
    public static String uploadDataDictionary(SystemManagerUtil sysUtil, String userId, String envName,
            String sysId, String sysName, boolean skipEmptyCells, String APPLICATION_DOCUMENTS_PATH, StringBuffer logfile) throws Exception {
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logger.info("Method_Name :: uploadDataDictionary :: Starting Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));
        logfile.append("Method_Name :: uploadDataDictionary :: Starting Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        // Start instant used at the end to compute the upload time shown in the success message.
        LocalDateTime startTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
        StringBuilder sb = new StringBuilder();
        DBEnvironment dbEnvironment = null;
        DBOperationHelper dbOperationHelper = null;
        // These option values are the same on every call: update-existing mode is on, fresh
        // upload, update upload and inserts are off, the database type is empty and the default
        // template is used; the same values go to both saveEnvironment and saveProperties.
        String importViewType = "defaultTemplate";
        boolean skipColumns = false;
        boolean updateExistingMode = true;
        boolean bUpdateUpload = false;
        boolean bFreshUpload = false;
        boolean doInserts = false;
        String dbType = "";
        boolean handleCodeVlaues = false;
        boolean handleKeyValues = false;
        boolean handleIndexes = false;
        boolean defaultTemplateImportType = true;
        String saveFilePath = APPLICATION_DOCUMENTS_PATH;
        logger.info("ExcelFile Path : " + saveFilePath);
        logfile.append(new File(saveFilePath).getName());
        // The header is read before the try, so a runtime exception from getHeader, which only
        // catches IOException, is not turned into a failure message here and reaches the caller.
        String headerStr = getHeader(saveFilePath, logfile);
        logger.info("Excel Header : " + headerStr);
        logfile.append("Excel Header : ").append(headerStr).append("\n");

        try {
            ExcelHandler exHandler = new ExcelHandler(FilenameUtils.normalize(saveFilePath));

            // Each row comes back as a Hashtable, and getTableNames reads its TABLE_NAME entry.
            ArrayList<Hashtable<String, String>> metaDataList = exHandler.getSheetRawDataAsList(headerStr);
            logger.info("Excel file no of rows::" + metaDataList.size());
            logfile.append("Excel file no of rows::").append(metaDataList.size()).append("\n");
            // Table names are gathered before the environment is built and are passed to
            // loadEnvironment along with the column positions set on excelHelper from the same "~"
            // header string.
            List<String> tableNames = getTableNames(metaDataList, logfile);
            logger.info("tables count::" + tableNames.size() + "\n  tables::" + tableNames);
            ExcelUtilHelper excelHelper = new ExcelUtilHelper();
            excelHelper.setColumnIndex(headerStr, "~");

            dbEnvironment = ExcelUtility.loadEnvironment(ApplicationUtil.parseInt(sysId), envName, dbType,
                    userId, saveFilePath, true, excelHelper, skipColumns, tableNames, importViewType);
            // The environment id is looked up by system and environment name and set on the loaded
            // environment, and the system name is set to match.
            int systemEnvId = sysUtil.getEnvironmentId(sysName, envName);
            dbEnvironment.setEnvironmentId(systemEnvId);
            dbEnvironment.getSystem().setSystemName(sysName);

            DBHelper dbHelper = new DBHelper();
            dbHelper.setSkipEmptyCells(skipEmptyCells);
            dbHelper.setImportViewType(importViewType);
            // The returned helper reports whether the save worked; its isSuccessful result chooses
            // between the success and failure messages below.
            dbOperationHelper = MetaDataLoader.saveEnvironment(bFreshUpload, bUpdateUpload, doInserts, dbEnvironment, false, updateExistingMode, dbHelper, false);

            final String syncSystemId = sysId, syncSystemEnvId = Integer.toString(systemEnvId);
            // Source and then target metadata are synced on a separate thread, so this method
            // returns without waiting for them; an exception there is only logged and never
            // changes the returned message.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Auto sync source environment
                        MetaDataLoader.autoUpdateSourceMetadata(syncSystemId, syncSystemEnvId);
                        // Auto sync target environment
                        MetaDataLoader.autoUpdateTargetMetadata(syncSystemId, syncSystemEnvId);
                    } catch (Exception e) {
                        logger.error(ApplicationUtil.escapeJava("Exception occured in sendEmail() method: " + e.getMessage()), e);
                    }
                }
            });
            // Started before the success check, so the sync runs whether or not the save
            // succeeded.
            thread.start();

            if (dbOperationHelper.isSuccessful()) {
                SystemEnvironmentHelper environmentHelper = new SystemEnvironmentHelper();
                boolean updateMetadataProperties = true;
                // Upload properties are saved only after a successful save, with the same option
                // flags and tagged as an EXCEL import.
                environmentHelper.saveProperties(ApplicationUtil.parseInt(sysId), dbEnvironment, userId, saveFilePath, doInserts,
                        updateExistingMode, bUpdateUpload, bFreshUpload, false, handleCodeVlaues, handleKeyValues, handleIndexes, updateMetadataProperties, defaultTemplateImportType, "EXCEL");

                sb.append("\n");
                sb.append("DataDictionary : ");
                sb.append(new File(saveFilePath).getName());
                sb.append(" uploaded Successfully\n");

                LocalDateTime endTimestamp = new Timestamp(System.currentTimeMillis()).toLocalDateTime();
                Duration executionTime = Duration.between(startTimestamp, endTimestamp);
                // Hours, minutes left after whole hours, and seconds left after whole minutes;
                // e.g. 3725 s gives toHours 1 and toMinutes 62, so 62 - 60 = 2 and 3725 - 62*60 =
                // 5, printed as "1H:2M:5S".
                String totalTime = executionTime.toHours() + "H:" + (executionTime.toMinutes() - (executionTime.toHours() * 60)) + "M:" + (executionTime.getSeconds() - (executionTime.toMinutes() * 60)) + "S";
                sb.append("Uploading Time : ").append(totalTime);

            } else {
                sb.append("\n");
                sb.append("DataDictionary : ");
                sb.append(new File(saveFilePath).getName());
                sb.append(" upload Failed\n");
            }

        } catch (Exception ex) {
            // Any exception inside the try, including one from loadEnvironment or the save, is
            // logged with its stack trace and becomes the same failure message as an unsuccessful
            // save.
            StringWriter exception = new StringWriter();
            ex.printStackTrace(new PrintWriter(exception));
            logger.error(exception.toString() + " " + ex.getMessage());
            logfile.append(exception.toString()).append(" ").append(ex.getMessage()).append("\n");
            sb.append("\nDataDictionary : ").append(new File(saveFilePath).getName()).append(" upload Failed\n");
        }
        // The message goes to both logs and is also returned, so the caller receives the same
        // text.
        logger.info(sb.toString());
        logfile.append(sb.toString()).append("\n");
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logfile.append("Method_Name :: uploadDataDictionary :: End Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");
        logger.info("Method_Name :: uploadDataDictionary :: End Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));

        return sb.toString();
    }

    /**
     * Used to extract Table Names from the Excel Data
     *
     * @param metaDataList List Contains mappings details
     * @return Tables Name List
     * @throws Exception
     */
    public static List<String> getTableNames(ArrayList<Hashtable<String, String>> metaDataList, StringBuffer logfile) throws Exception {
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logger.info("Method_Name :: getTableNames :: Starting Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));
        logfile.append("Method_Name :: getTableNames :: Starting Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");

        // First-appearance order is kept, and the contains check below skips names already seen.
        List<String> tablesNameList = new ArrayList<>();
        String tableName = "";
        try {
            for (Hashtable<String, String> row : metaDataList) {
                // A row without TABLE_NAME yields null from Hashtable.get, and indexOf on null
                // then throws; the catch below ends the loop there, so only names from earlier
                // rows are returned.
                tableName = getTreeSelectionNameForTable(row.get("TABLE_NAME"));

                if (!tablesNameList.contains(tableName)) {
                    tablesNameList.add(tableName);
                }
            }

        } catch (Exception ex) {
            StringWriter exception = new StringWriter();
            ex.printStackTrace(new PrintWriter(exception));
            logger.error(exception.toString() + " " + ex.getMessage());
            logfile.append(exception.toString()).append(" ").append(ex.getMessage()).append("\n");
        }
        ADLSConnectionUtil.cal.setTimeInMillis(System.currentTimeMillis());
        logger.info("Method_Name :: getTableNames :: Ending Time :" + ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime()));
        // No newline follows the list, so the ending stamp starts on the same logfile line.
        logfile.append("TableNames:: ").append(tablesNameList);
        logfile.append("Method_Name :: getTableNames :: Ending Time :").append(ADLSConnectionUtil.formatter.format(ADLSConnectionUtil.cal.getTime())).append("\n");
        return tablesNameList;
    }

    /**
     * Used to Map Table Name in the Excel Data
     *
     * @param tableName Table Name
     * @return table name followed by its qualifier inside brackets
     */
    private static String getTreeSelectionNameForTable(String tableName) {
        // Splits only at the first dot: "dbo.ORDERS" becomes "ORDERS (dbo)", and "a.b.c" becomes
        // "b.c (a)".
        int dotIndex = tableName.indexOf('.');
        if (dotIndex != -1) {
            return tableName.substring(dotIndex + 1) + " (" + tableName.substring(0, dotIndex) + ')';
        }
        // A name without a dot is returned unchanged, so "ORDERS" stays "ORDERS".
        return tableName;
    }

}
