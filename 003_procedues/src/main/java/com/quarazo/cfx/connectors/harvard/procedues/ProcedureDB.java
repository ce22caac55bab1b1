/*
 * Immutable holder for one environment's JDBC URL, login, database name and server name. The
 * constructor sets every value once and the getters only read them, and ProcedureDBUtility returns
 * a list of these.
 */
package com.quarazo.cfx.connectors.harvard.procedues;

/**
 * Connection details of one Oracle environment, as ProcedureExtractor takes them.
 */
public class ProcedureDB {

	private final String dbUrl;
	private final String userName;
	/**
	 * In the listing test this holds the decrypted value, such as tiger, not the stored
	 * ciphertext.
	 */
	private final String password;
	private final String dbName;
	private final String serverName;

	public ProcedureDB(String dbUrl, String userName, String password, String dbName, String serverName) {
		this.dbUrl = dbUrl;
		this.userName = userName;
		this.password = password;
		this.dbName = dbName;
		this.serverName = serverName;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getDbName() {
		return dbName;
	}

	public String getServerName() {
		return serverName;
	}
}
