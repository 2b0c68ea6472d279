package com.selrobex.commander;

import java.io.PrintWriter;

/**
 * テキストレポートにエントリを記述します。
 */
public final class TextReportEntry {
	private PrintWriter pw;
	private int idx;
	private String cmd;
	private String act;
	private String ptn;
	private String out;
	
	/**
	 * コンストラクタ。
	 * @param writer ライター。
	 * @param index インデックス。
	 * @param command コマンド。
	 * @param action アクション。
	 * @param pattern 検索パターン。
	 * @param output コマンド出力。
	 */
	TextReportEntry(PrintWriter writer, int index, String command, String action, String pattern, String output)
	{
		pw = writer;
		idx = index;
		cmd = command;
		act = action;
		ptn = pattern;
		out = output;		
	}
	
	/**
	 * テキストレポートに書き込みます。
	 */
	public final void write()
	{
		// ヘッダ書き込み
		pw.write("\r\n================================================================================\r\n");
		// The index is zero-based, so the first entry is numbered (1).
		pw.write("(" + (idx + 1) + ")　　コマンド" + cmd + "\r\n");
		pw.write("================================================================================\r\n");
		// 出力書き込み
		pw.write(out);
		pw.flush();
		
		// 検索行を抽出し、Find Pattern指定の場合は、検索結果を表示する
		if (act.toLowerCase().equals("find") && ptn.length() != 0) {
			SearchReport sr = new SearchReport(out, cmd, ptn);
			String rpt = sr.buildReport();
			pw.write(rpt);
			pw.flush();
		}
	}
}
