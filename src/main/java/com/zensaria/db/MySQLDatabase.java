/*
 * Runs as a JBoss service that checks a bundled MySQL server is up when the service starts and
 * asks it to shut down when it stops. Both lifecycle methods take credentials, driver class and
 * JDBC URL from getDBInfo, then shell out to the MySQL tools under DIR/bin, choosing Windows or
 * non-Windows command lines through SystemEnvironmentVariables.isLinux. Once the ping succeeds,
 * startService opens a JDBC connection to create the JMS message table, then runs the creation
 * scripts if the vrpt data directory is missing or empty. Exceptions are logged rather than
 * rethrown.
 */
package com.zensaria.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MySQLDatabase extends ServiceMBeanSupport implements MySQLDatabaseMBean{
	Connection con;
	Statement stm;
	/**
	 * Resolved once per instance from the ZYCNM_DEPLOY_HOME environment variable; the first lookup
	 * fills the SystemEnvironmentVariables cache by running an env or set command.
	 */
	final String  DIR = SystemEnvironmentVariables.get("ZYCNM_DEPLOY_HOME") + File.separator + "mysql" ;
	String name = "default";
	int port = 3306; 

	public void setDatabase(String name){
		this.name = name;
	}

	public String getDatabase(){
		return name;
	}

	public void setPort(int port){
		this.port = port;
	}

	public int getPort(){
		return port;
	}

	public String getName(){
		return "MySQLServer"; 
	}

	public void startService()throws Exception{
		// Read before the try because getDBInfo never throws; anything it could not read comes
		// back as an empty string, so the commands below may run with empty credentials.
		String dbInfo[] =  getDBInfo(); 
		// get user name, password,connection,url in mysql-ds.xml file;
		try {
			File file = new File(DIR + File.separator + "bin");
			String[] precommand ;
			// On non-Windows hosts mysqladmin is called by absolute path with the configured user
			// and password; on Windows it runs through cmd.exe with bin as the working directory
			// and no credentials.
			if(SystemEnvironmentVariables.isLinux()) {//linux, ping with mysqladmin
				precommand = new String[5];
				precommand[0] = DIR+"/bin/mysqladmin";
			    precommand[1]="ping";
			    precommand[2] ="-u";
			    precommand[3] =dbInfo[0];
			    precommand[4] =  "--password="+dbInfo[1] ;
			} else{//windows, ping with mysqladmin
				precommand = new String[4];
				precommand[0]="cmd.exe";
				precommand[1]="/C";
				precommand[2]="mysqladmin"; 
				precommand[3]="ping";
			} 
			// ping mysql to make sure it is running; only the first output line is checked
			Process p = Runtime.getRuntime().exec(precommand,null,file); 
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			boolean alive = false;
			String line;
			// Only an exact first line counts; a null line, meaning no output, short-circuits
			// before equals and leaves alive false.
			if(((line=in.readLine()) !=null) && line.equals("mysqld is alive")){ 
				log.info(line);
				alive = true;
			}
			in.close();
			// if not alive, start it
			if(!alive){
				if(SystemEnvironmentVariables.isLinux()) { // linux, nothing is started here
					// Returning here also skips the JDBC table creation and the vrpt scripts.
					return ;
				} else{// windows, start mysqld-nt
		    		String[] command = {
		    		"cmd.exe",
		    		"/C",
		    		"mysqld-nt",
		    		"--basedir=\""+DIR+"\"",
		    		"--port="+port,
		    		"--standalone"
		    		};
		    		
		    		// The server process handle is not kept; readiness is detected only by pinging
		    		// again below.
		    		Runtime.getRuntime().exec(command,null,file);
		    		// wait up to 30 seconds for the new server to answer the ping
		    		for(int i = 0; i < 300 && !alive; i++){
		    			Thread.sleep(100);
		    			in = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(precommand,null,file).getInputStream()));
		    			// Each pass spawns a new mysqladmin ping; putting the literal first makes
		    			// missing output compare false instead of throwing.
		    			alive = "mysqld is alive".equals(in.readLine());
		    			in.close();
		    		}
				}
				
			}
			// start database
			Thread.sleep(100); // wait briefly for the database to come up
			// Loading the configured driver class lets it register with DriverManager before
			// getConnection; an empty name from a failed config read throws
			// ClassNotFoundException, which the outer catch logs.
			Class.forName (dbInfo[2]).newInstance ();
			try {
				con = DriverManager.getConnection(dbInfo[3],dbInfo[0],dbInfo[1]);
				stm = con.createStatement();
				// IF NOT EXISTS makes the statement harmless on every start after the first.
				String query =      	
					"CREATE TABLE IF NOT EXISTS JMS_MESSAGES"
					+ "(MESSAGEID INT NOT NULL"
					+ ",DESTINATION  VARCHAR(255) NOT NULL"
					+ ",TXID INT"
					+ ",TXOP CHAR"
					+ ",MESSAGEBLOB BLOB"
					+ ")";                              
				stm.execute(query);
				stm.close();
				
				log.info("Database started");
			} catch (SQLException ex) {	
				log.error("MySQLDatabase.startService:sqlException", ex);
			}
			catch (Exception e) {
                         log.error("MySQLDatabase.startService", e);
			} finally {
				if(con != null) con.close();
			}	
			
			
			final File vrptDataDir = new File(DIR +File.separator +"data"+File.separator+"vrpt");
			// if the vrpt data directory is missing or empty, run the creation scripts
			log.debug("VRPT database:"+DIR+File.separator +"data"+File.separator+"vrpt");
			// If the path exists but is not a directory, list() returns null; the resulting
			// exception reaches the outer catch and no script runs.
			if((!vrptDataDir.exists())||vrptDataDir.list().length<1){
				
				log.debug("Start to create VRPT.");
				final String[] commandWin;
				
				if(SystemEnvironmentVariables.isLinux()) { // linux
					log.debug("create VRPT in linux");
					final String[] commandLinux = new String[5];
					
					commandLinux[0] = DIR+File.separator+"bin"+ File.separator+"mysql" ; 
					commandLinux[1] = "--user="+dbInfo[0] ; 
					commandLinux[2] = "--password="+dbInfo[1] ;  
					commandLinux[3] = "-e" ;
					// mysql -e runs the script through its source command; exec returns without
					// waiting for it to finish.
					commandLinux[4] ="source "+DIR+File.separator+"bin"+File.separator+"createtable.sql" ;
					Runtime.getRuntime().exec(commandLinux,null,file); 
					
				} else{// windows 
					log.debug("create VRPT in windows");
					commandWin = new String[5];
					commandWin[0] = "\""+ DIR+File.separator+"bin"+ File.separator+"mysql\"" ;
					commandWin[1] = "--user="+dbInfo[0] ;
					commandWin[2] = "--password="+dbInfo[1] ;
					commandWin[3] = "-e" ;
					commandWin[4] ="\"source "+DIR+File.separator+"bin"+File.separator+"createtable.sql\"" ;
					Runtime.getRuntime().exec(commandWin,null,file);
					
					// The same array is reused for a second run that sources createuser.sql, which
					// only the Windows branch does.
					commandWin[0] = "\""+ DIR+File.separator+"bin"+ File.separator+"mysql\"" ;
					commandWin[1] = "--user="+dbInfo[0] ;
					commandWin[2] = "--password="+dbInfo[1] ;
					commandWin[3] = "-e" ;
					commandWin[4] ="source "+DIR+File.separator+"bin"+File.separator+"createuser.sql" ;
					Runtime.getRuntime().exec(commandWin,null,file);
				}
			}

		}catch (Exception e) {
			log.error("Database starting failed", e);
		}
		
    }

	/**
	 * Sends mysqladmin shutdown with the same platform split as the ping in startService and does
	 * not wait for the server to stop, so the success message means only that the command was
	 * launched.
	 */
	public void stopService(){
		try {
		   String dbInfo[] = getDBInfo(); 
		   String[] command;
		   if(SystemEnvironmentVariables.isLinux()) { //linux, use mysqladmin
		    	command = new String[5];
				command[0] = DIR+"/bin/mysqladmin";
				command[1]="shutdown";
				command[2] ="-u";
			    command[3] =dbInfo[0];
			    command[4] = "--password="+dbInfo[1] ;
			    
		    } else{	//windows, use mysqladmin.exe
		    	command = new String[4];
		    	command[0]="cmd.exe";
		    	command[1]="/C";
		    	command[2]="mysqladmin";
		    	command[3]="shutdown";
		    
		    };
		    File file = new File(DIR+File.separator+"bin");
		    Runtime.getRuntime().exec(command,null,file);
		    	    
			log.info("Database closed clean");
		}
		catch(Throwable e) {
			log.error("Database closed failed", e);
		}	     
    }

	/**
	 * Returns user name, password, driver class and JDBC URL, in that order, each taken from the
	 * first child text of the first matching element in mysql-ds.xml under the deploy directory.
	 * Entries start empty, so if parsing stops partway, for example when an element is missing and
	 * item(0) is null, earlier values are kept, later ones stay empty and only the message is
	 * logged.
	 */
	private String[] getDBInfo(){
		String[] info = new String[4];
		info[0] ="";//username
		info[1] ="";//password
		info[2] ="";//driver
		info[3] ="";//connection
		try {
			String filename =SystemEnvironmentVariables.get("ZYCNM_DEPLOY_HOME") +File.separator+
				"jboss-3.2.1_tomcat-4.1.24"+File.separator+"server"+ File.separator+"default"+File.separator+ "deploy"+File.separator+"mysql-ds.xml";
			// get user-name, password, driver,connection from mysql-ds.xml
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    Document doc = db.parse(filename);
		   
		    NodeList userNameNodes = doc.getElementsByTagName("user-name");
		    Node uid_node = userNameNodes.item(0);
	        info[0] = uid_node.getFirstChild().getNodeValue();
	        
	        NodeList passwordNodes = doc.getElementsByTagName("password");
		       
		    Node pwd_node = passwordNodes.item(0);
	        info[1] = pwd_node.getFirstChild().getNodeValue();
	        
	        NodeList driverClassNodes = doc.getElementsByTagName("driver-class");
		       
		    Node driver_node = driverClassNodes.item(0);
	        info[2] = driver_node.getFirstChild().getNodeValue();
	        
	        NodeList connectionUrlNodes = doc.getElementsByTagName("connection-url");
		       
		    Node conn_node = connectionUrlNodes.item(0);
	        info[3] = conn_node.getFirstChild().getNodeValue();
	    
		} catch (Exception e) {
			log.error("getDBInfo Exception:"+e.getMessage());
		}
		return info;
	}
	
    
}
