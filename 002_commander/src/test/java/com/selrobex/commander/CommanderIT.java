/*
 * Runs the two commander jars as separate Java processes against a local device and checks the log
 * and the report each one writes. run writes the device file Param_<ip>.conf and a command file,
 * deletes earlier outputs of that command file, starts the jar with the ip and the quoted file
 * name, and allows it 90 s. It then expects exit code 0 and exactly one log and one report. The ip
 * picks the session: localhost means Telnet on 2323, anything else SSH on 2222. Jar output goes to
 * a file under target so tests can check what was printed.
 */
package com.selrobex.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs TelnetCommander.jar and SSHCommander.jar from BatchFileDIR against the local device
 * (stubs/local-device.sh): Telnet as "localhost" on 2323, SSH as "127.0.0.1" on 2222.
 */
public class CommanderIT {
	static final String TELNET = "localhost";
	static final String SSH = "127.0.0.1";
	/** a pager: the echoed command does not hold the MORE marker, its output does */
	static final String PAGER = "printf \"page1\\n--Mo\"\"re--\"; stty raw -echo; dd bs=1 count=1 2>/dev/null >/dev/null; stty sane; echo; echo page$((1+1))";

	@Test
	public void telnetCommanderWritesLogAndReport() throws Exception {
		assertRunsEachCommand(TELNET, "it-telnet", "tel");
	}

	@Test
	public void sshCommanderWritesLogAndReport() throws Exception {
		assertRunsEachCommand(SSH, "it-ssh", "ssh");
	}

	/**
	 * Three sums and an exit are sent; both log and report must hold 21, 22 and 23, with 23
	 * exactly once, so output is not written twice, and an End Time line.
	 */
	static void assertRunsEachCommand(String ip, String name, String marker) throws Exception {
		// the last command closes the session
		String[] out = run(ip, name, "echo " + marker + "-$((20+1))", "echo " + marker + "-$((20+2))", "echo " + marker + "-$((20+3))", "exit");
		for (String text : out) {
			assertTrue(text.contains(marker + "-21") && text.contains(marker + "-22") && text.contains(marker + "-23"));
			assertEquals(1, count(text, marker + "-23"));
			assertTrue(text.contains("End Time"));
		}
	}

	@Test
	public void findReportsPassAndFail() throws Exception {
		// A line command,find,word checks the output for the word: found-2 appears, so the log
		// shows PASS with the response, while absent-word does not, so it shows FAIL.
		String log = run(TELNET, "it-find", "echo found-$((1+1)),find,found-2", "echo other,find,absent-word")[0];
		assertTrue(log.contains("[結果] PASS 存在  [応答] found-2"));
		assertTrue(log.contains("[結果 ] FAIL 存在しない"));
	}

	@Test
	public void repeatSendsTheCommandThatManyTimes() throws Exception {
		// command,repeat,3,... must send the command three times: three command lines and three
		// results of 5*5 in the log.
		String log = run(SSH, "it-repeat", "echo rep-$((5*5)),repeat,3,0")[0];
		assertEquals(3, count(log, "コマンドecho rep-"));
		assertEquals(3, count(log, "rep-25"));
	}

	@Test
	public void unlicensedRunSendsAtMostFiveCommands() throws Exception {
		// Six commands are written, but only five reach the device: n-5 appears and n-6 does not,
		// and the printed output shows the failed licence check and the limit of 5.
		File out = new File("target/it-limit.out");
		String log = run(TELNET, "it-limit", out, "echo n-$((0+1))", "echo n-$((0+2))", "echo n-$((0+3))",
				"echo n-$((0+4))", "echo n-$((0+5))", "echo n-$((0+6))")[0];
		assertTrue(log.contains("n-5"));
		assertFalse(log.contains("n-6"));
		String printed = read(out);
		assertTrue(printed.contains("License check result :fail"));
		assertTrue(printed.contains("[INFO] MAX Command Number : 5"));
	}

	@Test
	public void pagingAnswersTheMorePromptOnBothServers() throws Exception {
		// page2 and the following 42 appear only if the commander answered the More marker, since
		// the pager waits for one keypress before going on.
		for (String ip : new String[] { TELNET, SSH }) {
			String log = run(ip, "it-more", PAGER, "echo after-$((6*7))")[0];
			assertTrue(ip, log.contains("page2"));
			assertTrue(ip, log.contains("after-42"));
		}
	}

	@Test
	public void missingArgumentsAreReported() throws Exception {
		// Started without arguments, each jar must exit with status 1 and print the
		// missing-argument error.
		for (String jar : new String[] { "TelnetCommander.jar", "SSHCommander.jar" }) {
			File out = new File("target/it-noargs.out");
			assertEquals(1, start(out, jar).waitFor());
			assertTrue(read(out).contains("[ERROR] Argument Missing..."));
		}
	}

	/** Writes the device and command files, runs the commander and returns its log and report. */
	static String[] run(String ip, String name, String... commands) throws Exception {
		// Output goes to target/<name>.out.
		return run(ip, name, new File("target/" + name + ".out"), commands);
	}

	static String[] run(String ip, String name, File out, String... commands) throws Exception {
		// Only the exact text localhost counts as Telnet; it also picks the port, session and jar.
		boolean telnet = ip.equals(TELNET);
		// Device file lines end with CRLF; INTERVAL=0 and TIMEOUT=20000 keep runs short.
		String param = "IP=" + ip + "\r\nPORT=" + (telnet ? 2323 : 2222) + "\r\nSESSION=" + (telnet ? "Telnet" : "SSH")
				+ "\r\nLOGINPROMPT=login:\r\nPASSWORDPROMPT=Password:\r\nUSER=commander\r\nPASSWORD=commander"
				+ "\r\nSUPROMPT=\r\nPROMPT=\\$\r\nMORE=--More--\r\nINTERVAL=0\r\nENCODING=UTF-8\r\nTIMEOUT=20000"
				+ "\r\nTIMEOUTACTION=continue";
		// The device file is named after the ip, so tests on the same ip share it and overwrite
		// it.
		write(new File(CommandFile.getDeviceInfoDir() + "/Device/Param_" + ip + ".conf"), param);
		write(new File(CommandFile.getDeviceInfoDir() + "/Command/" + name + ".conf"), String.join("\n", commands) + "\n");
		String suffix = "_" + name + ".conf";
		for (File f : outputs(suffix)) {
			f.delete();
		}
		// The command file name is passed inside double quotes, as a single argument.
		Process p = start(out, telnet ? "TelnetCommander.jar" : "SSHCommander.jar", ip, "\"" + name + ".conf\"");
		// waitFor with a limit returns false rather than blocking past 90 s.
		assertTrue("commander ended in time", p.waitFor(90, TimeUnit.SECONDS));
		// A nonzero exit fails with the printed output as the message.
		assertEquals(read(out), 0, p.exitValue());
		List<File> files = outputs(suffix);
		// Exactly one log and one report must match; index 0 is the log, since outputs scans the
		// log folder first.
		assertEquals(2, files.size());
		return new String[] { read(files.get(0)), read(files.get(1)) };
	}

	static Process start(File out, String jar, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-jar");
		// The jars are taken from the folder named by the BatchFileDIR system property.
		cmd.add(System.getProperty("BatchFileDIR") + "/" + jar);
		for (String a : args) {
			cmd.add(a);
		}
		// stderr is merged into stdout, and both go to the out file, which each start overwrites.
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
	}

	/** the log, then the report, of a command file */
	static List<File> outputs(String suffix) {
		List<File> files = new ArrayList<File>();
		// Each pair is a folder and the extension its matching files end with.
		for (String[] dir : new String[][] { { CommandFile.getLogDir(), ".log" }, { CommandFile.getReportDir(), ".html" } }) {
			// Both folders must exist: listFiles gives null for a missing one.
			File[] found = new File(dir[0]).listFiles();
			for (File f : found) {
				if (f.getName().endsWith(suffix + dir[1])) {
					files.add(f);
				}
			}
		}
		return files;
	}

	static int count(String text, String part) {
		// Pattern.quote makes the part literal, so $ and ( count as themselves; matches do not
		// overlap.
		Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws IOException {
		// CR characters are dropped so checks need not care about CRLF line ends.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r", "");
	}
}
