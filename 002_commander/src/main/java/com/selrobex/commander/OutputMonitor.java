/*
 * Runs as a thread after a command is sent, reading TelnetCommander.inputReader one character at a
 * time, echoing each to standard output and appending it to TelnetCommander.timeoutOutput.
 * Whenever input pauses, the whole accumulated text is tested against the command prompt, second
 * prompt and more-prompt patterns. On a match it stores "PROMPT  " or "MORE    " plus the text in
 * TelnetCommander.receivedOutput and ends, so the tag tells the caller whether to continue paging.
 */
package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * コマンド送信後におけるTELNET受信データを監視する<br>
 * プロンプト、--More--プロンプトを発見して受信処理を中断する<br>
 * 「--More--」考慮
 *
 */
public final class OutputMonitor extends Thread {
	@Override
	public final void run() {
		final BufferedReader reader;
		final String         prompt_regx;
		final String         password_prompt_regx;
		final String         more_prompt_regx;
		final Pattern        prompt_pattern;
		final Pattern        password_prompt_pattern;
		final Pattern        more_prompt_pattern;
		Matcher      m = null;
		Matcher n = null;
		Matcher t = null;
		int code;

		reader = TelnetCommander.inputReader;
		prompt_regx = TelnetCommander.commandPromptPattern;
		password_prompt_regx = TelnetCommander.secondPromptPattern;
		more_prompt_regx = TelnetCommander.morePromptPattern;


		// Cleared first so the matching below sees only output received after this thread starts.
		TelnetCommander.timeoutOutput = "";

	    // DOTALL lets '.' cross line breaks, and matches() must cover the whole buffer, so each
	    // pattern has to account for all text before the prompt.
	    prompt_pattern = Pattern.compile(prompt_regx, Pattern.DOTALL);
	    password_prompt_pattern = Pattern.compile(password_prompt_regx, Pattern.DOTALL);
	    more_prompt_pattern = Pattern.compile(more_prompt_regx, Pattern.DOTALL);

		while (!interrupted()) {
			try {
				code = reader.read();
				if (code < 0) {
					// The device closed the connection (for example after a final logout): what was
					// read so far is the command's output.
					TelnetCommander.receivedOutput = "PROMPT  " + TelnetCommander.timeoutOutput;
					break;
				}
				TelnetCommander.timeoutOutput += (char) code;
				System.out.print((char)code);

				// Patterns are tried only when no more input is buffered, which avoids matching a
				// prompt-like fragment in the middle of a burst.
				if (!reader.ready()) {
					m = prompt_pattern.matcher(TelnetCommander.timeoutOutput);
					n = password_prompt_pattern.matcher(TelnetCommander.timeoutOutput);
					t = more_prompt_pattern.matcher(TelnetCommander.timeoutOutput);
					// Command prompt is checked before the second prompt and the more prompt, so
					// text matching several patterns is tagged "PROMPT  ".
					if (m.matches()) {
						TelnetCommander.receivedOutput = "PROMPT  " + TelnetCommander.timeoutOutput;
						return;
					}
					if (n.matches()) {
						TelnetCommander.receivedOutput = "PROMPT  " + TelnetCommander.timeoutOutput;
						return;
					}
					if (t.matches()) {
						TelnetCommander.receivedOutput = "MORE    " + TelnetCommander.timeoutOutput;
						return;
					}
				}
			} catch (IOException ie) {
				System.out.println("[INFO]Exiting Read Socket Process...");
			}
		}
	}
}
