/*
 * Writes one command's result into an HTML report as an anchored block. A header div holds the
 * 1-based number, the escaped command and time, and Top/Prev/Next links; the escaped output
 * follows in a pre block. When the action is 'find' in any case and a pattern is given, a
 * SearchReport built from the output, command and pattern adds a second escaped pre block, and
 * each part is flushed to the shared PrintWriter.
 */
package com.selrobex.commander;

import java.io.PrintWriter;

/**
 * HTMLレポートにエントリを記述します。
 */
public final class HtmlReportEntry {
	private PrintWriter pw;
	private int idx;
	private String cmd;
	private String act;
	private String ptn;
	private String time;
	private String out;

	/**
	 * コンストラクタ。
	 * @param writer ライター。
	 * @param index インデックス。
	 * @param command コマンド。
	 * @param action アクション。
	 * @param pattern 検索パターン。
	 * @param timestamp タイムスタンプ。
	 * @param output コマンド出力。
	 */
	HtmlReportEntry(PrintWriter writer, int index, String command, String action, String pattern, String timestamp, String output)
	{
		pw = writer;
		idx = index;
		cmd = command;
		act = action;
		ptn = pattern;
		time = timestamp;
		out = output;		
	}
	
	/**
	 * HTMLレポートへ書き込みます。
	 */
	public final void write()
	{
		// ヘッダ書き込み
		pw.write("<a name=\"" + idx + "\"></a>");
		pw.write("<div id=\"d1\">");
		pw.write("(" + (idx + 1) + ")　　Command : " + escapeHtml(cmd) + "<br><br>[Time] " + escapeHtml(time));
		pw.write("<br>");
		pw.write("<a href=\"#top\">[Top]</a>");
		// Anchors use the 0-based index while the visible number is index+1: entry 0 shows (1) and
		// its Prev link points to #-1.
		pw.write("&nbsp;<a href=\"#" + (idx -1) + "\">[Prev]</a>");
		pw.write("&nbsp;<a href=\"#" + (idx+1) + "\">[Next]</a>");
		pw.write("</div>");
		// 出力書き込み
		pw.write("<div id=\"d2\">" + "<pre>" + escapeHtml(out) + "</pre></div>");
		pw.write("</div>");
		pw.flush();
		
		// 検索行を抽出し、Find Pattern指定の場合は、検索結果を表示する
		if (act.toLowerCase().equals("find") && ptn.length() != 0) {
			SearchReport sr = new SearchReport(out, cmd, ptn);
			String rpt = sr.buildReport();
			
			pw.write("<div id=\"d2\"><pre>" + escapeHtml(rpt) + "</pre></div>");
			pw.flush();
		}
	}

	private static String escapeHtml(String s)
	{
		// A null input stays null, and concatenating it into the markup writes the text 'null'.
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
