/*
 * Reads the login response from SSHCommander's shared reader character by character, echoing it
 * and collecting it in SSHCommander.loginOutput. At a pause in the input, once the whole text
 * matches the login prompt pattern, it sets receivedOutput to 'PROMPT  ' plus that text.
 */
package com.selrobex.commander;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ログイン時の応答を読み込みます。
 */
public final class PromptWaiter extends Thread {

	/**
	 * コンストラクタ。
	 */
	PromptWaiter()
	{
	}
	
	/**
	 * ストリームの応答を読み込みます。
	 */
	@Override
	public final void run()
	{
		SSHCommander.receivedOutput = "";
		SSHCommander.loginOutput = "";
		
		String sPattern = SSHCommander.loginPromptPattern;
		Reader reader = SSHCommander.stdoutReader;
		
		Pattern pattern = Pattern.compile(sPattern, Pattern.DOTALL);
		Matcher matcher = null;
		// 読み込みエラー時はエラーを出力して読み込みを続けます。
		while (true)
		{
			try
			{
				while (true)
				{
					int i = reader.read();
					System.out.print((char)i);
					if (i < 0)
					{
						// At end of stream it returns with receivedOutput left empty, unlike
						// PromptMoreWaiter, which still reports the gathered text.
						return;
					}
					
					SSHCommander.loginOutput += ((char)i);

	                if (!reader.ready()) {
						// ログイン成功の場合、Found文字列確定
						matcher = pattern.matcher(SSHCommander.loginOutput);
		                if (matcher.matches()) {
							SSHCommander.receivedOutput = "PROMPT  " + SSHCommander.loginOutput;
		                	return;
		                }
	                }
				}
			}
			catch (IOException e)
			{
				// The trace is printed and the outer loop resumes reading with the text gathered
				// so far.
				e.printStackTrace();
			}
		}
	}
}
