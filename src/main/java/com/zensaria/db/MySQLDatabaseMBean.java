/*
 * Management interface exposing the database name and port attributes of the MySQL service.
 */
package com.zensaria.db;

import org.jboss.system.ServiceMBean;

public interface MySQLDatabaseMBean extends ServiceMBean {

    public static final String OBJECT_NAME = ":service=MySQLServer";

	public void setDatabase(String name);

	public String getDatabase();
	
	public void setPort(int port);

	public int getPort();
}
