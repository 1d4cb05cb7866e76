/*
 * Runs a newline-framed TCP client. connect starts a background connect, waits for it, opens the
 * socket streams and starts a reader thread. While connected, that thread loops every 33 ms: it
 * can queue a heartbeat after idle time, reads and parses incoming data into the responses list,
 * writes the next queued request, and disconnects when status reports an error. Each request
 * written makes its listener the current one, and that listener gets onResult 0 after the send
 * attempt, 1 after a complete response and -1 on disconnect. Host and port come from setServer.
 */
package app.game.render;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketClient
{
    public InetSocketAddress hostAddress;

    public InetSocketAddress serverAddress;

    SocketConnection socket;

    OutputStream output;

    InputStream input;

    GrowableBuffer inBuffer;

    GrowableBuffer outBuffer;

    public AbstractFrameDecoder listener;

    Activity activity;

    /**
     * 0 means no error. Connection and receive errors set 1 and send errors set 2, and the reader
     * loop disconnects while it is above 0.
     */
    public int status = 0;

    public String errorMessage;

    /**
     * Holds parsed responses, including ERR entries built here, and only close clears it.
     */
    public ArrayList<RequestParams> responses = new ArrayList();

    /**
     * FIFO queue: send appends to it and sendNext takes from the front.
     */
    public ArrayList<PendingRequest> pendingRequests = new ArrayList();

    /**
     * A single read returns at most 512 bytes, so a longer message spans several reads and is
     * collected in inBuffer.
     */
    byte[] readChunk = new byte[512];

    String host;

    int port;

    public boolean connected = false;

    boolean heartbeatEnabled = false;

    /**
     * Marked volatile because the connectAsync thread clears it while connect polls it from
     * another thread.
     */
    volatile boolean connecting = true;

    Thread readerThread;

    /**
     * Idle time in ms after which a heartbeat is queued, but only when heartbeatEnabled is set.
     */
    int timeoutMillis = 6000;

    /**
     * Updated on connect, on each chunk received and on each request written.
     */
    long lastActivity = 0;

    public SocketClient(Activity activity)
    {
        this.activity = activity;
        this.inBuffer = new GrowableBuffer();
        this.outBuffer = new GrowableBuffer();
    }

    /**
     * This call blocks. It polls once a second until the background connect ends, so a failed
     * connect can take the 5000 ms connect timeout plus up to one more second of polling.
     */
    public boolean connect() {

        if (activity != null) {
            if (!isNetworkAvailable(activity))
                return false;
        }

        // An open, connected socket is reused as is, and no second reader thread is started.
        if ((this.socket != null) && (this.socket.isConnected()) && (!this.socket.isClosed())) return true;
        this.socket = null;
        try {
            this.socket = new SocketConnection();
            
            this.connectAsync();
            while (this.connecting){
                Thread.sleep(1000);
            }

            // isConnected stays false when the background connect threw, and that case ends here
            // with status 1.
            if ((this.socket != null) && (this.socket.isConnected())) {

                this.output = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
                this.errorMessage = "";
                this.status = 0;

                // connected must be true before the reader starts, because its loop exits as soon
                // as connected is false.
                this.setConnected(true);
                this.readerThread = null;

                this.readerThread = new Thread(new ReaderTask());
                this.readerThread.start();
                lastActivity = System.currentTimeMillis();
                return true;
            }

            this.errorMessage = "지금은 서버와 연결 할 수 없습니다.";
            this.status = 1;
            return false;
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            this.status = 1;
            this.errorMessage = "지금은 서버와 연결 할 수 없습니다.";
        }
        catch (Exception ex)
        {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            this.status = 1;
            this.errorMessage = "지금은 서버와 연결 할 수 없습니다.";
        }
        return false;
    }

    public void connectAsync(){
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The address is resolved here, off the calling thread. It is rebuilt when it
                    // is missing or when an earlier attempt left it unresolved, that is with
                    // getAddress null.
                    if(hostAddress == null){
                        hostAddress = new InetSocketAddress(host, port);
                        setServerAddress(hostAddress);
                    }
                    else{
                        if(hostAddress.getAddress() == null){
                            hostAddress = null;
                            hostAddress = new InetSocketAddress(host, port);
                            setServerAddress(hostAddress);
                        }
                    }
                    // Uses a 5000 ms connect timeout. On failure, connecting is still cleared in
                    // the catch so that connect stops waiting.
                    socket.connect(serverAddress, 5000);
                    socket.setTcpNoDelay(true);
                    // A read waits at most 1 ms, so readResponse can poll and still see the end
                    // of stream.
                    socket.setSoTimeout(1);
                    connecting = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    connecting = false;
                }
            }
        }).start();
    }
    
    public void close() {
        // disconnect runs first so the current listener gets onResult(-1) before the listener is
        // dropped below.
        disconnect();
        activity = null;
        
        try
        {
            if ((this.socket != null) && (this.output != null)) {
                this.output.close();
            }
            if ((this.socket != null) && (this.input != null))
                this.input.close();
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (IOException ex) {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        inBuffer.release();
        outBuffer.release();
        
        // After close the queues, read chunk and reader thread are gone, so this instance must not
        // be connected or used again.
        readChunk = null;
        pendingRequests.clear();
        pendingRequests = null;
        responses.clear();
        responses = null;
        readerThread = null;
        listener = null;
    }

    public void disconnect()
    {        
        if(socket == null){
            return;
        }
        synchronized(socket){
            // -1 tells the current listener that the connection has ended.
            if(listener != null){
                listener.onResult(-1);
            } 
            // Clearing connected ends the reader loop after its current pass.
            this.connected = false;
            try {
                if (this.socket != null) {
                    if (this.output != null) 
                        this.output.close();
                    if (this.input != null)
                        this.input.close();

                    // Both buffers are reset so a later connection starts with no partial data.
                    if (this.inBuffer != null) {
                        this.inBuffer.reset();
                    }
                    if (this.outBuffer != null) {
                        this.outBuffer.reset();
                    }
                    this.socket.close();
                }
            } catch (IOException ex) {
                // If closing a stream throws, the socket is still closed here.
                try {
                    this.socket.close();
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch (IOException ex2) {
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex2);
                }
            }
        }
    }

    /**
     * Reads one chunk and returns true only when a chunk ending in a newline completes a message
     * that was parsed and stored without an ERR key.
     */
    public synchronized boolean readResponse() {
        if (!this.connected) return false;
        try {
            // Returns within the 1 ms read timeout when nothing is waiting, so the reader loop
            // does not block here.
            int count = this.input.read(this.readChunk);
            if (count > 0) {
                lastActivity= System.currentTimeMillis();
                this.inBuffer.append(this.readChunk, count);

                // 줄바꿈으로 끝날 때까지 계속 모은다
                if (this.readChunk[(count - 1)] != 10) {
                    return false;
                }
                // The whole accumulated buffer is scanned, so a BIN marker in any earlier chunk of
                // the message switches to binary parsing.
                int headerend = findHeaderEnd(inBuffer.toByteArray());
                if (headerend == 0) {                	
                	// 문자 parsing
                    String text = new String(
                			this.inBuffer.getBuffer(), 
                			0, this.inBuffer.size() - 1);

                    // The final newline has already been dropped, so "A=1\nB=2\n" splits into two
                    // lines, and each one becomes its own RequestParams.
                    String[] lines = text.split("\n");
                    for (int i = 0; i < lines.length; i++) {

                        RequestParams response = new RequestParams(lines[i]);
                        
                        // An ERR line is stored, sets status 1 and stops parsing, and the lines
                        // after it are discarded. inBuffer is not reset here; the reader loop then
                        // disconnects, and disconnect resets it.
                        if (response.contains("ERR")) {
                            this.status = 1;
                            this.errorMessage = response.get("TXT");
                            this.responses.add(response);
                            return false;
                        }
                        this.responses.add(response);
                    }
                } else {
                    // The bytes before headerend are the header text, and the rest, minus the
                    // final newline, are data. With 20 buffered bytes and headerend 8, data is
                    // 20-1-8 = 11 bytes, indexes 8 to 18.
                    RequestParams response = new RequestParams(new String(this.inBuffer.getBuffer(), 0, headerend));
                    response.data = new byte[this.inBuffer.size() - 1 - headerend];
                    byte[] raw = this.inBuffer.toByteArray();
                    System.arraycopy(raw, headerend, response.data, 0, response.data.length);
                    // Unlike text mode, an ERR header in binary mode is not added to responses.
                    if (response.contains("ERR")) {
                        this.status = 1;
                        this.errorMessage = response.get("TXT");
                        return false;
                    }
                    this.responses.add(response);
                }
                // Clearing the buffer after a full message makes the next read start a new one.
                this.inBuffer.reset();
                return true;
            }

            // A read of -1, meaning the peer closed the stream, lands here: an ERR response is
            // queued locally and the connection is closed.
            RequestParams response = new RequestParams();
            response.setCommand("ERR");
            response.put("TXT", "연결이 끊어졌습니다. 서버연결 종료");
            this.responses.add(response);
            disconnect();
        } catch (SocketTimeoutException ex) {
            // The 1 ms read timeout ending with no data is a normal empty poll, not an error.
            return false;
        } catch (IOException ex) {
            disconnect();
            this.status = 1;
            RequestParams response = new RequestParams();
            response.setCommand("ERR");
            response.put("TXT", "연결이 끊어졌습니다. Error Exception");
            this.responses.add(response);
            this.errorMessage = "송수신에 문제가 있습니다.";
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Writes at most one queued request per call, in FIFO order.
     */
    public synchronized boolean sendNext()
    {
        if ((this.pendingRequests.size() < 1) || (!this.connected)) {
            return false;
        }
        try {
            PendingRequest request = this.pendingRequests.remove(0);
            request.request.rebuild();
        
            // The sender's listener becomes the current one, so results read later go to whoever
            // sent the latest request. A heartbeat sets it to null.
            this.listener =(request.listener);
            // Each request ends with a newline, matching the newline framing that readResponse
            // waits for.
            request.request.append("\n");
            output.write(request.request.getBytes());
            output.flush();
            lastActivity = System.currentTimeMillis();

            
        } catch (Exception ex) {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            this.status = 2;
            this.errorMessage = "송수신에 문제가 있습니다.";
            RequestParams response = new RequestParams();
            response.setCommand("ERR");
            response.put("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
            this.responses.add(response);
            disconnect();
            return false;
        } finally {
            // finally runs on both success and failure, so onResult(0) follows each dequeued
            // request. After a failed write, it comes after the onResult(-1) from disconnect.
            if(listener != null){
                listener.onResult(0);
            }
        }
        return true;
    }
    
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("JNET", "end");
    }

    public synchronized boolean send(RequestParams params, AbstractFrameDecoder caller) {
        if (!this.connected) return false;
        params.rebuild();
        // The queued item is a new RequestParams built from params.getRaw(), not params itself.
        this.pendingRequests.add(new PendingRequest(new RequestParams(params.getRaw()), caller));
        return true;
    }

    public synchronized boolean sendHeartbeat() {
        if (!this.connected) return false;
        // Queues CMD=SYN with no listener for the next sendNext to write, and the method returns
        // false even when it queued the request.
        this.pendingRequests.add(new PendingRequest(new RequestParams("CMD=SYN"), null));
        return false;
    }

    public void setServerAddress(InetSocketAddress aServerAddress) {
        this.serverAddress = aServerAddress;
    }

    public void setConnected(boolean state) {
        this.connected = state;
        System.out.println("set connect" + state);
    }

    /**
     * Resolution runs on a new thread, so hostAddress stays null until it finishes. If it is still
     * null when connectAsync runs, connectAsync rebuilds it from host and port.
     */
    public void setServer(final String host, final int port){
        this.host = host;
        this.port = port;
        this.hostAddress = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                hostAddress = new InetSocketAddress(host, port);
                serverAddress = hostAddress;
            }
        }).start();
    }

    class ReaderTask implements Runnable{
        @Override
        public void run() {
            Log.d("sock"+connected, "_" + socket);
            while (connected) {
                try {
                    // After 6000 ms with no traffic a heartbeat is queued, and sendNext in the
                    // same pass writes it and resets lastActivity, so one heartbeat goes out per
                    // idle period.
                    if(heartbeatEnabled){
                        if((System.currentTimeMillis() - lastActivity) >= timeoutMillis){
                            sendHeartbeat();
                        }
                    }
                    // Only a complete message with no error triggers onResult(1).
                    if(readResponse()){
                        if(listener != null){
                            listener.onResult(1);
                        }                        
                    }
                    sendNext();
                    // An error status from either step ends the connection, unless that step
                    // closed it already. disconnect clears connected, which ends this loop.
                    if(status > 0 && connected){
                        disconnect();
                    }
                    // The 33 ms sleep gives about 30 passes a second, so together with the 1 ms
                    // read timeout incoming data waits roughly 34 ms at most.
                    Thread.sleep(33);
                } catch (Exception ex) {
                    Logger.getLogger(
                        SocketClient.class.getName())
                        .log(Level.SEVERE, null, ex);
                }                            
            }
        }
    }
    
    // "BIN" 표시 뒤 바이너리 데이터가 시작되는 위치, 없으면 0
    public int findHeaderEnd(byte[] bytes) {
    	
        // Returns the index four past the start of the marker, skipping the marker and one byte
        // after it, so a marker at index 5 gives 9. The bound length-3 means a marker starting at
        // length-3 is not found.
        for (int i = 0; i < bytes.length - 3; i++)
            if (bytes[i] == 66)
                if (bytes[(i + 1)] == 73)
                    if (bytes[(i + 2)] == 78)
                        return i + 4;
        return 0;
    }

    /**
     * Pairs a request with the listener that becomes current once it is written; this listener is
     * null for heartbeats.
     */
    public class PendingRequest
    {
        public RequestParams request;

        public AbstractFrameDecoder listener;

        public PendingRequest(RequestParams request, AbstractFrameDecoder listener)
        {
            this.request = request;
            this.listener = listener;
        }
    }
    
    // check network connection 
    public boolean isNetworkAvailable(Activity activity) 
    { 
    	// Returns false when the service or the active network is missing, and otherwise the
    	// active network's connected state.
    	ConnectivityManager manager = (ConnectivityManager) activity.getSystemService( 
						          Context.CONNECTIVITY_SERVICE); 
    
    	if (manager == null) 
    		return false;
    
    	 NetworkInfo networkInfo = manager.getActiveNetworkInfo(); 
    
     	if (networkInfo == null) 
     		return false;    
    
     	return networkInfo.isConnected();
    }    
}
