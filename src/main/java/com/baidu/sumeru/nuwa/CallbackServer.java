package com.baidu.sumeru.nuwa;

/**
 * Server for results sent back to the page; NuwaWebview keeps a field of this type but returns
 * results through its JsMessageQueue.
 */
class CallbackServer {
}
