/*
 * Talks to a server over TCP in newline-terminated text lines of key=value pairs, with an optional
 * binary body after a BIN marker. After setServer, connect() starts the socket connect on a helper
 * thread, waits for it, then starts ReceiveLoop. Every 33 ms that loop reads what has arrived into
 * receivedMessages, sends at most one queued request, and disconnects once status is set. Callers
 * queue requests with enqueue and read receivedMessages; failures show up there as ERR messages
 * and in status and message. receive, sendPending, enqueue and sendHeartbeat lock the client,
 * while disconnect locks the socket.
 */
package netclient;

import android.util.Log;

import app.game.render.GrowableBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketClient {
    InputStream input;
    OutputStream output;
    ClientSocket socket;
    Thread thread;
    /**
     * Callback of the most recently sent request; sendPending replaces it, and receive results,
     * send results and disconnects are reported to it.
     */
    public CallbackBase callback;
    NetworkActivity activity;
    public String message;
    public InetSocketAddress resolvedAddress;
    public InetSocketAddress connectAddress;
    public int status = 0; // 0 은 이상없음.

    /**
     * Parsed server lines plus locally built ERR messages, in arrival order; in this class only
     * close clears it.
     */
    public ArrayList<ProtocolMessage> receivedMessages = new ArrayList<ProtocolMessage>();
    /**
     * FIFO of requests; sendPending sends the head, one per ReceiveLoop pass.
     */
    public ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

    String host;
    int port;
    GrowableBuffer inBuffer;
    GrowableBuffer outBuffer;
    /**
     * Read chunk of 512 bytes; a longer line arrives over several reads and is gathered in
     * inBuffer.
     */
    byte[] buffer = new byte[512];
    public boolean connected = false;
    /**
     * When true, ReceiveLoop queues a CMD=SYN heartbeat once timeoutMillis pass with no read or
     * write.
     */
    boolean pingEnabled = false;
    /**
     * connect() waits on this flag. connectAsync clears it after the connect attempt, whether the
     * attempt succeeded or threw.
     */
    volatile boolean connecting = true;
    int timeoutMillis = 6000;
    /**
     * Updated on every received chunk and every sent request, and set when connect succeeds.
     */
    long lastActivityTime = 0;
    
    /**
     * Runs on its own thread until connected turns false; an exception in one pass is logged and
     * the next pass runs.
     */
    class ReceiveLoop implements Runnable {
        public void run() {
            while (connected) {
                try {
                    if (pingEnabled) {
                        // Example: last activity at 10000 ms and now 16500 ms gives 6500, at least
                        // 6000, so a heartbeat is queued and sendPending sends it in the same
                        // pass.
                        long dur = System.currentTimeMillis() - lastActivityTime;
                        if (dur >= timeoutMillis)
                            sendHeartbeat();
                    }
                    // receive is true only for a complete line with no ERR, which is reported as
                    // 1.
                    if (receive()) {
                        if (callback != null)
                            callback.onResult(1);
                    }

                    sendPending();
                    // Once status is set, the connection closes here, unless receive or sendPending
                    // closed it already, and the loop ends at the next connected check.
                    if (status > 0 && connected)
                        disconnect();

                    // About thirty passes a second, which also caps sending at one request per
                    // pass.
                    Thread.sleep(33);
                } catch (Exception ex) {
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public SocketClient(NetworkActivity activity) {
        // No socket exists until connect; the two buffers live until close releases them.
        this.activity = activity;
        inBuffer = new GrowableBuffer();
        outBuffer = new GrowableBuffer();
    }

    /**
     * Blocks the calling thread while connecting. Returns true at once when a socket is already
     * connected and open, false when the activity reports no network, and otherwise the outcome of
     * a fresh connect to the address from setServer.
     */
    public boolean connect() {
        if (activity != null) {
            if (activity.isNetworkAvailable() == false)
                return false;
        }

        if (socket == null || socket.isConnected() == false || socket.isClosed()) {
            socket = null;
            try {
                socket = new ClientSocket();
                connectAsync();

                // connectAsync sets the flag before its thread starts, so this always sleeps at
                // least one 1000 ms step, even when the connect is quick.
                while (connecting)
                    Thread.sleep(1000);

                // The helper thread swallows connect errors, so success is judged here by the
                // socket state.
                if (socket == null || socket.isConnected() == false) {
                    status = 1;
                    message = "지금은 서버와 연결 할 수 없습니다.";
                    return false;
                }

                input = socket.getInputStream();
                output = socket.getOutputStream();
                message = "";
                status = 0;
                // connected must be true before the loop thread starts, since ReceiveLoop exits as
                // soon as it sees false.
                setConnected(true);

                thread = null;
                thread = new Thread(new ReceiveLoop());
                thread.start();
                lastActivityTime = System.currentTimeMillis();
                return true;
            } catch (UnknownHostException ex) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null,
                        ex);

                status = 1;

                message = "지금은 서버와 연결 할 수 없습니다.";
                return false;
            } catch (Exception ex) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null,
                        ex);

                status = 1;

                message = "지금은 서버와 연결 할 수 없습니다.";
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves host:port when there is no address yet or the previous lookup failed, then connects
     * with a 5000 ms timeout. TCP_NODELAY sends small lines without Nagle delay; the 1 ms read
     * timeout lets receive() poll and still see the end of stream.
     */
    public void connectAsync() {
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // resolvedAddress may still be null if the lookup thread from setServer has
                    // not finished, in which case the lookup is done here instead.
                    if (resolvedAddress == null) {
                        resolvedAddress = new InetSocketAddress(host, port);
                        setConnectAddress(resolvedAddress);
                    } else {
                        if (resolvedAddress.getAddress() == null) {
                            resolvedAddress = null;
                            resolvedAddress = new InetSocketAddress(host, port);
                            setConnectAddress(resolvedAddress);
                        }
                    }
                    socket.connect(connectAddress, 5000);
                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(1);
                    // This and the catch both clear the flag; without that, connect() would wait
                    // forever.
                    connecting = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    connecting = false;
                }
            }
        }).start();
    }
    
    /**
     * Only logs; the cleanup is done in close.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("JNET", "end");
    }

    /**
     * Must be the last call: afterwards the lists and buffers are gone, so enqueue, receive or
     * sendPending would fail on them. disconnect runs first so that the callback hears -1.
     */
    public void close() {
        this.disconnect();

        activity = null;
        
        try {
            if (socket != null) {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null,
                    ex);
        }

        inBuffer.release();
        outBuffer.release();
        buffer = null;
        pendingRequests.clear();
        pendingRequests = null;
        receivedMessages.clear();
        receivedMessages = null;
        thread = null;
        callback = null;
        
    }

    public void disconnect() {
        if (socket == null)
            return;
            
        // Locking the socket keeps a disconnect from the loop thread and one from a caller from
        // closing the streams at the same time.
        synchronized (socket) {
            // Every call that finds a socket reports -1, even when that socket is already closed.
            if (callback != null)
                callback.onResult(-1);
                
            System.out.println("Dis connect");
            // Clearing connected ends ReceiveLoop at its next check and makes receive, sendPending
            // and enqueue refuse work.
            this.connected = false;
            try {
                if (socket != null) {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                    // Resetting the buffers drops any half-received line.
                    if (inBuffer != null)
                        inBuffer.reset();
                    if (outBuffer != null)
                        outBuffer.reset();
                    socket.close();
                }
            } catch (IOException ex) {
                // If closing a stream failed, the socket itself is still closed.
                try {
                    socket.close();
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null,
                            ex);
                } catch (IOException ex2) {
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE,
                            null, ex2);
                }
            }
        }
    }

    /**
     * Polls: a read waits at most the 1 ms read timeout, so it returns false when nothing came,
     * and reads -1 once the server has closed. Returns true only when a chunk ends in '\n' and no
     * ERR was parsed.
     */
    public synchronized boolean receive() {
        int readSize;
        if (!connected) {
            return false;
        }

        try {
            // With the 1 ms read timeout this returns data, returns -1 at end of stream, or throws
            // SocketTimeoutException.
            readSize = input.read(buffer);

            if (readSize > 0) {
                lastActivityTime = System.currentTimeMillis();
                inBuffer.append(buffer, readSize);

                if (buffer[readSize - 1] != '\n') { // 라인의 마지막까지 도달하지 않았을때.
                    return false;
                }
                // Only the last byte of the chunk is checked, so a chunk holding several complete
                // lines is parsed into all of them below.
                int headerEnd = this.findHeaderEnd(inBuffer.toByteArray());

                if (headerEnd == 0) {
                    // Example: buffered CMD=A\nCMD=B\n loses its final newline and splits into
                    // CMD=A and CMD=B, two messages.
                    String dump = (new String(inBuffer.toByteArray(), 0, inBuffer.size() - 1));
                    String lines[] = dump.split("\n");

                    for (int k = 0; k < lines.length; k++) {
                        ProtocolMessage pm = new ProtocolMessage(lines[k]);

                        // An ERR line sets status 1, so ReceiveLoop disconnects after this pass;
                        // lines after it in the same chunk are not parsed.
                        if (pm.hasKey("ERR")) {
                            this.status = 1;
                            this.message = pm.getString("TXT");
                            this.receivedMessages.add(pm);
                            return false;
                        } else {
                            this.receivedMessages.add(pm);
                        }
                    }
                } else {
                    // The header includes the marker. For "CMD=X&BIN=abc\n" (14 bytes), B is at 6
                    // and headerEnd is 10, so the body is 14-1-10 = 3 bytes, "abc".
                    ProtocolMessage pm = new ProtocolMessage(new String(inBuffer.toByteArray(), 0,
                            headerEnd));
                    pm.body = new byte[inBuffer.size() - 1 - headerEnd];
                    System.arraycopy(inBuffer.getBuffer(), headerEnd, pm.body, 0, pm.body.length);
                    // An ERR header with a body also sets status 1, which makes ReceiveLoop
                    // disconnect.
                    if (pm.hasKey("ERR")) {
                        this.status = 1;
                        this.message = pm.getString("TXT");
                        return false;
                    }
                    // The message with its body is handed on like a text line.
                    this.receivedMessages.add(pm);
                }

                // Clearing the buffer lets the next line start at offset zero.
                inBuffer.reset();
                return true;
            } else {
                // A read of -1 means the server closed the connection; an ERR message is queued
                // for readers, and disconnect ends the loop.
                ProtocolMessage pm = new ProtocolMessage();
                pm.setCommand("ERR");
                pm.putString("TXT", "연결이 끊어졌습니다. 서버연결 종료");
                this.receivedMessages.add(pm);
                this.disconnect();
            }
        } catch (SocketTimeoutException ex) {
            // No data within 1 ms is the normal idle case.
            return false;
        } catch (IOException ex) {
            // Other IO errors disconnect first, so the status 1 set next does not cause a second
            // disconnect in the loop.
            this.disconnect();
            status = 1;
            ProtocolMessage pm = new ProtocolMessage();
            pm.setCommand("ERR");
            pm.putString("TXT", "연결이 끊어졌습니다. Error Exception");
            this.receivedMessages.add(pm);
            this.message = "송수신에 문제가 있습니다.";
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sends only the head of the queue; false when the queue is empty, the client is disconnected,
     * or the write failed.
     */
    public synchronized boolean sendPending() {
        if (pendingRequests.size() < 1) {
            return false;
        }


        if (!connected) {
            return false;
        }

        try {
            PendingRequest r = pendingRequests.remove(0);
            // The raw text is rebuilt from params, then the newline that ends every line is added.
            r.message
                    .rebuildRaw();
            // From here on, ReceiveLoop reports results to this request's callback; a heartbeat
            // has none, so no callback is told anything until another request is sent.
            this.callback = r.callback;
            r.message.appendRaw("\n");
            output.write(r.message.toBytes());
            output.flush();
            lastActivityTime = System.currentTimeMillis();
            return true;
        } catch (IOException ex) {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            // disconnect runs right here, so ReceiveLoop, which disconnects on status 2 only while
            // still connected, does not run it again.
            this.status = 2;
            this.message = "송수신에 문제가 있습니다.";
            ProtocolMessage pm = new ProtocolMessage();
            pm.setCommand("ERR");
            pm.putString("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
            receivedMessages.add(pm);
            this.disconnect();
        } finally {
            // Reports 0 after each attempt that reached the try, success or failure; on failure
            // the -1 from disconnect comes first.
            if (callback != null)
                callback.onResult(0);
        }
        return false;
    }

    public synchronized boolean enqueue(ProtocolMessage message, CallbackBase callback) {
        // Returns false and queues nothing while disconnected.
        if (!connected)
            return false;

        // Queues a copy parsed from the rebuilt text, so later edits to the caller's message do
        // not change what is sent; only the key=value pairs are copied, not body.
        message.rebuildRaw();
        pendingRequests.add(new PendingRequest(new ProtocolMessage(message.getRaw()), callback));

        return true;
    }

    public synchronized boolean sendHeartbeat() {
      
        if (!connected) {
            return false;
        }
        // Goes straight into the queue with no callback; the message is built here, so no copy is
        // needed.
        pendingRequests.add(new PendingRequest(new ProtocolMessage("CMD=SYN"), null));
        
        return false;
    }

    public void setConnectAddress(InetSocketAddress address) {
        connectAddress = address;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        System.out.println("set connect" + connected);
    }

    /**
     * Resolves the address on a background thread so this call does not wait on a name lookup;
     * connect must come after it, since it sets host and port.
     */
    public void setServer(final String host, final int port) {
        this.host = host;
        this.port = port;
        resolvedAddress = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolvedAddress = new InetSocketAddress(host, port);
                connectAddress = resolvedAddress;
            }
        }).start();
    }

    // Returns the offset just past a "BIN" marker and its separator, or 0 if there is none.
    public int findHeaderEnd(byte[] b) {
        // Stopping three bytes short of the end keeps b[i + 2] and b[i + 3] in range. A match at
        // index 0 returns 4, so 0 always means no marker, and a BIN inside any key or value also
        // counts.
        for (int i = 0; i < b.length - 3; i++) {
            if (b[i] == 'B') {
                if (b[i + 1] == 'I' && b[i + 2] == 'N') {
                    return i + 4;
                }
            }
        }
        return 0;
    }

    /**
     * Pairs a queued message with the callback that sendPending installs when the message is sent.
     */
    public class PendingRequest {
        public ProtocolMessage message;
        public CallbackBase callback;

        public PendingRequest(ProtocolMessage message, CallbackBase callback) {
            this.message = message;
            this.callback = callback;
        }
    }
}
