/*
 * Runs a TCP server on port 1998 that hands each accepted connection to a bounded thread pool,
 * where a receiveThread reads and stores its frames; a TimerManager is created before the socket
 * opens.
 */
package gprs;

import biz.Biz;
import biz.IBiz;

import check.TimerManager;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

class gprs_2 {
	static PrintWriter pw = null;
	static FileWriter fw = null;
	static IBiz biz = new Biz();
	private static ServerSocket server;
	private static Logger logger = Logger.getLogger(gprs_2.class);

	public static void main(String[] args) {
		// At most 30 threads plus 8 queued tasks; each receiver also queues its own watchdog task,
		// so one connection can take two slots.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(20, 30, 2000,TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(8));
		executor.allowCoreThreadTimeOut(true);
		int port = 1998;
		new TimerManager();
		try {
			server = new ServerSocket(port);
			while (true) {
				logger.debug("waiting for connection");
				Socket client = server.accept();
				logger.debug("connected");
				try {
					executor.execute(new receiveThread(client,executor));
				} catch (RejectedExecutionException e) {
					logger.error(e.getMessage());
					// When both the threads and the queue are full, the connection is closed
					// rather than left waiting.
					client.close();
				}
			}
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}
}
