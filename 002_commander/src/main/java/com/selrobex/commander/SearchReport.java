/*
 * Builds a pass/fail report for one search regex over a text; the constructor fills static fields,
 * so buildReport reflects the last construction.
 */
package com.selrobex.commander;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchReport {
	private static String text;
	private static String searchString;
	private static String regexPattern;

	SearchReport(String str, String command, String search) {
		this.text = str;
		this.searchString = search;
		// The search text is used as a regex, and without DOTALL each find covers one line: "up"
		// in "a up b\nc" yields "a up b", counted once.
		this.regexPattern = ("(.*)(" + search + ")(.*)");
	}
	public static String buildReport() {
		String resultTxt;
		int cnt = 0;
		Matcher match;

			resultTxt = "\r\n[チェックする文字列] " + searchString + "\r\n";
		    match = Pattern.compile(regexPattern).matcher(text);
		    cnt = 0;
			while (match.find()) {
				cnt++;
				String str = "[結果] PASS 存在  [応答] " + match.group(0) + "\r\n";
				System.out.println(str);
				resultTxt += str;
			}
			if (cnt == 0) {
				String str = "[結果 ] FAIL 存在しない" + " " + "\r\n";
				System.out.println(str);
				resultTxt += str;
			}

			System.out.println("[合計]: " + cnt);
			resultTxt += "[合計]: " + cnt;
			System.out.println("\r\n");
			resultTxt += "\r\n";

		return resultTxt;
	}

}
