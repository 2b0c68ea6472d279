/*
 * Drives the deployed web application over HTTP and checks both its pages and the files it writes
 * under the application's folders. Most tests go through run, which posts the whole index form to
 * the async path and then reads the one report whose name ends with the command file's name. get
 * and post open an HttpURLConnection, and read fails on any status but 200 before returning the
 * whole body. ACT supplies only folder paths, so the tests and the server must see the same file
 * system. A scheduler marker file is left in Tasks once, before any test runs.
 */
package com.selrobex.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages, over HTTP, in the Tomcat that Cargo starts, against the local device
 * (stubs/local-device.sh) and with stubs/cmd on Tomcat's PATH.
 */
public class WebIT {
	/**
	 * Every get and post path is appended to this context path, relative ones such as
	 * ReportOutput/../index.jsp included.
	 */
	static final String BASE = "http://localhost:8080/AutoCommanderTomcat/";
	/**
	 * Used here only for its folder getters: app root, conf dir and batch dir.
	 */
	static final AutoCommanderTomcat ACT = new AutoCommanderTomcat();

	/** the scheduler's marker as an earlier Tomcat left it: the controller's start must clear it */
	@BeforeClass
	public static void markerOfAnEarlierRun() throws IOException {
		// createNewFile returns false rather than failing when the marker already exists, so a
		// leftover file does not break setup.
		new File(ACT.getAppRoot() + "/Tasks/scheduleron").createNewFile();
	}

	/**
	 * The sums are written as shell arithmetic, so 42 can only show up if the remote shell ran the
	 * command; the echoed command text alone never contains it.
	 */
	@Test
	public void runsACommandFileOnATelnetAndAnSshDevice() throws Exception {
		assertTrue(get("index.jsp").contains("name=\"delete2\""));
		String[][] devices = { { "Telnet", "localhost", "2323" }, { "SSH", "127.0.0.1", "2222" } };
		for (String[] d : devices) {
			String html = run(d[0], d[1], d[2], "it-web-" + d[0], "echo web-$((40+2))");
			assertTrue(html.contains("<td>" + d[0] + "</td>"));
			assertTrue(html.contains("web-42"));
			// Saving the device writes Param_<ip>.conf, and the index must then list it.
			assertTrue(get("index.jsp").contains("Param_" + d[1] + ".conf"));
		}
	}

	@Test
	public void twoUsersAtOnceEachRunTheirOwnDeviceAndCommandFile() throws Exception {
		// Two users post at once, each with its own device and command file; each report must show
		// its own session and its own sum (1+1=2, 2+2=4).
		ExecutorService users = Executors.newFixedThreadPool(2);
		Future<String> telnet = users.submit(() -> run("Telnet", "localhost", "2323", "it-both-telnet", "echo both-$((1+1))"));
		Future<String> ssh = users.submit(() -> run("SSH", "127.0.0.1", "2222", "it-both-ssh", "echo both-$((2+2))"));
		// shutdown only stops new tasks; the two runs go on, and each Future.get blocks until its
		// run is done.
		users.shutdown();
		assertTrue(telnet.get().contains("<td>Telnet</td>") && telnet.get().contains("both-2"));
		assertTrue(ssh.get().contains("<td>SSH</td>") && ssh.get().contains("both-4"));
	}

	/**
	 * Renames the Device, Command, ReportOutput and Tasks folders away, then checks that each page
	 * still renders its form or heading.
	 */
	@Test
	public void pagesListNothingBeforeTheirFoldersExist() throws Exception {
		File[] folders = { new File(ACT.getConfFileDIR() + "/Device"), new File(ACT.getConfFileDIR() + "/Command"),
				new File(ACT.getAppRoot() + "/ReportOutput"), new File(ACT.getAppRoot() + "/Tasks") };
		for (File f : folders) {
			assertTrue(f.renameTo(new File(f + ".away")));
		}
		try {
			assertTrue(get("index.jsp").contains("name=\"cmdfile\""));
			assertTrue(get("reportlist.jsp").contains("<h3>Reports</h3>"));
			assertTrue(get("schedule.jsp").contains("<h3>Schedules</h3>"));
		} finally {
			for (File f : folders) {
				new File(f + ".away").renameTo(f);
			}
		}
	}

	@Test
	public void deletesADeviceAndACommandFile() throws Exception {
		File param = new File(ACT.getConfFileDIR() + "/Device/Param_it-del.conf");
		File batch = new File(ACT.getBatchFileDIR() + "/it-del.bat");
		File command = new File(ACT.getConfFileDIR() + "/Command/it-del.conf");
		for (File f : new File[] { param, batch, command }) {
			Files.write(f.toPath(), "x".getBytes());
		}
		// The delete field must remove the device file Param_it-del.conf and the batch file
		// it-del.bat but keep the command file.
		post("async", "ip", "it-del", "cmdfile", "it-del", "delete", "Delete");
		assertFalse(param.exists() || batch.exists());
		assertTrue(command.exists());
		// delete2 is the field that removes the command file.
		post("async", "ip", "it-del", "cmdfile", "it-del", "delete2", "Delete");
		assertFalse(command.exists());
	}

	/**
	 * With an empty ip the page returns the index form, no command file is saved and no batch file
	 * named from the ip appears; a plain GET on async also returns the form.
	 */
	@Test
	public void anEmptyIpRunsNothing() throws Exception {
		String page = post("async", form("Telnet", "", "2323", "it-empty", "echo x"));
		assertTrue(page.contains("name=\"cmdfile\""));
		assertFalse(new File(ACT.getConfFileDIR() + "/Command/it-empty.conf").exists());
		assertFalse(new File(ACT.getBatchFileDIR() + "/.bat").exists());
		assertTrue(get("async").contains("name=\"cmdfile\""));
	}

	@Test
	public void theSchedulerRunsADueSchedule() throws Exception {
		run("Telnet", "localhost", "2323", "it-sched", "echo sched-$((3*3))");
		File[] before = reports("_it-sched.conf.html");
		// Only the scheduler switch is posted; ip and cmdfile are left empty.
		post("async", "scheduler", "ON", "ip", "", "cmdfile", "");
		assertTrue(get("schedule.jsp").contains("Scheduler: ON"));
		LocalTime now = LocalTime.now();
		// The current minute is used only while at least 35 seconds of it remain, otherwise the
		// next one: at 10:15:20 the due time is 10:15, at 10:15:40 it is 10:16.
		LocalTime due = now.getSecond() < 25 ? now : now.plusMinutes(1);
		// Twelve hours ahead, so this schedule cannot come due while the test waits; it is deleted
		// below.
		LocalTime later = now.plusHours(12);
		schedule(later);
		String page = schedule(due);
		// Schedule files are named HHMM_ip_cmdfile_..., e.g. 1015_localhost_it-sched_ for 10:15.
		String dueName = String.format("%02d%02d_localhost_it-sched_", due.getHour(), due.getMinute());
		String laterName = String.format("%02d%02d_localhost_it-sched_", later.getHour(), later.getMinute());
		assertTrue(page.contains(dueName) && page.contains(laterName));
		// The later schedule is deleted through the page by its file name, and the page returned
		// must no longer list it.
		for (File f : ScheduleUtils.getScheduleFiles()) {
			if (f.getName().startsWith(laterName)) {
				page = post("schedule.jsp", "delete", f.getName());
			}
		}
		assertFalse(page.contains(laterName));
		// Polls every 2 s for up to 150 s until a new it-sched report appears, then waits 3 s more
		// before checking that exactly one was added and that the due schedule is gone.
		long end = System.currentTimeMillis() + 150000;
		while (reports("_it-sched.conf.html").length == before.length && System.currentTimeMillis() < end) {
			Thread.sleep(2000);
		}
		Thread.sleep(3000);
		assertEquals(before.length + 1, reports("_it-sched.conf.html").length);
		assertFalse(get("schedule.jsp").contains(dueName));
	}

	@Test
	public void listsOpensAndDeletesAReport() throws Exception {
		run("SSH", "127.0.0.1", "2222", "it-report", "echo rep-$((2+2))");
		String report = reports("_it-report.conf.html")[0].getName();
		// A run's log has the report's name with .log in place of .html.
		String log = report.replace(".html", ".log");
		String list = get("reportlist.jsp");
		assertTrue(list.contains("ReportOutput/" + report) && list.contains("LogOutput/" + log));
		assertTrue(get("ReportOutput/" + report).contains("<a href=\"../reportlist.jsp\">"));
		// ReportOutput/../index.jsp must reach the index, as relative links from a report page do.
		assertTrue(get("ReportOutput/../index.jsp").contains("name=\"cmdfile\""));
		assertTrue(get("LogOutput/" + log).contains("rep-4"));
		assertFalse(post("reportlist.jsp", "delete", report).contains(report));
		assertFalse(new File(ACT.getAppRoot() + "/LogOutput/" + log).exists());
	}

	/** Saves the device and the command file from the index page, runs it, returns the report. */
	static String run(String session, String ip, String port, String cmdfile, String command) throws Exception {
		// Earlier reports of this command file are deleted first, so exactly one report exists
		// after the post.
		for (File f : reports("_" + cmdfile + ".conf.html")) {
			f.delete();
		}
		// The post waits for the page's answer, up to the 60 s read timeout, and the report must
		// already exist by then.
		post("async", form(session, ip, port, cmdfile, command));
		File[] found = reports("_" + cmdfile + ".conf.html");
		assertEquals(1, found.length);
		return new String(Files.readAllBytes(found[0].toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Name and value alternate, as post expects; the prompt is the regular expression \$ and the
	 * timeout 20000 ms.
	 */
	static String[] form(String session, String ip, String port, String cmdfile, String command) {
		return new String[] { "session", session, "ip", ip, "port", port, "user", "commander", "password", "commander",
				"loginprompt", "login:", "passwordprompt", "Password:", "prompt", "\\$", "suprompt", "", "more", "--More--",
				"interval", "0", "encoding", "UTF-8", "timeout", "20000", "timeoutaction", "continue", "confupdate", "yes",
				"cmdfile", cmdfile, "command", command, "commandupdate", "yes" };
	}

	/**
	 * Hour and minute are zero-padded to two digits, e.g. 09 and 05.
	 */
	static String schedule(LocalTime at) throws IOException {
		return post("schedule.jsp", "ip", "localhost", "cmdfile", "it-sched", "hh", String.format("%02d", at.getHour()),
				"mm", String.format("%02d", at.getMinute()));
	}

	static File[] reports(final String suffix) {
		// Matches on the name's end only, so reports of every time and device for a command file
		// are counted together.
		return new File(ACT.getAppRoot() + "/ReportOutput").listFiles((dir, name) -> name.endsWith(suffix));
	}

	static String get(String path) throws IOException {
		return read((HttpURLConnection) new URL(BASE + path).openConnection());
	}

	static String post(String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Builds e.g. ip=it-del&cmdfile=it-del; only values are URL-encoded, so names must be
			// plain.
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST with the body written below.
		c.setDoOutput(true);
		// Runs can take long, so posts wait up to 60 s for the answer; get keeps the default
		// timeout.
		c.setReadTimeout(60000);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	static String read(HttpURLConnection c) throws IOException {
		// Any other status fails the test, with the URL as the message.
		assertEquals(c.getURL().toString(), 200, c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole body at once; an empty body gives an
			// empty string.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
