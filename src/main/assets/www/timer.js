function showTimer(t) {
	document.getElementById('timer').textContent = t + ' s left (' + MyHandler.AudioSeek() + ' of ' + MyHandler.AudioLength() + ' s)';
}
