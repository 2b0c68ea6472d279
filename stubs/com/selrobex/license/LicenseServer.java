package com.selrobex.license;

/**
 * Stand-in for the maker's licence server, which is not part of this project.
 * It never grants a licence: checkResult() always answers "fail", so the commanders run
 * unlicensed (CommandFile then reads at most 5 commands a file).
 */
public class LicenseServer {

	public LicenseServer(String licenseDir, String startDate, String expireDate, String key) throws InterruptedException {
	}

	public String checkResult() {
		return "fail";
	}
}
