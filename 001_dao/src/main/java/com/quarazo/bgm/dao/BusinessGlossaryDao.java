/*
 * Runs scheduled compliance reports that are stored as key/value rows in a glossary database.
 * businessTermExecution opens a connection from a properties file and finds the "Compliance
 * Reports" custom type. It loads each report object's keys and uses Enable, Frequency and Last Run
 * Date to decide whether that report is due. A due report runs its stored SQL through
 * getCSVFormat, which writes an .xlsx file and records it with insertDocument; sendEMail then
 * mails the file or a failure notice built by getMailBody. The static databaseType, set by
 * getConnection, picks the query key and the SQL date function, so getConnection must run before
 * insertDocument or the scheduling loop.
 */
package com.quarazo.bgm.dao;

import com.ads.api.beans.email.EmailAttachment;
import com.ads.api.beans.email.EmailContext;
import com.ads.api.util.EmailUtil;
import com.quarazo.cfx.connectors.decrypt.util.Base64Util;
import com.quarazo.cfx.connectors.decrypt.util.CryptoLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no per-instance state: every field is static, so the instances created by callers all
 * share databaseType and the file logger.
 */
public class BusinessGlossaryDao {

    /**
     * Set from the DBType property by getConnection and compared with "SQLSERVER" and
     * "ORACLESERVER". Until getConnection has run it is null, and every databaseType.equals call
     * would then throw NullPointerException.
     */
    static String databaseType = null;
    private final static Logger LOGGER = Logger.getLogger(BusinessGlossaryDao.class);
    /**
     * Most messages in this class go to this java.util.logging logger, not to the log4j LOGGER.
     * createLogFile attaches the file handler that receives them.
     */
    static final java.util.logging.Logger LogFile = java.util.logging.Logger.getLogger(BusinessGlossaryDao.class.toString());
    /**
     * Replaced on each createLogFile call. addHandler adds to the handlers already on LogFile, so
     * each later call makes records go to every log file attached so far.
     */
    static FileHandler fh;

    /**
     * Creates docPath/logs/ if needed and opens a log file named after the current time in
     * month-day-year_hour-minute-second form. Two calls within the same second would target the
     * same name.
     */
    static void createLogFile(String docPath) throws IOException {
        File tempDocDir = new File(docPath + File.separator + "logs" + File.separator);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss");
        String currentTime = dateFormat.format(new java.util.Date());
        if (!tempDocDir.exists()) {
            tempDocDir.mkdirs();
        }
        // FileHandler throws IOException if the directory could not be created or the file cannot
        // be opened; the exception propagates to the caller.
        fh = new FileHandler(docPath + File.separator + "logs" + File.separator + currentTime + ".log");
        LogFile.addHandler(fh);
        // Without this, records would also reach the parent handlers (normally the console) as
        // well as the file.
        LogFile.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        fh.setFormatter(formatter);
    }

    /**
     * Reads the URL, UserName, Password, DBType and PasswordEncrypted keys from a properties file
     * and opens a JDBC connection. Any failure is logged and rethrown as an SQLException that
     * keeps the original cause: a missing file, a missing PasswordEncrypted key (getProperty
     * returns null, so trim throws), a decryption error or a driver error.
     */
    public static Connection getConnection(String connectionpath) throws SQLException {
        Connection con = null;
        try {
            File file = new File(connectionpath);
            FileReader reader = new FileReader(file);
            Properties properties = new Properties();
            properties.load(reader);
            reader.close();
            String driverName = properties.getProperty("DriverName");
            String connectionUrl = properties.getProperty("URL");
            String username = properties.getProperty("UserName");
            String password = properties.getProperty("Password");
            // Side effect: the shared databaseType is overwritten here, before the connection is
            // attempted, so it changes even when the connection later fails.
            databaseType = properties.getProperty("DBType");
            String isPasswordEncrypted = properties.getProperty("PasswordEncrypted").trim();
            // Only the exact text "true" after trimming turns on decryption; "TRUE" or "yes" use
            // the stored password as it is.
            if (isPasswordEncrypted.equals("true")) {
                CryptoLibrary cryptoLibrary = new CryptoLibrary();
                // The stored value is first decrypted by CryptoLibrary, and the result is then
                // Base64-decoded to give the plain password.
                password = Base64Util.decodeToString(cryptoLibrary.decrypt(password));
            }
             con = DriverManager.getConnection(connectionUrl, username, password);
             
        } catch (Exception e) {
             LogFile.info(e.getMessage());
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        }
        return con;
    }

    /**
     * Looks up the OBJECT_TYPE_ID of a BG_CUSTOM_TYPES row by exact name and returns -1 when there
     * is no row. SQL errors are logged rather than thrown, so they also yield -1. Callers treat -1
     * as "type not present".
     */
    public int getObjectTypeId(String assetName, Connection connection) throws SQLException {
        String query = "SELECT OBJECT_TYPE_ID FROM BG_CUSTOM_TYPES WHERE NAME=?";
        int objectTypeId = -1;
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, assetName);
            // The statement runs once here and again in executeQuery below; only the second run's
            // result set is read.
            statement.execute();
            try (ResultSet resultset = statement.executeQuery()) {
                // When several rows share the name, the loop overwrites the result each time, so
                // the last row returned wins.
                while (resultset.next()) {
                    objectTypeId = resultset.getInt("OBJECT_TYPE_ID");
                }
            } catch (SQLException sqlex) {
                LOGGER.error(sqlex);
                StringWriter exception = new StringWriter();
                 sqlex.printStackTrace(new PrintWriter(exception));
                 LogFile.info(sqlex.getMessage());
            }
        } catch (SQLException sqlex) {
           sqlex.printStackTrace();
            LOGGER.error(sqlex);
            StringWriter exception = new StringWriter();
                 sqlex.printStackTrace(new PrintWriter(exception));
                 LogFile.info(sqlex.getMessage());

        }
        return objectTypeId;
    }

    /**
     * Groups ADS_KEY_VALUE rows of one object type into objectId → (key name → value). For
     * example, rows (A,1,5), (B,2,5) and (C,3,7) give {5:{A:1,B:2}, 7:{C:3}}. Repeated key names
     * within one object keep the later value. SQL errors are logged and whatever has been
     * collected so far is returned.
     */
    public Map<Integer, Map<String, String>> getKVOfCustomObjects(int objectTypeId, Connection connection) throws SQLException {
        Map<String, String> innerMap = null;
        // A HashMap, so iterating it later does not follow the ORDER BY; reports are processed in
        // hash order of their ids.
        Map<Integer, Map<String, String>> key_values = new HashMap();
        String query = "SELECT KV.KEY_NAME ,KV.KEY_VALUE, KV.OBJECT_ID FROM ADS_KEY_VALUE KV WHERE KV.OBJECT_TYPE_ID = ? ORDER BY KV.OBJECT_ID";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setInt(1, objectTypeId);
            statement.execute();
            try (ResultSet resultset = statement.executeQuery()) {
                while (resultset.next()) {
                    String key_name = resultset.getString("KEY_NAME");
                    String key_value = resultset.getString("KEY_VALUE");
                    int id = resultset.getInt("OBJECT_ID");
                    // Appending to innerMap relies on ORDER BY OBJECT_ID. All rows of an object
                    // arrive together, so when an id is already present, innerMap is still that
                    // object's map.
                    if (key_values.containsKey(id)) {
                        innerMap.put(key_name, key_value);
                        key_values.put(id, innerMap);
                    } else {
                        // The first row of a new id starts a fresh inner map, which becomes the
                        // current one for the rows that follow.
                        innerMap = new HashMap();
                        innerMap.put(key_name, key_value);
                        key_values.put(id, innerMap);
                    }
                }

            } catch (SQLException sqlex) {
                LOGGER.error(sqlex);
                StringWriter exception = new StringWriter();
                 sqlex.printStackTrace(new PrintWriter(exception));
                 LogFile.info(sqlex.getMessage());

            }
        } catch (SQLException sqlex) {
            LOGGER.error(sqlex);
            StringWriter exception = new StringWriter();
                 sqlex.printStackTrace(new PrintWriter(exception));
                 LogFile.info(sqlex.getMessage());

        }

        return key_values;

    }

    public void generateCSVForSQLQuery() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Stores the current time, in month-day-year hour:minute form, as the "Last Run Date" value of
     * one object. It returns that string whether or not the update succeeded; if the object has no
     * such key row, nothing changes. businessTermExecution later parses the value with a day-only
     * pattern, and DateFormat.parse ignores the trailing time.
     */
    public String updateLastRunDate(int objectTypeId, String objectId, Connection connection) throws SQLException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        String currentTime = dateFormat.format(new java.util.Date());
        String query = "UPDATE ADS_KEY_VALUE SET KEY_VALUE=? where object_type_id=? and OBJECT_ID=? AND key_name='Last Run Date'";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, currentTime);
            statement.setInt(2, objectTypeId);
            statement.setString(3, objectId);
            statement.executeUpdate();
        } catch (SQLException sqlex) {
            LOGGER.error(sqlex);
            StringWriter exception = new StringWriter();
                 sqlex.printStackTrace(new PrintWriter(exception));
                 LogFile.info(sqlex.getMessage());

        }
        return currentTime;
    }

    /**
     * Runs the query and writes its result into an .xlsx workbook, despite the CSV name, at
     * docPath/Business_Glossary/Terms/<filename>.xlsx, then records it with insertDocument. It
     * returns three entries: on success "sucess", the full path and the file name; on any
     * exception "failed", the exception message and "". Errors are reported through this list, not
     * thrown.
     */
    public ArrayList<String> getCSVFormat(String query, String filename, Connection connection, String docPath, String objectId, int objectTypeId, String objectName) throws SQLException {
        String path = "";
        ArrayList<String> status = new ArrayList<String>();
        String msg = null;

        try (PreparedStatement ps = connection.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] header = new String[n];
            ArrayList<Object[]> list = new ArrayList<>();
            ArrayList<Integer> blob_list = new ArrayList<Integer>();
            int j = 0;
            String[] cname = new String[n];
            // Header cells take the result set's column names; j always equals i - 1 because JDBC
            // columns are 1-based.
            for (int i = 1; i <= n; i++) {
                header[j] = md.getColumnName(i);
                j++;
            }

            // remember which columns hold BLOBs so they can be read as text
            int b = 0;
            // blob_list ends up holding the 1-based indexes of columns whose type name is exactly
            // "BLOB", in ascending order.
            for (int i = 1; i <= n; i++) {
                cname[b] = md.getColumnTypeName(i);
                if (cname[b].equals("BLOB")) {
                    blob_list.add(i);
                }
                b++;
            }
            while (rs.next()) {
                int blob_size;
                // blob_loc starts again at the first BLOB column for each row. k always equals i -
                // 1.
                int blob_loc = 0;
                int k = 0;
                Object[] data = new Object[n];
                for (int i = 1; i <= n; i++) {
                    Object obj = null;

                    if (!blob_list.isEmpty()) {
                        // blob_loc moves along blob_list in step with the columns. Example: BLOB
                        // columns 2 and 4 of 5 give [2,4]. Column 2 matches and blob_loc becomes
                        // 1. Column 4 matches, and blob_loc stays 1 because 2 < 2 is false. Column
                        // 5 is compared with 4 and read as a string.
                        if (blob_list.get(blob_loc) == i) {
                            blob_size = blob_list.size();
                            Blob blob = rs.getBlob(i);
                            if (blob != null) {
                                // The whole BLOB is read into memory, and its bytes are decoded
                                // with the platform default charset. A SQL NULL BLOB becomes the
                                // literal text "null" rather than an empty cell.
                                byte[] bdata = blob.getBytes(1, (int) blob.length());
                                obj = new String(bdata);
                                data[k] = obj;
                                k++;
                            } else {
                                obj = "null";
                                data[k] = obj;
                                k++;
                            }
                            if ((blob_loc + 1) < (blob_size)) {
                                blob_loc++;
                            }
                        } else {
                            // Non-BLOB columns are read with getString, so each stored value is a
                            // String or null. A null leaves the created cell blank because none of
                            // the instanceof checks below match.
                            obj = rs.getString(i);

                            data[k] = obj;
                            k++;

                        }
                    } else {

                        obj = rs.getString(i);
                        data[k] = obj;
                        k++;
                    }
                }
                list.add(data);

            }
            XSSFWorkbook workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet("Sheet1");
            int rownum = 0;
            XSSFCell cell = null;
            XSSFRow row = null;

            row = sheet.createRow(rownum++);
            int cellnum = 0;
            XSSFFont headerFont = workbook.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short) 12);
            CellStyle headerStyle = workbook.createCellStyle();
            headerStyle.setFont(headerFont);
            for (String ele : header) {
                cell = row.createCell(cellnum++);

                cell.setCellValue(ele);
                cell.setCellStyle(headerStyle);
            }

            // An empty result still produces a file: one row with "Data not Found" under every
            // header column.
            if (list.isEmpty()) {
                row = sheet.createRow(rownum++);
                cellnum = 0;
                for (int i = 0; i < header.length; i++) {

                    cell = row.createCell(cellnum++);
                    cell.setCellValue("Data not Found");

                }
            } else {
                for (Object[] obj : list) {
                    row = sheet.createRow(rownum++);
                    cellnum = 0;
                    for (Object value : obj) {

                        cell = row.createCell(cellnum++);
                        if (value instanceof String) {
                            cell.setCellValue((String) value);
                        }
                        if (value instanceof Integer) {
                            cell.setCellValue((Integer) value);
                        }
                        if (value instanceof Double) {

                            cell.setCellValue((Double) value);
                        }
                    }

                }
            }
            // Runs after all rows exist, so each column width fits its longest value or header.
            for (int i = 0; i < header.length; i++) {
                sheet.autoSizeColumn(i);
            }
            // mkdirs also creates missing parent folders under docPath.
            File tempDocDir = new File(docPath + File.separator + "Business_Glossary" + File.separator + "Terms" + File.separator);
            if (!tempDocDir.exists()) {

                tempDocDir.mkdirs();
            }

            File targetFile1 = new File(docPath + File.separator + "Business_Glossary" + File.separator + "Terms" + File.separator);
            if (!targetFile1.exists()) {
                targetFile1.mkdir();
            }

            // FileOutputStream truncates an existing file, so rerunning a report with the same
            // name replaces its previous workbook.
            path = docPath + File.separator + "Business_Glossary" + File.separator + "Terms" + File.separator + filename + ".xlsx";
            try (FileOutputStream stream = new FileOutputStream(path)) {
                workbook.write(stream);
            }
            workbook.close();
            String object_name = "";
            // The stored document name is cut to its first 18 characters; for example "Quarterly
            // Access Review" becomes "Quarterly Access R".
            if (objectName.length() > 18) {
                object_name = objectName.substring(0, 18);
            } else {
                object_name = objectName;
            }
            // The path stored in OBJECT_DOCUMENT is relative to docPath, while the path returned
            // in the status list is absolute.
            insertDocument(objectId, objectTypeId, object_name, File.separator + "Business_Glossary" + File.separator + "Terms" + File.separator + filename + ".xlsx", connection);

            // businessTermExecution compares against this exact literal, so the spelling must stay
            // the same in both places.
            msg = "sucess";
            status.add(msg);
            status.add(path);
            status.add(filename + ".xlsx");
        } catch (Exception ex) {
            ex.getStackTrace();
             LogFile.info(ex.getMessage());
            msg = "failed";
            status.add(msg);
            // This message becomes the "Error Code" shown in the failure mail.
            status.add(ex.getMessage());
            status.add("");
        }
        return status;
    }

    /**
     * Builds an EmailContext and hands it to EmailUtil with the properties EmailUtil supplies. To
     * addresses are split on commas and CC addresses on semicolons. An attachment is added only
     * when filename is non-empty. It returns "Sent message successfully...." on success, and the
     * caller compares against that exact text; otherwise it returns "Mail Not send Reason : " plus
     * the exception message.
     */
    public String sendEMail(String targetMail, String ccList, String body, String subject, String path, String filename) {
        String msg = "";
        try {
            Properties properties = EmailUtil.getEmailProperties();
            EmailContext emailContext = new EmailContext();
            if (filename.length() > 0) {
                EmailAttachment ea = new EmailAttachment();
                ea.setAttachmentName(filename);
                ea.setFilePath(path);
                emailContext.addAttachment(ea);
            }
            emailContext.setEmailContent(body);
            emailContext.setSubject(subject);
            // businessTermExecution passes the sender address as targetMail and the report's
            // "Email recipients" text as ccList, so recipients receive the mail as CC.
            for (int j = 0; j < targetMail.split(",").length; j++) {
                emailContext.addToEmail(targetMail.split(",")[j]);

            }
            // An empty ccList still splits into one empty string, so one empty CC entry is added.
            // A null ccList throws here and the mail is reported as not sent.
            for (int i = 0; i < ccList.split(";").length; i++) {
                emailContext.addCCEmail(ccList.split(";")[i]);

            }

            EmailUtil.testEmailService(emailContext, properties);
            msg = "Sent message successfully....";

        } catch (Exception mex) {
           
            msg = "Mail Not send Reason : " + mex.getMessage();
             mex.printStackTrace();
          LogFile.info(mex.getMessage());
        }

        return msg;
    }

    /**
     * Converts each string into an InternetAddress in order; the first malformed one throws
     * AddressException and no array is returned.
     */
    private Address[] getRecipients(ArrayList<String> emails) throws AddressException {
        Address[] addresses = new Address[emails.size()];
        for (int i = 0; i < emails.size(); i++) {
            addresses[i] = new InternetAddress(emails.get(i));
        }
        return addresses;
    }

    /**
     * Returns the values of preferences whose names contain FROM_EMAIL or HOST, in the order the
     * database returns them, since there is no ORDER BY. businessTermExecution reads positions 0
     * to 3 as from address, encrypted password, host and port, so it needs at least four rows in
     * that order. Errors leave the list partial or empty.
     */
    public ArrayList<String> getEmailDetails(Connection connection) {
        ArrayList<String> list = new ArrayList();
        try {
            String sql = "select PREFERENCE_VALUE from APP_PREFERENCES  where PREFERENCE_NAME like (N'%FROM_EMAIL%')OR PREFERENCE_NAME like (N'%HOST%')";
            PreparedStatement ps = connection.prepareStatement(sql);
           
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } catch (Exception ex) {
           ex.printStackTrace();
             LogFile.info(ex.getMessage());
        }
        return list;
    }

    /**
     * Returns the custom type name, category name and object name for one object, three entries
     * per matching row. The join needs the object's category to belong to the type's catalog. A
     * non-numeric id throws NumberFormatException, which is logged, and the list comes back empty,
     * so the caller's get(0) then fails.
     */
    public ArrayList<String> getBGCustomObjectName(int objTypeId, String id, Connection con) {
        PreparedStatement ps = null;
        ArrayList<String> report_name = new ArrayList<String>();
        try {
            String sql = "select a.name, b.category_name, c.name from bg_custom_types a\n"
                    + "join bg_categories b on(a.catalog_type_id=b.object_type_id)\n"
                    + "join BG_CUSTOM_OBJECTS c on(a.object_type_id=c.object_type_id and b.category_id=c.category_id)\n"
                    + "where a.object_type_id=? and c.id=?";
            ps = con.prepareStatement(sql);
            ps.setInt(1, objTypeId);
            ps.setInt(2, Integer.parseInt(id));
            ResultSet rs = ps.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    report_name.add(rs.getString(1));
                    report_name.add(rs.getString(2));
                    report_name.add(rs.getString(3));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
             LogFile.info(e.getMessage());
        } finally {
            try {
                if (ps != null) {
                    // Closing the statement also closes the ResultSet it produced, per JDBC.
                    ps.close();
                }
            } catch (Exception e) {
                 LogFile.info(e.getMessage());
            }
        }
        return report_name;
    }

    /**
     * Inserts or updates the OBJECT_DOCUMENT row keyed by OBJECT_ID and OBJECT_TYPE_ID: it counts
     * existing rows, then inserts when the count is 0 and updates otherwise. It returns
     * executeUpdate's row count, or 0 when an exception was logged, including the
     * NullPointerException raised if databaseType was never set.
     */
    public int insertDocument(String objectId, int objectTypeId, String objectTypeName, String objTypeObject, Connection con) {
        int status = 0;
        PreparedStatement ps = null;
        String checkSQL = null;
        ResultSet rs = null;
        int count = 0;
        try {
            checkSQL = "select count(*) from OBJECT_DOCUMENT where OBJECT_ID=? and OBJECT_TYPE_ID=? ";
            ps = con.prepareStatement(checkSQL);
            ps.setString(1, objectId);
            ps.setInt(2, objectTypeId);
            rs = ps.executeQuery();
            if (rs != null && rs.next()) {
                count = rs.getInt(1);
            }
            // The count statement is closed here because ps is reassigned below, and the finally
            // block only closes the last statement assigned.
            ps.close();
            if (count == 0) {
                // The SQL Server and other branches differ only in the timestamp function:
                // getdate() versus CURRENT_TIMESTAMP. New rows start as "In Progress", created by
                // "Administrator".
                if (databaseType.equals("SQLSERVER")) {
                    String sql = "INSERT INTO OBJECT_DOCUMENT(OBJECT_ID,OBJECT_TYPE_ID,OBJECT_DOC_NAME,OBJECT_DOC_TYPE,DOCUMENT_OBJECT,DOCUMENT_STATUS,CREATED_BY,CREATED_DATE) VALUES(?,?,?,?,?,?,?,getdate())";
                    ps = con.prepareStatement(sql);
                    ps.setString(1, objectId);
                    ps.setInt(2, objectTypeId);
                    ps.setString(3, objectTypeName);
                    ps.setString(4, "xlsx");
                    ps.setString(5, objTypeObject);
                    ps.setString(6, "In Progress");
                    ps.setString(7, "Administrator");
                    status = ps.executeUpdate();
                } else {
                    String sql = "INSERT INTO OBJECT_DOCUMENT(OBJECT_ID,OBJECT_TYPE_ID,OBJECT_DOC_NAME,OBJECT_DOC_TYPE,DOCUMENT_OBJECT,DOCUMENT_STATUS,CREATED_BY,CREATED_DATE) VALUES(?,?,?,?,?,?,?,CURRENT_TIMESTAMP)";
                    ps = con.prepareStatement(sql);
                    ps.setString(1, objectId);
                    ps.setInt(2, objectTypeId);
                    ps.setString(3, objectTypeName);
                    ps.setString(4, "xlsx");
                    ps.setString(5, objTypeObject);
                    ps.setString(6, "In Progress");
                    ps.setString(7, "Administrator");
                    status = ps.executeUpdate();
                }

            } else {
                if (databaseType.equals("SQLSERVER")) {
                    // The update path leaves DOCUMENT_STATUS and the CREATED_* columns untouched;
                    // only the name, type, stored path and modification fields change.
                    String sql = "update OBJECT_DOCUMENT set OBJECT_DOC_NAME=?, OBJECT_DOC_TYPE=?,DOCUMENT_OBJECT=?,LAST_MODIFIED_BY=?, LAST_MODIFIED_DATE=getdate() where OBJECT_ID=? and OBJECT_TYPE_ID=?";
                    ps = con.prepareStatement(sql);
                    ps.setString(1, objectTypeName);
                    ps.setString(2, "xlsx");
                    ps.setString(3, objTypeObject);
                    ps.setString(4, "Administrator");
                    ps.setString(5, objectId);
                    ps.setInt(6, objectTypeId);
                    status = ps.executeUpdate();
                } else {
                    String sql = "update OBJECT_DOCUMENT set OBJECT_DOC_NAME=?, OBJECT_DOC_TYPE=?,DOCUMENT_OBJECT=?,LAST_MODIFIED_BY=?, LAST_MODIFIED_DATE=CURRENT_TIMESTAMP where OBJECT_ID=? and OBJECT_TYPE_ID=?";
                    ps = con.prepareStatement(sql);
                    ps.setString(1, objectTypeName);
                    ps.setString(2, "xlsx");
                    ps.setString(3, objTypeObject);
                    ps.setString(4, "Administrator");
                    ps.setString(5, objectId);
                    ps.setInt(6, objectTypeId);
                    status = ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.info(e.getMessage());
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
                LogFile.info(e.getMessage());
            }
        }
        return status;
    }

    /**
     * Copies source to dest in 1 KB chunks. read returns -1 at end of file, which ends the loop
     * because only positive counts are written. dest is created or truncated by FileOutputStream.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {

            is = new FileInputStream(source);

            os = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;

            while ((length = is.read(buffer)) > 0) {

                os.write(buffer, 0, length);

            }

        } finally {
            is.close();

            os.close();

        }
    }

    /**
     * Loads the properties file at the given path and returns its ApplicationURL value. It returns
     * null when the key is missing or the file cannot be read; the error is logged.
     */
    public String getUrlLink(String url) {
        String sharelink = null;
        try {
            File file = new File(url);
            FileReader reader = new FileReader(file);
            Properties properties = new Properties();
            properties.load(reader);
            reader.close();

            sharelink = properties.getProperty("ApplicationURL");
            
         
        } catch (Exception ex) {
            ex.printStackTrace();
            LogFile.info(ex.getMessage());

        }
        return sharelink;
    }

    /**
     * Processes every report object of the "Compliance Reports" type and returns a text summary
     * with one line per report: category, name, and whether it was skipped, not enabled, generated
     * and mailed. Setup failures, or an exception in any report, stop the remaining reports; the
     * error text is appended and the connection is closed.
     */
    public StringBuilder businessTermExecution(String connectionpath, String docPath, String url) throws Exception {
        BusinessGlossaryDao obj = new BusinessGlossaryDao();
        Connection con = null;
        String email = null, query = null, enable = null, path = null, msg = null;
        ArrayList<String> list = null, emailList = null, status = null, name_details = null;
        String fromMailId = null, admin_pass = null, host = null, port = null;
        StringBuilder statusmsg = new StringBuilder();
        String catalog_name = null, report_name = null, asset_name = null, mail_subject = null, currentTime = null, filename = null;
        String generationMsg = "";
        String threshold = null, last_run_date = null, duration = null;
        int shedule;
        String frequency = null;
        long diff = 0;
        try {
            // Created first so that every later failure is written to this run's log file; an
            // IOException here is handled by the outer catch.
            createLogFile(docPath);

            con = getConnection(connectionpath);
            statusmsg = new StringBuilder();
            CryptoLibrary cryptoLibrary = new CryptoLibrary();
            list = obj.getEmailDetails(con);
            // Positions depend on getEmailDetails row order; fewer than four rows throws
            // IndexOutOfBoundsException and ends the run in the outer catch.
            fromMailId = list.get(0);
            admin_pass = cryptoLibrary.decrypt(list.get(1));
            host = list.get(2);
            port = list.get(3);
            int id = obj.getObjectTypeId("Compliance Reports", con);
            if (id != -1) {
                Map<Integer, Map<String, String>> key_values = obj.getKVOfCustomObjects(id, con);

                if (key_values.size() > 0) {

                    for (Map.Entry<Integer, Map<String, String>> mainMap : key_values.entrySet()) {
                        // each report starts from its own keys: a missing Enable is not enabled and a missing Frequency runs weekly
                        email = null; query = null; enable = null; threshold = null; last_run_date = null; duration = "7"; diff = 0;

                        for (Map.Entry innerMap : mainMap.getValue().entrySet()) {
                            // email keeps the raw semicolon-separated text, which is what later
                            // goes to sendEMail as the CC list.
                            if (innerMap.getKey().equals("Email recipients")) {
                                email = (String) innerMap.getValue();

                                emailList = new ArrayList();
                                emailList.add(fromMailId);
                                if (email != null && email.trim().length() != 0) {
                                    for (String s : email.split(";")) {
                                        emailList.add(s);
                                    }
                                }

                            }

                            if (innerMap.getKey().equals("Threshold %") && (innerMap.getValue() != null)) {

                                threshold = innerMap.getValue().toString();
                                threshold = threshold.trim();
                            }
                            // Only the query key matching the connected database type is taken, so
                            // a report without that key leaves query null.
                            if (innerMap.getKey().equals("SQL Server Query") && databaseType.equals("SQLSERVER")) {
                                query = innerMap.getValue().toString();

                                // Stored queries may hold HTML-escaped comparison signs; only &lt;
                                // and &gt; are turned back, for example "score &lt; 5" becomes
                                // "score < 5". Other entities stay as they are.
                                if (query.contains("&lt;")) {
                                    query = query.replace("&lt;", "<");
                                }
                                if (query.contains("&gt;")) {
                                    query = query.replace("&gt;", ">");
                                }
                            }
                            if (innerMap.getKey().equals("Oracle Query") && databaseType.equals("ORACLESERVER") && innerMap.getValue() != null) {
                                query = innerMap.getValue().toString();
                                if (query.contains("&lt;")) {
                                    query = query.replace("&lt;", "<");
                                }
                                if (query.contains("&gt;")) {
                                    query = query.replace("&gt;", ">");
                                }
                            }
                            // Only the exact value "1" later enables the report.
                            if (innerMap.getKey().equals("Enable") && innerMap.getValue() != null) {
                                enable = (String) innerMap.getValue();
                            }
                            if (innerMap.getKey().equals("Last Run Date")) {
                                last_run_date = (String) innerMap.getValue();

                            }
                            if (innerMap.getKey().equals("Frequency")) {
                                duration = (String) innerMap.getValue();
                                // no frequency set: run weekly
                                if (duration == null || duration.trim().length() == 0) {
                                    duration = "7";
                                }

                            }

                        }
                        // Frequency is a number of days; a non-numeric value throws
                        // NumberFormatException, and the outer catch ends the whole run.
                        shedule = Integer.parseInt(duration);

                        // Entries are, in order, type name, category name and object name,
                        // matching the select order in getBGCustomObjectName.
                        name_details = obj.getBGCustomObjectName(id, mainMap.getKey().toString(), con);
                        asset_name = name_details.get(0).toString();
                        catalog_name = name_details.get(1).toString();
                        report_name = name_details.get(2).toString();

                        // Replacement is case-sensitive: a report named "Terms above threshold"
                        // with Threshold % "80" becomes "Terms above 80".
                        if (threshold != null && report_name.contains("threshold")) {
                            report_name = report_name.replace("threshold", threshold);
                        }
                        statusmsg.append("Report Category:" + catalog_name + "\t || Report Name:" + report_name + "\t ||");
                        if ("1".equals(enable)) {
                            // Today and the last run date are both parsed at day precision, since
                            // parse ignores the stored hour:minute. The day difference is absolute
                            // and truncated. Example: a run four days ago with Frequency 7 gives
                            // diff 4, which is below 7, so it is skipped; on day seven diff is 7
                            // and it runs.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                            Date date = new Date();
                            String strDate = sdf.format(date);

                            if (databaseType.equals("SQLSERVER") && last_run_date != null && last_run_date.trim().length() > 0) {
                                Date firstDate = sdf.parse(last_run_date);
                                Date secondDate = sdf.parse(strDate);
                                long diffInMillies = Math.abs(secondDate.getTime() - firstDate.getTime());
                                diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                            }
                            // For a databaseType other than these two, diff stays 0. A report with
                            // a last run date is then skipped whenever Frequency is above 0.
                            if (databaseType.equals("ORACLESERVER") && last_run_date != null && last_run_date.trim().length() > 0) {
                                Date firstDate = sdf.parse(last_run_date);
                                Date secondDate = sdf.parse(strDate);
                                long diffInMillies = Math.abs(secondDate.getTime() - firstDate.getTime());
                                diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                            }
                            // A missing or blank Last Run Date runs the report regardless of
                            // Frequency.
                            if (diff < shedule && (last_run_date != null && last_run_date.trim().length() != 0)) {
                                statusmsg.append("\t || Not Scheduled for Today" + "\n");
                            } else {

                                // The last run date is written before the report is generated, so
                                // a failed generation still counts as a run for scheduling. The
                                // returned time becomes the mail's Execution Date.
                                currentTime = obj.updateLastRunDate(id, mainMap.getKey().toString(), con);
                                // Spaces are removed from both parts; for example report "Orphan
                                // Terms" in category "Data Quality" gives
                                // "OrphanTerms_DataQuality_report".
                                String name = report_name.replace(" ", "").trim() + "_" + catalog_name.replace(" ", "").trim() + "_report";
                                if (threshold != null && !threshold.equals("NA") && query != null) {
                                    // Replaces every case-sensitive "Threshold" in the SQL text
                                    // with the configured value; "NA" leaves the placeholder as
                                    // written.
                                    query = query.replace("Threshold", threshold);
                                }
                                status = obj.getCSVFormat(query, name, con, docPath, mainMap.getKey().toString(), id, report_name);
                                String dur_msg = "";
                                // Frequencies other than 1, 7, 30 and 365 get an empty label, so
                                // the subject then starts with "_".
                                if (duration.equals("1")) {
                                    dur_msg = "Daily";
                                } else if (duration.equals("7")) {
                                    dur_msg = "Weekly";
                                } else if (duration.equals("30")) {
                                    dur_msg = "Monthly";
                                } else if (duration.equals("365")) {
                                    dur_msg = "Yearly";
                                }

                                if (status.get(0).equals("sucess")) {
                                    generationMsg = "Report Generated";
                                    String sharelink = obj.getUrlLink(url);
                                    // The link points back to this object in the application,
                                    // carrying the object id and type id as query parameters.
                                    sharelink = sharelink + "/businessGlossaryManager.erwin?assetId=" + mainMap.getKey() + "&assetTypeId=" + id + "&module=bgm";
                                    mail_subject = dur_msg + "_" + asset_name + "-" + report_name + " Generated Successfully \u2013 DO NOT REPLY";
                                    path = status.get(1);
                                    filename = status.get(2);
                                    String mail_body = obj.getMailBody("sucess", catalog_name, report_name, currentTime, sharelink, "");
                                    msg = obj.sendEMail(fromMailId, email, mail_body, mail_subject, path, filename);

                                } else {
                                    generationMsg = "Report Not Generated";
                                    String mail_body = obj.getMailBody("fail", catalog_name, report_name, currentTime, "-", status.get(1));
                                    mail_subject = dur_msg + "_" + asset_name + "-" + report_name + " Generation failed  \u2013 DO NOT REPLY";
                                    // filename is empty here, so sendEMail adds no attachment even
                                    // though path may still hold a previous report's file.
                                    msg = obj.sendEMail(fromMailId, email, mail_body, mail_subject, path, "");
                                }
                                statusmsg.append("\t " + generationMsg);
                                // Compared with the exact success text returned by sendEMail; any
                                // other text is the failure reason and is copied into the summary.
                                if (msg.equals("Sent message successfully....")) {
                                    statusmsg.append("\t|| Mail sent sucesfully" + "\n");
                                } else {
                                    statusmsg.append("\t||" + msg + "\n");
                                }
                            }
                        } else {
                            statusmsg.append("\t || Not Enabled" + "\n");
                        }
                    }
                } else {
                    statusmsg.append("Compliance Reports Business Terms not avilable");
                }
            } else {
                statusmsg.append("Compliance Reports Business Asset not avilable");
            }
        } catch (Exception e) {
            // Reached by any exception not handled inside the helpers; reports after the failing
            // one are not processed.
            e.printStackTrace();
            statusmsg.append("failed. error msg: " + e.getMessage());
            LogFile.info(e.getMessage());
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                LogFile.info(e.getMessage());
            }
        }
        // The full summary is written to the log file as well as returned.
        LogFile.info(statusmsg.toString());
        return statusmsg;
    }

    /**
     * Returns an HTML mail body. A status of exactly "sucess" selects the success template, which
     * shows the share link; any other status selects the failure template, which shows errorMsg as
     * the Error Code. Values are inserted into the HTML as given. A null status throws inside the
     * try, which is logged, and the method returns "".
     */
    public String getMailBody(String status, String catName, String reportName, String lastRunDate, String shareLink, String errorMsg) {
        String mailBody = "";
        try {
            if (status.equals("sucess")) {
                mailBody = "<html>\n"
                        + "<body>\n"
                        + "Hi,<br>\n"
                        + "<p>This is a system generated email notification.</p>\n"
                        + "<h2>BELOW COMPLIANCE REPORT HAS BEEN GENERATED AND IS ATTACHED.</h2>\n"
                        + "<form action=\"#\", name=\"f1\", method=\"post\">\n"
                        + "<table border=\"1\" cellspacing=\"0\">\n"
                        + "<tr>\n"
                        + "<td><b>Report Category:</b></td>\n"
                        + "<td>" + catName + "</td>\n"
                        + "<tr>\n"
                        + "<td><b>Report Name:</b></td>\n"
                        + "<td>" + reportName + "</td>\n"
                        + "</tr>\n"
                        + "<tr>\n"
                        + "<td><b>Execution Date:</b></td>\n"
                        + "<td>" + lastRunDate + "</td>\n\n"
                        + "</tr>\n"
                        + "<tr>\n"
                        + "<td><b>Share Link:</b></td>\n"
                        + "<td> " + shareLink + "</td>\n"
                        + "</tr>\n"
                        + "</table>"
                        + "<br>\n"
                        + "<b>Note: This mailbox is not monitored. DO NOT REPLY TO THIS EMAIL.<br>\n"
                        + "Thanks.</b>\n"
                        + "</form>\n"
                        + "</body>\n"
                        + "</html>";
            } else {
                mailBody = "<html>\n"
                        + "<body>\n"
                        + "Hi,<br>\n"
                        + "<p>This is a system generated email notification.</p>\n"
                        + "<h2>BELOW COMPLIANCE REPORT COULD NOT BE GENERATED.</h2>\n"
                        + "Please contact your System Administrator.<br><br>\n"
                        + "<form action=\"#\", name=\"f1\", method=\"post\">\n"
                        + "<table border=\"1\" cellspacing=\"0\">\n"
                        + "<tr>\n"
                        + "<td><b>Report Category:</b></td>\n"
                        + "<td>" + catName + "</td>\n"
                        + "<tr>\n"
                        + "<td><b>Report Name:</b></td>\n"
                        + "<td>" + reportName + "</td>\n"
                        + "</tr>\n"
                        + "<tr>\n"
                        + "<td><b>Execution Date:</b></td>\n"
                        + "<td>" + lastRunDate + "</td>\n\n"
                        + "</tr>\n"
                        + "<tr>\n"
                        + "<td><b>Error Code:</b></td>\n"
                        + "<td>" + errorMsg + "</td>\n"
                        + "</tr>\n"
                        + "</table>"
                        + "<br>\n"
                        + "<b>Note: This mailbox is not monitored. DO NOT REPLY TO THIS EMAIL.<br>\n"
                        + "Thanks.</b>\n"
                        + "</form>\n"
                        + "</body>\n"
                        + "</html>";
            }
        } catch (Exception e) {
             LogFile.info(e.getMessage());
        }
        return mailBody;
    }

}
