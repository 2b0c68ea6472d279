/*
 * Loads one device's connection settings from a Param_<id>.conf file in the Device folder of the
 * configured device info directory and exposes them through getters. The constructor reads the
 * file line by line and tries each KEY= pattern in a fixed order; the first match sets its field
 * and skips to the next line, so a key repeated later in the file overwrites the earlier value.
 * Keys that never appear get defaults after the loop, while PORT, USER, PASSWORD and PROMPT stay
 * null when absent.
 */
package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * デバイスのファイル情報を保有します。
 */
public final class DeviceParam {
	private String deviceId;
	private String user;
	private String password;
	private String prompt;
	/**
	 * Set from INTERVAL: 0 when the key is absent, 1000 when present but not all digits.
	 */
	private int interval;
	private String more;
	private String encoding;
	private String port;
	private String suPrompt;
	/**
	 * Set from TIMEOUT: 90000 both when the key is absent and when its value is not all digits.
	 */
	private int timeout;
	private String timeoutAction;

	/**
	 * コンストラクタ。
	 * @param deviceId デバイスID。
	 * @throws IOException 入力エラーが発生しました。
	 */
	DeviceParam(String deviceId) throws IOException
	{
		this.deviceId = deviceId;
		File fi = new File(CommandFile.getDeviceInfoDir() + "/Device" + "/" + "Param_" + deviceId + ".conf");
		// The file is decoded with the JVM's file.encoding property, independent of the ENCODING
		// value read from it.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fi), System.getProperty("file.encoding")));

		Pattern ptnUser = null;
		Pattern ptnPassword = null;
		Pattern ptnPrompt = null;
		Pattern ptnInterval = null;
		Pattern ptnMore = null;
		Pattern ptnEncoding = null;
		Pattern ptnPort = null;
		Pattern ptnSuPrompt = null;
		Pattern ptnTimeout = null;
		Pattern ptnTimeoutAction = null;
		
		try
		{
			ptnPort = Pattern.compile("^PORT=(.*)$");
			ptnUser = Pattern.compile("^USER=(.*)$");
			ptnPassword = Pattern.compile("^PASSWORD=(.*)$");
			ptnPrompt = Pattern.compile("^PROMPT=(.*)$");
			ptnInterval = Pattern.compile("^INTERVAL=(.*)$");
			ptnMore = Pattern.compile("^MORE=(.*)$");
			ptnEncoding = Pattern.compile("^ENCODING=(.*)$");
			ptnSuPrompt = Pattern.compile("^SUPROMPT=(.*)$");
			ptnTimeout = Pattern.compile("^TIMEOUT=(.*)$");
			ptnTimeoutAction = Pattern.compile("^TIMEOUTACTION=(.*)$");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String strbuf = null;
		boolean intFlg = false;
		boolean moreFlg = false;
		boolean encodingFlg = false;
		boolean supromptFlg = false;
		boolean timeoutFlg = false;
		boolean timeoutactionFlg = false;
		try {
			while ((strbuf = br.readLine()) != null)
			{
				Matcher matcher;
				// Patterns are anchored and case-sensitive, and (.*) takes the rest of the line,
				// so 'PORT=22' yields 22 while ' PORT=22' or 'port=22' match no key and the line
				// is ignored.
				matcher = ptnPort.matcher(strbuf);
				if (matcher.find()) {
					port = matcher.group(1);
					continue;
				}
				matcher = ptnUser.matcher(strbuf);
				if (matcher.find()) {
					user = matcher.group(1);
					continue;
				}
				matcher = ptnPassword.matcher(strbuf);
				if (matcher.find()) {
					password = matcher.group(1);
					continue;
				}
				matcher = ptnPrompt.matcher(strbuf);
				if (matcher.find()) {
					prompt = matcher.group(1);
					continue;
				}
				matcher = ptnInterval.matcher(strbuf);
				if (matcher.find()) {
					// Only unsigned digit strings are parsed: 'INTERVAL=500' gives 500, while
					// 'INTERVAL=' or 'INTERVAL=-5' gives 1000; a digit string beyond int range
					// makes parseInt throw NumberFormatException.
					if (!matcher.group(1).matches("^[0-9]+$")) {
						interval = 1000; // default
					}
					else {
						interval = Integer.parseInt(matcher.group(1));
					}
					intFlg = true;
					continue;
				}
				matcher = ptnMore.matcher(strbuf);
				if (matcher.find()) {
					// An empty MORE= value falls back to --More--, the same value used when the
					// key is missing.
					if (matcher.group(1).isEmpty()) {
						more = "--More--";
					}
					else {
						more = matcher.group(1);
					}
					moreFlg = true;
					continue;
				}
				matcher = ptnEncoding.matcher(strbuf);
				if (matcher.find()) {
					// Stored verbatim, so 'ENCODING=' with nothing after it gives an empty string
					// rather than the Shift_JIS default.
					encoding = matcher.group(1);
					encodingFlg = true;
					continue;
				}
				matcher = ptnSuPrompt.matcher(strbuf);
				if (matcher.find()) {
					// An empty SUPROMPT= gives 'Password:', whereas a missing key gives
					// 'Password:\s?', which as a regular expression also allows one trailing
					// whitespace character.
					if (matcher.group(1).isEmpty()) {
						suPrompt = "Password:";
					}
					else {
						suPrompt = matcher.group(1);
					}
					supromptFlg = true;
					continue;
				}
				matcher = ptnTimeout.matcher(strbuf);
				if (matcher.find()) {
					if (!matcher.group(1).matches("^[0-9]+$")) {
						timeout = 90000; // default
					}
					else {
						timeout = Integer.parseInt(matcher.group(1));
					}
					timeoutFlg = true;
					continue;
				}
				matcher = ptnTimeoutAction.matcher(strbuf);
				if (matcher.find()) {
					timeoutAction = matcher.group(1);
					timeoutactionFlg = true;
				}
			}
		} finally {
			// 後処理（例外時も閉じる）
			br.close();
		}
		// The flags record which keys appeared; only keys never seen take these defaults, so a
		// present but invalid value keeps what the loop assigned.
		if (!intFlg) {
			interval = 0;
		}
		if (!moreFlg) {
			more = "--More--";
		}
		if (!encodingFlg) {
			encoding = "Shift_JIS";
		}
		if (!supromptFlg) {
			suPrompt = "Password:\\s?";
		}
		if (!timeoutFlg) {
			timeout = 90000; // default
		}
		if (!timeoutactionFlg) {
			timeoutAction = "continue";
		}
	}
	
	/**
	 * エンコーディングを返します。
	 * @return エンコーディング。
	 */
	public final String getEncoding()
	{
		return this.encoding;
	}
	
	/**
	 * ポートを返します。
	 * @return ポート。
	 */
	public final String getPort()
	{
		return this.port;
	}
	
	/**
	 * ユーザを返します。
	 * @return ユーザ。
	 */
	public final String getUser()
	{
		return this.user;
	}
	
	/**
	 * パスワードを返します。
	 * @return パスワード。
	 */
	public final String getPassword()
	{
		return this.password;
	}
	
	/**
	 * プロンプトを返します。
	 * @return プロンプト。
	 */
	public final String getPrompt()
	{
		return this.prompt;
	}
	
	/**
	 * インターバルを返します。
	 * @return インターバル。
	 */
	public final int getInterval()
	{
		return this.interval;
	}
	
	/**
	 * MOREを返します。
	 * @return MORE。
	 */
	public final String getMore()
	{
		return this.more;
	}
	
	/**
	 * SUプロンプトを返します。
	 * @return SUプロンプト。
	 */
	public final String getSuPrompt()
	{
		return this.suPrompt;
	}
	
	/**
	 * タイムアウト値を返します。
	 * @return タイムアウト値。
	 */
	public final int getTimeout()
	{
		return this.timeout;
	}
	
	/**
	 * タイムアウト時動作を返します。
	 * @return タイムアウト時動作。
	 */
	public final String getTimeoutAction()
	{
		return this.timeoutAction;
	}
}
