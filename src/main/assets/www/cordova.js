// Page half of the Cordova stand-in's bridge (stubs/org/apache/cordova/engine/SystemWebViewEngine):
// cordova.exec hands a call to the native plugin named in res/xml/config.xml, and
// cordova.callbackFromNative brings its answers back to the page's callbacks.
(function () {
    var NO_RESULT = 0;
    var callbacks = {};
    var nextId = 0;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            callbacks[callbackId] = {success: success, fail: fail};
            window._cordovaNative.exec(service, action, JSON.stringify(args || []), callbackId);
        },
        callbackFromNative: function (callbackId, isSuccess, status, message, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
            var handler = isSuccess ? callback.success : callback.fail;
            if (status !== NO_RESULT && typeof handler === 'function') {
                handler(message);
            }
        }
    };
    document.addEventListener('DOMContentLoaded', function () {
        document.dispatchEvent(new Event('deviceready'));
    });
})();
