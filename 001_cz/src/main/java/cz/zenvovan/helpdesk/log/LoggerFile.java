/*
 * Appends one line per call, formatted as date - category - developer - message, to logger.log in
 * the directory from TaskpoolProperties, opening and closing the file each time.
 */
package cz.zenvovan.helpdesk.log;

import cz.zenvovan.jobpool.TaskpoolProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public class LoggerFile extends LoggerImpl {
	static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger( LoggerFile.class);

	public LoggerFile() {
		super( Logger.FILE);
	}
	
	public  void log( String category, String developer, String message) {
		Date date = new java.util.Date();
		String dir = TaskpoolProperties.getLogosPatch();
		String name = "logger.log";
	    // The directory is concatenated directly with the name, so it must end with a path
	    // separator.
	    File file=new File( dir+name);
	    if(!file.isFile()){
	    	try {
	    		file.createNewFile();
		     } catch (Exception ignored) {
		     }
	     }
		// Write failures are printed to standard output and swallowed.
		try{
			BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file, true)));
			String send=null;
			send = date.toString()+" - "+category+" - "+developer+" - "+message;
			bw.write( send);
			bw.newLine();
		    bw.close();
		    
		 } catch(Exception ex) {System.out.println(ex);}
	 }

}
