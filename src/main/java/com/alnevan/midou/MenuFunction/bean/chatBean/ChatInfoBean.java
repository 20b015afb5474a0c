/*
 * Holds one chat message record as plain fields, each with a getter and a setter: sender id and
 * type, recipient id, message type, text and message kind, client id, creation time, size and
 * message id. No method checks or converts a value.
 */
package com.alnevan.midou.MenuFunction.bean.chatBean;

public class ChatInfoBean  {
    private String from_id;
    /**
     * An int, so it reads 0 until setFrom_type is called, as do create_time and messageId.
     */
    private int from_type;
    private String to_id;
    private String type;
    private String message;
    private String msg_type;
    private String client_id;
    /**
     * Kept as an int, so a time value is limited to the int range. UserInfoBean.Datas keeps its
     * create_time as a String instead.
     */
    private int create_time;
    /**
     * Held as text, not as a number.
     */
    private String size;
    private int messageId;

    public void setFrom_id(String from_id){
        this.from_id = from_id;
    }
    public String getFrom_id(){
        return this.from_id;
    }
    public void setFrom_type(int from_type){
        this.from_type = from_type;
    }
    public int getFrom_type(){
        return this.from_type;
    }
    public void setTo_id(String to_id){
        this.to_id = to_id;
    }
    public String getTo_id(){
        return this.to_id;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setMessage(String message){
        this.message = message;
    }
    public String getMessage(){
        return this.message;
    }
    public void setMsg_type(String msg_type){
        this.msg_type = msg_type;
    }
    public String getMsg_type(){
        return this.msg_type;
    }
    public void setClient_id(String client_id){
        this.client_id = client_id;
    }
    public String getClient_id(){
        return this.client_id;
    }
    public void setCreate_time(int create_time){
        this.create_time = create_time;
    }
    public int getCreate_time(){
        return this.create_time;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }
}
