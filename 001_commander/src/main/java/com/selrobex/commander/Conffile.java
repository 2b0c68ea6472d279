package com.selrobex.commander;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the files that drive one device run from the connection settings passed to the
 * constructor. These are a key=value parameter file per device IP, a command file under a name the
 * caller chooses, and a Windows batch file per IP that launches a session-specific jar. Folder
 * roots come from AutoCommanderTomcat at construction, so a missing setting throws before any file
 * is written. The three create methods are independent of each other. Each one replaces any
 * existing file of the same name, and I/O failures are printed rather than thrown.
 */
public class Conffile {
	private String ip;
	private String port;
	private String session;
	private String user;
	private String password;
	private String loginprompt;
	private String passwordprompt;
	private String suprompt;
	private String prompt;
	private String more;
	private String interval;
	private String timeout;
	private String timeoutaction;
	private String encoding;
	private String command;
	
	private String ConfFileDIR;
	private String BatchFileDIR;
	private String JREHOME;
	
	/**
	 * The parameter order differs from the field order: prompt comes before suprompt, and encoding
	 * before timeout. Callers must pass arguments in this parameter order, or values land in the
	 * wrong keys.
	 */
	Conffile(
			String ip
			,String port
			,String session
			,String user
			,String password
			,String loginprompt
			,String passwordprompt
			,String prompt
			,String suprompt
			,String more
			,String interval
			,String encoding
			,String timeout
			,String timeoutaction
			,String command){
		this.ip = ip;
		this.port = port;
		this.session = session;
		this.user = user;
		this.password = password;
		this.loginprompt = loginprompt;
		this.passwordprompt = passwordprompt;
		this.suprompt = suprompt;
		this.prompt = prompt;
		this.more = more;
		this.interval = interval;
		this.timeout = timeout;
		this.timeoutaction = timeoutaction;
		this.encoding = encoding;
		this.command = command;
		
		// Every Conffile reads the bundle again, and a MissingResourceException propagates out of
		// this constructor.
		AutoCommanderTomcat at = new AutoCommanderTomcat();
		this.ConfFileDIR = at.getConfFileDIR();
		this.BatchFileDIR = at.getBatchFileDIR();
		this.JREHOME = at.getJREHOME();
	}
	
	public void createParam(){
		File f = new File(ConfFileDIR + "/" + "Device");
		if(!f.exists()){
			// mkdir creates only the last folder level, so ConfFileDIR itself must already exist.
			// If it does not, the stream below fails and the exception is only printed.
			f.mkdir();
		}
		// The file is keyed by IP, so a second device with the same IP overwrites the first one's
		// parameters.
		String filename= ConfFileDIR + "/Device/Param_" + this.ip + ".conf";
		try {

			FileOutputStream fos = new FileOutputStream(filename);
			// The parameter file is encoded with the JVM's file.encoding, and lines are
			// CRLF-separated with no trailing newline.
			OutputStreamWriter osw= new OutputStreamWriter(fos,System.getProperty("file.encoding"));
			
			osw.write("IP=" + this.ip);
			osw.write("\r\nPORT=" + this.port);
			osw.write("\r\nSESSION=" + this.session);
			osw.write("\r\nLOGINPROMPT=" + this.loginprompt);
			osw.write("\r\nPASSWORDPROMPT=" + this.passwordprompt);
			osw.write("\r\nUSER=" + this.user);
			osw.write("\r\nPASSWORD=" + this.password);
			osw.write("\r\nSUPROMPT=" + this.suprompt);
			osw.write("\r\nPROMPT=" + this.prompt);
			osw.write("\r\nMORE=" + this.more);
			osw.write("\r\nINTERVAL=" + this.interval);
			osw.write("\r\nENCODING=" + this.encoding);
			osw.write("\r\nTIMEOUT=" + this.timeout);
			osw.write("\r\nTIMEOUTACTION=" + this.timeoutaction);
			
			osw.close();
			} catch (IOException e) {
			e.printStackTrace();
			}
	}

	public void createCommand(String _cmdfile) {
		File f = new File(ConfFileDIR + "/" + "Command");
		if(!f.exists()){
			f.mkdir();
		}
		// _cmdfile is a bare name with ".conf" appended here. ProcessManager appends the same
		// suffix when it passes this name to the batch file.
		String filename= ConfFileDIR + "/Command/" + _cmdfile + ".conf";
		
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			pw.write(this.command);
			pw.close(); 
		}catch (IOException e){
			e.printStackTrace();
		}
		
	}

	public void createBatch() {
		
		// The batch file is named by IP, for example "dev1.bat" for ip "dev1", and is placed in
		// BatchFileDIR, where ProcessManager also runs it.
		String filename= BatchFileDIR + "/" + this.ip + ".bat";
		// The batch takes the command-file name as %1 and hands it, with the IP, to
		// <session>Commander.jar. For example, session "SSH" runs SSHCommander.jar, and the run is
		// bracketed by two echoed timestamps.
		String buff ="@ECHO OFF"
				+ "\r\nSET CMDFILE=%1"
				+ "\r\nSET JAVA=\"" + JREHOME + "/bin/java.exe" + "\" "
				+ "\r\nSET IP=" + this.ip
				+ "\r\necho %time%"
				+ "\r\n%JAVA% -jar" + " " + BatchFileDIR + "/" + this.session + "Commander.jar %IP% %CMDFILE%"
				+ "\r\necho %time%"
				+ "\r\necho EXECUTION COMPLETE"
				+ "\r\nexit";

		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			pw.write(buff);
			pw.close(); 
		}catch (IOException e){
			e.printStackTrace();
		}
		
	}
	
}
