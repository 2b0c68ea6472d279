<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.File,java.io.IOException,com.selrobex.commander.CurrentTime,com.selrobex.commander.ScheduleUtils" %>
<%
request.setCharacterEncoding("UTF-8");
CurrentTime ct = new CurrentTime();
String message = "";
if (request.getParameter("delete") != null) {
	ScheduleUtils.deleteSchedule(request.getParameter("delete"));
} else if (request.getParameter("hh") != null) {
	try {
		ScheduleUtils.createSchedule(request.getParameter("ip"), request.getParameter("cmdfile"), request.getParameter("hh"),
				request.getParameter("mm"), ct.getNowdd(), ct.getNowhh(), ct.getNowmm(), ct.getNowms());
	} catch (IOException e) {
		message = "The schedule was not saved: the device or command file name is not valid.";
	}
}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Schedules</title>
</head>
<body>
<a href="index.jsp">TOP Page</a>&nbsp;<a href="reportlist.jsp">Report Page</a>
<p><%= message %></p>
<form method="post" action="async">
Scheduler: <%= ScheduleUtils.checkScheduler() ? "ON" : "OFF" %>
<input type="hidden" name="scheduler" value="ON"><input type="hidden" name="ip" value=""><input type="hidden" name="cmdfile" value="">
<input type="submit" value="Start scheduler">
</form>
<form method="post" action="schedule.jsp">
<table>
<tr><td>IP</td><td>Command file</td><td>Hour</td><td>Minute</td></tr>
<tr><td><input name="ip"></td><td><input name="cmdfile"></td><%= ScheduleUtils.createTimeSelectHTML(ct.getIntNowmm(), ct.getNowhh()) %></tr>
</table>
<input type="submit" value="Add schedule">
</form>
<h3>Schedules</h3>
<table>
<% for (File f : ScheduleUtils.getScheduleFiles()) { %><tr><td><%= f.getName() %></td><td><form method="post" action="schedule.jsp"><input type="hidden" name="delete" value="<%= f.getName() %>"><input type="submit" value="Delete"></form></td></tr>
<% } %></table>
</body>
</html>
