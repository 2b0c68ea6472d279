package com.selrobex.commander;

import java.io.IOException;
import java.util.Timer;

public class TaskScheduler {
	TaskScheduler() throws IOException{
	}

	public void startTask(String _msg){
		Timer t = new Timer();

		//５秒後に一度だけ処理実行
		t.schedule( new Task(), 5000L );
	}
}
