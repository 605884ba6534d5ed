/*
 * Reads the process environment once by running the platform's env or set command and caches its
 * name=value lines in a static map keyed by lowercased name. get triggers the load on first use,
 * getProcEnvCommand picks the command, and isLinux separates Windows from other systems by
 * os.name.
 */
package com.zensaria.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class SystemEnvironmentVariables {
	/**
	 * get the system environment variables
	 * @param name  variable name
	 * @return  variable's value
	 */
    public static String get(String name){
        if(map==null){
            init();
        }
        // Lookup ignores case because keys were lowercased; an unknown name returns null.
        return (String)map.get(name.toLowerCase());
    }
    
    private static void init(){
        map = new Hashtable();
        try {
        	// An unrecognised OS yields a null command, so command[0] throws; the catch only
        	// prints it and the map stays empty, making every later get return null.
        	String[] command = getProcEnvCommand();
            System.out.println(command[0]);
            Process p = Runtime.getRuntime().exec(command,null);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
            // Reading stops at end of output or at the first blank line.
            while((line=in.readLine()) !=null && !line.trim().equals("")){
                int pos;
				// Splitting at the first '=' keeps later '=' signs in the value; lines without '='
				// are skipped and a repeated name keeps its last value.
				if( (pos=line.indexOf("=")) != -1){
					String key = line.substring(0,pos).toLowerCase();
					String val = line.substring(pos+1);
				   	map.put(key,val); 
				}				
            }
            in.close();           
        }catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    private static Map map = null ;
    
	/**
	 * check if the system is not Windows
	 */
    public static boolean isLinux() {
        try{
            String osName = System.getProperty("os.name" );
            System.out.println("OS Name:"+osName);
            // Case-sensitive match: any os.name without Windows counts as Linux, and so does a
            // failure to read the property.
            if (osName.indexOf("Windows")!=-1) {
            	return false;
            } else {
            	return true;
            }
		}catch (Exception e) {
			e.printStackTrace();
			return true;
		}
    } 
    
	/**
	 * get the environment command for difference OS
	 */
	private static String[] getProcEnvCommand() {
		String osName = System.getProperty("os.name")
				.toLowerCase(Locale.US);
		String pathSep = System.getProperty("path.separator");
		String[] cmd;

		if (osName.indexOf("os/2") > -1) {
			// OS/2
			cmd = new String[3];
			cmd[0] = "cmd";
			cmd[1] = "/c";
			cmd[2] = "set";

		} else if (osName.indexOf("windows") > -1) {
			if (osName.indexOf("nt") >= 0 || osName.indexOf("2000") >= 0
					|| osName.indexOf("2003") >= 0
					|| osName.indexOf("xp") >= 0) {
				// Windows XP/2000/2003/NT
				cmd = new String[3];
				cmd[0] = "cmd.exe";
				cmd[1] = "/C";
				cmd[2] = "set";
			} else {
				// Windows 9x
				cmd = new String[3];
				cmd[0] = "cmd";
				cmd[1] = "/c";
				cmd[2] = "set";
			}
		} else if (osName.indexOf("z/os") > -1 || osName.indexOf("os/390") > -1) {
			// os/390 - z/os
			cmd = new String[1];
			cmd[0] = "/bin/env";

		} else if (pathSep.equals(":")
				&& (osName.indexOf("linux") > -1 || osName.indexOf("mac") < 0 || osName
						.endsWith("x"))) {
			// Generic Un*x
			cmd = new String[1];
			cmd[0] = "/usr/bin/env";

		} else if (osName.indexOf("netware") > -1) {
			// Netware
			cmd = new String[1];
			cmd[0] = "env";

		} else {
			cmd = null ;
		}
		return cmd;
	}
    
}
