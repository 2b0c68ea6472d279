package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
*　　接続開始要求を受けてTELNETにおける2つ目のプロンプトを待ち受けるクラス
*
*/
public final class SecondPromptFinder extends Thread {
	@Override
	public final void run() {
		final BufferedReader reader;
		final String         prompt_regx;
		final Pattern        prompt_pattern;
		Matcher      m = null;
		int code;

		reader = TelnetCommander.inputReader;
		prompt_regx = TelnetCommander.passwordPromptPattern;
		// statusBuffer is cleared before reading, so only text received after this thread starts
		// is matched against the password prompt.
		TelnetCommander.statusBuffer = "";

	    prompt_pattern = Pattern.compile(prompt_regx, Pattern.DOTALL);

		while (!interrupted()) {
			try {
				code = reader.read();
				if (code < 0) {
					break;
				}
				TelnetCommander.statusBuffer += (char) code;
				System.out.print((char)code);

				// The whole buffer must match and is checked only when input pauses.
				if (!reader.ready()) {
					m = prompt_pattern.matcher(TelnetCommander.statusBuffer);
					if (m.matches()) {
						TelnetCommander.receivedOutput = "PROMPT  " + TelnetCommander.statusBuffer;
						return;
					}
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				break;
			}
		}
		// End of stream or a read error: no prompt, so the login reply is not reported again.
		TelnetCommander.receivedOutput = null;
	}
}
