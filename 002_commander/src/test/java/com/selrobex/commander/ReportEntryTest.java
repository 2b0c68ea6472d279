package com.selrobex.commander;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * A report entry holds its command's output once, also when the output is line breaks only.
 */
public class ReportEntryTest {

	@Test
	public void anEntryHoldsTheOutputOnce() {
		// The second output is only a line break, so the entry must neither drop it nor write it
		// twice.
		for (String output : new String[] { "show\r\nline-1\r\nrouter#", "\n" }) {
			StringWriter text = new StringWriter();
			StringWriter html = new StringWriter();
			new TextReportEntry(new PrintWriter(text), 0, "show", "", "", output).write();
			new HtmlReportEntry(new PrintWriter(html), 0, "show", "", "", "now", output).write();
			// The output must follow the header's last line directly and end the text.
			assertTrue(text.toString().endsWith("=\r\n" + output));
			assertTrue(html.toString().endsWith("<pre>" + output + "</pre></div></div>"));
		}
	}
}
