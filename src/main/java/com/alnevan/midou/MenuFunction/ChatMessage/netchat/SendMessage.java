/*
 * Chat screen that connects to a TCP server on a background thread and sends the edit-box text as
 * a frame of nine 4-byte big-endian header fields followed by the body. Each click writes a frame
 * and restarts a 30-second Handler chain whose steps start heartbeat threads, which build their
 * own frame through the static MessageBodyAssembly. Both paths share the static outputStream,
 * which is null until sendConnected succeeds, so sends before that return early. The first send
 * starts one reader thread that splits incoming bytes by the same 36-byte layout. onDestroy stops
 * the chain and closes the socket.
 */
package com.alnevan.midou.MenuFunction.ChatMessage.netchat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.midou.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SendMessage extends Activity{

	private EditText mEditText = null; //输入聊天的框
	private Button mButton = null; //发送按钮
	/**
	 * Last heartbeat frame built by MessageBodyAssembly; static because that method is static and
	 * has no instance to write into.
	 */
	private static byte[] allBytes; //byte数组容器
	/**
	 * Set by the first sendOutputStream call so that only one MyDataThread is started per activity
	 * instance.
	 */
	boolean isFirst = false;
	/**
	 * Static so the static MessageBodyAssembly can write heartbeats on it; null means not
	 * connected, which sendOutputStream checks before writing.
	 */
	static OutputStream outputStream; //输出流
	Socket socket = null;
	/**
	 * Created while the activity is built on the main thread, so runnable runs on the main looper
	 * and only starts threads from there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);
		Button bt = (Button) findViewById(R.id.Button01); //发送按钮
		mEditText = (EditText) findViewById(R.id.etSendMsg); //输入聊天内容的框
		// Connecting a socket is network I/O, which Android refuses on the main thread, so
		// MyThread does the connect and the first send.
		new MyThread().start(); //开启自定义的线程类
		bt.setOnClickListener(new View.OnClickListener(){ //为发送按钮添加监听事件
			public void onClick(View v){ //重写点击事件onclick()
				// The write goes on its own thread too, and the heartbeat chain is restarted
				// rather than added to.
				new Thread() {
					public void run() {
						sendOutputStream();
					}
				}.start();
				mHandler.removeCallbacks(runnable);
				// Heartbeats start only after the first click, and each click pushes the next one
				// a full 30 seconds out.
				mHandler.postDelayed(runnable, 30000);
			}
		}); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending heartbeat post; otherwise the chain would keep reposting itself
		// after the screen is gone.
		mHandler.removeCallbacks(runnable);
		try {
			if (socket != null) {
				socket.close();
				// Clearing the shared stream makes later sendOutputStream calls return early
				// instead of writing to the closed socket.
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			//每30秒发送一次心跳包
			try {
				// The next post is queued before the heartbeat thread starts, so the chain
				// continues whatever that thread does.
				mHandler.postDelayed(this, 30000);
				new MyHeartThread().start();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	public void sendOutputStream() {
		if (outputStream == null) {
			return; // 还没有连上服务器
		}

		// Read on whichever thread calls this: MyThread at connect time or the click's own thread.
		String toServer = mEditText.getText().toString().trim(); //输入框里输入的内容

		// getBytes uses the default charset, UTF-8 on Android, so bodyCode counts bytes: one
		// Chinese character adds 3.
		byte[] body = toServer.getBytes(); //消息正文的byte数组
        int bodyCode = body.length;

		byte[] tempBody = new byte[4];		//消息正文长度的byte数组
		// sendMsg returns a new array, so each field takes the return value; a 5-byte body gives
		// {0,0,0,5}.
		tempBody = sendMsg(tempBody,bodyCode);

        byte[] tempVersion = new byte[4];		//版本号的byte数组
		tempVersion = sendMsg(tempVersion,SetParamsMethod.versionCode);

		byte[] tempType = new byte[4];	//消息类型的byte数组
		tempType = sendMsg(tempType, SetParamsMethod.typeCodeL);

		long timesCode = System.currentTimeMillis(); //产生的一串时间戳
		byte[] tempTimes = new byte[4];		//时间戳的byte数组
		// Only the low four bytes of the millisecond clock survive, because sendMsgLong stops
		// after four steps.
		tempTimes = sendMsgLong(tempTimes, timesCode);

		byte[] tempFrom = new byte[4];		//发送者编号的byte数组
		tempFrom = sendMsg(tempFrom, SetParamsMethod.fromCode);

		byte[] tempTo = new byte[4];		//接收者编号的byte数组
		tempTo = sendMsg(tempTo, SetParamsMethod.toCode);

		byte[] tempPriority = new byte[4];  //优先级的byte数组
		tempPriority = sendMsg(tempPriority, SetParamsMethod.priorityCode);

		byte[] tempNum = new byte[4];		//编号的byte数组
		tempNum = sendMsg(tempNum, SetParamsMethod.numCode);

		byte[] tempSn = new byte[4];		//序列号的byte数组
		tempSn = sendMsg(tempSn, SetParamsMethod.snCode);

		// allLength comes to 32 plus the body length, since getAllBytes leaves out the body-length
		// field.
		int allLength = getAllBytes(tempVersion,tempType,tempTimes,tempFrom,
		tempTo,tempPriority, tempNum,
		tempSn, body).length; //合并数组的长度（出去消息正文长度所用的byte数组

		byte[] tempLength = new byte[4];	//消息包总长度(没有消息正文的长度byte数组)
		sendMsg(tempLength, allLength);

		int allParamsLength = getAllParamsBytes(tempVersion,tempBody,tempType,tempTimes,tempFrom,
				tempTo,tempPriority, tempNum,
				tempSn, body).length;	//合并数组的长度（包括正文的长度）
		// Bytes 0-3 hold version 1, 4-7 the body length, 8-11 type 21, then time, sender 153,
		// receiver 0, priority 1, number 1 and serial 0, with the body from offset 36; a body of
		// "hi" gives 38 bytes.
		byte[] allByte = getAllParamsBytes(tempVersion,tempBody,tempType,tempTimes,tempFrom,
				tempTo,tempPriority, tempNum,
				tempSn, body);
		//要发送的消息内容已得到！
        //版本号+正文长度+消息类型+消息时间+发送者+接收者+优先级+编号+序列号+消息体
		try { //捕获异常
			//第一个参数是发送的内容，第三个参数是发送的长度
			outputStream.write(allByte, 0, allParamsLength);
			outputStream.flush();
		} catch (IOException e)	{
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// One reader for the screen: the first send starts it.
		if (!isFirst) {
			isFirst = true;
			new MyDataThread().start();
		}
	}
	public void sendConnected(){
		try { //捕获异常
			InetAddress serverAddr =InetAddress.getByName("192.168.10.16");
			socket = new Socket(serverAddr,30006);
			// If the lookup or connect throws, outputStream keeps its previous value (null on the
			// first try), and the sendOutputStream below then returns at once when it is null.
			outputStream = socket.getOutputStream(); //输出流
		}catch(Exception e) {
			e.printStackTrace();
		}

		// The edit box content is sent as soon as the connection is made, even when it is empty;
		// then only the 36-byte header goes out.
		sendOutputStream();
	}
	//开启线程
	class MyThread extends Thread {
		public void run() {
			sendConnected();
		}
	}
	class MyHeartThread extends Thread {
		public void run(){
			try {
				//发心跳包
				String str = new String("gdhgfhgfhfghfghfhgf");
				byte[] bytes = str.getBytes();

				// The length field counts the 36 header bytes plus the body, and
				// MessageBodyAssembly writes exactly this many bytes.
				int length = bytes.length + 36;
				// The int cast keeps the low 32 bits of the clock, the same width as the time
				// field in chat frames.
				int timesCode = (int)System.currentTimeMillis();
				int from = 153;
				int to = 0;
				int priority = 1;
				int num = 1;
				int sn = 0;
				// While outputStream is null, the exception from write is not an IOException, so
				// it leaves MessageBodyAssembly and is swallowed by the empty catch here.
				SendMessage.MessageBodyAssembly(length,  timesCode, from, to, priority, num, sn, str);
			} catch (Exception e){

			}
		}
	}
	public static void MessageBody(HashMap<String,Object> map){
		Set<String>keySet=map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String s = key+map.get(key);
		}
	}
	/**
	 * Builds a frame whose second field is the given length, not the body length that
	 * sendOutputStream puts there, with version 1 and type 21 fixed. The frame is kept in allBytes
	 * and its first length bytes are written, so length must not exceed 36 plus the body's byte
	 * count.
	 */
	public static void MessageBodyAssembly(int length, int timestamp, int from, int to, int priority, int num, int sn, String contentStr){
		try{
			byte[] tempVersion = sendMsg(new byte[4],1);
			byte[] templength =  new byte[4];
			templength = sendMsg(templength, length);
			byte[] tempType = sendMsg(new byte[4],21);
			byte[] tempTimeStamp = new byte[4];
			tempTimeStamp = sendMsg(tempTimeStamp,timestamp);
			byte[] tempFrom = new byte[4];
			tempFrom = sendMsg(tempFrom,from);
			byte[] tempTo = new byte[4];
			tempTo = sendMsg(tempTo,to);
			byte[] tempPriority = new byte[4];
			tempPriority = sendMsg(tempPriority,priority);
			byte[] tempNum = new byte[4];
			tempNum = sendMsg(tempNum,num);
			byte[] tempSn = new byte[4];
			tempSn = sendMsg(tempSn,sn);
			byte[] body = contentStr.getBytes();

			allBytes = getArrayCat(tempVersion, templength, tempType, tempTimeStamp, tempFrom, tempTo, tempPriority, tempNum, tempSn, body);

			outputStream.write(allBytes, 0, length);

		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Concatenates the ten arrays in argument order; a null argument counts as empty. Lengths 4
	 * and 2 give a 6-byte result with the second array at offset 4. When every argument is null or
	 * empty, the result is null rather than an empty array.
	 */
	public static byte[] getArrayCat(byte[] buf1,byte[] buf2,byte[] buf3,byte[] buf4,byte[] buf5,byte[] buf6, byte[] buf7, byte[] buf8, byte[] buf9, byte[] buf10) {
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		int len3 = 0;
		int len4 = 0;
		int len5 = 0;
		int len6 = 0;
		int len7 = 0;
		int len8 = 0;
		int len9 = 0;
		int len10 = 0;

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

		if (0 < len1+len2+len3+len4+len5+len6+len7+len8+len9+len10) {
			bufret = new byte[len1+len2+len3+len4+len5+len6+len7+len8+len9+len10];

		}
		// Each copy starts at the sum of the lengths before it, so no array overwrites another.
		if (0 < len1) {
			System.arraycopy(buf1, 0, bufret, 0, len1);
		}
		if (0 < len2) {
			System.arraycopy(buf2, 0, bufret, len1, len2);
		}
		if (0 < len3) {
			System.arraycopy(buf3, 0, bufret, len1+len2, len3);
		}
		if (0 < len4) {
			System.arraycopy(buf4, 0, bufret, len1+len2+len3, len4);
		}
		if (0 < len5) {
			System.arraycopy(buf5, 0, bufret, len1+len2+len3+len4, len5);
		}
		if (0 < len6) {
			System.arraycopy(buf6, 0, bufret, len1+len2+len3+len4+len5, len6);
		}
		if (0 < len7) {
			System.arraycopy(buf7, 0, bufret, len1+len2+len3+len4+len5+len6, len7);
		}
		if (0 < len8) {
			System.arraycopy(buf8, 0, bufret, len1+len2+len3+len4+len5+len6+len7, len8);
		}
		if (0 < len9) {
			System.arraycopy(buf9, 0, bufret, len1+len2+len3+len4+len5+len6+len7+len8, len9);
		}
		if (0 < len10) {
			System.arraycopy(buf10, 0, bufret, len1+len2+len3+len4+len5+len6+len7+len8+len9, len10);
		}
		return bufret;
	}

	/**
	 将一个整型数字变成byte数组[4]
	 */
	public static byte[] sendMsg(byte[] buffer, int len){
		// Fills from the last index backward, giving big-endian order: 300 gives bs[3]=44 and
		// bs[2]=1, then zeros, i.e. {0,0,1,44}. Values below 256, negatives included, land only in
		// bs[3].
		byte[] bs = new byte[4];
		for (int i = 0; i < bs.length; i++) {
			if(len >= 256) {
				bs[3 - i] = (byte) (len % 256);
				len = len / 256;
			}else {
				bs[3 - i] = (byte) len;
				len = 0;
			}
		}
		return bs;
	}

	/**
	 将一个长整型数字变成byte数组[4]
	 */
	public static byte[] sendMsgLong(byte[] buffer, long len){
		// Same big-endian fill as sendMsg; after four steps any higher bytes of len are dropped,
		// so only the low 32 bits remain.
		byte[] bs = new byte[4];
		for (int i = 0; i < bs.length; i++) {
			if(len >= 256) {
				bs[3 - i] = (byte) (len % 256);
				len = len / 256;
			}else {
				bs[3 - i] = (byte) len;
				len = 0;
			}
		}
		return bs;
	}
	/**
	 * 拆分byte数组
	 * src			所要拆分的数组
	 * begin		开始位置
	 * count		结束位置
	 */
	public static byte[] subBytes(byte[] src,int begin,int count){
		// count is an exclusive end index, not a length: subBytes(b, 4, 8) copies b[4] through
		// b[7]. count must be at least begin and at most src.length.
		byte[] bs = new byte[count-begin];
		for (int i=0; i<bs.length; i++) {
			bs[i]=src[begin];
			begin++;
		}
		return bs;
	}

	/**
	 合并头部和消息体数组 4字节*8 + 消息体
	 * 从0开始
	 */
	public static byte[] getAllBytes(byte[] pByte,byte[] pByteA,byte[] pByteB,byte[] pByteC,byte[]pByteD,byte[] pByteE,byte[] pByteF,byte[]pByteG,byte[] pByteH){
		// Writes eight 4-byte fields at offsets 0, 4, ... 28 and the body from 32; each field
		// array needs at least 4 bytes.
		int hCount = pByteH.length;				//消息体长度
		byte[] allByte=new byte[hCount+32];
		for (int i=0; i<4; i++) {
			allByte[i] = pByte[i];
			allByte[i+4] = pByteA[i];
			allByte[i+8] = pByteB[i];
			allByte[i+12] = pByteC[i];
			allByte[i+16] = pByteD[i];
			allByte[i+20] = pByteE[i];
			allByte[i+24] = pByteF[i];
			allByte[i+28] = pByteG[i];
		}
		for (int i=0; i < hCount; i++){
			allByte[i+32] = pByteH[i];
		}
		return allByte;
	}

	/**
	 * 合并包括消息体要发送的内容(全部)
	 */
	public static byte[] getAllParamsBytes(byte[] pByteA,byte[] pByteB,byte[] pByteC,byte[] pByteD,byte[] pByteE,byte[] pByteF,byte[]pByteG,byte[] pByteH, byte[] pByteI, byte[] pByteJ){
		// Same as getAllBytes with a ninth field, so the body starts at 36; sendOutputStream
		// writes this layout.
		int jCount = pByteJ.length;				//消息体长度
		byte[] allParamsByte=new byte[jCount+36];
		for (int i=0; i<4; i++) {
			allParamsByte[i] = pByteA[i];
			allParamsByte[i+4] = pByteB[i];
			allParamsByte[i+8] = pByteC[i];
			allParamsByte[i+12] = pByteD[i];
			allParamsByte[i+16] = pByteE[i];
			allParamsByte[i+20] = pByteF[i];
			allParamsByte[i+24] = pByteG[i];
			allParamsByte[i+28] = pByteH[i];
			allParamsByte[i+32] = pByteI[i];
		}
		for (int i=0; i < jCount; i++){
			allParamsByte[i+36] = pByteJ[i];
		}
		return allParamsByte;
	}
	/**
	 * 合并头部和消息体数组 4字节*9 + 消息体
	 * 从0开始
	 */
	public static byte[] getHeartParamsBytes(byte[] pByteA,byte[] pByteB,byte[] pByteC,byte[] pByteD,byte[] pByteE,byte[] pByteF,byte[]pByteG,byte[] pByteH, byte[] pByteI, byte[] pByteJ){
		// Same layout and result as getAllParamsBytes: nine 4-byte fields, then the body from
		// offset 36.
		int jCount = pByteJ.length;				//消息体长度
		byte[] allParamsByte=new byte[jCount+36];
		for (int i=0; i<4; i++) {
			allParamsByte[i] = pByteA[i];
			allParamsByte[i+4] = pByteB[i];
			allParamsByte[i+8] = pByteC[i];
			allParamsByte[i+12] = pByteD[i];
			allParamsByte[i+16] = pByteE[i];
			allParamsByte[i+20] = pByteF[i];
			allParamsByte[i+24] = pByteG[i];
			allParamsByte[i+28] = pByteH[i];
			allParamsByte[i+32] = pByteI[i];
		}
		for (int i=0; i < jCount; i++){
			allParamsByte[i+36] = pByteJ[i];
		}
		return allParamsByte;
	}

	class MyDataThread extends Thread {
		public void run() {
			// The same 1024-byte buffer is reused for every read, and each read fills at most that
			// many bytes.
			byte[] bytes = new byte[1024];
			try {
				DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
				while (true) {
					int len=dataInputStream.read(bytes);
					// At end of stream, reconnect only if the socket reports closed or
					// unconnected; the server has closed this stream, so the reader stops.
					if (len == -1) {

						if (socket.isClosed() || !socket.isConnected()) {
							sendConnected();
						}
						break;
					}
					Log.d("read", bytes+"");

					double valueOne = 0;
					double valueTwo = 0;
					double valueThree = 0;
					double valueFour = 0;
					double valueFive = 0;
					double valueSix = 0;
					double valueSeven = 0;
					double valueEight = 0;
					double valueNine = 0;
					for (int i = 0; i < bytes.length; i++) {
						// Text is taken from offset 36 to the end of the buffer, where
						// getAllParamsBytes places the body.
						byte[] byteTen = SendMessage.subBytes(bytes, 36, bytes.length);
						String res = new String(byteTen);
						Log.d("st", res);

						byte[] byteOne = SendMessage.subBytes(bytes, 0, 4);
						byte[] byteTwo = SendMessage.subBytes(bytes, 4, 8);
						byte[] byteThree = SendMessage.subBytes(bytes, 8, 12);
						byte[] byteFour = SendMessage.subBytes(bytes, 12, 16);
						byte[] byteFive = SendMessage.subBytes(bytes, 16, 20);
						byte[] byteSix = SendMessage.subBytes(bytes, 20, 24);
						byte[] byteSeven = SendMessage.subBytes(bytes, 24, 28);
						byte[] byteEight = SendMessage.subBytes(bytes, 28, 32);
						byte[] byteNine = SendMessage.subBytes(bytes, 32, 36);

						// Each header field is weighted most significant byte first, the order
						// sendMsg writes them.
						for (int j = 0; j < 4; j++) {
							valueOne = valueOne + Math.pow(256, (3 - j)) * byteOne[j];
							valueTwo = valueTwo + Math.pow(256, (3 - j)) * byteTwo[j];
							valueThree = valueThree + Math.pow(256, (3 - j)) * byteThree[j];
							valueFour = valueFour + Math.pow(256, (3 - j)) * byteFour[j];
							valueFive = valueFive + Math.pow(256, (3 - j)) * byteFive[j];
							valueSix = valueSix + Math.pow(256, (3 - j)) * byteSix[j];
							valueSeven = valueSeven + Math.pow(256, (3 - j)) * byteSeven[j];
							valueEight = valueEight + Math.pow(256, (3 - j)) * byteEight[j];
							valueNine = valueNine + Math.pow(256, (3 - j)) * byteNine[j];
						}
					}
				}
			} catch ( IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Header values read by sendOutputStream, which takes the type from typeCodeL (21);
	 * MyHeartThread hardcodes the same sender, receiver, priority, number and serial values.
	 */
	public static class SetParamsMethod {

		static int versionCode = 1; //版本号
		static int typeCode = 1;	//消息类型
		static int fromCode = 153;	//发送者
		static int toCode = 0;		//接收者
		static int priorityCode = 1;//优先级
		static int numCode = 1;		//编号
		static int snCode = 0;		//序列号

		static String toServer = "0";
        static int typeCodeL = 21;

	}
}
