/*
 * Tests MySQLDatabase end to end by starting and stopping it, then checking through JDBC and the
 * data directory what happened. Connection settings come from the mysql-ds.xml under the deploy
 * home named by ZYCNM_DEPLOY_HOME. Tests run in name order.
 */
package com.zensaria.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.system.ServiceMBean;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;

/**
 * Runs against the MySQL that stubs/mysql-home starts; stop shuts it down, so start goes first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MySQLDatabaseTest {
	static final String HOME = System.getenv("ZYCNM_DEPLOY_HOME");

	static Connection connect() throws Exception {
		Document ds = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(HOME
				+ "/jboss-3.2.1_tomcat-4.1.24/server/default/deploy/mysql-ds.xml");
		// URL, user and password each come from the first element with that tag in the descriptor.
		return DriverManager.getConnection(text(ds, "connection-url"), text(ds, "user-name"),
				text(ds, "password"));
	}

	static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	/**
	 * Reports whether the server accepts a connection; only SQLException counts as no, so a parse
	 * failure still propagates.
	 */
	static boolean answers() throws Exception {
		try {
			connect().close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Test
	public void startCreatesTableAndVrpt() throws Exception {
		new MySQLDatabase().start();
		Connection con = connect();
		ResultSet tables = con.getMetaData().getTables(con.getCatalog(), null, "JMS_MESSAGES", null);
		assertTrue(tables.next());
		con.close();
		File vrpt = new File(HOME + "/mysql/data/vrpt");
		// Polls up to 100 times at 100 ms, about 10 seconds, because vrpt can appear after start
		// returns.
		for (int i = 0; i < 100 && !vrpt.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(vrpt.exists());
	}

	@Test
	public void stopShutsServerDownAndStartThenStartsNone() throws Exception {
		MySQLDatabase db = new MySQLDatabase();
		db.start();
		db.stop();
		// Waits up to about 30 seconds (300 × 100 ms) for the server to stop answering.
		for (int i = 0; i < 300 && answers(); i++) {
			Thread.sleep(100);
		}
		assertFalse(answers());
		db.start();
		assertEquals(ServiceMBean.STARTED, db.getState());
		// One second gives a server started by the second start time to answer, so the check means
		// none was started.
		Thread.sleep(1000);
		assertFalse(answers());
	}
}
