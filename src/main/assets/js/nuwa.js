/*
 * nuwa.js: the page side of the runtime's bridges, injected after each page load.
 * nuwa.exec(service, action, args, success, error, async) calls a plugin through _nuwaExec;
 * results come back through nuwa.callbackSuccess/callbackError. nuwa.define/require hold the
 * plugins' JS modules. nuwa.pm, nuwa.am and nuwa.sm front the plugin, app and share managers,
 * whose results arrive through their _emit functions. When ready, 'runtimeready' is fired on
 * document. The runtime joins the lines of this file without line breaks: no line comments here,
 * and every statement ends with a semicolon.
 */
(function () {
    if (window.nuwa && window.nuwa.callbackSuccess) {
        return;
    }
    var seq = 0;
    var callbacks = {};
    var factories = {};
    var modules = {};

    function parse(text) {
        try {
            return JSON.parse(text);
        } catch (e) {
            return null;
        }
    }

    /* status 0 (no result) and 1 (ok) are successes, every other status is an error */
    function deliver(id, r, asError) {
        var cb = callbacks[id];
        if (!cb || !r) {
            return;
        }
        var ok = !asError && (r.status === 0 || r.status === 1);
        var fn = ok ? cb.success : cb.error;
        if (typeof fn === 'function') {
            fn(r.message);
        }
        if (!r.keepCallback) {
            delete callbacks[id];
        }
    }

    /* calls that return their result later as _emit(callbackId, status, data) */
    function emitter() {
        var pending = {};
        return {
            call: function (fn, cb) {
                var id = ++seq;
                if (typeof cb === 'function') {
                    pending[id] = cb;
                }
                fn(String(id));
                return id;
            },
            _emit: function (id, status, data) {
                var cb = pending[id];
                delete pending[id];
                if (cb) {
                    cb(status, parse(data) !== null ? parse(data) : data);
                }
            }
        };
    }

    var nuwa = window.nuwa = {
        env: window._injektNuwaEnv || {},

        exec: function (service, action, args, success, error, async) {
            var id = service + '_' + (++seq);
            callbacks[id] = { success: success, error: error };
            var ret = _nuwaExec.exec(service, action, id, JSON.stringify(args || []),
                String(async !== false));
            if (ret) {
                deliver(id, parse(ret), false);
            }
            return ret;
        },

        callbackSuccess: function (id, r) {
            deliver(id, r, false);
        },

        callbackError: function (id, r) {
            deliver(id, r, true);
        },

        define: function (name, factory) {
            factories[name] = factory;
            delete modules[name];
        },

        require: function (name) {
            if (!(name in modules)) {
                var factory = factories[name];
                if (!factory) {
                    throw new Error('module ' + name + ' is not defined');
                }
                var module = { exports: {} };
                modules[name] = module.exports;
                factory(nuwa.require, module.exports, module);
                modules[name] = module.exports;
            }
            return modules[name];
        },

        fireDocumentEvent: function (name, data) {
            var event = document.createEvent('Events');
            event.initEvent(name, false, false);
            if (data) {
                for (var k in data) {
                    event[k] = data[k];
                }
            }
            document.dispatchEvent(event);
        }
    };

    /* plugin manager: install(pluginId, options, {complete, error, progress, cancel}) */
    var installs = {};
    nuwa.pm = {
        install: function (pluginId, options, handlers) {
            installs[pluginId] = handlers || {};
            _nuwaPluginManager.install(pluginId, JSON.stringify(options || {}));
        },
        bindAk: function (ak) {
            _nuwaPluginManager.bindAk(ak);
        },
        _emit: function (pluginId, type, data) {
            var handlers = installs[pluginId];
            if (handlers && typeof handlers[type] === 'function') {
                handlers[type](data);
            }
            if (type === 'complete' || type === 'error' || type === 'cancel') {
                delete installs[pluginId];
            }
        }
    };

    /* app manager: callbacks get (status, data), status 'success' or 'error' */
    var am = emitter();
    nuwa.am = {
        subscribe: function (appId, cb) {
            am.call(function (id) { _nuwaAppManager.subscribe(appId, id); }, cb);
        },
        hasSubscribed: function (appIds, cb) {
            am.call(function (id) { _nuwaAppManager.hasSubscribed(JSON.stringify(appIds), id); }, cb);
        },
        addShortcut: function (entry, cb) {
            am.call(function (id) { _nuwaAppManager.addShortcut(JSON.stringify(entry), id); }, cb);
        },
        getOrientation: function (cb) {
            am.call(function (id) { _nuwaAppManager.getOrientationStatus(id); }, cb);
        },
        stat: function (id, data) {
            _nuwaAppManager.stat(id, JSON.stringify(data || {}));
        },
        enterFullScreen: function () { _nuwaAppManager.enterFullScreen(); },
        exitFullScreen: function () { _nuwaAppManager.exitFullScreen(); },
        setOrientation: function (orientation) { _nuwaAppManager.setOrientation(orientation); },
        hideToolbar: function () { return _nuwaAppManager.hideToolbar(); },
        showToolbar: function () { return _nuwaAppManager.showToolbar(); },
        setMeta: function (meta) { _nuwaAppManager.setMeta(JSON.stringify(meta)); },
        _emit: am._emit
    };

    /* share manager: share(options, cb), cb gets (status, data) */
    var sm = emitter();
    nuwa.sm = {
        share: function (options, cb) {
            sm.call(function (id) { _nuwaShareManager.share(id, JSON.stringify(options || {})); }, cb);
        },
        _emit: sm._emit
    };

    nuwa.fireDocumentEvent('runtimeready');
})();
