/*
 * Opens and closes JDBC connections for the database settings in db.properties. A caller gets a
 * connection, uses it, then passes it and its statement and result set to closeAll. Connection
 * failures and close failures are only logged, never thrown.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBUtils {
	private static Logger logger = Logger.getLogger(DBUtils.class);

	public static Connection getConnection() {
		try {
			return DriverManager.getConnection(PropertiesUtils.getValue("url", "db.properties"),
					PropertiesUtils.getValue("user", "db.properties"), PropertiesUtils.getValue("password", "db.properties"));
		} catch (SQLException e) {
			logger.error(e.getMessage());
			// A failed connect yields null, so callers must check before use.
			return null;
		}
	}

	/**
	 * Closes in reverse order of creation; any argument may be null.
	 */
	public static void closeAll(Connection conn, PreparedStatement ps, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
	}
}
