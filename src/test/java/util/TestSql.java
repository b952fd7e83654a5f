/*
 * Test helpers that run SQL and read results as text, using a fresh connection from DBUtils for
 * each call.
 */
package util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Runs the tests' own SQL against the database named in db.properties. */
public class TestSql {
	public static void run(String... sqls) throws SQLException {
		try (Connection conn = DBUtils.getConnection(); Statement st = conn.createStatement()) {
			// Runs in order and stops at the first failing statement, so the later ones do not
			// run.
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	/** Each row's columns joined by tabs. */
	public static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection conn = DBUtils.getConnection(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					// A NULL column is appended as the text null.
					row.append('\t').append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
