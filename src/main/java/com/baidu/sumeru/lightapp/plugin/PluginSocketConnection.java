/*
 * Lets plugin processes find each other over an Android local socket whose name is built from the
 * device ID and a user index, so each process that starts the server and each that connects must
 * use the same pair. startServer binds that name and starts a background thread that answers every
 * connection with one newline-terminated JSON line describing sHostInfo, then closes the
 * connection. connectToServer connects to the same name, reads that single line, and turns it into
 * a ClientConfig, which it caches in mClientHost until closeClient or stopAll clears it.
 * setHostInfo must be called before peers connect, or they receive an empty reply.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.baidu.lightapp.internel.util.DeviceID;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借助unix socket进行通信的类，主要用于不同的插件之间的
 * 互相寻址。
 */
class PluginSocketConnection {
    private static final String TAG = PluginSocketConnection.class.getSimpleName();
    /**
     * JSON keys of the single reply line: the server thread writes them and connectToServer reads
     * them back.
     */
    public static final String KEY_PKG_NAME = "pkgName";
    public static final String KEY_CLASS_NAME = "className";

    private LocalServerSocket mServerSocket;
    private LocalSocket mClientSocket;
    private Thread mServerThread;
    /**
     * Cached reply from the peer; while it is non-null, connectToServer returns it without using
     * the socket.
     */
    private PluginClient.ClientConfig mClientHost = null;
    /**
     * Static, so it is shared by every instance and read by the server thread on each accepted
     * connection.
     */
    private static PluginClient.ClientConfig sHostInfo;

	/**
	 * 设置当前进程的ClientConfig对象，
	 * socket服务应答其他进程时用它标志自身信息
	 * @param info
	 */
	public static void setHostInfo(PluginClient.ClientConfig info){
		sHostInfo = info;
	}

    /**
     * Returns false only when creating the server socket throws; calling it again reuses the
     * existing socket and thread instead of binding a second time.
     */
    public final boolean startServer(Context packageName, int userIndex) {
        boolean result = true;
        String activeId = DeviceID.getDeviceID(packageName);
        // For example, device ID "abc" and userIndex 2 give "abc-2"; connectToServer builds the
        // name the same way, so both sides must pass the same index.
        String serviceName = activeId + "-" + userIndex;
        LogUtils.d(TAG, "the pkg %s 's server socket name is %s", packageName.getPackageName(),
                serviceName);
        LogUtils.d(TAG, "pluginsocketconnection mserver: " + mServerSocket + ", mThread: " + mServerThread);
        try {
            if (mServerSocket == null) {
                mServerSocket = new LocalServerSocket(serviceName);
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
            return result;
        }

        if (mServerThread == null) {
            final LocalServerSocket serverSocket = mServerSocket;
            mServerThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Interruption is checked only between connections, and Thread.interrupted
                    // also clears the flag.
                    while (!Thread.interrupted()) {
                        try {
                            LocalSocket acceptSocket = serverSocket.accept();
                            StringBuilder strBuilder = new StringBuilder("");
                            // With no host info the reply is only "\n"; the client then reads an
                            // empty line, fails to parse it as JSON, and returns null.
                            if(sHostInfo != null){
                            	strBuilder.append(new JSONObject().put(KEY_PKG_NAME, sHostInfo.packageName)
                            			.put(KEY_CLASS_NAME, sHostInfo.className).toString());
                            }
                            strBuilder.append("\n");
                            LogUtils.d(TAG, "the writer active info is: %s", strBuilder.toString());
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(acceptSocket.getOutputStream()));
                            writer.write(strBuilder.toString());
                            writer.flush();
                            // Exactly one line is written per connection before closing, which
                            // matches the single readLine on the client side.
                            acceptSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }
            });
            mServerThread.start();
        }
        return result;
    }

    /**
     * Returns the peer's ClientConfig, or null when connecting, reading or parsing fails; a
     * successful result is cached for later calls.
     */
    public final PluginClient.ClientConfig connectToServer(Context activeId, int userIndex) {
        // The socket is created lazily; closeClient nulls it, so a call after a failure starts
        // with a fresh socket.
        if (mClientSocket == null) {
            mClientSocket = new LocalSocket();
        }
        String id = DeviceID.getDeviceID(activeId);
        String serviceName = id + "-" + userIndex;
        PluginClient.ClientConfig result = null;
        try {
            LogUtils.d(TAG, "connected to service: %s , isConnected: %s", serviceName,
                    mClientHost);
            if (mClientHost != null) {
                result = mClientHost;
            } else {
                mClientSocket.connect(new LocalSocketAddress(serviceName));
                BufferedReader reader = new BufferedReader(new InputStreamReader(mClientSocket.getInputStream()));
                String activeInfo = reader.readLine();
                LogUtils.d(TAG, "the reader active info is: %s", activeInfo);
                // readLine returns null when the server closes the connection without sending a
                // line.
                if (activeInfo == null) {
                    throw new IOException("connection closed before reply");
                }
                JSONObject jsonRes = new JSONObject(activeInfo);
                // Both keys must be present, or getString throws JSONException, which is caught
                // below and leads to a null result.
                result = new PluginClient.ClientConfig(jsonRes.getString(KEY_PKG_NAME), jsonRes.getString(KEY_CLASS_NAME), new PluginClient.ClientIndex(userIndex, 0), true);
                mClientHost = result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Dropping the socket and the cache here lets the next call retry from scratch.
            closeClient();
        } catch (JSONException e) {
			e.printStackTrace();
			closeClient();
		}
        return result;
    }

    /**
     * Closes the client side and clears the cached host, so the next connectToServer connects
     * again.
     */
    public final void closeClient() {
        if (mClientSocket != null) {
            try {
                mClientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mClientSocket = null;
        mClientHost = null;
    }

    public final void stopAll() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mClientSocket != null) {
            try {
                mClientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The server thread holds its own reference to the closed socket, so a later startServer
        // opens a new socket for its new thread.
        mServerSocket = null;
        if (mServerThread != null) {
            // Interrupting only ends the accept loop after its current accept returns.
            mServerThread.interrupt();
            mServerThread = null;
        }

        mClientHost = null;
    }

}
