<html>
<head><title>Remote catalog</title></head>
<body>
<h1>Remote catalog</h1>
<ul>
<li><a href="http://www.remotes.example:5000/RemoteControl/iphone/NEWSITE1/">TV Remote</a></li>
<li><a href="http://www.remotes.example:5000/RemoteControl/iphone/NEWSITE2/">Set-top Box</a></li>
</ul>
<h2>Try a code</h2>
<p><a href="http://www.remotes.example:5000/RemoteControl/iphone/newDownload_test.asp?phoneno=&amp;Rtype=TV&amp;model=NEC&amp;name=POWER">TV power</a></p>
</body>
</html>
