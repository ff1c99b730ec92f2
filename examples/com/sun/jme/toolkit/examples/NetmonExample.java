package com.sun.jme.toolkit.examples;

import com.sun.kvem.netmon.datagram.DatagramMsgReceiver;
import com.sun.kvem.netmon.http.HttpMsgReceiver;
import com.sun.kvem.netmon.http.HttpsMsgReceiver;

import java.nio.charset.StandardCharsets;

/**
 * Example: the calls the VM makes on the network monitor's receivers for an HTTP request and its
 * response, an HTTPS request, and a datagram sent and one received. What the channels capture is
 * logged.
 */
public class NetmonExample {

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static void main(String[] args) {
        int request = HttpMsgReceiver.newStream("http://localhost:8080/index.html", 0, 1);
        HttpMsgReceiver.updateMsgBuff(request, bytes("GET /index.html HTTP/1.1\r\n\r\n"), 0, 28);
        int response = HttpMsgReceiver.newStream("http://localhost:8080/index.html", 1, 1);
        byte[] body = bytes("HTTP/1.1 200 OK\r\n\r\n<html/>");
        HttpMsgReceiver.updateMsgBuff(response, body, 0, body.length);
        HttpMsgReceiver.close(request);
        HttpMsgReceiver.close(response);

        int secure = HttpsMsgReceiver.newStream("https://localhost:8443/", 0, 2);
        for (byte b : bytes("GET / HTTP/1.1\r\n\r\n")) {
            HttpsMsgReceiver.updateMsgOneByte(secure, b);
        }
        HttpsMsgReceiver.close(secure);

        int datagram = DatagramMsgReceiver.open("datagram://localhost:5000", 3, 3);
        DatagramMsgReceiver.send(datagram, bytes("ping"), 0, 4);
        DatagramMsgReceiver.received(datagram, new byte[] {'p', 'o', 'n', 'g', 0}, 0, 5);
        DatagramMsgReceiver.close(datagram);
    }
}
