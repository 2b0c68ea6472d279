/*
 * Keeps the file-based state behind scheduled batch runs. A marker file under the application
 * root's Tasks folder records that the scan timer was started, and each pending job is one
 * .schedule file in that folder whose name begins with the target HHMM and whose content is the
 * batch command line. The controller servlet checks and creates the marker, and the Task timer job
 * lists the same folder with the same .schedule filter that getScheduleFiles uses. Paths built
 * from outside values go through isInside before a file is written or deleted.
 * createTimeSelectHTML builds the hour and minute pickers for the form, preset to the next
 * five-minute slot.
 */
package com.selrobex.commander;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class ScheduleUtils {

	/** スケジューラー動作確認 */
	public static boolean checkScheduler(){
        // The answer rests only on whether the scheduleron marker exists under Tasks; the
        // controller's init deletes that marker at startup, so a fresh deployment starts out as
        // false.
        AutoCommanderTomcat act = new AutoCommanderTomcat();
        String APPROOT = act.getAppRoot();
        File f = new File(APPROOT + "/Tasks/" + "scheduleron" );
        if(f.exists()){
        	return true;
        }else{
        	return false;
        }
	}

	/** スケジューラー動作中ファイル作成 */
	public static void createSchedulerFile() throws IOException{
        // createNewFile leaves an existing marker untouched and returns false, which is ignored
        // here; it does not create the Tasks folder, so a missing folder surfaces as the
        // IOException.
        AutoCommanderTomcat act = new AutoCommanderTomcat();
        String APPROOT = act.getAppRoot();
        File f = new File(APPROOT + "/Tasks/" + "scheduleron" );
        f.createNewFile();
	}

	/** スケジュールファイル作成  */
	public static void createSchedule(String post_ip,String post_command,String post_hh,String post_mm,String nowdd,String nowhh,String nowmm,String nowms) throws IOException{
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		String batchfile = act.getBatchFileDIR() + "/" + post_ip + ".bat" +" " + "\"" +post_command + ".conf" + "\"";
		String taskfile = post_hh + post_mm +"_"+ post_ip + "_" + post_command + "_" + nowdd + nowhh + nowmm + nowms;

		File ftasks = new File(act.getAppRoot()+ "/Tasks/" + taskfile + ".schedule");
		// Both the schedule file and the device's .bat must resolve inside their folders;
		// otherwise nothing is written and the IOException carries the task name.
		if (!isInside(act.getAppRoot() + "/Tasks", ftasks)
				|| !isInside(act.getBatchFileDIR(), new File(act.getBatchFileDIR() + "/" + post_ip + ".bat"))) {
			throw new IOException("Invalid schedule: " + taskfile);
		}
		FileOutputStream fos = new FileOutputStream(ftasks);
		// The body is written in the JVM's file.encoding, not a fixed charset.
		OutputStreamWriter osw = new OutputStreamWriter(fos,System.getProperty("file.encoding"));
		osw.write(batchfile);
		osw.close();
		fos.close();
		System.out.println("[INFO]Taskname:" + batchfile + "\r\n ScheduledDateTime: " + post_hh +post_mm);
	}

	/** スケジュールファイル取得 */
	public static File[] getScheduleFiles(){
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		final String APPROOT = act.getAppRoot();
		final String SCHEDULEDIR = APPROOT + "/Tasks/";
		File fileSchedule = new File(SCHEDULEDIR);

		FilenameFilter filterSchedule = new FilenameFilter (){
			@Override
			public boolean accept(File dir, String name) {
				// The extension test is case-insensitive, so .SCHEDULE also counts, while the
				// scheduleron marker has no such extension and is left out.
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(".schedule")){
					return true;
				}
				return false;
			}
		};

		File[] aryFls1= fileSchedule.listFiles(filterSchedule);
		//フォルダがまだ無い場合は空
		if (aryFls1 == null) {
			aryFls1 = new File[0];
		}
		// Files are ordered by comparing their paths, and within one folder that means by name,
		// which puts them in HHMM order because each name starts with the time.
		Arrays.sort(aryFls1);
		return aryFls1;
	}

	/** スケジュールファイル削除 */
	public static void deleteSchedule(String schedulefile){
		AutoCommanderTomcat at = new AutoCommanderTomcat();
		final String SCHEDULEDIR = at.getAppRoot() + "/Tasks/";
		// schedulefile is a name relative to Tasks; a name that resolves outside the folder, or a
		// file that does not exist, is ignored without any error.
		File scheduleFile = new File(SCHEDULEDIR + schedulefile);
		if (isInside(SCHEDULEDIR, scheduleFile) && scheduleFile.exists()){
			scheduleFile.delete();
		}
	}

	/**
	 * Resolves both paths canonically, which folds . and .. segments and links, and accepts f only
	 * if its path starts with the base plus a trailing separator, so a sibling such as Tasks2 does
	 * not pass for Tasks; f need not exist, and any IOException counts as outside.
	 */
	private static boolean isInside(String base, File f) {
		try {
			String b = new File(base).getCanonicalPath();
			if (!b.endsWith(File.separator)) {
				b = b + File.separator;
			}
			return f.getCanonicalPath().startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}

	/** SelectボックスHTML 生成 */
	public static String createTimeSelectHTML(int int_nowmm,String nowhh){
		//SelectボックスHTML
		String selectBoxHH = "";
		String selectBoxMM = "";
		String selectBoxALL = "";
		//現在分
		String selectedM00 = "";
		String selectedM05 = "";
		String selectedM10 = "";
		String selectedM15 = "";
		String selectedM20 = "";
		String selectedM25 = "";
		String selectedM30 = "";
		String selectedM35 = "";
		String selectedM40 = "";
		String selectedM45 = "";
		String selectedM50 = "";
		String selectedM55 = "";
		//分が５５以上の場合は、デフォルト値を１時間プラスにする
		boolean nexthour = false;

		// Picks the first five-minute option strictly after the current minute: 0-4 selects 05, 12
		// selects 15, exactly 5 selects 10, and 55 and above select 00 and set nexthour; a
		// negative value falls into the first branch.
		if (int_nowmm < 5){
			selectedM05 = "selected";
		}
		else if(int_nowmm >= 5 && int_nowmm < 10){
			selectedM10 = "selected";
		}
		else if(int_nowmm >= 10 && int_nowmm < 15){
			selectedM15 = "selected";
		}
		else if(int_nowmm >= 15 && int_nowmm < 20){
			selectedM20 = "selected";
		}
		else if(int_nowmm >= 20 && int_nowmm < 25){
			selectedM25 = "selected";
		}
		else if(int_nowmm >= 25 && int_nowmm < 30){
			selectedM30 = "selected";
		}
		else if(int_nowmm >= 30 && int_nowmm < 35){
			selectedM35 = "selected";
		}
		else if(int_nowmm >= 35 && int_nowmm < 40){
			selectedM40 = "selected";
		}
		else if(int_nowmm >= 40 && int_nowmm < 45){
			selectedM45 = "selected";
		}
		else if(int_nowmm >= 45 && int_nowmm < 50){
			selectedM50 = "selected";
		}
		else if(int_nowmm >= 50 && int_nowmm < 55){
			selectedM55 = "selected";
		}else{
			selectedM00 = "selected";
			nexthour = true;
		}

		//現在時
		String selected00 = "";
		String selected01 = "";
		String selected02 = "";
		String selected03 = "";
		String selected04 = "";
		String selected05 = "";
		String selected06 = "";
		String selected07 = "";
		String selected08 = "";
		String selected09 = "";
		String selected10 = "";
		String selected11 = "";
		String selected12 = "";
		String selected13 = "";
		String selected14 = "";
		String selected15 = "";
		String selected16 = "";
		String selected17 = "";
		String selected18 = "";
		String selected19 = "";
		String selected20 = "";
		String selected21 = "";
		String selected22 = "";
		String selected23 = "";
		// nowhh must be a two-digit string from 00 to 23; any other text, such as an unpadded 9,
		// matches no branch and no hour is preselected. With nexthour the following hour is
		// chosen, so 09 with minute 57 selects 10 and 00, and 23 wraps to 00 with no change of
		// day.
		if (nowhh.equals("00")){
			if(nexthour == true){
				selected01 = "selected";
			}else{
				selected00 = "selected";
			}
		}
		else if (nowhh.equals("01")){
			if(nexthour == true){
				selected02 = "selected";
			}else{
				selected01 = "selected";
			}
		}
		else if (nowhh.equals("02")){
			if(nexthour == true){
				selected03 = "selected";
			}else{
				selected02 = "selected";
			}
		}
		else if (nowhh.equals("03")){
			if(nexthour == true){
				selected04 = "selected";
			}else{
				selected03 = "selected";
			}
		}
		else if (nowhh.equals("04")){
			if(nexthour == true){
				selected05 = "selected";
			}else{
				selected04 = "selected";
			}
		}
		else if (nowhh.equals("05")){
			if(nexthour == true){
				selected06 = "selected";
			}else{
				selected05 = "selected";
			}
		}
		else if (nowhh.equals("06")){
			if(nexthour == true){
				selected07 = "selected";
			}else{
				selected06 = "selected";
			}
		}else if (nowhh.equals("07")){
			if(nexthour == true){
				selected08 = "selected";
			}else{
				selected07 = "selected";
			}
		}else if (nowhh.equals("08")){
			if(nexthour == true){
				selected09 = "selected";
			}else{
				selected08 = "selected";
			}
		}else if (nowhh.equals("09")){
			if(nexthour == true){
				selected10 = "selected";
			}else{
				selected09 = "selected";
			}
		}
		else if (nowhh.equals("10")){
			if(nexthour == true){
				selected11 = "selected";
			}else{
				selected10 = "selected";
			}
		}
		else if (nowhh.equals("11")){
			if(nexthour == true){
				selected12 = "selected";
			}else{
				selected11 = "selected";
			}
		}
		else if (nowhh.equals("12")){
			if(nexthour == true){
				selected13 = "selected";
			}else{
				selected12 = "selected";
			}
		}
		else if (nowhh.equals("13")){
			if(nexthour == true){
				selected14 = "selected";
			}else{
				selected13 = "selected";
			}
		}
		else if (nowhh.equals("14")){
			if(nexthour == true){
				selected15 = "selected";
			}else{
				selected14 = "selected";
			}
		}else if (nowhh.equals("15")){
			if(nexthour == true){
				selected16 = "selected";
			}else{
				selected15 = "selected";
			}
		}else if (nowhh.equals("16")){
			if(nexthour == true){
				selected17 = "selected";
			}else{
				selected16 = "selected";
			}
		}else if (nowhh.equals("17")){
			if(nexthour == true){
				selected18 = "selected";
			}else{
				selected17 = "selected";
			}
		}else if (nowhh.equals("18")){
			if(nexthour == true){
				selected19 = "selected";
			}else{
				selected18 = "selected";
			}
		}
		else if (nowhh.equals("19")){
			if(nexthour == true){
				selected20 = "selected";
			}else{
				selected19 = "selected";
			}
		}else if (nowhh.equals("20")){
			if(nexthour == true){
				selected21 = "selected";
			}else{
				selected20 = "selected";
			}
		}else if (nowhh.equals("21")){
			if(nexthour == true){
				selected22 = "selected";
			}else{
				selected21 = "selected";
			}
		}else if (nowhh.equals("22")){
			if(nexthour == true){
				selected23 = "selected";
			}else{
				selected22 = "selected";
			}
		}else if (nowhh.equals("23")){
			if(nexthour == true){
				selected00 = "selected";
			}else{
				selected23 = "selected";
			}
		}

		//HTML作成
		//MMセレクト
		selectBoxMM = "<select id=\"mm\" name=\"mm\">" +
				"<option value=\"00\"" + selectedM00 + ">00分</option>" +
				"<option value=\"05\"" + selectedM05 + ">05分</option>" +
				"<option value=\"10\"" + selectedM10 + ">10分</option>" +
				"<option value=\"15\"" + selectedM15 + ">15分</option>" +
				"<option value=\"20\"" + selectedM20 + ">20分</option>" +
				"<option value=\"25\"" + selectedM25 + ">25分</option>" +
				"<option value=\"30\"" + selectedM30 + ">30分</option>" +
				"<option value=\"35\"" + selectedM35 + ">35分</option>" +
				"<option value=\"40\"" + selectedM40 + ">40分</option>" +
				"<option value=\"45\"" + selectedM45 + ">45分</option>" +
				"<option value=\"50\"" + selectedM50 + ">50分</option>" +
				"<option value=\"55\"" + selectedM55 + ">55分</option>" +
				"</select>";
		//HHセレクト
		selectBoxHH = "<select id=\"hh\" name=\"hh\">" +
				"<option value=\"00\" " + selected00 + ">00時</option>" +
				"<option value=\"01\" " + selected01 + ">01時</option>" +
				"<option value=\"02\" " + selected02 + ">02時</option>" +
				"<option value=\"03\" " + selected03 + ">03時</option>" +
				"<option value=\"04\" " + selected04 + ">04時</option>" +
				"<option value=\"05\" " + selected05 + ">05時</option>" +
				"<option value=\"06\" " + selected06 + ">06時</option>" +
				"<option value=\"07\" " + selected07 + ">07時</option>" +
				"<option value=\"08\" " + selected08 + ">08時</option>" +
				"<option value=\"09\" " + selected09 + ">09時</option>" +
				"<option value=\"10\" " + selected10 + ">10時</option>" +
				"<option value=\"11\" " + selected11 + ">11時</option>" +
				"<option value=\"12\" " + selected12 + ">12時</option>" +
				"<option value=\"13\" " + selected13 + ">13時</option>" +
				"<option value=\"14\" " + selected14 + ">14時</option>" +
				"<option value=\"15\" " + selected15 + ">15時</option>" +
				"<option value=\"16\" " + selected16 + ">16時</option>" +
				"<option value=\"17\" " + selected17 + ">17時</option>" +
				"<option value=\"18\" " + selected18 + ">18時</option>" +
				"<option value=\"19\" " + selected19 + ">19時</option>" +
				"<option value=\"20\" " + selected20 + ">20時</option>" +
				"<option value=\"21\" " + selected21 + ">21時</option>" +
				"<option value=\"22\" " + selected22 + ">22時</option>" +
				"<option value=\"23\" " + selected23 + ">23時</option>" +
				"</select>";
		//HTMLテーブル　TD作成
		selectBoxALL = "<td>"+ selectBoxHH +"</td>"+"<td>"+ selectBoxMM +"</td>";
		// Returns two table cells, hour picker first, for placing inside a table row; the selects
		// carry the ids and names hh and mm.
		return selectBoxALL;
	}
}
