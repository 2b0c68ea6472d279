<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.File,com.selrobex.commander.DeviceInventory" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>AutoCommander</title>
</head>
<body>
<a href="reportlist.jsp">Reports</a>&nbsp;<a href="schedule.jsp">Schedules</a>
<form method="post" action="async">
<table>
<tr><td>Session</td><td><select name="session"><option>Telnet</option><option>SSH</option></select></td></tr>
<tr><td>IP</td><td><input name="ip"></td></tr>
<tr><td>Port</td><td><input name="port"></td></tr>
<tr><td>User</td><td><input name="user"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Login prompt</td><td><input name="loginprompt" value="login:"></td></tr>
<tr><td>Password prompt</td><td><input name="passwordprompt" value="Password:"></td></tr>
<tr><td>Prompt</td><td><input name="prompt" value="#"></td></tr>
<tr><td>SU prompt</td><td><input name="suprompt" value="Password:"></td></tr>
<tr><td>More</td><td><input name="more" value="--More--"></td></tr>
<tr><td>Interval (ms)</td><td><input name="interval" value="1000"></td></tr>
<tr><td>Encoding</td><td><input name="encoding" value="Shift_JIS"></td></tr>
<tr><td>Timeout (ms)</td><td><input name="timeout" value="90000"></td></tr>
<tr><td>Timeout action</td><td><input name="timeoutaction" value="continue"></td></tr>
<tr><td>Save device</td><td><input type="checkbox" name="confupdate" value="yes"></td></tr>
<tr><td>Command file</td><td><input name="cmdfile"></td></tr>
<tr><td>Commands</td><td><textarea name="command" rows="8" cols="60"></textarea></td></tr>
<tr><td>Save command file</td><td><input type="checkbox" name="commandupdate" value="yes"></td></tr>
</table>
<input type="submit" value="Run">
<input type="submit" name="delete" value="Delete device">
<input type="submit" name="delete2" value="Delete command file">
</form>
<% DeviceInventory inventory = new DeviceInventory(); %>
<h3>Devices</h3>
<ul>
<% for (File f : inventory.getDeviceFiles()) { %><li><%= f.getName() %></li>
<% } %></ul>
<h3>Command files</h3>
<ul>
<% for (File f : inventory.getCommandFiles()) { %><li><%= f.getName() %></li>
<% } %></ul>
</body>
</html>
