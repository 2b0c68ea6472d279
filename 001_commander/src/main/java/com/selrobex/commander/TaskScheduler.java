/*
 * Runs one Task scan five seconds after startTask is called, then cancels the timer so its thread
 * ends.
 */
package com.selrobex.commander;

import java.io.IOException;
import java.util.Timer;

public class TaskScheduler {
	TaskScheduler() throws IOException{
	}

	public void startTask(String _msg){
		final Timer t = new Timer();

		//５秒後に一度だけ処理実行し、実行後にタイマーのスレッドを止める
		t.schedule( new Task(){
			public void run(){
				super.run();
				t.cancel();
			}
		}, 5000L );
	}
}
