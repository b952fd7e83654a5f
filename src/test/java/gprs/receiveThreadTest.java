/*
 * Starts the server in-process and talks to it over TCP on port 1998. Each test sends header and
 * data frames, then reads the one reply line and checks the rows the server stored. The tests also
 * cover unheaded data and a burst of idle connections.
 */
package gprs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static util.TestSql.rows;
import static util.TestSql.run;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class receiveThreadTest {
	/** Starts the server as its README does, on port 1998. */
	@BeforeClass
	public static void startServer() throws Exception {
		// A daemon thread lets the JVM exit after the tests, and the one-second sleep gives the
		// server time to bind.
		Thread server = new Thread(() -> gprs_2.main(new String[0]));
		server.setDaemon(true);
		server.start();
		Thread.sleep(1000);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// endline_HEBJHEBDYQZ0 must already exist, so only the test rows are deleted from it.
		run("DROP TABLE IF EXISTS endline_SCCDXTESTZZ0", "DELETE FROM endline_HEBJHEBDYQZ0 WHERE value1='01' AND value2='91'");
	}

	/** Sends each frame in a read of its own; returns the answer line, or null when the server closes without one. */
	private static String send(String... frames) throws Exception {
		try (Socket socket = new Socket("localhost", 1998)) {
			// readLine gives up after 3 seconds instead of hanging.
			socket.setSoTimeout(3000);
			OutputStream os = socket.getOutputStream();
			for (String frame : frames) {
				os.write(frame.getBytes());
				os.flush();
				// The pause keeps each frame in a separate server read.
				Thread.sleep(300);
			}
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	@Test
	public void storesAndAnswersEachLayout() throws Exception {
		// Layout 01 fits in one frame and stores its seven values into endline_HEBJHEBDYQZ0.
		assertEquals("JINTOUXIANOK", send("U,01,N,01,A,91,B,92,C,993,D,94,E,995,F,96"));
		assertEquals("JINTOUXIANOK", send("U,01,N,02SCCDXTESTZZ0T0018613800000001", "U,02,N,02,B,240,P,200,R,1,S1,1,S2,1,S3,1,S4,1#"));
		// Layout 03 spreads one report over three frames, and the last one ends with #.
		assertEquals("JINTOUXIANOK", send("U,01,N,03SCCDXTESTZZ0T0028613800000001", "U,02,N,03,B,240,P,200,R,1,S1,1,S2,1,S3,1,S4,1",
				"U,03,N,03,X,0#"));
		assertEquals(asList("01\t91\t92\t993\t94\t995\t96"),
				rows("SELECT value1,value2,value3,value4,value5,value6,value7 FROM endline_HEBJHEBDYQZ0 WHERE value7='96'"));
		// mark 1 converts both AD values alike; mark 2 swaps battery and power
		assertEquals(asList("T001\t8613800000001\t12.42353\t10.3529415\t1\t1\t1\t1\t1\t1", "T002\t8613800000001\t15.052941\t19.245882\t1\t1\t1\t1\t1\t1"),
				rows("SELECT track,phone,battery,power,radio_station,sensor1,sensor2,sensor3,sensor4,FLAG FROM endline_SCCDXTESTZZ0 ORDER BY track"));
	}

	@Test
	public void ignoresDataWithoutHeader() throws Exception {
		// Data without a U,01 header gets no answer, and the connection is closed.
		assertNull(send("B,240,P,200#"));
	}

	@Test
	public void closesExcessAndSilentConnections() throws Exception {
		List<Socket> excess = new ArrayList<>();
		// After the 40 idle connections are opened and then dropped, a normal report must still be
		// answered.
		for (int i = 0; i < 40; i++) {
			excess.add(new Socket("localhost", 1998));
		}
		Thread.sleep(500);
		for (Socket socket : excess) {
			socket.close();
		}
		Thread.sleep(300);
		assertEquals("JINTOUXIANOK", send("U,01,N,01,A,91,B,92,C,993,D,94,E,995,F,97"));
		try (Socket silent = new Socket("localhost", 1998)) {
			// An idle connection must be closed by the server within 25 seconds, which read
			// reports as -1.
			silent.setSoTimeout(25000);
			assertEquals(-1, silent.getInputStream().read());
		}
	}
}
