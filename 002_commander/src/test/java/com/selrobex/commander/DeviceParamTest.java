/*
 * Checks two device-file readers, DeviceParam and DeviceParams, on the same Param_<id>.conf: which
 * values they return when a key is missing, and when it is present but empty or not a number.
 * param writes the file, creating its folders, and marks it for deletion when the JVM exits. The
 * readers differ: DeviceParam returns the port as text, DeviceParams as a number, and with
 * INTERVAL missing they give 0 and 1000.
 */
package com.selrobex.commander;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The defaults of a device file (Param_&lt;ip&gt;.conf): an absent key versus an empty one.
 */
public class DeviceParamTest {

	/**
	 * Lines are joined with CRLF and the last one has no line break.
	 */
	private static void param(String id, String text) throws Exception {
		File f = new File(CommandFile.getDeviceInfoDir() + "/Device/Param_" + id + ".conf");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.deleteOnExit();
	}

	@Test
	public void absentKeysTakeTheDefaults() throws Exception {
		// Only PORT, USER and PROMPT are set, so e.g. the su prompt falls back to Password:\s? and
		// the timeout to 90000, while the Telnet reader has no login prompt and returns null.
		param("unit-absent", "PORT=23\r\nUSER=u\r\nPROMPT=#");
		DeviceParam ssh = new DeviceParam("unit-absent");
		assertEquals("--More--", ssh.getMore());
		assertEquals(0, ssh.getInterval());
		assertEquals("Shift_JIS", ssh.getEncoding());
		assertEquals("Password:\\s?", ssh.getSuPrompt());
		assertEquals(90000, ssh.getTimeout());
		assertEquals("continue", ssh.getTimeoutAction());
		DeviceParams telnet = new DeviceParams("unit-absent");
		assertEquals(23, telnet.getPort());
		assertEquals("--More--", telnet.getMore());
		assertEquals(1000, telnet.getInterval());
		assertEquals("Shift_JIS", telnet.getEncoding());
		assertEquals("Password:\\s?", telnet.getSuPrompt());
		assertEquals(90000, telnet.getTimeout());
		assertEquals("continue", telnet.getTimeoutAction());
		assertEquals(null, telnet.getLoginPrompt());
	}

	@Test
	public void emptyOrBadValuesTakeTheirOwnDefaults() throws Exception {
		// Empty values get other defaults than missing ones: the su prompt becomes Password:
		// without \s?, and both readers give interval 1000. ENCODING and TIMEOUTACTION stay empty,
		// and TIMEOUT=x, not a number, gives 90000.
		param("unit-empty", "PORT=2222\r\nMORE=\r\nINTERVAL=\r\nENCODING=\r\nSUPROMPT=\r\nTIMEOUT=x\r\nTIMEOUTACTION=\r\nLOGINPROMPT=");
		DeviceParam ssh = new DeviceParam("unit-empty");
		assertEquals("2222", ssh.getPort());
		assertEquals("--More--", ssh.getMore());
		assertEquals(1000, ssh.getInterval());
		assertEquals("", ssh.getEncoding());
		assertEquals("Password:", ssh.getSuPrompt());
		assertEquals(90000, ssh.getTimeout());
		assertEquals("", ssh.getTimeoutAction());
		DeviceParams telnet = new DeviceParams("unit-empty");
		assertEquals("--More--", telnet.getMore());
		assertEquals(1000, telnet.getInterval());
		assertEquals("", telnet.getEncoding());
		assertEquals("Password:", telnet.getSuPrompt());
		assertEquals(90000, telnet.getTimeout());
		assertEquals("", telnet.getTimeoutAction());
		assertEquals("", telnet.getLoginPrompt());
	}
}
