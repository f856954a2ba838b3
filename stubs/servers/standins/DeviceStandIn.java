/*
 * Stand-in for the MPH print dongle (a device, not rebuilt): the TCP command server that
 * Module_Socket_Client_Cmd talks to on port 2000, plus the "Hello" printer-name probe of
 * FileManagerActivity, and a Bonjour (_ipp._tcp) advertisement through JmDNS for Model_BonjourSearch.
 * State lives in memory: what a SET stores is what the next GET returns. Replies use the layouts the
 * app's parsers read on a Java 8+ runtime (split("") gives one char per element, so the general-info
 * and Simple-AP parsers skip one char after their first field); fields are value + CRLF, NUL-padded.
 * Behaviour beyond storing:
 *  - SET 0x7 (infrastructure) reports "Connecting" for connectingPolls GETs, then "Connected" with an IP
 *    (or "Disconnect" when the SSID is empty, or a secured network gets no password); an SSID field
 *    that is an AP number (mode "0", picked from the list) is resolved through the scan list.
 *  - SET 0xb (AP scan) reports "scanning" for scanningPolls GETs, then done with the list's size.
 *  - SET 0x12 (cloud-print register) reports busy on GET 0x10 for busyPolls polls, then ready; it
 *    registers unless the password is WRONG_PASSWORD ("wrongpass"), in which case GET 0x11 reports
 *    error 2 (account or password wrong). SET 0x13 (unregister) and SET 0x16 (unlink) clear it.
 * Any other command gets "ACK"; a SET payload it cannot read gets "NAK".
 */
package standins;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DeviceStandIn {
	public static final String WRONG_PASSWORD = "wrongpass";
	static final String CRLF = "\r\n";

	public int port;
	public int connectingPolls = 2, scanningPolls = 1, busyPolls = 1;

	// general info (GET 0x1)
	public String sn = "MPH0001234", fwVersion = "1.0.3", hwVersion = "2", destination = "0", battery = "100";
	public String productName = "HP LaserJet 400 M401dn", printerListVersion = "115", mac = "00:11:22:33:44:55";
	public String connectUser = "0", hardwareId = "MFG:HP;MDL:HP LaserJet 400 M401dn;CMD:PJL,PCL,PCLXL;";
	// Simple AP (GET/SET 0x4, 0x5)
	public String simpleApMode = "3", simpleApSsid = "TIS_MPH_1234", simpleApSecurity = "2", simpleApChannel = "6";
	public String simpleApWlan = "0", simpleApKeyType = "0", simpleApPassword = "12345678";
	// admin password (0xa), print values (0xc), test page (0xd)
	public String adminPassword = "000000";
	public String printLang = "PCL6", printPaper = "A4", printColor = "gray", lastTestPage;
	// infrastructure (0x7) and IP setting (0x15)
	public String infraMode = "1", infraSsid = "", infraSecurity = "0", infraPassword = "", infraStatus = "0";
	public String ipMethod = "0", ipAddr = "192.168.1.100", ipMask = "255.255.255.0", ipGateway = "192.168.1.1";
	int connectingLeft, scanningLeft;
	// AP scan list (GET 0x14): number, SSID, security, signal
	public String[][] apList = { { "1", "HomeAP", "WPA2", "80" }, { "2", "Cafe", "OPEN", "40" }, { "3", "Office", "WPA", "65" } };
	// cloud print (0xf .. 0x13, 0x16)
	public boolean gcpRegistered;
	public String gcpAccount = "", gcpPassword = "", gcpNtp = "", gcpError = "0";
	// a registered printer's connection status in GET 0xf (2 Connected, 0 Disconnect)
	public String gcpConnection = "2";
	int busyLeft;

	private ServerSocket server;
	private JmDNS jmdns;

	public DeviceStandIn(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("stand.ip", "127.0.0.1")));
		port = server.getLocalPort();
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s));
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "DeviceStandIn");
		t.setDaemon(true);
		t.start();
		System.out.println("DeviceStandIn: listening on " + server.getInetAddress().getHostAddress() + ":" + port);
	}

	/** Advertises an _ipp._tcp service named with "TIS_MPH" on 127.0.0.1 through JmDNS. */
	public void advertise() throws IOException {
		jmdns = JmDNS.create(InetAddress.getByName(System.getProperty("stand.ip", "127.0.0.1")), "mph-standin");
		jmdns.registerService(ServiceInfo.create("_ipp._tcp.local.", "TIS_MPH_" + sn, port, "MPH stand-in"));
		System.out.println("DeviceStandIn: advertised _ipp._tcp TIS_MPH_" + sn);
	}

	public void stop() throws IOException {
		if (jmdns != null) {
			jmdns.unregisterAllServices();
			jmdns.close();
		}
		server.close();
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int b0 = in.read();
			byte[] reply;
			if (b0 == 'H') { // "Hello" + line separator: answer the printer name line
				while (in.read() > '\n');
				System.out.println("DeviceStandIn: Hello");
				reply = (productName + CRLF).getBytes(StandardCharsets.US_ASCII);
			} else {
				byte[] head = new byte[8];
				head[0] = (byte) b0;
				in.readFully(head, 1, 7);
				boolean set = b0 == 0x40;
				byte[] data = new byte[set ? setDataLength(head[1]) : 0];
				in.readFully(data);
				String r;
				try {
					r = handle(set, head[1], new String(data, StandardCharsets.ISO_8859_1));
				} catch (RuntimeException e) { // a payload it cannot read: a reply the app takes as a failure
					r = "NAK" + CRLF;
				}
				reply = r.getBytes(StandardCharsets.ISO_8859_1);
			}
			out.write(reply);
			out.flush();
			s.setSoTimeout(15000);
			while (in.read() >= 0); // the client closes after its single read
		} catch (IOException e) {
			// client gone
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Data bytes after the header of a SET, as the app sends them (Txcmd_DataLen), not wLength. */
	static int setDataLength(int cmd) {
		switch (cmd) {
		case 0x04: case 0x15: return 128;
		case 0x05: case 0x07: return 256;
		case 0x0b: return 0;
		case 0x12: return 768;
		case 0x13: case 0x16: return 64;
		default: return 512;
		}
	}

	synchronized String handle(boolean set, int cmd, String d) {
		System.out.println("DeviceStandIn: " + (set ? "SET" : "GET") + " 0x" + Integer.toHexString(cmd));
		if (set) {
			String[] f;
			switch (cmd) {
			case 0x04:
				f = fields(d, 3, 34, 3, 4, 4);
				simpleApMode = f[0]; simpleApSsid = f[1]; simpleApSecurity = f[2]; simpleApChannel = f[3]; simpleApWlan = f[4];
				break;
			case 0x05:
				f = fields(d, 3, 130);
				simpleApKeyType = f[0]; simpleApPassword = f[1];
				break;
			case 0x07:
				f = fields(d, 3, 34, 3, 34, 3, 66, 3, 17);
				infraMode = f[0]; infraSsid = f[1]; infraSecurity = f[2]; infraPassword = f[5];
				if (infraMode.equals("0")) // picked from the list: the SSID field holds the AP number
					for (String[] ap : apList)
						if (ap[0].equals(infraSsid)) infraSsid = ap[1];
				boolean fails = infraSsid.isEmpty() || (!infraSecurity.equals("0") && infraPassword.isEmpty());
				infraStatus = fails ? "0" : "2";
				connectingLeft = connectingPolls;
				break;
			case 0x0a:
				adminPassword = fields(d, 0)[0];
				break;
			case 0x0b:
				scanningLeft = scanningPolls;
				break;
			case 0x0d:
				lastTestPage = d.indexOf(0x1A) >= 0 ? d.substring(0, d.indexOf(0x1A)) : fields(d, 0)[0];
				System.out.println("DeviceStandIn: test page " + lastTestPage);
				break;
			case 0x12:
				f = fields(d, 258, 258, 130);
				gcpAccount = f[0]; gcpPassword = f[1]; gcpNtp = f[2];
				gcpRegistered = !gcpPassword.equals(WRONG_PASSWORD);
				gcpError = gcpRegistered ? "0" : "2";
				busyLeft = busyPolls;
				break;
			case 0x13: case 0x16:
				gcpRegistered = false;
				gcpAccount = "";
				gcpError = "0";
				break;
			case 0x15:
				f = fields(d, 3, 17, 17, 17);
				ipMethod = f[0]; ipAddr = f[1]; ipMask = f[2]; ipGateway = f[3];
				break;
			}
			return "ACK" + CRLF;
		}
		switch (cmd) {
		case 0x01: // sn, one skipped char, then the contiguous fields
			return pad(sn, 20) + "\0" + pad(fwVersion, 20) + pad(hwVersion, 20) + pad(destination, 20) + pad(battery, 5)
					+ pad(productName, 256) + pad(printerListVersion, 20) + pad(mac, 20) + pad(connectUser, 3) + pad(hardwareId, 66);
		case 0x04: // mode, one skipped char, then the contiguous fields
			return pad(simpleApMode, 3) + "\0" + pad(simpleApSsid, 34) + pad(simpleApSecurity, 3) + pad(simpleApChannel, 4)
					+ pad(simpleApWlan, 3);
		case 0x05:
			return simpleApKeyType + CRLF + simpleApPassword + CRLF;
		case 0x07:
			if (infraStatus.equals("2") && connectingLeft-- <= 0) infraStatus = "1";
			return pad(infraMode, 3) + pad(infraSsid, 34) + pad(infraSecurity, 3) + pad(infraStatus, 34)
					+ pad(String.valueOf(infraPassword.length()), 3) + pad(infraPassword, 66) + pad(infraStatus, 3)
					+ pad(infraStatus.equals("1") ? ipAddr : "", 17);
		case 0x0a:
			return adminPassword + CRLF;
		case 0x0b:
			return scanningLeft-- > 0 ? pad("2", 3) + pad("0", 6) : pad("1", 3) + pad(String.valueOf(apList.length), 6);
		case 0x0c:
			return printLang + ";" + printPaper + ";" + printColor + "\u001a";
		case 0x0f:
			return pad(gcpRegistered ? "1" : "0", 3) + pad(gcpRegistered ? gcpAccount : "", 258)
					+ pad(gcpRegistered ? productName : "", 258) + pad(gcpRegistered ? gcpConnection : "0", 3);
		case 0x10:
			return pad(busyLeft-- > 0 ? "1" : "0", 3);
		case 0x11:
			return pad(gcpError, 3) + pad("0", 3);
		case 0x14:
			StringBuilder list = new StringBuilder();
			for (String[] ap : apList)
				list.append(String.join("\u0015", ap)).append(CRLF);
			return list.append('\u001a').toString();
		case 0x15:
			return pad(ipMethod, 3) + pad(ipAddr, 17) + pad(ipMask, 17) + pad(ipGateway, 17);
		default:
			return "ACK" + CRLF;
		}
	}

	/** value + CRLF, padded with NULs to width chars, or cut to them (a 2-digit value in a 3-char field). */
	static String pad(String v, int width) {
		StringBuilder b = new StringBuilder(v).append(CRLF);
		while (b.length() < width) b.append('\0');
		return b.substring(0, width);
	}

	/**
	 * Reads fields the way the app writes them: value + CRLF, the next field starting width chars
	 * later, or right after the CRLF when the value overflows its width (width 0: unpadded).
	 */
	static String[] fields(String d, int... widths) {
		String[] f = new String[widths.length];
		int off = 0;
		for (int i = 0; i < widths.length; i++) {
			int end = d.indexOf(CRLF, off);
			if (end < 0) end = Math.max(off, d.indexOf('\0', off) < 0 ? d.length() : d.indexOf('\0', off));
			f[i] = d.substring(off, end).replace("\0", "");
			off = Math.min(d.length(), off + Math.max(widths[i], end - off + 2));
		}
		return f;
	}
}
