/*
 * Servlet at /async, also reached by GET, that drives device command runs from a form. A request
 * may first start the repeating Task scan, guarded by the scheduleron marker from ScheduleUtils.
 * It then checks that the ip and cmdfile parameters name files inside the batch and conf folders,
 * and either rewrites the device and command files and runs the device batch on an async container
 * thread, or deletes a device's files, or deletes a command file. Folder paths, the check interval
 * and the timer are static, filled by init and shared by all requests and the async worker.
 * Requests end by forwarding to index.jsp.
 */
package com.selrobex.commander;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class async
 */
@WebServlet(name="async", value="/async", asyncSupported=true)
public class controller extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so set by init and read by every request and by AsyncService.
     */
    private static String conffiledir, batchfiledir, tasksdir;
    private static long taskinterval;
    /**
     * Holds the fixed-rate scan timer started in doPost; destroy cancels it.
     */
    private static Timer timer;


    public void init(){
    	AutoCommanderTomcat act = new AutoCommanderTomcat();
    	conffiledir = act.getConfFileDIR();
    	batchfiledir = act.getBatchFileDIR();
    	tasksdir = act.getAppRoot() + "/" + "Tasks";
    	// TASKINTERVAL must parse as a long and be positive, since it becomes the period passed to
    	// scheduleAtFixedRate, which rejects zero or negative periods.
    	taskinterval = Long.parseLong(act.getTASKINTERVAL());
		File f = new File(tasksdir + "/" + "scheduleron");
		// A marker left by an earlier deployment is removed so that the first request asking for
		// the scheduler can start a new timer.
		if(f.exists()){
			f.delete();
		}
    }

    public void destroy(){
		//停止・再配備時はタスクスケジューラーを止める（次の起動時にinitが動作中ファイルを消す）
		if(timer != null){
			timer.cancel();
		}
    }

	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		//リクエストごとの値（同時に来たリクエストで上書きされないようローカル変数）
		String delete, delete2, session, ip, port, user, password, loginprompt, passwordprompt, prompt, suprompt, more, interval, encoding, timeout, timeoutaction, scheduler, confupdate, commandupdate, command;
		String cmdfile;

		//日本語対応
		try {
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//入力パラメータ
		delete 		= request.getParameter("delete");
		delete2		= request.getParameter("delete2");
		session 	= request.getParameter("session");
		ip			= request.getParameter("ip");
		cmdfile		= request.getParameter("cmdfile");
		scheduler   = request.getParameter("scheduler");

		//Javaタスクスケジューラー起動
		if(scheduler != null && scheduler.equals("ON") && (ScheduleUtils.checkScheduler() == false) ){
			try {
				//タスクスケジューラー動作中ファイル作成
				ScheduleUtils.createSchedulerFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only with scheduler=ON and no marker; the marker created above makes later
			// requests skip this block, and the timer runs Task at once and then every
			// taskinterval milliseconds.
			timer = new Timer();
			timer.scheduleAtFixedRate(new Task(), 0L, taskinterval);
			System.out.println("\n[INFO] TaskScheduler Started....Check Interval: " + taskinterval );
		}

		//ファイルがそれぞれのフォルダ内にあるかどうか
		boolean batchInside = isInside(batchfiledir, new File(batchfiledir + "/" + ip + ".bat"))
				&& isInside(conffiledir + "/Device", new File(conffiledir + "/Device/" + "Param_" + ip + ".conf"));
		// Both checks are computed before branching: batchInside covers the device's .bat and its
		// Param_ conf, commandInside covers the command conf, and the delete branches below also
		// rely on them.
		boolean commandInside = isInside(conffiledir + "/Command", new File(conffiledir + "/Command/" + cmdfile + ".conf"));

		//ここでIP取得、入力確認画面か、削除だった場合
		if ( ip != null && !ip.equals("") && cmdfile != null && !cmdfile.equals("") && delete == null && delete2 == null){
			// A name that resolves outside its folder sends the user back to the form, and the
			// return keeps the forward at the end of the method from running a second time.
			if ( !batchInside || !commandInside ) {
				forwardIndex(request, response);
				return;
			}

			//ポートが空白だったときのみ既定ポート（Telnet:23、SSH:22）に差し替え
			port= request.getParameter("port").trim();
			if ( "".equals(port) ) {
				if ( session.equals("Telnet") ) {
					port = "23";
				} else if ( session.equals("SSH") ) {
					port = "22";
				}
			}
			user 			= request.getParameter("user");
			password		= request.getParameter("password") ;
			loginprompt		= request.getParameter("loginprompt");
			passwordprompt	= request.getParameter("passwordprompt");
			prompt		 	= request.getParameter("prompt");
			suprompt		= request.getParameter("suprompt");
			more 			= request.getParameter("more");
			interval		= request.getParameter("interval").trim();
			// A blank interval becomes 0 and a blank timeout 90000 before they are passed to
			// Conffile.
			if ( "".equals(interval) ) interval = "0";
			encoding		= request.getParameter("encoding");
			timeout			= request.getParameter("timeout").trim();
			if ( "".equals(timeout) ) timeout = "90000";
			timeoutaction	= request.getParameter("timeoutaction");
			confupdate		= request.getParameter("confupdate");
			commandupdate	= request.getParameter("commandupdate");
			command			= request.getParameter("command");

			//confupdate = yesの時のみアップデート
			if ( confupdate != null && confupdate.equals("yes") ){
				// Only with confupdate=yes are the device Param conf and .bat rebuilt from the
				// form values; otherwise the batch run uses the files already there.
				Conffile conffile = new Conffile(ip,port,session,user,password,loginprompt,passwordprompt,prompt,suprompt,more,interval,encoding, timeout,timeoutaction,command);
				conffile.createParam();
				conffile.createBatch();
			}

			//commandupdate = yesの時のみアップデート
			if ( commandupdate != null && commandupdate.equals("yes") ){
				Conffile conffile = new Conffile(ip, port,session,user,password,loginprompt,passwordprompt,prompt,suprompt,more,interval,encoding,timeout,timeoutaction,command);
				// Only with commandupdate=yes is the cmdfile command conf rewritten from the
				// command text.
				conffile.createCommand(cmdfile);
			}

			//　ファイル作成後にバッチを非同期で実行
			AsyncContext asyncC = request.startAsync();
			asyncC.addListener(new AsyncServiceListener());
			asyncC.start(new AsyncService(asyncC, ip, cmdfile));

		//deleteが押された場合
		} else if ( delete != null && batchInside ){
			//元のファイル
			File f1 = new File(conffiledir + "/Device/" + "Param_" + ip + ".conf");
			// The delete branch removes the device's Param conf and .bat only when batchInside
			// held, and skips files that do not exist.
			File f2 = new File(batchfiledir + "/" + ip + ".bat");
			System.out.println("[INFO] Delete file : " + f1 );
			System.out.println("[INFO] Delete file : " + f2 );

			//Delete
			if (f1.exists()){
				f1.delete();
			}
			if (f2.exists()){
				f2.delete();
			}
		//delete2が押された場合
		} else if ( delete2 != null && commandInside ){
			//元のファイル
			File f3 = new File(conffiledir + "/Command/" + cmdfile + ".conf");
			// delete2 removes only the command conf, guarded by commandInside; when delete is set
			// and batchInside holds, delete2 is ignored.
			System.out.println("[INFO] Delete file : " + f3 );
			//Delete
			if (f3.exists()){
				f3.delete();
			}
		}

		//入力画面に戻る
		forwardIndex(request, response);
	}

	private static void forwardIndex(HttpServletRequest request, HttpServletResponse response) {
		// Forward failures are printed and otherwise ignored.
		RequestDispatcher dispatcher = request.getRequestDispatcher("/index.jsp");
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same rule as ScheduleUtils.isInside: the canonical path must start with the base
	 * folder plus a separator, and an IOException counts as outside.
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

	private static class AsyncService implements Runnable {
        AsyncContext ctx;
        String ip, cmdfile;
        public AsyncService(AsyncContext ctx, String ip, String cmdfile) {
            this.ctx = ctx;
            this.ip = ip;
            this.cmdfile = cmdfile;
        }
        public void run() {
            try {
            	// Exceptions from ProcessManager are caught here so that ctx.complete below always
            	// runs and ends the async cycle.
            	ProcessManager pm = new ProcessManager(batchfiledir + "/" + ip + ".bat",cmdfile);
                pm.startBatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ctx.complete();
        }
    }


	private static class AsyncServiceListener implements AsyncListener {
		/**
		 * The listener only logs start, completion and timeout; onError is empty.
		 */
		public void onComplete(AsyncEvent event) throws IOException {
			System.out.println("[INFO]　Async Event Complete...");
		}
		public void onError(AsyncEvent event) throws IOException{
		}

		public void onStartAsync(AsyncEvent event) throws IOException {
			System.out.println("[INFO]　Async Event Start...");
		}
		public void onTimeout(AsyncEvent event) throws IOException {
			System.out.println("[WARN]　Async Event Timeout...");
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		// GET parameters take the same path as POST.
		doPost(request, response);
	}

}
