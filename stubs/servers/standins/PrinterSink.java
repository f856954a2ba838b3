/*
 * Stand-in for the printer behind the MPH dongle: a raw-printing (port 9100) TCP server that stores
 * the bytes of each connection (one job) in dir/job-<n>.prn and logs how many arrived.
 */
package standins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterSink {
	public int port;
	public final File dir;
	/** Finished jobs, in order of arrival; each file's length is the job's byte count. */
	public final List<File> jobs = Collections.synchronizedList(new ArrayList<File>());
	private int count;
	private ServerSocket server;

	public PrinterSink(int port, File dir) {
		this.port = port;
		this.dir = dir;
	}

	public void start() throws IOException {
		dir.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("stand.ip", "127.0.0.1")));
		port = server.getLocalPort();
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					File job = new File(dir, "job-" + (++count) + ".prn");
					new Thread(() -> receive(s, job)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "PrinterSink");
		t.setDaemon(true);
		t.start();
		System.out.println("PrinterSink: listening on " + server.getInetAddress().getHostAddress() + ":" + port + ", jobs in " + dir);
	}

	private void receive(Socket s, File job) {
		try (Socket c = s; InputStream in = c.getInputStream()) {
			long n = Files.copy(in, job.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("PrinterSink: " + job.getName() + " " + n + " bytes");
			jobs.add(job);
		} catch (IOException e) {
			System.out.println("PrinterSink: " + job.getName() + " failed: " + e);
		}
	}
}
