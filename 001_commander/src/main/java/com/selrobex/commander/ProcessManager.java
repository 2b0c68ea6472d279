/*
 * Runs a generated batch file through cmd, with the batch folder as the working directory.
 * Whatever the process prints is echoed to System.out, and the calling thread is blocked until
 * that output stream ends. Start failures are printed and the method returns without output.
 */
package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessManager {
	private String workdir;
	private String batchfile;
	private String cmdfile;	

	public ProcessManager(String _batchfile, String _cmdfile) throws IOException{
		// A missing setting surfaces here as an unchecked MissingResourceException, not as the
		// declared IOException.
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		workdir = act.getBatchFileDIR();	
		batchfile = _batchfile;
		cmdfile = _cmdfile;
	}
	
	public void startBatch(){

		String command = "cmd";

		// For batchfile "dev1.bat" and cmdfile "show", this builds ' /c start dev1.bat
		// "show.conf"'. The whole string is passed as one ProcessBuilder argument after "cmd".
		String args = " /c start " 
				+ batchfile
				+ " "
				+ "\"" + cmdfile + ".conf" + "\"";

		ProcessBuilder pb = new ProcessBuilder(command, args);
		// Merging stderr into stdout lets a single reader drain both, so the child cannot stall on
		// a full error pipe.
		pb.redirectErrorStream(true);

		//実行するバッチのディレクトリ
		File fileworkdir = new File(workdir);

		/*プロセスの作業ディレクトリを設定する*/
		pb.directory(fileworkdir);

		Process process = null;

		try {
			process = pb.start();
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}

		InputStream is;
		is = process.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		System.out.printf("\n[INFO] Command Executed...%s"
				,command +args);

		try {
			// The loop ends only at end of stream, so this call waits for as long as the output
			// stays open.
			while ((line = br.readLine()) != null) {
				System.out.println("[INFO] Results..."+ line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			br.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
