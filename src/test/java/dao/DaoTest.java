/*
 * Drives Dao.insertLineV1 with two-frame reports and reads back what it stored. A 16-character
 * code is split into a station, which names an endline_ table, and a track. The tests check when
 * the fault FLAG is set, which stations also get breakdown rows, and which reports are refused.
 */
package dao;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static util.TestSql.rows;
import static util.TestSql.run;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

public class DaoTest {
	private final Dao dao = new Dao();

	@After
	public void cleanUp() throws Exception {
		run("DROP TABLE IF EXISTS endline_SCCDXTESTZZ0, endline_SCCDXLISTZZ0, endline_CDLJGNCZZZZ0",
				"DELETE FROM check_list_station WHERE code='SCCDXLISTZZ0'", "DELETE FROM breakdown_endline WHERE track LIKE 'SCCDX%'",
				"DELETE FROM breakdown_endline_cp WHERE track LIKE 'SCCDX%'");
	}

	/** A two-frame report of the 16-char code, as Biz hands it on. */
	private boolean report(String code, int mark, String fields) {
		// The header frame carries layout 02, then the code and a 13-digit phone number, and the
		// second frame carries the fields.
		return dao.insertLineV1(new ArrayList<>(asList("U,01,N,02" + code + "8613800000001", "U,02,N,02," + fields)), mark);
	}

	private String flag(String code, int mark, String fields) throws Exception {
		assertTrue(report(code, mark, fields));
		// The first 12 characters name the table and the last 4 name the row's track.
		return rows("SELECT FLAG FROM endline_" + code.substring(0, 12) + " WHERE track='" + code.substring(12) + "'").get(0);
	}

	@Test
	public void detectsFaultsByMarkAndStation() throws Exception {
		// With mark 1, B of 225 is unflagged and 226 is flagged.
		assertEquals("0", flag("SCCDXTESTZZ0A001", 1, "B,225,S1,1"));
		assertEquals("1", flag("SCCDXTESTZZ0A002", 1, "B,226,S1,1"));
		// Under mark 2 the threshold falls between 157 and 158.
		assertEquals("0", flag("SCCDXTESTZZ0A003", 2, "B,157"));
		assertEquals("1", flag("SCCDXTESTZZ0A004", 2, "B,158"));
		// Station CDLJGNCZZZZ0 has its own threshold, between 153 and 154.
		assertEquals("0", flag("CDLJGNCZZZZ0A005", 1, "B,153"));
		assertEquals("1", flag("CDLJGNCZZZZ0A006", 1, "B,154"));
		// Here a sensor value of 0 leaves a high B unflagged.
		assertEquals("0", flag("SCCDXTESTZZ0A007", 1, "B,240,S1,0"));
		assertEquals("0", flag("SCCDXTESTZZ0A008", 1, "B,240,S4,0"));
		// Track NQX0 of that station still flags with S4 at 0.
		assertEquals("1", flag("CDLJGNCZZZZ0NQX0", 1, "B,240,S4,0"));
	}

	@Test
	public void tracksBreakdownsOfListedStationsOnly() throws Exception {
		run("INSERT check_list_station VALUES('SCCDXLISTZZ0','测试站')");
		// A station listed in check_list_station also gets rows in both breakdown tables.
		assertTrue(report("SCCDXLISTZZ0T001", 1, "B,240,S1,0"));
		assertEquals(asList("SCCDXLISTZZ0T001\t0"), rows("SELECT track,FLAG FROM breakdown_endline WHERE track LIKE 'SCCDX%'"));
		assertEquals(asList("SCCDXLISTZZ0T001\t0"), rows("SELECT track,FLAG FROM breakdown_endline_cp WHERE track LIKE 'SCCDX%'"));
		// The following report with S1 at 1 clears breakdown_endline but leaves the one row in
		// breakdown_endline_cp.
		assertTrue(report("SCCDXLISTZZ0T001", 1, "B,240,S1,1"));
		assertEquals(emptyList(), rows("SELECT * FROM breakdown_endline WHERE track LIKE 'SCCDX%'"));
		assertEquals(1, rows("SELECT * FROM breakdown_endline_cp WHERE track LIKE 'SCCDX%'").size());

		// An unlisted station writes only its own endline table.
		assertTrue(report("SCCDXTESTZZ0T001", 1, "B,240,S1,0"));
		assertEquals(asList("T001\t0"), rows("SELECT track,FLAG FROM endline_SCCDXTESTZZ0"));
		assertEquals(emptyList(), rows("SELECT * FROM breakdown_endline WHERE track LIKE 'SCCDXTEST%'"));
	}

	@Test
	public void refusesCodeWithSpaceAndUnknownField() throws Exception {
		// A space in the code makes the insert fail before any table is created.
		assertFalse(report("SCCDX ESTZZ0T001", 1, "B,240"));
		assertEquals(emptyList(), rows("SHOW TABLES LIKE 'endline_SCCDX %'"));
		// An unknown field name fails the whole report, so no row is stored.
		assertFalse(report("SCCDXTESTZZ0T001", 1, "B,240,X,1"));
		assertEquals(emptyList(), rows("SELECT * FROM endline_SCCDXTESTZZ0"));
	}
}
