package check;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {
	// the offline check's threshold: tracks silent for 30 minutes
	static final long PERIOD = 1000 * 60 * 30;

	public TimerManager() {
		// Delay 0 runs the first check at once, then every 30 minutes; the Timer thread is not a
		// daemon, so it keeps the JVM alive.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Each run takes the current time as its reference.
				new NFDFlightDataTimerTask(new Date()).run();
			}
		}, 0, PERIOD);
	}
}
