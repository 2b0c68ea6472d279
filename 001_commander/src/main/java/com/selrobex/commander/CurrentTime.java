/*
 * Takes a single snapshot of the clock at construction and exposes it both as formatted strings
 * and as int values for day, hour, minute, second and millisecond. All the values come from the
 * same Date, so they agree with each other. A new instance is needed to read a later time.
 * Formatting uses SimpleDateFormat's default time zone and locale.
 */
package com.selrobex.commander;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentTime {

	/**
	 * The fields are package-private, so classes in this package can read or change them without
	 * going through the getters.
	 */
	String nowyyyymmddhhmmss;
	/**
	 * Despite its name, this holds a four-digit year, in the yyyy-MM-dd pattern.
	 */
	String nowyymmdd;	
	
	String nowdd;
	String nowhh;
	String nowmm;
	String nowss;
	String nowms;
	
	int int_nowdd;
	int int_nowhh;
	int int_nowmm;
	int int_nowss;
	int int_nowms;
	
	public CurrentTime(){
	
		// A single Date feeds every formatter, so the fields cannot straddle a second boundary the
		// way separate clock reads could.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH");
		SimpleDateFormat sdf3 = new SimpleDateFormat("mm");
		SimpleDateFormat sdf4 = new SimpleDateFormat("ss");
		// SSS yields three zero-padded digits, for example "045", which later parses to the int
		// 45.
		SimpleDateFormat sdf5 = new SimpleDateFormat("SSS");
		
		//年月日時分秒ミリ秒の情報セット
		setNowyyyymmddhhmmss(sdf.format(date));
		setNowyymmdd(sdf0.format(date));
		setNowdd(sdf1.format(date));
		setNowhh(sdf2.format(date));
		setNowmm(sdf3.format(date));
		setNowss(sdf4.format(date));
		setNowms(sdf5.format(date));
		
		// Integer.valueOf accepts the leading zeros, so "07" from HH becomes 7. The strings are
		// always digits, so parsing cannot fail.
		setIntNowdd(Integer.valueOf(nowdd));
		setIntNowhh(Integer.valueOf(nowhh));
		setIntNowmm(Integer.valueOf(nowmm));
		setIntNowss(Integer.valueOf(nowss));
		setIntNowms(Integer.valueOf(nowms));
		
	}

	
	
	private void setNowdd(String _nowdd){
		nowdd = _nowdd;
	}
	private void setNowhh(String _nowhh){
		nowhh = _nowhh;
	}
	private void setNowmm(String _nowmm){
		nowmm = _nowmm;
	}
	private void setNowss(String _nowss){
		nowss = _nowss;
	}
	private void setNowms(String _nowms){
		nowms = _nowms;
	}
	
	public String getNowdd(){
		return nowdd;
	}
	public String getNowhh(){
		return nowhh;
	}
	public String getNowmm(){
		return nowmm;
	}
	public String getNowss(){
		return nowss;
	}
	public String getNowms(){
		return nowms;
	}
	
	
	private void setIntNowdd(int _intnowdd){
		int_nowdd = _intnowdd;
	}
	private void setIntNowhh(int _intnowhh){
		int_nowhh = _intnowhh;
	}
	private void setIntNowmm(int _intnowmm){
		int_nowmm = _intnowmm;
	}
	private void setIntNowss(int _intnowss){
		int_nowss = _intnowss;
	}
	private void setIntNowms(int _intnowms){
		int_nowms = _intnowms;
	}
	
	public int getIntNowdd(){
		return int_nowdd;
	}
	public int getIntNowhh(){
		return int_nowhh;
	}
	public int getIntNowmm(){
		return int_nowmm;
	}
	public int getIntNowss(){
		return int_nowss;
	}
	public int getIntNowms(){
		return int_nowms;
	}

	private void setNowyyyymmddhhmmss(String _nowyyyymmddhhmmss) {
		nowyyyymmddhhmmss = _nowyyyymmddhhmmss;
	}

	public String getNowyyyymmddhhmmss() {
		return nowyyyymmddhhmmss;
	}

	public String getNowyymmdd(){
		return nowyymmdd;
	}
	/**
	 * Unlike the other setters this one is public, and changing the string here leaves every int
	 * field untouched.
	 */
	public void setNowyymmdd(String _nowyymmdd){
		nowyymmdd = _nowyymmdd;
	}
	
	
}
