/*
 * Statements wait in a lock-guarded list, and each enqueue posts the one shared flush task to the
 * activity's UI thread, which drains the list. execJsOnly bypasses the list, so its timing against
 * queued statements follows posting order only.
 */
package com.baidu.sumeru.nuwa;

import com.baidu.sumeru.nuwa.api.NuwaInterface;

import java.util.LinkedList;

/**
 * Carries script from native to the page of one web view. Statements may be queued from any
 * thread; they run on the UI thread, in the order they were queued, as javascript: URLs.
 */
class JsMessageQueue {
    private static final String JS_SCHEME = "javascript:";

    private final NuwaWebview webView;
    private final NuwaInterface nuwa;
    private final LinkedList<String> queue = new LinkedList<String>();

    /**
     * One run drains everything queued so far, and extra posts from quick enqueues find the list
     * empty. Example: enqueue("a") and enqueue("b") from a worker post flush twice; the first run
     * loads javascript:a then javascript:b, and the second loads nothing.
     */
    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            String statement;
            while ((statement = poll()) != null) {
                webView.loadUrl(JS_SCHEME + statement);
            }
        }
    };

    JsMessageQueue(NuwaWebview webView, NuwaInterface nuwa) {
        this.webView = webView;
        this.nuwa = nuwa;
    }

    /**
     * Queues a statement for the page.
     */
    void enqueue(String statement) {
        // A null statement is dropped without posting a flush.
        if (statement == null) {
            return;
        }
        synchronized (queue) {
            queue.add(statement);
        }
        nuwa.getActivity().runOnUiThread(flush);
    }

    void addJavaScript(String statement) {
        enqueue(statement);
    }

    /**
     * Runs the script on the UI thread without queueing it; it may already start with
     * "javascript:".
     */
    void execJsOnly(String script) {
        if (script == null) {
            return;
        }
        final String url = script.startsWith(JS_SCHEME) ? script : JS_SCHEME + script;
        nuwa.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private String poll() {
        synchronized (queue) {
            return queue.poll();
        }
    }
}
