package com.selrobex.commander;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * HTML ヘッダを読み込みます。
 */
public final class HtmlHeader {
	/**
	 * The header read by the last call; each call starts it empty.
	 */
	private static String header = "";
	
	/**
	 * HTMLヘッダを読み込みます。
	 * @return HTMLヘッダ。
	 * @throws IOException 入力エラーが発生しました。
	 */
	public static String readHtmlHeader() throws IOException
	{        
        header = "";
        FileReader fr = new FileReader(CommandFile.getLicenseDir() + "/" + "HTMLHEADER");
        BufferedReader br = new BufferedReader(fr);
        
        // Line breaks are dropped, so all lines of the file are joined with no separator.
        String sbuf="";
        while((sbuf = br.readLine())!= null)
        {
        	header += sbuf;
        }
        br.close();
        fr.close();
		
		return header;
	}
}
