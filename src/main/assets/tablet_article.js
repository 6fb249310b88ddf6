function() {
  /* Injected as a javascript: URL, so: no line comments, no percent signs, every statement ends with a semicolon. */
  /* Article on a tablet: pictures and embeds fit the text column, links open outside the app (android.launch). */
  document.body.style.maxWidth = '720px';
  document.body.style.margin = '0 auto';
  var w = document.body.clientWidth;
  var media = document.querySelectorAll('img, iframe, video');
  for (var i = 0; i < media.length; i++) {
    var m = media[i];
    if (m.offsetWidth > w) { m.style.height = Math.round(m.offsetHeight * w / m.offsetWidth) + 'px'; m.style.width = w + 'px'; }
  }
  if (window.__linksFixed) return;
  window.__linksFixed = true;
  document.addEventListener('click', function(e) {
    var a = e.target;
    while (a && a.tagName !== 'A') a = a.parentElement;
    if (!a || !a.href || a.href.indexOf('javascript:') === 0 || android.isClosed()) return;
    e.preventDefault();
    android.launch(a.href);
  }, true);
}
