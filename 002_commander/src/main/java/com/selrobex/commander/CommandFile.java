/*
 * Reads a command file into an in-memory list and offers static helpers shared across the
 * commander. The constructor keeps each line not starting with '#', up to a line limit, and
 * getCommands hands back that list. Four static getters each look up one directory key in the
 * autocommander resource bundle. ping runs the OS ping tool and echoes its output, and
 * getTimestamp builds a dash-separated local time string with zero padding.
 */
package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

/**
 * コマンド情報を保持します。
 */
public class CommandFile
{
    /**
     * Raw command lines in file order, comment lines excluded; filled only by the constructor and
     * returned by reference from getCommands, so every caller shares the same list.
     */
    private ArrayList commands; // コマンドリストを保持します。

    /**
     * コンストラクタ。
     * @param cmdFile コマンドファイル。
     * @param dumy true の場合は最大 10000 件、false の場合は最大 5 件のコマンドを読み込みます。
     * @throws IOException 入力エラーが発生しました。
     */
    CommandFile(String cmdFile, boolean dumy) throws IOException
    {
        // The reader chain is closed in the finally below, also on the early return when the limit
        // is hit.
        FileInputStream fis = new FileInputStream(cmdFile);
        // No charset is given, so the command file is decoded with the platform default encoding.
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader in = new BufferedReader(isr);
        commands = new ArrayList();

        String line = null;
        int cnt = 0;
        int max;
        
        // 読み込むコマンドの最大数
        if (dumy) {
            max = 10000;
        }
        else {
            max = 5;
        }
        
        try {
            // Blank lines are kept and counted as commands; only lines whose first character is
            // '#' are skipped, and those do not count toward the limit.
            while((line = in.readLine()) != null)
            {
                /** コメント */
                if (line.startsWith("#"))
                {
                    continue;
                }
                /** コマンド行 */
                cnt++;
                // Example with max 5: the sixth non-comment line makes cnt 6, prints the notice
                // and returns, so the list holds the first five command lines and the rest of the
                // file is never read.
                if (cnt > max) {
                    System.out.println("\n[INFO] MAX Command Number : " + max + "\n");
                    return;
                }
                else {
                    commands.add(line);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * コマンドリストを戻します。
     * @return コマンドリスト。
     */
    public final ArrayList getCommands()
    {
        // Returns the live list, not a copy, so changes made through it are seen by later callers.
        return this.commands;
    }
    
    /**
     * Device Info Directoryを戻します。
     * @return Device Info Directory。
     */
    public static String getDeviceInfoDir()
    {
        String dir = null;
        // getBundle or getString throws MissingResourceException if the bundle or key is absent;
        // DeviceParam builds its parameter file path from this value.
        ResourceBundle rb = ResourceBundle.getBundle("autocommander");
        dir = rb.getString("DEVICE_INFO_DIR");

        return dir;
    }
    
    /**
     * ライセンスディレクトリを戻します。
     * @return ライセンスディレクトリ。
     */
    public static String getLicenseDir()
    {
        String dir = null;
        // HtmlHeader reads its HTMLHEADER file from the directory returned here.
        ResourceBundle rb = ResourceBundle.getBundle("autocommander");
        dir = rb.getString("LICENSE_DIR");

        return dir;
    }
    
    /**
     * ログディレクトリを戻します。
     * @return ログディレクトリ。
     */
    public static String getLogDir()
    {
        String dir = null;
        ResourceBundle rb = ResourceBundle.getBundle("autocommander");
        dir = rb.getString("LOG_DIR");

        return dir;
    }
    
    /**
     * レポートディレクトリを戻します。
     * @return レポートディレクトリ。
     */
    public static String getReportDir()
    {
        String dir = null;
        ResourceBundle rb = ResourceBundle.getBundle("autocommander");
        dir = rb.getString("REPORT_DIR");

        return dir;
    }
    
    /**
     * PING を実行します。
     * @param ip IPアドレス。
     * @throws IOException 入力エラーが発生しました。
     */
	public static void ping(String ip, int node) throws IOException
	{
		// The os.name prefix picks the command form: names starting with Windows get cmd with -n
		// 3, any other name gets ping -c 3 with each token as its own argument.
		String name = System.getProperty("os.name");
		String arch = System.getProperty("os.arch");
		System.out.println("\n[OS] " + name);
		System.out.println("\n[Arch]" + arch);

		ProcessBuilder pb = null;
		List comList = new ArrayList();
		
		if(name.startsWith("Windows"))
	    {
	        String command = "cmd";
	        // The whole text after cmd, leading space included, is passed to cmd as one single
	        // argument.
	        String param = " /c ping " + ip + " -n 3";
	        pb = new ProcessBuilder(command, param);
	    }
	    else
	    {
	    	comList.add("ping");
	    	comList.add("-c");
	        comList.add("3");
	        comList.add(ip);
	        pb = new ProcessBuilder(comList);
	    }

		// Merging stderr into stdout lets the one read loop below show error text too, and leaves
		// no second pipe unread.
		pb.redirectErrorStream(true);
		Process p = pb.start();

	    InputStream is = p.getInputStream();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

	    String str = null;
	    // The loop ends at end of stream; the exit status is never read, and the reader and the
	    // process are released after it.
	    while ((str = reader.readLine()) != null)
	    {
	    	System.out.println(str);
	    }
	    reader.close();
	    p.destroy();
	}
	
	/**
     * タイムスタンプを戻します。
     * @return タイムスタンプ。
     */
	public static String getTimestamp()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January (0) becomes 1 here.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		int msec = calendar.get(Calendar.MILLISECOND);
		String monthStr = String.valueOf(month);
		String dateStr = String.valueOf(date);
		String hourStr = String.valueOf(hour);
		String minStr = String.valueOf(min);
		String secStr = String.valueOf(sec);
		String msecStr = String.valueOf(msec);
		
		if (month < 10) {
			monthStr = "0" + String.valueOf(month);
		}
		if (date < 10) {
			dateStr = "0" + String.valueOf(date);
		}
		if (hour < 10) {
			hourStr = "0" + String.valueOf(hour);
		}
		if (min < 10) {
			minStr = "0" + String.valueOf(min);
		}
		if (sec < 10) {
			secStr = "0" + String.valueOf(sec);
		}
		// Milliseconds are padded to three digits: 7 gives 007, 45 gives 045, 123 stays 123.
		if (msec < 10) {
			msecStr = "00" + String.valueOf(msec);
		}
		if (msec >= 10 && msec < 100) {
			msecStr = "0" + String.valueOf(msec);
		}
		
		// Fields are joined in order year, month, day, hour, minute, second, millisecond; the year
		// is not padded, so month 3, day 5, 9:07:03 and 45 ms end in -03-05-09-07-03-045.
		String stamp = String.valueOf(year) + "-" + monthStr + "-" + dateStr
			+ "-" + hourStr + "-" + minStr + "-" + secStr + "-" + msecStr;
		
		return stamp;
	}
}
