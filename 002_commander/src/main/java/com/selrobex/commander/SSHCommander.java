/*
 * Runs the lines of a command file against one device over SSH and records each response in a text
 * log and an HTML report. main checks the license, reads the device parameters for the IP address
 * in the first argument, builds prompt regexes, connects and authenticates with a password, then
 * opens a vt100 shell. For the login banner and for each command it starts a waiter thread and
 * joins it for at most the device timeout. It then reads the captured text back from the static
 * receivedOutput, which main only resets and reads. Reports are finished and closed before the
 * session and connection.
 */
package com.selrobex.commander;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import com.selrobex.license.LicenseServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

public class SSHCommander {
	private static InputStream stdout;
	private static OutputStream stdin;

	/**
	 * Wraps the shell's stdout with the device encoding. It is set only after startShell and
	 * closed once the last command has run.
	 */
	public static Reader stdoutReader;
	private static Writer stdinWriter;
	/**
	 * Each pattern is built in main as a regex matching a whole buffer that ends with the
	 * configured prompt. Prompt text is inserted as is, so any regex metacharacters in it keep
	 * their regex meaning.
	 */
	public static String loginPromptPattern;
	public static String passwordPromptPattern;
	public static String morePromptPattern;
	private static String lastResponse;
	public static String loginOutput;
	/**
	 * main never assigns this field; it only writes it to the log when a command or page times
	 * out.
	 */
	public static String commandOutput;
	/**
	 * After a waiter ends, main drops the first eight characters and treats the rest as the
	 * response. A value starting with MORE means the more prompt was reached and another page is
	 * pending.
	 */
	public static String receivedOutput;

	public static void main(String[] arg) throws Exception {
		int interval;
		boolean licenseCheck = false;
		String timeoutMessage;
		// The license result only decides licenseCheck, which is passed to CommandFile. A result
		// other than fail or pass leaves it false, and the run still continues.
		License license = new License();
		String start = license.getStartDate();
		String end = license.getExpireDate();
		String key = license.getLicenseKey();
		LicenseServer licenseServer = new LicenseServer(CommandFile.getLicenseDir(), start, end, key);
		String licenseResult = licenseServer.checkResult();
		if (licenseResult.equals("fail")) {
			System.out.println("[ERROR]: License check result :fail");
			licenseCheck = false;
		} else if (licenseResult.equals("pass"))
			licenseCheck = true;

		// The argument check comes after the license lookup, so that lookup runs even when
		// arguments are missing.
		if (arg.length < 2) {
			System.out.println("[ERROR] Argument Missing...\narg1:IP address\narg2:Command File");
			System.exit(1);
		}
		String ipAddress = arg[0];
		String commandFile = arg[1];
		DeviceParam device = new DeviceParam(ipAddress);
		String port = device.getPort();
		String user = device.getUser();
		String password = device.getPassword();
		String prompt = device.getPrompt();
		interval = device.getInterval();
		String more = device.getMore();
		String suPrompt = device.getSuPrompt();
		String encoding = device.getEncoding();
		int timeout = device.getTimeout();
		String timeoutAction = device.getTimeoutAction();
		timeoutMessage = "\r\n[ERROR] PROMPT Not Found \r\n[INFO]Timeout Vallue: " + timeout
				+ " msec\r\n[INFO]Timeout Action " + timeoutAction;
		// For a prompt "#" this gives ".*#\\s?$", which accepts output ending in "#" optionally
		// followed by one whitespace character.
		loginPromptPattern = ".*" + prompt + "\\s?$";
		passwordPromptPattern = ".*" + suPrompt + "\\s?$";
		// Unlike the other two patterns, this one allows any text after the more marker.
		morePromptPattern = ".*" + more + ".*$";
		// Quotes are stripped, so "\"show.txt\"" becomes show.txt. That cleaned name is used both
		// for the command path and for the log and report file names.
		commandFile = commandFile.replaceAll("\"", "");
		String commandsFilePath = CommandFile.getDeviceInfoDir() + "/Command/" + commandFile;
		CommandFile cf = new CommandFile(commandsFilePath, licenseCheck);
		ArrayList<String> commands = cf.getCommands();
		try {
			System.out.println("\n===============================================\n");
			System.out.println(" SSH Commander Start ");
			System.out.println("\n Command Interval: " + interval + "msec");
			System.out.println("\n===============================================\n");
			System.out.println("[INFO] Ping Check Start " + ipAddress);
			CommandFile.ping(ipAddress, 3);
			Connection conn = new Connection(ipAddress, Integer.parseInt(port));
			boolean connFlg = false;
			int count = 0;
			// The first attempt is followed by up to three retries one second apart. A fourth
			// failure prints the exception and leaves the loop with connFlg still false, and
			// execution goes on to authentication.
			while (!connFlg) {
				try {
					conn.connect();
					connFlg = true;
				} catch (Exception e) {
					count++;
					if (count <= 3) {
						Thread.sleep(1000);
						System.out.println(" SSH Connection Retry... ");
					} else {
						System.out.println(e);
						break;
					}
				}

			}

			System.out.println(" SSH userid/password Authentication Start ");
			// A rejected password throws IOException, which the outer catch prints to stderr
			// before main returns without an exit status.
			boolean isAuthenticated = conn.authenticateWithPassword(user, password);
			if (isAuthenticated == false) {
				throw new IOException("Authentication failed.");
			}
			System.out.println("Authentication Pass");

			String startTimestamp = CommandFile.getTimestamp();
			// The name looks like SSH_<ip>-<timestamp>_show.txt.log; the HTML report uses the same
			// pattern with .html.
			File logFile = new File(CommandFile.getLogDir() + "/SSH_" + ipAddress + "-" + startTimestamp + "_"
					+ commandFile + ".log");
			PrintWriter logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));

			logWriter.write("==================================================\r\n");
			logWriter.write("* LOGGING START \n");
			logWriter.write("==================================================\r\n");
			logWriter.write(" IP           : " + ipAddress + "\r\n");
			logWriter.write(" Protocol     : SSH\r\n");
			logWriter.write(" Start Time   : " + startTimestamp + "\r\n");
			logWriter.write(" Computername : " + System.getenv("COMPUTERNAME") + "\r\n");
			logWriter.write(" Username     : " + System.getenv("USERNAME") + "\r\n");
			logWriter.write("==================================================\r\n");
			logWriter.flush();

			File htmlFile = new File(CommandFile.getReportDir() + "/SSH_" + ipAddress + "-" + startTimestamp + "_"
					+ commandFile + ".html");
			PrintWriter htmlWriter = new PrintWriter(new BufferedWriter(new FileWriter(htmlFile)));
			htmlWriter.write(HtmlHeader.readHtmlHeader());
			htmlWriter.flush();
			String header = "<body><div id=\"top\"></div>"
					+ "<a href=\"../index.jsp\">TOP Page</a>&nbsp;<a href=\"../reportlist.jsp\">Report Page</a><br><br>"
					+ "<div id=\"d0\">REPORT</div>" + "<br><table id=\"table-01\">"
					+ "<tr><td> IP</td><td>" + ipAddress + "</td></tr>"
					+ "<tr><td> Protocol</td><td>SSH</td></tr>"
					+ "<tr><td> Start Time</td><td>" + startTimestamp + "</td></tr>"
					+ "<tr><td> Computername</td><td>" + System.getenv("COMPUTERNAME") + "</td></tr>"
					+ "<tr><td> Username</td><td>" + System.getenv("USERNAME") + "</td></tr>"
					+ "</table>"
					+ "<br>";
			htmlWriter.write(header);
			htmlWriter.flush();

			System.out.println("SSH Open Session Start... ");
			Session sess = conn.openSession();
			// Zero width, height and pixel sizes are passed together with the vt100 terminal type.
			sess.requestPTY("vt100", 0, 0, 0, 0, null);
			sess.startShell();
			System.out.println("Connection Success...");

			stdout = sess.getStdout();
			stdin = sess.getStdin();
			// The same device encoding decodes output and encodes every command and paging
			// keystroke.
			stdoutReader = new InputStreamReader(stdout, encoding);
			stdinWriter = new OutputStreamWriter(stdin, encoding);

			System.out.println("Receive Message...");
			// Both buffers are cleared before the waiter starts, so an empty receivedOutput after
			// join means nothing was captured.
			loginOutput = "";
			receivedOutput = "";
			PromptWaiter loginPromptWaiter = new PromptWaiter();
			loginPromptWaiter.start();
			// join waits at most timeout milliseconds. If the thread is still alive afterwards, no
			// prompt was seen within the limit; if it ended with receivedOutput still empty, the
			// shell closed before the prompt.
			loginPromptWaiter.join(timeout);
			if (loginPromptWaiter.isAlive() || receivedOutput.isEmpty()) {
				System.out.println(timeoutMessage);
				logWriter.write(loginOutput);
				logWriter.flush();
				System.exit(1);
			} else {
				// Output shorter than eight characters throws StringIndexOutOfBoundsException
				// here. The text is escaped only for HTML; the log gets it raw.
				logWriter.write(receivedOutput.substring(8, receivedOutput.length()));
				logWriter.flush();
				htmlWriter.write("<div id=\"d1\">LOGIN</div><div id=\"d2\"><pre>"
						+ escapeHtml(receivedOutput.substring(8, receivedOutput.length())) + "</pre></div>");
			}

			String line = null;
			for (int i = 0; i < commands.size(); i++) {
				line = commands.get(i);
				String command = "";
				String action = "";
				String repeatCount = "";
				String repeatInterval = "";
				// Each line is command,action,repeatCount,repeatInterval. Missing fields stay
				// empty strings, and fields after the fourth are ignored, so a comma inside the
				// command itself splits it.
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
					// The interval is slept before every command line, the first included.
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int scriptRepeatCount = 1;
				int scriptRepeatInterval = 0;
				// Only an action equal to repeat, ignoring case, enables repetition. For example,
				// "x,repeat,abc,200" leaves scriptRepeatCount at 1 with a 200 ms interval, and the
				// reports show repeatCount as "1". A non-numeric interval stays at 0 and also
				// rewrites repeatCount to "1".
				if (action != null) {
					if (action.toLowerCase().equals("repeat")) {
						if (repeatCount != null) {
							try {
								scriptRepeatCount = Integer.valueOf(repeatCount);
							} catch (Exception e) {
								repeatCount = "1";
							}
						}
						if (repeatInterval != null) {
							try {
								scriptRepeatInterval = Integer.valueOf(repeatInterval);
							} catch (Exception e) {
								repeatCount = "1";
							}
						}
					}
				}
				for (int l = 0; l < scriptRepeatCount; l++) {
					// The repeat interval is slept before each send, the first repetition
					// included; with no repeat it is 0.
					Thread.sleep(scriptRepeatInterval);
					String timestamp = CommandFile.getTimestamp();
					// Commands end with a carriage return only.
					stdinWriter.write(command + "\r");
					stdinWriter.flush();
					PromptMoreWaiter promptWaiter = new PromptMoreWaiter();
					promptWaiter.start();
					promptWaiter.join(timeout);
					// On timeout the process exits with status 1 after logging commandOutput.
					// Neither the reports nor the session are closed on this path.
					if (promptWaiter.isAlive()) {
						System.out.println(timeoutMessage);
						logWriter.write(commandOutput);
						logWriter.flush();
						System.exit(1);
					} else {
						lastResponse = receivedOutput.substring(8, receivedOutput.length());
						// One text entry and one HTML entry are written per response chunk, keyed
						// by i, the line's zero-based position in the command list.
						TextReportEntry textReportEntry = new TextReportEntry(logWriter, i, command, action, repeatCount, lastResponse);
						textReportEntry.write();
						HtmlReportEntry htmlReportEntry = new HtmlReportEntry(htmlWriter, i, command, action,
								repeatCount, timestamp, lastResponse);
						htmlReportEntry.write();
					}
					// A null receivedOutput ends the remaining repetitions of this command line.
					if (receivedOutput == null)
						break;
					// keep paging with a space while the device shows its more prompt
					while ((receivedOutput != null) && (receivedOutput.startsWith("MORE"))) {
						// A single space requests the next page. Each page gets its own report
						// entries, with the timestamp taken when the command was sent.
						stdinWriter.write(" ");
						stdinWriter.flush();
						promptWaiter = new PromptMoreWaiter();
						promptWaiter.start();
						promptWaiter.join(timeout);
						if (promptWaiter.isAlive()) {
							System.out.println(timeoutMessage);
							logWriter.write(commandOutput);
							logWriter.flush();
							System.exit(1);
							continue;
						}
						lastResponse = receivedOutput.substring(8, receivedOutput.length());
						TextReportEntry textReportEntry = new TextReportEntry(logWriter, i, command, action, repeatCount, lastResponse);
						textReportEntry.write();
						HtmlReportEntry htmlReportEntry = new HtmlReportEntry(htmlWriter, i, command, action,
								repeatCount, timestamp, lastResponse);
						htmlReportEntry.write();
					}
				}
			}
			// The shell streams are closed before the footers are written; the reports stay open
			// until after their footers.
			stdoutReader.close();
			stdinWriter.close();
			String endTimestamp = CommandFile.getTimestamp();

			logWriter.write("\r\n==================================================\r\n");
			logWriter.write(" LOGGING END \r\n");
			logWriter.write("==================================================\r\n");
			logWriter.write(" End Time : " + endTimestamp + "\r\n");
			logWriter.write("==================================================\r\n");
			logWriter.flush();

			htmlWriter.write("<br>End Time " + endTimestamp + "<br>" + "</body></html>");
			htmlWriter.flush();
			logWriter.close();
			htmlWriter.close();

			// The session and connection are closed only on this normal path. The System.exit
			// calls above skip it.
			sess.close();
			conn.close();
			System.out.println("\n===============================================\n");
			System.out.println(" SSH Commander End ");
			System.out.println("\n===============================================\n");

		} catch (IOException e) {
			e.printStackTrace(System.err);
			return;

		}
	}

	/**
	 * Escapes the five HTML special characters so device output cannot break the report markup.
	 * For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null text throws.
	 */
	private static String escapeHtml(String text) {
		// The buffer starts at the input length and grows as entities lengthen the text.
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
