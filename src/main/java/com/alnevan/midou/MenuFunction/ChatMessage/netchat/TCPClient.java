/*
 * Holds one static socket that sendConnected opens to a fixed host and port; a failed lookup or
 * connect is only printed, and socket keeps its previous value.
 */
package com.alnevan.midou.MenuFunction.ChatMessage.netchat;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {

    static Socket socket = null;
    static OutputStream outputStream; //输出流

    public static void sendConnected() {
        try {     //捕获异常
            InetAddress serverAddr = InetAddress.getByName("192.168.10.16");
            socket = new Socket(serverAddr, 30006);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
