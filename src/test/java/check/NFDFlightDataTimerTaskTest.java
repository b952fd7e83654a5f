/*
 * Checks that the offline check writes one exception_endline row for each silent track of a listed
 * station. Each row holds the station code plus the track, the names, and that track's latest
 * time.
 */
package check;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static util.TestSql.rows;
import static util.TestSql.run;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class NFDFlightDataTimerTaskTest {
	@After
	public void cleanUp() throws Exception {
		// Runs after each test so that a failed assertion leaves no rows behind for the next run.
		run("DROP TABLE IF EXISTS endline_CKTESTSTAT00", "DELETE FROM check_list_station WHERE code='CKTESTSTAT00'",
				"DELETE FROM check_list_track WHERE code='K001'", "DELETE FROM exception_endline WHERE code LIKE 'CKTESTSTAT00%'");
	}

	@Test
	public void listsTracksSilentForThirtyMinutes() throws Exception {
		// K001 has a listed name and K002 has none; K003's NOW() row keeps it recent.
		run("INSERT check_list_station VALUES('CKTESTSTAT00','测试站')", "INSERT check_list_track VALUES('K001','一道')",
				"CREATE TABLE endline_CKTESTSTAT00 LIKE endline_test",
				"INSERT endline_CKTESTSTAT00 (track,time) VALUES ('K001','2026-01-01 08:00:00'),('K001','2026-01-01 09:00:00'),"
						+ "('K002','2026-01-01 10:00:00'),('K003','2026-01-01 10:00:00'),('K003',NOW())");
		new NFDFlightDataTimerTask(new Date()).run();
		// K001 reports its later 09:00 time, K002 falls back to its raw code, and K003 is absent.
		assertEquals(asList("CKTESTSTAT00K001\t测试站一道\t2026-01-01 09:00:00", "CKTESTSTAT00K002\t测试站K002\t2026-01-01 10:00:00"),
				rows("SELECT * FROM exception_endline WHERE code LIKE 'CKTESTSTAT00%' ORDER BY code"));
	}
}
