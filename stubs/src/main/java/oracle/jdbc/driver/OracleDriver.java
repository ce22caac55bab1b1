// Stand-in for an Oracle database server and its JDBC driver (not the real driver): it accepts
// "jdbc:oracle:thin:@host:port:SID" URLs and opens an H2 database in Oracle mode named by the SID,
// in the folder named by the setting "oracle.standin.dir" (system property). The database holds
// DBA_OBJECTS (with each object's DDL text) and DBMS_METADATA.GET_DDL answering from it; a run fills
// DBA_OBJECTS through the same URL.
package oracle.jdbc.driver;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

	private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@[^:/]+:\\d+:(\\w+)");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:@");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher matcher = THIN_URL.matcher(url);
		if (!matcher.matches()) {
			throw new SQLException("Invalid Oracle URL specified: " + url);
		}
		File database = new File(System.getProperty("oracle.standin.dir", "target/oracle-standin"), matcher.group(1).toLowerCase());
		Connection connection = DriverManager.getConnection("jdbc:h2:" + database.getAbsolutePath() + ";MODE=Oracle", "sa", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS DBA_OBJECTS (OWNER VARCHAR(128), OBJECT_NAME VARCHAR(128), "
					+ "OBJECT_TYPE VARCHAR(23), TIMESTAMP VARCHAR(19), DDL CLOB)");
			statement.execute("CREATE SCHEMA IF NOT EXISTS DBMS_METADATA");
			statement.execute("CREATE ALIAS IF NOT EXISTS DBMS_METADATA.GET_DDL FOR \"" + OracleDriver.class.getName() + ".getDdl\"");
		}
		return connection;
	}

	/** DBMS_METADATA.GET_DDL(object_type, name, schema): the DDL text that DBA_OBJECTS holds. */
	public static String getDdl(Connection connection, String objectType, String name, String owner) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT DDL FROM DBA_OBJECTS WHERE OBJECT_TYPE = ? AND OBJECT_NAME = ? AND OWNER = ?")) {
			statement.setString(1, objectType);
			statement.setString(2, name);
			statement.setString(3, owner);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (!resultSet.next()) {
					throw new SQLException("ORA-31603: object \"" + name + "\" of type " + objectType + " not found in schema \"" + owner + "\"");
				}
				return resultSet.getString(1);
			}
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
