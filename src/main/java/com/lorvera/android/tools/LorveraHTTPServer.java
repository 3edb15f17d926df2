/*
 * Serves one fixed, empty UTF-8 HTML page over HTTP/1.0 on the loopback address. start binds the
 * socket on the caller's thread, so a taken port fails there. A daemon thread then accepts,
 * answers and closes connections one by one.
 */
package com.lorvera.android.tools;

import com.lorvera.android.logcontroller.LogController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The page server on 127.0.0.1:12088 that LorveraGATracker's web view loads share.html from: one
 * thread answering one request at a time; any other path is not found.
 */
public class LorveraHTTPServer {

	private static final int PORT = 12088;
	private static final String SHARE_PAGE = "<html><head><meta charset=\"utf-8\"></head><body></body></html>";

	/**
	 * Throws when the port cannot be taken.
	 */
	public void start() throws IOException {
		final ServerSocket serverSocket = new ServerSocket(PORT, 0, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						try {
							answer(socket);
						} finally {
							socket.close();
						}
					} catch (IOException e) {
						LogController.error("[LorveraHTTPServer] run()", e);
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String requestLine = reader.readLine();
		String line;
		// The request is consumed up to the blank line before the reply is written.
		while ((line = reader.readLine()) != null && line.length() > 0) {
			// the headers are not needed
		}
		// Example: "GET /share.html?v=2 HTTP/1.1" gives /share.html once the query is cut, hence
		// 200. An empty or one-word request line gives an empty path and 404.
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		String path = parts.length > 1 ? parts[1] : "";
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		byte[] body;
		String status;
		if (path.equals("/share.html")) {
			status = "200 OK";
			body = SHARE_PAGE.getBytes("UTF-8");
		} else {
			status = "404 Not Found";
			body = "not found".getBytes("UTF-8");
		}
		OutputStream out = socket.getOutputStream();
		// Content-Length counts encoded bytes, not characters.
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}
}
