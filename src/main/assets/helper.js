// Injected into every HTML page. The web view does not show a POST's body to the app, so before the
// page sends a POST it hands the page's address and cookies, the URL and the body to the app, which
// then sends that POST itself.
(function () {
    var open = XMLHttpRequest.prototype.open;
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method, url) {
        this.formPostMethod = String(method).toUpperCase();
        this.formPostUrl = new URL(url, location.href).href;
        return open.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function (body) {
        if (this.formPostMethod === 'POST' && window.acgke) {
            acgke.doFormPost(location.href, document.cookie, this.formPostUrl, body == null ? '' : String(body));
        }
        return send.apply(this, arguments);
    };
})();
