/*
 * Loads one device's connection settings from a key=value file and exposes them through getters.
 * The constructor builds the path from CommandFile.getDeviceInfoDir() and the device name, reads
 * the file line by line, and matches each line against anchored KEY= patterns to fill the fields.
 * After the read, the six optional keys (MORE, INTERVAL, ENCODING, SUPROMPT, TIMEOUT,
 * TIMEOUTACTION) fall back to fixed defaults when absent. PORT, LOGINPROMPT, PASSWORDPROMPT, USER,
 * PASSWORD and PROMPT get no fallback and stay 0 or null when missing.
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
 * 接続対象機器パラメータのデータ構造クラス
 * <p>
 * 接続対象機器のパラメータファイルより必要な設定情報をリード
 *
 */
public final class DeviceParams {

	/**
	 * Device name as given to the constructor; it is only used to build the file name.
	 */
	private String dev_name    = null;
	/**
	 * Stays 0 when the file has no PORT line.
	 */
	private int    port        = 0;
	/**
	 * This and the four fields below stay null unless the file has the matching key.
	 */
	private String loginprompt = null;
	private String password_prompt = null;
	private String user        = null;
	private String password    = null;
	private String prompt      = null;
	/**
	 * Used when MORE is absent or its value is empty.
	 */
	private String more        = "--More--";
	/**
	 * Waiting time between commands in milliseconds, per getInterval; used when INTERVAL is absent
	 * or not all digits.
	 */
	private int    interval    = 1000;
	private String encoding    = "Shift_JIS";
	/**
	 * Regular-expression text for "Password:" followed by at most one whitespace character; a
	 * blank SUPROMPT value yields plain "Password:" instead.
	 */
	private String suprompt    = "Password:\\s?";
	/**
	 * Used when TIMEOUT is absent or not all digits.
	 */
	private int timeout = 90000;
	private String timeoutaction    = "continue";

    /**
     * コンストラクタ
     * <p>
     * 接続対象機器のパラメータファイルの読み込み
     * @param  devname 接続対象機器の属性名
     * @throws IOException
     */
	DeviceParams(final String devname) throws IOException {

		this.dev_name = devname;
		final File   file;
		// For devname "sw1" the path is <device info dir>/Device/Param_sw1.conf; a missing file
		// makes FileInputStream throw FileNotFoundException, an IOException, out of the
		// constructor.
		file = new File(CommandFile.getDeviceInfoDir()
				+ "/Device/" + "Param_" + this.dev_name + ".conf");

		// The file is decoded with the JVM's file.encoding property; the ENCODING key read below
		// does not change how this file is read.
		final BufferedReader br
			= new BufferedReader(new InputStreamReader(
					new FileInputStream(file),
					java.lang.System.getProperty("file.encoding")));

		    String           line;
		    Pattern          port_pattern             = null;
		    Pattern          loginprompt_pattern      = null;
		    Pattern 		 password_prompt_pattern  = null;
		    Pattern          user_pattern             = null;
		    Pattern          password_pattern         = null;
		    Pattern          prompt_pattern           = null;
		    Pattern          more_pattern             = null;
		    Pattern          interval_pattern         = null;
		    Pattern          encoding_pattern         = null;
		    Pattern          suprompt_pattern         = null;
		    Pattern          timeout_pattern          = null;
		    Pattern          timeoutaction_pattern    = null;
		    try {
		        // Each pattern is anchored to a whole line and needs '=' right after the key, so
		        // PASSWORD= never matches a PASSWORDPROMPT= line and PROMPT= never matches
		        // LOGINPROMPT=; the group keeps everything after '=' verbatim, including spaces or
		        // an empty value.
		        final String port_regx            = "^PORT=(.*)$";
		        port_pattern             = Pattern.compile(port_regx);

		        final String loginprompt_regx      = "^LOGINPROMPT=(.*)$";
		        loginprompt_pattern      = Pattern.compile(loginprompt_regx);

		        final String password_prompt_regx      = "^PASSWORDPROMPT=(.*)$";
		        password_prompt_pattern      = Pattern.compile(password_prompt_regx);

		        final String user_regx            = "^USER=(.*)$";
		        user_pattern             = Pattern.compile(user_regx);

		        final String password_regx        = "^PASSWORD=(.*)$";
		        password_pattern         = Pattern.compile(password_regx);

		        final String prompt_regx          = "^PROMPT=(.*)$";
		        prompt_pattern           = Pattern.compile(prompt_regx);

		        final String more_regx            = "^MORE=(.*)$";
		        more_pattern             = Pattern.compile(more_regx);

		        final String interval_regx        = "^INTERVAL=(.*)$";
		        interval_pattern         = Pattern.compile(interval_regx);

		        final String encoding_regx        = "^ENCODING=(.*)$";
		        encoding_pattern         = Pattern.compile(encoding_regx);

		        final String suprompt_regx        = "^SUPROMPT=(.*)$";
		        suprompt_pattern         = Pattern.compile(suprompt_regx);

		        final String timeout_regx    = "^TIMEOUT=(.*)$";
		        timeout_pattern          = Pattern.compile(timeout_regx);

		        final String timeoutaction_regx    = "^TIMEOUTACTION=(.*)$";
		        timeoutaction_pattern          = Pattern.compile(timeoutaction_regx);
		    } catch (Exception pe) {
		        pe.printStackTrace();
		    }

		    // These flags record which optional keys appeared, so the fallbacks after the loop
		    // apply only to absent keys.
		    boolean isSetMore = false;
		    boolean isSetInterval = false;
		    boolean isSetEncoding = false;
		    boolean isSetSuprompt = false;
		    boolean isSetTimeout = false;
		    boolean isSetTimeoutaction = false;
		    Matcher matchObj;
		    try {
		    	// Each line is tested against the keys in a fixed order and the first match moves
		    	// on; lines matching no key are ignored, keys are case-sensitive, and a key given
		    	// twice keeps its last value.
		    	while ((line=br.readLine()) != null) {
		    		if ((matchObj = port_pattern.matcher(line)).find()) {
		    			// A PORT value that is not an integer throws NumberFormatException out of the
		    			// constructor; the finally below still closes the reader.
		    			this.port = Integer.parseInt(matchObj.group(1));
		    			continue;
		    		}
		    		if ((matchObj = loginprompt_pattern.matcher(line)).find()) {
		    			this.loginprompt = matchObj.group(1);
		    			continue;
		    		}
		    		if ((matchObj = password_prompt_pattern.matcher(line)).find()) {
		    			this.password_prompt = matchObj.group(1);
		    			continue;
		    		}
		    		if ((matchObj = user_pattern.matcher(line)).find()) {
		    			this.user = matchObj.group(1);
		    			continue;
		    		}
		    		if ((matchObj = password_pattern.matcher(line)).find()) {
		    			this.password = matchObj.group(1);
		    			continue;
		    		}
		    		if ((matchObj = prompt_pattern.matcher(line)).find()) {
		    			this.prompt = matchObj.group(1);
		    			continue;
		    		}
		    		if ((matchObj = more_pattern.matcher(line)).find()) {
		    			if (matchObj.group(1).isEmpty()) {
		    				this.more = "--More--";
		    			} else {
		    				this.more = matchObj.group(1);
		    			}
		    			isSetMore = true;
		    			continue;
		    		}
		    		if ((matchObj = interval_pattern.matcher(line)).find()) {
		    			// Only a digit string is parsed: "1500" gives 1500, while "1.5", "-1" or
		    			// an empty value give 1000; a digit string beyond int range still throws
		    			// NumberFormatException.
		    			if (!matchObj.group(1).matches("^[0-9]+$")) {
		    				this.interval = 1000;
		    			}
		    			else {
		    				this.interval = Integer.parseInt(matchObj.group(1));
		    			}
		    			isSetInterval = true;
		    			continue;
		    		}
		    		if ((matchObj = encoding_pattern.matcher(line)).find()) {
		    			// Taken verbatim, even when empty; nothing here checks that it names a
		    			// known charset.
		    			this.encoding = matchObj.group(1);
		    			isSetEncoding = true;
		    			continue;
		    		}
		    		if ((matchObj = suprompt_pattern.matcher(line)).find()) {
		    			if(matchObj.group(1).isEmpty()) {
		    				this.suprompt =  "Password:";
		    			} else {
		    				this.suprompt = matchObj.group(1);
		    			}
		    			isSetSuprompt = true;
		    			continue;
		    		}
		    		if ((matchObj = timeout_pattern.matcher(line)).find()) {
		    			// Same rule as INTERVAL: "30000" gives 30000, and anything not all digits
		    			// gives 90000.
		    			if (!matchObj.group(1).matches("^[0-9]+$")) {
		    				this.timeout = 90000;
		    			}
		    			else {
		    				this.timeout = Integer.parseInt(matchObj.group(1));
		    			}
		    			isSetTimeout = true;
		    			continue;
		    		}

		    		if ((matchObj = timeoutaction_pattern.matcher(line)).find()) {
		    			this.timeoutaction = matchObj.group(1);
		    			isSetTimeoutaction = true;
		    			continue;
		    		}


		    	}
		    } finally {
		    	br.close();
		    }
		    // These reassign the initial values, so an absent key ends with the same default as
		    // the field declaration.
		    if (!isSetMore) {
		    	this.more = "--More--";
		    }
		    if (!isSetInterval) {
		    	this.interval = 1000;
		    }
		    if (!isSetEncoding) {
		    	this.encoding = "Shift_JIS";
		    }
		    if (!isSetSuprompt) {
		    	this.suprompt = "Password:\\s?";
		    }
		    if (!isSetTimeout) {
		    	this.timeout = 90000;
		    }
		    if(!isSetTimeoutaction) {
		    	this.timeoutaction = "continue";
		    }

	}

    /**
     * 接続対象機器のTELNETポートを取得
     * @return ポート番号
     */
	public final int getPort() {
    	return this.port;
    }

    /**
     * Returns the SUPROMPT value or one of the two defaults described at the suprompt field.
     */
    public final String getSuPrompt() {
    	return this.suprompt;
    }

    /**
     * ユーザ名を取得
     * @return ユーザ名
     */
	public final String getUser() {
    	return this.user;
    }

    /**
     * パスワードを取得
     * @return パスワード
     */
	public final String getPassword() {
    	return this.password;
    }

    /**
     * ログイン時のプロンプトを取得
     * @return ログイン時のプロンプト文字列
     */
	public final String getLoginPrompt() {
    	return this.loginprompt;
    }

	public final String getPasswordPrompt() {
    	return this.password_prompt;
    }

    /**
     * 通常時のプロンプトを取得
     * @return 接続対象機器のプロンプト文字列
     */
	public final String getPrompt() {
    	return this.prompt;
    }

    /**
     * 「--more--」プロンプト文字列を取得
     * @return 接続対象機器の「--more--」プロンプトを表す文字列
     */
	public final String getMore() {
    	return this.more;
    }

    /**
     * インターバルを取得
     * <p>
     * インターバルとはコマンド間の待ち時間（ミリ秒）をいう
     * @return インターバルの値
     */
	public final int getInterval() {
    	return this.interval;
    }

    /**
     * 接続対象機器の文字エンコードを取得
     * @return 接続対象機器の文字エンコード
     */
	public final String getEncoding() {
    	return this.encoding;
    }

	/**
	 * 90000 unless a TIMEOUT line held only digits.
	 */
	public final int getTimeout() {
		return this.timeout;
	}

	public final String getTimeoutAction() {
		return this.timeoutaction;
	}

}
