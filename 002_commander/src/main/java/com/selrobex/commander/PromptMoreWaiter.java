/*
 * Runs as a thread that reads device output one character at a time from SSHCommander's shared
 * reader. Each character is echoed to the console and appended to SSHCommander.commandOutput until
 * the text matches the MORE, login prompt or password pattern, or the stream ends. The result goes
 * to SSHCommander.receivedOutput with an 8-character tag, 'MORE    ' or 'PROMPT  ', followed by
 * the text. Both shared strings are reset at the start, so each run covers one response.
 */
package com.selrobex.commander;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * プロンプト、ＭＯＲＥに反応して、処理を実行する。
 */
public final class PromptMoreWaiter extends Thread {
	
	/**
	 * コンストラクタ。
	 */
	PromptMoreWaiter()
	{
	}
	
	/**
	 * プロンプトかＭＯＲＥのタイプにより、以降実行を実施する。
	 */
	@Override
	public final void run()
	{
		SSHCommander.receivedOutput = "";
		SSHCommander.commandOutput = "";
		
		String sLoginPattern = SSHCommander.loginPromptPattern;
		String sPasswordPattern = SSHCommander.passwordPromptPattern;
		String sMorePattern = SSHCommander.morePromptPattern;
		Reader reader = SSHCommander.stdoutReader;
		
		Pattern loginPattern = Pattern.compile(sLoginPattern, Pattern.DOTALL);
		Matcher loginMatcher = null;
		Pattern morePattern = Pattern.compile(sMorePattern, Pattern.DOTALL);
		Matcher moreMatcher = null;
		Pattern passwordPattern = Pattern.compile(sPasswordPattern, Pattern.DOTALL);
		Matcher passwordMatcher = null;

		// エラー時はエラーを出力して読み込みを続けます。
		while (true)
		{
			// An IOException or interrupt only prints its trace; the outer loop then resumes
			// reading, keeping the text gathered so far.
			try
			{
				while (true)
				{
					int i = reader.read();
					System.out.print((char)i);
					if (i < 0)
					{
						// The device closed the session (for example after a final logout): what was
						// read so far is the command's output.
						SSHCommander.receivedOutput = "PROMPT  " + SSHCommander.commandOutput;
						return;
					}
					
					SSHCommander.commandOutput += ((char)i);
					
					// Patterns are tried only at a pause, when no more input is ready, and
					// matches() must cover the whole gathered text; DOTALL lets '.' span line
					// breaks.
					if (!reader.ready())
					{
						// ログイン成功の場合、Found文字列確定
						loginMatcher = loginPattern.matcher(SSHCommander.commandOutput);
						// MORE文字列に一致した場合、Found文字列確定
						moreMatcher = morePattern.matcher(SSHCommander.commandOutput);
						// パスワード文字列に一致した場合、Found文字列確定
						passwordMatcher = passwordPattern.matcher(SSHCommander.commandOutput);
						
						// MORE is checked first, so text that matches both MORE and a prompt
						// pattern is reported as MORE.
						if (moreMatcher.matches())
						{
							SSHCommander.receivedOutput = "MORE    " + SSHCommander.commandOutput;
							return;
						}
						else {
							if (loginMatcher.matches()) {
								SSHCommander.receivedOutput = "PROMPT  " + SSHCommander.commandOutput;
								return;
							}
							if (passwordMatcher.matches()) {
								SSHCommander.receivedOutput = "PROMPT  " + SSHCommander.commandOutput;

								// After a password prompt the thread waits one second before
								// returning; an interrupt here is printed and reading resumes.
								Thread.sleep(1000);
								
								return;
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
