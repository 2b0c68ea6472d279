/*
 * Timer job that, on each run, scans the Tasks folder for .schedule files whose leading HHMM
 * equals the current hour and minute, starts each match on a ProcessManagerT thread with the ip
 * and command parsed from its name, then deletes that file. The controller runs it at a fixed rate
 * and TaskScheduler runs it once; matching is to the minute, so a job runs only if some check
 * falls inside its minute.
 */
package com.selrobex.commander;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Task extends TimerTask{

        public void run() {
        	//プロセスが読み込んだ時間
        	CurrentTime c = new CurrentTime();
        	// Minutes since midnight, e.g. 09:30 gives 570, compared against the same value
        	// computed from each file name.
        	int nowMin = Integer.valueOf(c.nowhh)*60 + c.int_nowmm;

        	 System.out.println("[INFO] Task Scheduler Working.... Time: [" + c.nowyyyymmddhhmmss +"]");

        	//スケジュールファイルチェック
     		AutoCommanderTomcat act = new AutoCommanderTomcat();
     		File file = new File(act.getAppRoot()+ "/Tasks/");
     		FilenameFilter fnf = new FilenameFilter() {
     		      public boolean accept(File dir, String name) {
     		        String lowercaseName = name.toLowerCase();
     		        if (lowercaseName.endsWith(".schedule")) {
     		          return true;
     		        } else {
     		          return false;
     		        }
     		      }
     		    };

     		    File[] aryFls1= file.listFiles(fnf);
     		    //フォルダがまだ無い場合は空
     		    if (aryFls1 == null) {
     		    	aryFls1 = new File[0];
     		    }
     		    Arrays.sort(aryFls1);
     		    String[] taskFile = new String[aryFls1.length];
     		    String[] startTimehh  = new String[aryFls1.length];
     		    String[] startTimemm = new String[aryFls1.length];
     		    String[] ip = new String[aryFls1.length];
     		    String[] cmdfile = new String[aryFls1.length];


     		    //　スケジュールファイル分ループ
     		    for(int i=0;i< aryFls1.length;i++) {
     				//パターンにマッチ
     		    	Pattern p = Pattern.compile("(\\d\\d)(\\d\\d)_(.*)_(.*)_.*\\.schedule");
     				// Groups are HH, MM, ip and command; the groups are greedy, so the ip and
     				// command parts must contain no underscore to split the way
     				// ScheduleUtils.createSchedule joined them.
     				Matcher m = p.matcher(aryFls1[i].getName());

     				// マッチ結果あり
     				if (m.find()) {
     					taskFile[i] = m.group(0);

     					//開始時刻
     					startTimehh[i] = m.group(1);
     					startTimemm[i] = m.group(2);
     					ip[i] = m.group(3);
     					cmdfile[i] = m.group(4);

     					//スケジュール時刻
     					int startMin = Integer.valueOf(startTimehh[i])*60 + Integer.valueOf(startTimemm[i]);

     					//　現在時刻とスケジュール時刻一致しているかどうか
     					if(startMin == nowMin ){
     						System.out.println("\n[INFO] Starting task...　Time:" + c.nowyyyymmddhhmmss + c.int_nowms);
     						try {
     							ProcessManagerT pmt = new ProcessManagerT(ip[i],cmdfile[i]);
     							pmt.start();
     							try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
     							//処理実行後に、タスクスケジュールファイルを削除
     							File delfile = new File(act.getAppRoot() + "/Tasks/" + taskFile[i]);
     							if (delfile.exists()){
 									delfile.delete();
 								}
     						} catch (IOException e) {
								e.printStackTrace();
							}
     					}
     				}

     		    }
        }
}
