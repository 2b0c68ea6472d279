package com.selrobex.commander;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists HTML reports and deletes single report or log files under the configured application root,
 * rereading the settings on each call. A delete resolves the given name against its fixed folder
 * and acts only when the canonical result lies inside that folder. Names that climb out, such as
 * "../x.html", or that resolve to the folder itself, are ignored without notice, as are missing
 * files.
 */
public class ReportUtil {
	
	public static File[] getReportFiles(){
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		String approot = act.getAppRoot();
		String REPORTDIR = approot + "/ReportOutput/";
		File file = new File(REPORTDIR);
        FilenameFilter fnf = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();                  // 全て小文字に統一
                return (lowercaseName.endsWith(".html"))? true:false;
            }
        };

        // A missing ReportOutput folder gives null, which becomes an empty array, and files are
        // kept only if they end in ".html" in any letter case.
        File[] aryFls1 = file.listFiles(fnf);
        //フォルダがまだ無い場合は空
        if (aryFls1 == null) {
        	aryFls1 = new File[0];
        }
        
        /*ファイル名をソート(昇順)*/
        Arrays.sort(aryFls1);

		return aryFls1;
	}
	
	public static void deleteReport(String _report){
		
		/*レポートファイルを消す*/
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		String approot = act.getAppRoot();
		String REPORTDIR = approot + "/ReportOutput/";
		// _report is a name relative to ReportOutput. It may contain subfolders, as long as it
		// resolves inside that folder.
		File reportfile = new File(REPORTDIR+ _report);
		if (!isInside(new File(REPORTDIR), reportfile)){
			return;
		}
		if (reportfile.exists()){
			reportfile.delete();
		}

	}
	
	public static void deleteLog(String _log){
		
		/*ログファイルを消す*/
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		String approot = act.getAppRoot();
		String LOGDIR = approot + "/LogOutput/";
		File logfile = new File(LOGDIR + _log);
		if (!isInside(new File(LOGDIR), logfile)){
			return;
		}
		if(logfile.exists()){
			logfile.delete();
		}
	
	}
	
	/**
	 * Canonical paths resolve ".", ".." and links before comparing. The appended separator stops a
	 * sibling such as /app/ReportOutputOld from matching /app/ReportOutput. For example,
	 * /app/ReportOutput/../x resolves to /app/x and is rejected.
	 */
	private static boolean isInside(File base, File file){
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	
}
