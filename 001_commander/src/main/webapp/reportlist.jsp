<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.File,com.selrobex.commander.ReportUtil" %>
<%
request.setCharacterEncoding("UTF-8");
String delete = request.getParameter("delete");
if (delete != null) {
	ReportUtil.deleteReport(delete);
	ReportUtil.deleteLog(delete.replaceAll("\\.html$", ".log"));
}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Reports</title>
</head>
<body>
<a href="index.jsp">TOP Page</a>&nbsp;<a href="schedule.jsp">Schedules</a>
<h3>Reports</h3>
<table>
<% for (File f : ReportUtil.getReportFiles()) {
	String report = f.getName();
	String log = report.replaceAll("\\.html$", ".log"); %><tr><td><a href="ReportOutput/<%= report %>"><%= report %></a></td><td><a href="LogOutput/<%= log %>">log</a></td><td><form method="post" action="reportlist.jsp"><input type="hidden" name="delete" value="<%= report %>"><input type="submit" value="Delete"></form></td></tr>
<% } %></table>
</body>
</html>
