/*
 * Byte helpers for building outgoing frames: getArrayCat joins a list of arrays, and sendMsg
 * encodes an int as a 4-byte big-endian field the same way MIDouTcpClient.sendMsg does.
 */
package com.alnevan.midou.MenuFunction.ChatMessage.netchat;

import java.util.List;

/**
 * 消息发送
 */

public class MiDouSendMessage {


    /**
     * Joins the non-null arrays in list order, copying the result so far into a new array at each
     * step. Returns null for an empty list or all-null entries, but a zero-length array when only
     * empty arrays are present.
     */
    public static byte[] getArrayCat(List<byte[]> list){
        byte[] bufret        = null;
        int len=0;
        if(list.size()>0) {
            for(int i=0;i<list.size();i++){
                byte[] currentByte=list.get(i);
                if(null!=currentByte){
                    int currenLen=currentByte.length;
                    byte[] old=bufret;
                    bufret = new byte[len+currenLen];
                    if(old!=null)
                        System.arraycopy(old, 0, bufret, 0, len);
                    if(currenLen>0)
                        System.arraycopy(currentByte, 0, bufret, len, currenLen);
                    len=len+currenLen;
                }
            }
        }

        return bufret;
    }


    public static byte [] sendMsg(byte [] buffer,int value){
        byte[] bs=new byte[4];
        for(int i=0;i<4;i++){
            int b;
            if(value>=256){
                b=value%256;
                value=value/256;
                bs[3-i] = (byte)b;
            }else{
                b=value;
                value=0;
                bs[3-i] = (byte)b;
            }
        }
        return bs;
    }

}
