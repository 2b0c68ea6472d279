/*
 * Runs as a thread waiting for the first login prompt: it reads TelnetCommander.inputReader
 * character by character into TelnetCommander.echoBuffer, echoing to standard output. On end of
 * stream or an IOException it stops without setting receivedOutput.
 */
package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接続開始要求を受けてTELNETにおける最初のプロンプトを１つ待ち受けるクラス
 *
 */
public final class PromptFinder extends Thread {

	@Override
	public final void run() {
		final BufferedReader reader;
		final String         prompt_regx;
		final Pattern        prompt_pattern;
		Matcher      m = null;
		int code;

		reader = TelnetCommander.inputReader;
		prompt_regx = TelnetCommander.loginPromptPattern;
		TelnetCommander.echoBuffer = "";

	    prompt_pattern = Pattern.compile(prompt_regx, Pattern.DOTALL);

		while (!interrupted()) {
			try {
				code = reader.read();
				if (code < 0) {
					break;
				}
				TelnetCommander.echoBuffer += (char) code;
				System.out.print((char)code);

				// Matching waits for a pause in input and needs the whole buffer to fit
				// loginPromptPattern; only then is "PROMPT  " plus the buffer stored.
				if (!reader.ready()) {
					m = prompt_pattern.matcher(TelnetCommander.echoBuffer);
					if (m.matches()) {
						TelnetCommander.receivedOutput = "PROMPT  " + TelnetCommander.echoBuffer;
						return;
					}
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				break;
			}
		}
	}
}
