/*
 * Stand-in for JBoss's part, since no runnable JBoss 3.2 is served: logs to the console,
 * deploys the MySQLDatabase service in the JDK's MBean server, creates and starts it, and stops
 * and destroys it when the JVM is asked to stop (Ctrl-C, SIGTERM).
 */
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.BasicConfigurator;

import com.zensaria.db.MySQLDatabase;
import com.zensaria.db.MySQLDatabaseMBean;

public class JBoss {
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		final ObjectName name = server.registerMBean(new MySQLDatabase(),
				new ObjectName(MySQLDatabaseMBean.OBJECT_NAME)).getObjectName();
		server.invoke(name, "create", null, null);
		server.invoke(name, "start", null, null);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					server.invoke(name, "stop", null, null);
					server.invoke(name, "destroy", null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Thread.currentThread().join();
	}
}
