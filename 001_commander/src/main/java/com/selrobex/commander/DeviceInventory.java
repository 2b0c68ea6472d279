/*
 * Lists the parameter and command files that Conffile writes, from the Device and Command
 * subfolders of the configured conf folder. Both methods keep names ending in ".conf", matched
 * case-insensitively. They turn a missing folder into an empty array and sort the result so
 * callers get a stable ascending order.
 */
package com.selrobex.commander;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class DeviceInventory {
	String CONFFILEDIR;
	String DEVICEDIR;
	String COMMANDDIR;
	
	public DeviceInventory(){
		AutoCommanderTomcat act = new AutoCommanderTomcat();
		CONFFILEDIR = act.getConfFileDIR();
		// The trailing slash lets a name be appended directly. Both paths are fixed at
		// construction, so later changes to the settings need a new instance.
		DEVICEDIR = CONFFILEDIR + "/" + "Device" + "/";
		COMMANDDIR = CONFFILEDIR + "/" + "Command" + "/";
	}
	
	
	public File[] getDeviceFiles(){
		File file = new File(DEVICEDIR);
        FilenameFilter fnf = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();                  // 全て小文字に統一
                // The suffix is matched case-insensitively, so "Param_a.CONF" is listed too.
                return (lowercaseName.endsWith(".conf"))? true:false;
            }
        };

        // listFiles returns null when the folder is missing or unreadable, which the next step
        // turns into an empty array.
        File[] aryDevice = file.listFiles(fnf);
        //フォルダがまだ無い場合は空
        if (aryDevice == null) {
        	aryDevice = new File[0];
        }
        
        /*ファイル名をソート(昇順)*/
        Arrays.sort(aryDevice);
		
		// Sorting uses File ordering, which compares path text. For example, Param_10.conf comes
		// before Param_9.conf.
		return aryDevice;
	}
	
	public File[] getCommandFiles(){
		File file2 = new File(COMMANDDIR);
        FilenameFilter fnf2 = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();                  // 全て小文字に統一
                return (lowercaseName.endsWith(".conf"))? true:false;
            }
        };

        // The Command folder follows the same missing-folder and ordering rules as the Device
        // listing.
        File[] aryCommand = file2.listFiles(fnf2);
        //フォルダがまだ無い場合は空
        if (aryCommand == null) {
        	aryCommand = new File[0];
        }
        
        /*ファイル名をソート(昇順)*/
        Arrays.sort(aryCommand);
        
        return aryCommand;
	
	}
}
