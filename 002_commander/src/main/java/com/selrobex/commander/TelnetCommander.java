/*
 * Runs the lines of a command file against one device over Telnet using Apache Commons Net, and
 * records each response in a text log and an HTML report. main checks the license, reads the
 * device parameters, builds five prompt regexes, registers terminal-type, echo and
 * suppress-go-ahead option handlers, and connects. Login is a fixed chain of threads:
 * PromptFinder, SecondPromptFinder, then OutputMonitor. Each is started after its input is sent
 * and joined for at most the timeout, and its result is read back from the static receivedOutput.
 * After login, each command line is sent, repeated and paged through the more prompt, and the
 * reports are closed after disconnecting.
 */
package com.selrobex.commander;

import com.selrobex.license.LicenseServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

public class TelnetCommander {
	/**
	 * Wraps the Telnet input stream, decoded with the device encoding. It is set before login
	 * starts and closed after the last command.
	 */
	public static BufferedReader inputReader;
	/**
	 * main drops the first eight characters of this field to get each response. A value starting
	 * with MORE means another page is pending.
	 */
	public static String receivedOutput;
	private static String lastResponse;
	public static String echoBuffer;
	public static String statusBuffer;
	/**
	 * main never assigns this field; it only writes it to the log when an OutputMonitor times out.
	 */
	public static String timeoutOutput;

	/**
	 * All five patterns are set in main before any finder thread starts, and prompt text goes into
	 * them unescaped.
	 */
	public static String loginPromptPattern;
	public static String passwordPromptPattern;
	public static String commandPromptPattern;
	public static String secondPromptPattern;
	public static String morePromptPattern;	
	public static void main(String[] arg) throws Exception {
		int timeout ;
		
		boolean licenseCheck = false;
		License license = new License();
		String start = license.getStartDate();
		String end = license.getExpireDate();
		String key = license.getLicenseKey();
		// If the constructor is interrupted, licenseServer stays null and the checkResult call
		// below throws NullPointerException.
		LicenseServer licenseServer = null;
		try {
			licenseServer = new LicenseServer(CommandFile.getLicenseDir(),start,end,key);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String licenseResult = licenseServer.checkResult();
		// Only licenseCheck is affected, and it is passed to CommandFile; any result other than
		// pass leaves it false.
		if(licenseResult.equals("fail")){
			System.out.println("[ERROR]: License check result :fail");
			licenseCheck = false;
		}else if(licenseResult.equals("pass"))
			licenseCheck = true;
		
		// The argument check runs after the license lookup.
		if (arg.length < 2) {
			System.out.println("[ERROR] Argument Missing...\narg1:IP address\narg2:Command File");
			System.exit(1);
		}
		
		String timeoutMessage;
		String ipAddress = arg[0];
		String commandFile = arg[1];
		DeviceParams deviceParams = new DeviceParams(ipAddress);
		int port = deviceParams.getPort();
		String loginPrompt = deviceParams.getLoginPrompt();
		String passwordPrompt = deviceParams.getPasswordPrompt();
		String user = deviceParams.getUser();
		String password = deviceParams.getPassword();
		String commandPrompt = deviceParams.getPrompt();
		String secondPrompt = deviceParams.getSuPrompt();
		String morePrompt = deviceParams.getMore();
		String encoding = deviceParams.getEncoding();
		int commandInterval = deviceParams.getInterval();
		timeout = deviceParams.getTimeout();
		String timeoutAction = deviceParams.getTimeoutAction();
		timeoutMessage = "\r\n[ERROR] PROMPT Not Found \r\n[INFO]Timeout Vallue: " +timeout+" msec\r\n[INFO]Timeout Action " + timeoutAction;


		// For a login prompt "login:" this gives ".*login:\\s?$", which matches output ending in
		// "login:" plus at most one whitespace character.
		loginPromptPattern = ".*"+loginPrompt + "\\s?$";
		passwordPromptPattern = ".*"+passwordPrompt + "\\s?$";
		commandPromptPattern = ".*"+commandPrompt + "\\s?$";
		secondPromptPattern = ".*"+secondPrompt + "\\s?$";
		// The more pattern alone allows trailing text after the marker.
		morePromptPattern = ".*"+morePrompt + ".*$";

		// Quotes are stripped, so the cleaned name is used in the command path and in both report
		// file names.
		commandFile = commandFile.replaceAll("\"", "");
		String commandsFilePath = CommandFile.getDeviceInfoDir() + "/Command/" + commandFile;

		TelnetClient tc = new TelnetClient();
		// The boolean flags of each handler control which side may start or accept the option. The
		// suppress-go-ahead handler sets all four to true.
		TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100", false, false, true, false);
		EchoOptionHandler echoopt = new EchoOptionHandler(true, false, true, false);
		SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true, true, true);

		try {
			tc.addOptionHandler(ttopt);
			tc.addOptionHandler(echoopt);
			tc.addOptionHandler(gaopt);
		} catch (InvalidTelnetOptionException e) {
			// A registration failure is only reported, and the connection is still attempted.
			System.err.println("Error registering option handlers: " + e.getMessage());
		}

		System.out.println(
		"###################################\n" +
		" Telnet connection to " + ipAddress + "\n" +
		" Command Interval: " + commandInterval + "msec" + "\n" +
		"###################################"
		);

		System.out.println("[INFO] Ping Check Start " + ipAddress);
		CommandFile.ping(ipAddress,3);
		System.out.println("Connecting...to " + ipAddress);
		// The initial connect uses the device port with a 3000 ms timeout. An exception from it
		// leaves main, since main declares Exception.
		tc.setConnectTimeout(3000);
		tc.connect(ipAddress,port);
		int count = 0 ;
		while(!tc.isConnected()){
			System.out.println("Connection Retry.....");
			count++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Retries call connect without a port, so the client's default Telnet port is used.
			// The loop breaks once count exceeds 3, allowing up to four retries one second apart.
			tc.connect(ipAddress);
			if(count>3)
				break;
		}
		
		
		String startTimestamp = CommandFile.getTimestamp();
		File logFile = new File(CommandFile.getLogDir() + "/Telnet_" + ipAddress + "-" + startTimestamp + "_" + commandFile+".log");
		PrintWriter logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
		String header = 	"==================================================\r\n" +
		" LOGGING START \r\n" +
		"==================================================\r\n" +
		" IP           : " + ipAddress + "\r\n" +
		" Protocol     : Telnet" +"\r\n" +
		" Start Time   : " + startTimestamp + "\r\n" +
		" Computername : " + System.getenv("COMPUTERNAME") + "\r\n" +
		" Username     : " + System.getenv("USERNAME") + "\r\n" +
		"==================================================" + "\r\n";
		logWriter.write(header);
		logWriter.flush();
		
		File htmlFile = new File(CommandFile.getReportDir() + "/Telnet_" + ipAddress + "-" + startTimestamp + "_" + commandFile+".html");
		PrintWriter htmlWriter = new PrintWriter(new BufferedWriter(new FileWriter(htmlFile)));
		htmlWriter.write(HtmlHeader.readHtmlHeader());
		htmlWriter.flush();
		header = "<body><div id=\"top\"></div>"
				+"<a href=\"../index.jsp\">TOP Page</a>&nbsp;<a href=\"../reportlist.jsp\">Report Page</a><br><br>"
				+"<div id=\"d0\">REPORT</div>"
				+"<br><table id=\"table-01\">"
				+"<tr><td> IP</td><td>" + ipAddress + "</td></tr>"
				+"<tr><td> Protocol</td><td>Telnet</td></tr>"
				+"<tr><td> Start Time</td><td>" + startTimestamp + "</td></tr>"
				+"<tr><td> Computername</td><td>" + System.getenv("COMPUTERNAME") + "</td></tr>"
				+"<tr><td> Username</td><td>" + System.getenv("USERNAME") + "</td></tr>"
				+"</table>"
				+"<br>";
		htmlWriter.write(header);
		htmlWriter.flush();

		// The device encoding applies both to reading output and to writing user, password and
		// commands.
		InputStreamReader streamReader = new InputStreamReader(tc.getInputStream(), encoding);

		OutputStream outstr = tc.getOutputStream();
		inputReader = new BufferedReader(streamReader);
		Writer outputWriter = new OutputStreamWriter(outstr, encoding);
		// All login steps follow this order: login prompt, user, second prompt, password. Each
		// step must finish within timeout milliseconds, or the process exits with status 1; so
		// does a prompt finder that ends with no receivedOutput (the connection closed).
		if (tc.isConnected()) {
			System.out.println("Login...");
			PromptFinder pf = new PromptFinder();
			pf.start();
			pf.join(timeout);
			if (pf.isAlive() || receivedOutput == null) {
				System.out.println(timeoutMessage);
				System.exit(1);
			}
			// An output shorter than eight characters throws StringIndexOutOfBoundsException.
			lastResponse = receivedOutput.substring(8,receivedOutput.length());
			logWriter.write(lastResponse);
			logWriter.flush();
			// The LOGIN pre block is left open here. The user and password responses are appended
			// to it, and it is closed after the password step.
			htmlWriter.write("<div id=\"d1\">LOGIN</div><div id=\"d2\"><pre>"+escapeHtml(lastResponse));
		}else{
			System.out.println("[ERROR] Connection Error");
			System.exit(1);
		}
		// User, password and commands are all sent with CRLF line endings.
		outputWriter.write(user+"\r\n");
		outputWriter.flush();
		SecondPromptFinder spf = new SecondPromptFinder();
		spf.start();
		spf.join(timeout);
		if (spf.isAlive() || receivedOutput == null) {
			System.out.println(timeoutMessage);
			System.exit(1);
			
		}
		lastResponse = receivedOutput.substring(8,receivedOutput.length());
		logWriter.write(lastResponse);
		logWriter.flush();
		htmlWriter.write(escapeHtml(lastResponse));
		htmlWriter.flush();
		
		outputWriter.write(password+"\r\n");
		outputWriter.flush();
		// Unlike the two earlier login steps, this one checks only for a timeout. A null
		// receivedOutput after it ends would throw NullPointerException at the substring.
		OutputMonitor outputMonitor = new OutputMonitor();
		outputMonitor.start();
		outputMonitor.join(timeout);
		if (outputMonitor.isAlive()) {
			System.out.println(timeoutMessage);
			logWriter.write(timeoutOutput);
			logWriter.flush();
			System.exit(1);
		}else{
			lastResponse = receivedOutput.substring(8,receivedOutput.length());
			logWriter.write(lastResponse);
			logWriter.flush();
			htmlWriter.write(escapeHtml(lastResponse)+"</pre></div>");
			htmlWriter.flush();
		}
		// The command file is read only after login has finished, so a login timeout exits before
		// it is opened.
		CommandFile cf = new CommandFile(commandsFilePath, licenseCheck);
		ArrayList<String> commands = cf.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			String line = commands.get(i);
			String command = "";
			String action = "";
			String repeatCount = "";
			String repeatInterval = "";
			// Each line is command,action,repeatCount,repeatInterval. Missing fields stay empty,
			// and anything after the fourth field is ignored.
			String[] strArray = line.split(",");
			for (int j = 0; j < strArray.length; j++) {
				if (j == 0)
					command = strArray[j];
				if (j == 1)
					action = strArray[j];
				if (j == 2)
					repeatCount = strArray[j];
				if (j == 3)
					repeatInterval = strArray[j];
			}
			try {
				// This pause comes before every command line, the first one included.
				Thread.sleep(commandInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int scriptRepeatCount =1;
			int scriptRepeatInterval =0;
			// Repetition applies only when the action equals repeat, ignoring case. For example,
			// "show,Repeat,3,500" sends "show" three times, with 500 ms slept before each send. A
			// non-numeric count leaves a single send, and either parse failure sets repeatCount to
			// "1" in the reports.
			if(action !=null){
				if(action.toLowerCase().equals("repeat")){
					if(repeatCount !=null){
						try{
							scriptRepeatCount = Integer.valueOf(repeatCount);
						}catch(Exception e){
							repeatCount = "1";
						}
					}
					if(repeatInterval !=null){
						try{
							scriptRepeatInterval = Integer.valueOf(repeatInterval);
						}catch(Exception e){
							repeatCount = "1";
						}
					}
				}
			}

			for(int l=0 ;l<scriptRepeatCount;l++){
				try {
					// An interrupted pause is only printed, and the command is still sent.
					Thread.sleep(scriptRepeatInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String timestamp = CommandFile.getTimestamp();
				outputWriter.write(command + "\r\n");
				outputWriter.flush();
				outputMonitor = new OutputMonitor();
				outputMonitor.start();
				outputMonitor.join(timeout);
				// On timeout the process exits with status 1 after logging timeoutOutput, and the
				// reports and connection stay open.
				if (outputMonitor.isAlive()) {
					System.out.println(timeoutMessage);
					logWriter.write(timeoutOutput);
					logWriter.flush();
					System.exit(1);
				}else{
					lastResponse = receivedOutput.substring(8,receivedOutput.length());
					// Each response chunk adds one text entry and one HTML entry, keyed by i, the
					// zero-based index of the command line.
					TextReportEntry textReportEntry = new TextReportEntry(logWriter, i, command, action, repeatCount, lastResponse);
					textReportEntry.write();						
					HtmlReportEntry htmlReportEntry = new HtmlReportEntry(htmlWriter, i, command, action, repeatCount, timestamp, lastResponse);
					htmlReportEntry.write();
				}
				// keep paging with a space while the device shows its more prompt
				while((receivedOutput != null) && (receivedOutput.startsWith("MORE"))) {
					// A single space asks for the next page. Each page is reported with the
					// timestamp taken when the command was sent.
					outputWriter.write(" ");
					outputWriter.flush();
					outputMonitor = new OutputMonitor();
					outputMonitor.start();
					outputMonitor.join(timeout);
					if(outputMonitor.isAlive()){
						System.out.println(timeoutMessage);
						logWriter.write(timeoutOutput);
						logWriter.flush();
						System.exit(1);	
						continue;
					}
					lastResponse = receivedOutput.substring(8,receivedOutput.length());
					TextReportEntry textReportEntry = new TextReportEntry(logWriter, i, command, action, repeatCount, lastResponse);
					textReportEntry.write();						
					HtmlReportEntry htmlReportEntry = new HtmlReportEntry(htmlWriter, i, command, action, repeatCount, timestamp, lastResponse);
					htmlReportEntry.write();
				}
			}
		}

		// The streams are closed and the client disconnects before the footers are written. The
		// System.exit paths skip all of this.
		inputReader.close();
		outputWriter.close();
		tc.disconnect();
		String endTimestamp = CommandFile.getTimestamp();
		String footer = "\r\n==================================================\r\n" +
				" LOGGING END \n" +
				"==================================================\r\n" +
				" End Time : " + endTimestamp + "\r\n" +
				"==================================================" + "\r\n";
		String htmlFooter = "<br>End Time " + endTimestamp + "<br>" + "</body></html>";
		logWriter.write(footer);
		logWriter.flush();
		logWriter.close();
		htmlWriter.write(htmlFooter);
		htmlWriter.flush();
		htmlWriter.close();
		System.out.println("\n###################################\nTelnet connection Closed\n###################################");
	}

	/**
	 * Escapes the five HTML special characters in device output. For example, "x>1 \"y\"" becomes
	 * "x&gt;1 &quot;y&quot;". A null text throws.
	 */
	private static String escapeHtml(String text) {
		// The builder starts at the input length and grows as entities are appended.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
