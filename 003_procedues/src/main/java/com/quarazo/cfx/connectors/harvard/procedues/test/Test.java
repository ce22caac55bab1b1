/*
 * Runs the procedure extractor once against a local Oracle instance as a manual entry point. It
 * sets the connection details, the load type and the output folders, then calls the bulk
 * extraction and the type-filtered extraction in turn with the same settings, and prints the
 * string the second call returns.
 */
package com.quarazo.cfx.connectors.harvard.procedues.test;

import com.quarazo.cfx.connectors.harvard.procedues.ProcedureExtractor;

public class Test {

	
	static String exportedFolder = "C:\\Users\\sampleuser\\Desktop\\New folder\\Oracle\\Proc";
	static String supportFilePath = "C:\\Users\\sampleuser\\Desktop\\New folder\\Oracle\\SupportFilePath";
	static String lastModifiedDateFileName = "lastModifiedDate.txt";

	public static void main(String[] args) throws Exception {
		// oracle
		String DB_URL = "jdbc:oracle:thin:@localhost:1521:orcl";
		String DB_USERNAME = "system";
        String DB_PASSWORD = "system";
        
		String loadType = "Incremental";
		String strDate = "23/09/2020";
		String dbName = "xe";
		String serverName = "localhost";
		// Only the type-based extraction call below receives this value.
		String typeOfFile = "PROCEDURE";
		String oldDataBackUp = "No"; // Yes / No
	
		// Oracle
		ProcedureExtractor db = new ProcedureExtractor();
		
		db.bulkExtractorProcedures(supportFilePath, DB_URL, DB_USERNAME, DB_PASSWORD, loadType,
				exportedFolder, lastModifiedDateFileName, dbName, serverName, oldDataBackUp);

		String procNames = db.bulkExtractorBasedOnType(supportFilePath, DB_URL, DB_USERNAME, DB_PASSWORD, loadType,
				exportedFolder, lastModifiedDateFileName, dbName, serverName, typeOfFile, oldDataBackUp);

		System.out.println(procNames);

	}
}
