/*
 * Keeps one static TCP socket to a chat server, writes binary frames on it and turns frames read
 * back into Category rows. connectServer opens the socket, then calls sendMsgToServer with type 21
 * and the stored user id as both sender and body, then readMsg. Each of those two starts its own
 * thread, so the login send and the first read are not ordered against each other. A frame is nine
 * 4-byte big-endian header fields followed by the body, with the body length at offset 4; sendMsg
 * and get convert ints to and from those fields, and subBytes cuts them out. The socket and res
 * are static and shared across these threads.
 */
package com.alnevan.midou.MenuFunction.ChatMessage.netchat;

import com.google.gson.Gson;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.JsonValidator;
import com.alnevan.midou.MenuFunction.bean.chatBean.ChatInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 消息发送
 *
 */
public class MIDouTcpClient {

    /**
     * Set by connectServer; sendMsgToServer and readMsg use it without a null check, so
     * connectServer must succeed before either is called.
     */
    private static Socket socket;
    /**
     * Wrapped anew around the socket's input stream on every pass of the read loop.
     */
    private static DataInputStream dataInputStream;
    /**
     * Body text of the most recently parsed frame, written by the reader thread.
     */
    private static String res;
    private static String receivedMsg;

    /**
     * 连接服务器
     *
     * @param host
     * @param port
     */
    public static void connectServer(String host, int port) {
        // Null if no user id is stored; the login send then fails inside its thread, where the
        // exception is only printed.
        String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        try {
            // The constructor connects or throws; any failure, such as an unknown host, is only
            // logged by the catch below, and nothing is sent or read.
            socket = new Socket(host, port);
            boolean connected = socket.isConnected();
            LogUtil.d(PushApplication.context, "Socket是否连接----------------------" + connected);
            if (connected) {
                // Login frame: the body and the sender are both the user id, the receiver is 0 and
                // the type is 21.
                sendMsgToServer(userId, 0, 21, userId);
                readMsg();
                LogUtil.d(PushApplication.context, "读取到的消息是：---------" + receivedMsg);
            }
        } catch (Exception e) {
            LogUtil.d(PushApplication.context, "socket连接异常----" + e.toString());
        }
    }


    /**
     * 登录服务器
     *
     * @param msg
     */
    public static void sendMsgToServer(final String msg, final int receiverId, final int msgType, final String userId) {
        // Writes one frame on a new thread and returns at once, so callers get no result and no
        // error. The fields go out as version 1, body length, msgType, timestamp, sender,
        // receiver, priority 1, count 1 and sequence 0, then the body.
        LogUtil.d(PushApplication.context, "开始登录----------------------");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Uses the platform default charset; the length field counts these bytes, not
                    // characters.
                    byte[] body = msg.getBytes();
                    OutputStream outputStream = socket.getOutputStream();

                    byte[] tempBody = sendMsg(body.length);
                    byte[] tempVersion = sendMsg(1);
                    byte[] tempType = sendMsg(msgType);
                    // Only the low 32 bits of the millisecond clock are kept, so this value wraps
                    // and can be negative; ByteBuffer writes it big-endian.
                    int timesCode = (int) System.currentTimeMillis();
                    byte[] tempTimeStamp = ByteBuffer.allocate(4).putInt(timesCode).array();


                    // userId must parse as a decimal int, otherwise NumberFormatException stops
                    // this send.
                    byte[] tempFrom = sendMsg(Integer.valueOf(userId));
                    byte[] tempTo = sendMsg(receiverId);
                    byte[] tempPriority = sendMsg(1);
                    byte[] tempNum = sendMsg(1);
                    byte[] tempSn = sendMsg(0);

                    int allLength = getAllBytes(tempVersion, tempType, tempTimeStamp, tempFrom, tempTo, tempPriority, tempNum, tempSn, body).length;
                    sendMsg(allLength);

                    int allParamsLength = getAllParamsBytes(tempVersion, tempBody, tempType, tempTimeStamp, tempFrom, tempTo, tempPriority, tempNum, tempSn, body).length;

                    // tempVersion goes first and tempBody second, which puts the body length at
                    // offset 4 and the body at offset 36, the layout readMsg parses.
                    byte[] allByte = getAllParamsBytes(tempVersion, tempBody, tempType, tempTimeStamp, tempFrom, tempTo, tempPriority, tempNum, tempSn, body);

                    outputStream.write(allByte, 0, allParamsLength);
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Encodes a non-negative int as 4 big-endian bytes by taking the low byte with % 256 and
     * shifting with / 256. Example: 300 puts 44 at index 3, then 1 at index 2, giving {0,0,1,44}.
     * A negative value skips the division branch, so only its low byte is stored, at index 3.
     */
    public static byte[] sendMsg(int value) {

        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; i++) {
            int b;
            if (value >= 256) {
                b = value % 256;
                value = value / 256;
                buffer[3 - i] = (byte) b;
            } else {
                b = value;
                value = 0;
                buffer[3 - i] = (byte) b;
            }
        }
        return buffer;
    }


    /**
     * Starts the reader thread and returns at once. The thread loops: it reads up to 1024 bytes,
     * appends them, cuts off each complete frame, decodes and saves its body, then sleeps one
     * second. It ends at end of stream, or on any exception thrown outside the save.
     */
    public static void readMsg() {
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] pending = new byte[0];
                    while (true) {
                        // Each read is appended to pending, and every whole frame at its start is
                        // parsed in turn. A read returns at most 1024 bytes.
                        byte[] bytes = new byte[1024];
                        dataInputStream = new DataInputStream(socket.getInputStream());
                        LogUtil.d(PushApplication.context, "子线程在不断读取消息---------");
                        int len = dataInputStream.read(bytes);

                        // -1 means the server closed its side; the socket is closed and the thread
                        // stops.
                        if (len == -1) {
                            if (!socket.isClosed() && !socket.isConnected()) {

                            }
                            socket.close();
                            break;
                        } else {
                            byte[] joined = new byte[pending.length + len];
                            System.arraycopy(pending, 0, joined, 0, pending.length);
                            System.arraycopy(bytes, 0, joined, pending.length, len);
                            pending = joined;
                          // 36 is the header size. Example: 40 pending bytes with a body length of
                          // 10 wait for more data, since 40 - 36 < 10; 46 bytes form one frame of
                          // 46 and leave pending empty.
                          while (pending.length >= 36) {
                            int bodyLen = get(subBytes(pending, 4, 8));
                            if (pending.length - 36 < bodyLen) {
                                break;
                            }
                            int frameLen = 36 + bodyLen;

                            double value01 = 0.0;
                            double value02 = 0.0;
                            double value03 = 0.0;
                            double value04 = 0.0;
                            double value05 = 0.0;
                            double value06 = 0.0;
                            double value07 = 0.0;
                            double value08 = 0.0;
                            double value09 = 0.0;


                            byte[] byte01 = subBytes(pending, 0, 4);
                            byte[] byte02 = subBytes(pending, 4, 8);
                            byte[] byte03 = subBytes(pending, 8, 12);
                            byte[] byte04 = subBytes(pending, 12, 16);
                            byte[] byte05 = subBytes(pending, 16, 20);
                            byte[] byte06 = subBytes(pending, 20, 24);
                            byte[] byte07 = subBytes(pending, 24, 28);
                            byte[] byte08 = subBytes(pending, 28, 32);
                            byte[] byte09 = subBytes(pending, 32, 36);


                            int lenth = get(byte02);
                            LogUtil.d(PushApplication.context, "byte two ----------:" + lenth);

                            byte[] byte10 = subBytes(pending, 36, lenth + 36);

                            // Decoded with the platform default charset; lenth equals bodyLen, so
                            // this is exactly the frame's body.
                            res = new String(byte10);
                            LogUtil.d(PushApplication.context, "收到的消息---------------：" + res);

                            // An exception while saving is caught here so reading goes on. Any
                            // other exception in the loop leaves while(true) and ends this thread.
                            // Nothing restarts it.
                            try {
                                saveMsgToDB(res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtil.d(PushApplication.context, "hend 参数------------------------------------------");

                            for (int k = 0; k < 4; k++) {
                                double resValue01 = Math.pow(256, 3 - k) * (byte01[k]);
                                value01 += resValue01;

                                double resValue02 = Math.pow(256, 3 - k) * (byte02[k]);
                                value02 += resValue02;

                                double resValue03 = Math.pow(256, 3 - k) * (byte03[k]);
                                value03 += resValue03;

                                double resValue04 = Math.pow(256, 3 - k) * (byte04[k]);
                                value04 += resValue04;

                                double resValue05 = Math.pow(256, 3 - k) * (byte05[k]);
                                value05 += resValue05;

                                double resValue06 = Math.pow(256, 3 - k) * (byte06[k]);
                                value06 += resValue06;

                                double resValue07 = Math.pow(256, 3 - k) * (byte07[k]);
                                value07 += resValue07;

                                double resValue08 = Math.pow(256, 3 - k) * (byte08[k]);
                                value08 += resValue08;

                                double resValue09 = Math.pow(256, 3 - k) * (byte09[k]);
                                value09 += resValue09;
                            }
                            // Drops the parsed frame so the next one, if any, starts at index 0.
                            pending = subBytes(pending, frameLen, pending.length);
                          }
                        }

                        // Bytes arriving during this pause stay in the socket buffer until the
                        // next read.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Runs right after the thread starts, so it logs res as left by earlier frames (null
        // before the first), not the reply to this call.
        LogUtil.d(PushApplication.context, "return     res:___________" + res);
    }


    /**
     * Concatenates up to ten arrays in argument order, treating null as empty. When the total
     * length is 0 it returns null rather than an empty array; every arraycopy is then skipped, so
     * nothing throws.
     */
    public static byte[] getArrayCat(byte[] buf1, byte[] buf2, byte[] buf3, byte[] buf4, byte[] buf5, byte[] buf6, byte[] buf7, byte[] buf8, byte[] buf9, byte[] buf10) {

        byte[] bufret        = null;
        int    len1          = 0;
        int    len2          = 0;
        int    len3          = 0;
        int    len4          = 0;
        int    len5          = 0;
        int    len6          = 0;
        int    len7          = 0;
        int    len8          = 0;
        int    len9          = 0;
        int    len10          = 0;
        if (null != buf1) {
            len1 = buf1.length;
        }
        if (null != buf2) {
            len2 = buf2.length;
        }
        if (null != buf3) {
            len3 = buf3.length;
        }

        if (null != buf4) {
            len4 = buf4.length;
        }

        if (null != buf5) {
            len5 = buf5.length;
        }

        if (null != buf6) {
            len6 = buf6.length;
        }


        if (null != buf7) {
            len7 = buf7.length;
        }


        if (null != buf8) {
            len8 = buf8.length;
        }

        if (null != buf9) {
            len9 = buf9.length;
        }

        if (null != buf10) {
            len10 = buf10.length;
        }

        if (len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9 + len10 > 0) {
            bufret = new byte[len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9 + len10];
        }

        if (len1 > 0) {
            System.arraycopy(buf1, 0, bufret, 0, len1);
        }

        if (len2 > 0) {
            System.arraycopy(buf2, 0, bufret, len1, len2);
        }

        if (len3 > 0) {
            System.arraycopy(buf3, 0, bufret, len1 + len2, len3);
        }
        if (len4 > 0) {
            System.arraycopy(buf4, 0, bufret, len1 + len2 + len3, len4);
        }

        if (len5 > 0) {
            System.arraycopy(buf5, 0, bufret, len1 + len2 + len3 + len4, len5);
        }
        if (len6 > 0) {
            System.arraycopy(buf6, 0, bufret, len1 + len2 + len3 + len4 + len5, len6);
        }

        if (len7 > 0) {
            System.arraycopy(buf7, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6, len7);
        }
        if (len8 > 0) {
            System.arraycopy(buf8, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7, len8);
        }
        if (len9 > 0) {
            System.arraycopy(buf9, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8, len9);
        }
        if (len10 > 0) {
            System.arraycopy(buf10, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9, len10);
        }


        return bufret;
    }



    /**
     * 根据参数长度获取所有消息参数字节
     *
     * @param pByte
     * @param pByteA
     * @param pByteB
     * @param pByteC
     * @param pByteD
     * @param pByteE
     * @param pByteF
     * @param pByteG
     * @param pByteH
     * @return
     */
    public static byte[] getAllBytes(byte[] pByte, byte[] pByteA, byte[] pByteB, byte[] pByteC,
                                     byte[] pByteD, byte[] pByteE,
                                     byte[] pByteF, byte[] pByteG, byte[] pByteH) {
        // Places the first eight arrays as 4-byte fields at offsets 0 to 28 and pByteH from offset
        // 32, so the result has 32 + pByteH.length bytes. Only the first 4 bytes of each field
        // array are copied, and each must hold at least 4, or ArrayIndexOutOfBoundsException is
        // thrown.
        int hCount = pByteH.length;

        int cCount = 4;
        byte[] allByte = new byte[hCount + 8 * 4];
        for (int i = 0; i < cCount; i++) {
            allByte[i] = pByte[i];
            allByte[i + 4] = pByteA[i];
            allByte[i + 8] = pByteB[i];
            allByte[i + 12] = pByteC[i];
            allByte[i + 16] = pByteD[i];
            allByte[i + 20] = pByteE[i];
            allByte[i + 24] = pByteF[i];
            allByte[i + 28] = pByteG[i];
        }

        for (int j = 0; j < hCount; j++) {
            allByte[j + 32] = pByteH[j];
        }
        return allByte;
    }

    /**
     * 所有真正的字节byte,包括cmd
     *
     * @param pByteA
     * @param pByteB
     * @param pByteC
     * @param pByteD
     * @param pByteE
     * @param pByteF
     * @param pByteG
     * @param pByteH
     * @param pByteI
     * @param pByteJ
     * @return
     */
    public static byte[] getAllParamsBytes(byte[] pByteA, byte[] pByteB, byte[] pByteC,
                                           byte[] pByteD, byte[] pByteE,
                                           byte[] pByteF, byte[] pByteG, byte[] pByteH, byte[] pByteI, byte[] pByteJ) {
        // Same scheme as getAllBytes with nine header fields at offsets 0 to 32 and the body from
        // 36, for a total of 36 + pByteJ.length, the frame size sendMsgToServer writes.
        int jCount = pByteJ.length;

        int cCount = 4;
        byte[] allParamsByte = new byte[jCount + 9 * 4];
        for (int i = 0; i < cCount; i++) {
            allParamsByte[i] = pByteA[i];
            allParamsByte[i + 4] = pByteB[i];
            allParamsByte[i + 8] = pByteC[i];
            allParamsByte[i + 12] = pByteD[i];
            allParamsByte[i + 16] = pByteE[i];
            allParamsByte[i + 20] = pByteF[i];
            allParamsByte[i + 24] = pByteG[i];
            allParamsByte[i + 28] = pByteH[i];
            allParamsByte[i + 32] = pByteI[i];
        }

        for (int j = 0; j < jCount; j++) {
            allParamsByte[j + 36] = pByteJ[j];
        }

        return allParamsByte;
    }


    /**
     * count is an exclusive end index, not a length: subBytes(src, 4, 8) returns src[4] to src[7].
     * An end below begin throws NegativeArraySizeException, and an end past src.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count - begin];
        for (int i = 0; i < bs.length; i++) {
            bs[i] = src[begin];
            begin++;
        }
        return bs;
    }

    /**
     * 字节数组转int
     * @param b
     * @return
     */
    public static int get(byte[] b) {

        // Reads the bytes as unsigned big-endian: {0,0,1,44} gives 1 * 256 + 44 = 300. += narrows
        // the double sum back to int, so a 4-byte array whose first byte is 0x80 or more saturates
        // at Integer.MAX_VALUE. An empty array gives 0.
        int tem = 0;
        int len = 1;
        for (int i = 0; i < b.length; i++) {
            int result = b[i] & 0xFF;
            tem += result * Math.pow(256, b.length - len);
            len++;
        }
        // Also prints every decoded value to standard output.
        System.out.println(tem);
        return tem;
    }

    /**
     * 保存收到的消息
     */
    public static void saveMsgToDB(String res) {
        // A null res, invalid JSON, or a type other than "0" or "1" saves nothing. A null type or
        // a non-numeric msg_type throws to the caller; readMsg catches that and keeps reading.
        int unReadcount = 0;
        LogUtil.d(PushApplication.context, "聊天列表主界面 读取到的消息是-------------：" + res);
        Gson gson = new Gson();

        if (res != null) {
            // Loaded once up front, so rows saved later in this call are not seen by the loops
            // below.
            List<Category> all = DataSupport.findAll(Category.class);
            JsonValidator json = new JsonValidator();
            boolean validate = json.validate(res);
            LogUtil.d(PushApplication.context, "validate--------------------:" + validate);
            if (validate) {
                ChatInfoBean chatInfoBean = gson.fromJson(res, ChatInfoBean.class);
                String from_id = chatInfoBean.getFrom_id();
                String type = chatInfoBean.getType();
                LogUtil.d(PushApplication.context, "type-----------------：" + type);
                if (type.equals("0")) {
                    LogUtil.d(PushApplication.context, "私聊数据存储了-------------------");

                    // One row is saved when no existing row matches, so an empty Category
                    // table also saves it. Type "0" matches by substring (contains), type "1" by
                    // exact equals.
                    boolean known = false;
                    for (Category data : all) {
                        LogUtil.d(PushApplication.context, "data.getUserName()-------:" + data.getUserName());
                        LogUtil.d(PushApplication.context, "from_id-------:" + from_id);
                        if (data.getUserName().contains(from_id)) {
                            known = true;
                        }
                    }
                    if (!known) {
                        Category category = new Category();
                        category.setMessageTime("" + chatInfoBean.getCreate_time());
                        category.setMessageType(Integer.valueOf(chatInfoBean.getMsg_type()));
                        category.setMessageContent(chatInfoBean.getMessage());
                        category.setUserName(chatInfoBean.getFrom_id());
                        // Post-increment, so the saved row gets 0.
                        category.setUnreadMessageCount(unReadcount++);
                        category.saveThrows();
                    }
                } else if (type.equals("1")) {
                    // Saves one row, keyed by to_id, for each existing row whose userName differs
                    // from from_id, with unread counts 0, 1, 2 and on. Example: rows for 5, 7 and
                    // 9 with from_id 7 save two rows for to_id with counts 0 and 1; an empty table
                    // saves none.
                    for (Category data : all) {
                        if (!data.getUserName().equals(from_id)) {
                            Category category = new Category();
                            category.setMessageTime("" + chatInfoBean.getCreate_time());
                            category.setMessageType(Integer.valueOf(chatInfoBean.getMsg_type()));
                            category.setMessageContent(chatInfoBean.getMessage());
                            category.setUserName(chatInfoBean.getTo_id());
                            category.setUnreadMessageCount(unReadcount++);
                            category.saveThrows();
                        }
                    }
                }
            }
        }
    }
}
