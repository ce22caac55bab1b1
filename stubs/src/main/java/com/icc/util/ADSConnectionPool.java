// Stand-in for the host platform's repository database pool (not the real SDK): an H2 database in
// SQL Server mode at the path named by the setting "ads.repository.db" (system property), holding
// the tables of ads-repository.sql.
package com.icc.util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ADSConnectionPool {

	public static Connection getConnection() throws SQLException {
		String path = new File(System.getProperty("ads.repository.db", "target/ads-repository")).getAbsolutePath();
		return DriverManager.getConnection("jdbc:h2:" + path
				+ ";MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:ads-repository.sql'", "sa", "");
	}
}
