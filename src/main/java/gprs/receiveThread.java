/*
 * Reads one client's message, which may arrive as several numbered frames, keeps the frames in
 * order and passes the list to Biz.insert, replying with a fixed line when it succeeds. A watchdog
 * task on the same pool calls interrupt after 20 seconds, which closes the socket so a blocked
 * read fails and the run ends.
 */
package gprs;

import biz.Biz;
import biz.IBiz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class receiveThread extends Thread {
	Socket client;
	OutputStream os;
	ThreadPoolExecutor executor;
	/**
	 * Lets the anonymous watchdog and the finally block reach the overriding interrupt below.
	 */
	Thread t = this;
	private static Logger logger = Logger.getLogger(receiveThread.class);
	public receiveThread(Socket socket,ThreadPoolExecutor executor) {
		this.client = socket;
		this.executor = executor;
	}
	IBiz biz = new Biz();
	int frameId = 0;
	int frameCount = 0;
	public void run() {
		try {
			InputStream is = client.getInputStream();
			os = client.getOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			System.out.println("start reading...");
			ArrayList<String> list = new ArrayList<String>();
			
			// watchdog: interrupt this receiver after 20 seconds
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(20000);
						t.interrupt();
					} catch (InterruptedException e) {
						logger.error(e.getMessage());
					}
				}
			});
			while (is != null && (len = is.read(buffer)) != -1) {
				String text = new String(buffer, 0, len);
				logger.debug(text);
				// Input without "U," returns before insert, so nothing is stored, and the finally
				// block still closes the socket.
				if(!text.contains("U,")) return;
				// frame header: chars 2-3 hold the frame id, chars 7-8 the frame count
				frameId = Integer.parseInt(text.substring(2,4));
				frameCount = Integer.parseInt(text.substring(7,9));
				System.out.println("id:" + frameId + " length:"+frameCount);
				// A read of exactly 41 characters is kept as the whole message.
				if(text.length() == 41) {
					list.add(text);
					break;
				}
				// The last frame ends with "#" and has an id equal to the count, for example frame
				// 03 of 03; the "#" is stripped before it is stored.
				if (text.endsWith("#") && frameId == frameCount) {					
					text = text.substring(0, text.length() - 1);
					list.add(text);
					break;
				}
				// Only the next expected frame is kept: with two frames stored, only id 3 is
				// added, so repeats and gaps are dropped.
				if(list.size() + 1 == frameId) {
					list.add(text);
				} 
			}
			logger.debug(new Date(System.currentTimeMillis()));
			logger.debug("insert");
			insert(list);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			t.interrupt();
		}
	}
	// a read blocked on the socket ignores interrupts: closing the socket stops it
	@Override
	public void interrupt() {
		try {
			Socket socket = client;
			if (socket != null) socket.close();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		super.interrupt();
	}
	private void insert(ArrayList<String> list) throws IOException {
		if (biz.insert(list)){
			os.write("JINTOUXIANOK".getBytes());
			os.write("\n".getBytes());
			os.flush();
			logger.debug("read finish..." + new Date(System.currentTimeMillis()));
		} 
		try {
			// The connection is held for 15 seconds whether or not the insert succeeded.
			Thread.sleep(15000);
			if(client!= null) {
				client.close();
				client = null;
			}
			t.interrupt();
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
	}
}
