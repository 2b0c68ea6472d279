/*
 * Reads the license start date, expiry date and key from the licensekey resource bundle once, at
 * construction, and exposes them through getters.
 */
package com.selrobex.commander;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ライセンスのファイル情報を保有します。
 */
public final class License {
	private String licenseKey = null;
	private ResourceBundle rb = null;
	private String startDate = "";
	private String expireDate = "";

	/**
	 * コンストラクタ 
	 */
	public License()
	{
        rb = null;
    	// If the bundle or a key is missing, a message is printed and fields not yet read keep
    	// their initial values: empty strings for the dates, null for the key.
    	try
    	{
    		rb = ResourceBundle.getBundle("licensekey");
            startDate = rb.getString("STARTDATE");
            expireDate = rb.getString("EXPIREDATE");
            licenseKey = rb.getString("LICENSEKEY");
    	}
    	catch (MissingResourceException e)
    	{
    		System.out.println("[ERROR] License Key File Not Found...");
    	}
	}
	
	/**
	 * ライセンス有効開始日を返します。
	 * @return ライセンス有効開始日。
	 */
	public final String getStartDate()
	{
		return this.startDate;
	}
	
	/**
	 * ライセンス有効終了日を返します。
	 * @return ライセンス有効終了日。
	 */
	public final String getExpireDate()
	{
		return this.expireDate;
	}
	
	/**
	 * ライセンスキーを返します。
	 * @return ライセンスキー。
	 */
	public final String getLicenseKey()
	{
		return this.licenseKey;
	}
}
