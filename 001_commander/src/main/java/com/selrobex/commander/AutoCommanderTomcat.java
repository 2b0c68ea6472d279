/*
 * Loads installation settings from the "AutoCommanderTomcat" resource bundle when an instance is
 * constructed, and exposes them through read-only getters. The other classes create a fresh
 * instance whenever they need a folder or path. Values are kept as raw strings, so numeric
 * settings such as the task interval are not parsed or range-checked here.
 */
package com.selrobex.commander;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AutoCommanderTomcat {
	
	private ResourceBundle bundle;
	private String INSTALLROOT;
	private String ConfFileDIR;
	private String BatchFileDIR;
	private String AppRoot;
	private String JREHOME;
	private String TASKINTERVAL;
	private String MAXTASK;
	
	public AutoCommanderTomcat(){
		try {
			// getBundle looks the base name up on the classpath, such as an
			// AutoCommanderTomcat.properties file, and the JDK caches the loaded bundle between
			// constructions.
			bundle = ResourceBundle.getBundle("AutoCommanderTomcat");
			// Each getString throws MissingResourceException for an absent key, so one missing
			// entry aborts the whole construction and leaves no half-filled instance.
			setINSTALLROOT(bundle.getString("INSTALLROOT"));
			setConfFileDIR(bundle.getString("ConfFileDIR"));
			setBatchFileDIR(bundle.getString("BatchFileDIR"));
			// Bundle keys do not all match the field names: APPROOT feeds AppRoot and JRE_HOME
			// feeds JREHOME. Renaming a key in the properties file means changing these strings as
			// well.
			setAppRoot(bundle.getString("APPROOT"));
			setJREHOME(bundle.getString("JRE_HOME"));
			setTASKINTERVAL(bundle.getString("TASKINTERVAL"));
		
		} catch (MissingResourceException e) {
			/*設定ファイルまたは設定キーが見つからない：nullのフォルダで動かさず呼び出し元へ*/
			e.printStackTrace();
			throw e;
		}
	}
	
	private void setJREHOME(String jREHOME) {
		JREHOME = jREHOME;
	}
	
	public String getJREHOME(){
		return JREHOME;
	}

	private void setConfFileDIR(String confFileDIR) {
		ConfFileDIR = confFileDIR;
	}
	
	public String getConfFileDIR(){
		return ConfFileDIR;
	}

	private void setBatchFileDIR(String batchFileDIR) {
		BatchFileDIR = batchFileDIR;
	}
	
	public String getBatchFileDIR(){
		return BatchFileDIR;
	}

	public String getINSTALLROOT() {
		return INSTALLROOT;
	}

	private void setINSTALLROOT(String iNSTALLROOT) {
		INSTALLROOT = iNSTALLROOT;
	}

	public String getAppRoot() {
		return AppRoot;
	}

	private void setAppRoot(String appRoot) {
		AppRoot = appRoot;
	}

	public String getMAXTASK() {
		return MAXTASK;
	}

	private void setMAXTASK(String mAXTASK) {
		MAXTASK = mAXTASK;
	}

	public String getTASKINTERVAL() {
		return TASKINTERVAL;
	}

	private void setTASKINTERVAL(String tASKINTERVAL) {
		TASKINTERVAL = tASKINTERVAL;
	}

	
}
