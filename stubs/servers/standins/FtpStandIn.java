/*
 * Stand-in for the printer-list update server that Activity_UpdatePrinterList reaches by FTP at
 * ftp.updates.example, port 21 (stubs/hosts maps that name to 127.0.0.1; give it to the JVM with
 * -Djdk.net.hosts.file). Apache FtpServer on 127.0.0.1 with the two accounts the screen logs in
 * with: FTP_USER reads the root folder, where the printertypelist_APP_V<NNN>.plist files lie;
 * FTP_LOG_USER may only write, in <root>/logs, where the uploaded printer logs land.
 */
package standins;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public class FtpStandIn
{
	private final FtpServer server;

	public FtpStandIn(File root) throws FtpException
	{
		File logs = new File(root, "logs");
		logs.mkdirs();

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		userManager.save(user("FTP_USER", "FTP_PASSWORD", root, false));
		userManager.save(user("FTP_LOG_USER", "FTP_LOG_PASSWORD", logs, true));

		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(userManager);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
	}

	private static BaseUser user(String name, String password, File home, boolean write)
	{
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		if (write)
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		return user;
	}

	public void stop()
	{
		server.stop();
	}
}
