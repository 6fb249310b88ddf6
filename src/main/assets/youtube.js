function() {
  /* Injected as a javascript: URL, so: no line comments, no percent signs, every statement ends with a semicolon. */
  /* YouTube players take the width of their box (16:9) and play inline. */
  var frames = document.getElementsByTagName('iframe');
  for (var i = 0; i < frames.length; i++) {
    var f = frames[i];
    if (f.src.indexOf('youtube.com') < 0 && f.src.indexOf('youtu.be') < 0) continue;
    var w = f.parentNode.clientWidth;
    f.style.width = w + 'px';
    f.style.height = Math.round(w * 9 / 16) + 'px';
    f.setAttribute('allowfullscreen', '');
    if (f.src.indexOf('playsinline=') < 0) f.src += (f.src.indexOf('?') < 0 ? '?' : '&') + 'playsinline=1';
  }
}
