function() {
  /* Injected as a javascript: URL, so: no line comments, no percent signs, every statement ends with a semicolon. */
  /* Links of the embedded feed open outside the app (android.launch), not inside the web view. */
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
