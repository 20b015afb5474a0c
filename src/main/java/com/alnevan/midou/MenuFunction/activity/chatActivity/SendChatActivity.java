/*
 * Runs one chat conversation, chosen by the userId and type extras, against the local LitePal
 * message store and the chat HTTP endpoint. On open it loads and sorts stored messages into
 * MessageItems, resets the conversation's unread count, and listens for broadcasts about new
 * messages, title changes and voice playback. Text, picture and voice sends all go through
 * saveAndShow, which stores the message with state 0, updates or creates the conversation row and
 * shows it. An HTTP post follows, and its SendMsg callback either refreshes the item as sent or
 * marks it state 2 in the database and on screen.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.JsonValidator;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.ImageTool;
import com.alnevan.midou.thirdparty.chatmessage.MessageAdapter;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面：和好友 (type "0")、频道 (type "2")、监护人频道 (type "10") 的消息
 * extras：avatar, nickName, ownId, userId（好友或频道的id）, type
 */
public class SendChatActivity extends Activity {

    /** 打开着的聊天界面，删除好友、退出频道时关闭它 */
    public static Activity sendActivity;
    /**
     * Request codes; only PICK_PICTURE is matched in onActivityResult.
     */
    private static final int PICK_PICTURE = 1;
    private static final int RECORD = 2;
    private AudioRecord recorder;
    /**
     * Written on the UI thread in stopRecord and read by the recording loop; volatile makes the
     * loop see the change.
     */
    private volatile boolean recording;
    private Thread recordThread;
    /**
     * Raw PCM gathered by the recording thread; replaced on each startRecord and read only after
     * that thread has been joined.
     */
    private ByteArrayOutputStream pcm;
    /**
     * Wall-clock start in milliseconds, used by stopRecord to compute whole seconds.
     */
    private long recordStart;

    private String avatar;
    private String nickName;
    private String ownId;
    private String userId;
    private String type;
    private TextView title;
    private EditText editText;
    private ListView listView;
    private MessageAdapter adapter;
    private List<MessageItem> msgList;
    private BroadcastReceiver msgReceiver;
    private BroadcastReceiver titleReceiver;
    private BroadcastReceiver playReceiver;
    /** readMsg 读到的最后一条别人发来的消息 */
    private MessageItem lastCome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_chat);
        // Static handle to the open chat screen; it is set here and never cleared in the code
        // shown.
        sendActivity = this;
        ActivityUtils.addActivity(this);
        Intent intent = getIntent();
        avatar = intent.getStringExtra("avatar");
        nickName = intent.getStringExtra("nickName");
        // ownId comes from the saved login user id rather than the intent. saveAndShow parses it
        // as an integer, so it must be a decimal number string.
        ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        userId = intent.getStringExtra("userId");
        // type must be present: readMsg, the info button and saveAndShow all call methods on it,
        // and saveAndShow also parses it as an integer.
        type = intent.getStringExtra("type");

        title = (TextView) findViewById(R.id.send_title);
        title.setText(nickName);
        editText = (EditText) findViewById(R.id.send_edit);
        listView = (ListView) findViewById(R.id.send_listView);

        // readMsg needs ownId, userId and type, so it must run after they are read; it also sets
        // lastCome.
        msgList = readMsg();
        adapter = new MessageAdapter(this, this, msgList, userId, type, SoundUtil.getInstance(), "");
        listView.setAdapter(adapter);
        // Jumps to the newest message; the list is already sorted oldest first.
        listView.setSelection(msgList.size() - 1);
        // 打开聊天，未读数清零
        ContentValues values = new ContentValues();
        values.put("unreadMessageCount", 0);
        // Zeroes the unread count on the conversation row keyed by owner, peer and message type.
        DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType = ?", ownId, userId, type);

        ((RelativeLayout) findViewById(R.id.send_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 好友资料 / 频道资料
        ((RelativeLayout) findViewById(R.id.send_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info;
                // Type "0" is a friend chat and opens the friend info screen; every other type
                // opens the channel info screen.
                if (type.equals("0")) {
                    info = new Intent(SendChatActivity.this, BestFriendInfo.class);
                    info.putExtra("headPic", avatar);
                    info.putExtra("name", title.getText().toString());
                    info.putExtra("userId", userId);
                } else {
                    info = new Intent(SendChatActivity.this, ChannleInfo.class);
                    info.putExtra("channleName", title.getText().toString());
                    info.putExtra("channleId", userId);
                }
                info.putExtra("type", type);
                startActivity(info);
            }
        });
        ((Button) findViewById(R.id.send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input is refused, but the text is sent untrimmed.
                if (text.trim().equals("")) {
                    ToastUtil.showToast(SendChatActivity.this, "不能发送空消息");
                    return;
                }
                // The field is cleared before sending, so a failed send does not leave the text
                // for retyping.
                editText.setText("");
                sendText(text);
            }
        });

        // 发图片：从相册选
        ((Button) findViewById(R.id.send_pic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_PICTURE);
            }
        });

        // 发语音：按住说话，松开发送
        ((Button) findViewById(R.id.send_voice)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the whole gesture so UP and CANCEL arrive here; CANCEL
                // also stops recording, so a touch that slides away still ends it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                }
                return true;
            }
        });

        // 收到新消息（MIDouTcpClient 存库后发出）
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("msg");
                // Validating first keeps non-JSON or scalar payloads from reaching the parser.
                if (msg != null && new JsonValidator().validate(msg)) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        String from = json.optString("from_id");
                        String to = json.optString("to_id");
                        // For an incoming friend message (type "0") it belongs here only if this
                        // is a friend chat and the sender is userId. For any other type, this must
                        // be a non-friend chat whose id matches to_id. Example: type "2" with
                        // to_id equal to userId on a channel screen matches.
                        boolean mine = json.optString("type").equals("0") ? type.equals("0") && from.equals(userId)
                                : !type.equals("0") && to.equals(userId);
                        if (mine) {
                            // Re-reading only refreshes lastCome; the returned list is not put on
                            // screen, and msgList is left as it was.
                            List<MessageItem> all = readMsg();
                            // Falls back to the last stored message when none came from others; an
                            // empty result makes get(-1) throw, which the catch below absorbs.
                            adapter.upDateMsg(lastCome != null ? lastCome : all.get(all.size() - 1), true);
                            listView.setSelection(msgList.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // 好友备注、频道名修改后
        titleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newTitle = intent.getStringExtra("title");
                if (newTitle != null) {
                    title.setText(newTitle);
                }
            }
        };
        // 开始播放一条语音（msg 是它的位置）：让它留在屏幕上
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("msg");
                // Only an all-digit msg is taken as a list position; anything else is ignored.
                if (msg != null && msg.matches("\\d+")) {
                    listView.smoothScrollToPosition(Integer.parseInt(msg));
                }
            }
        };
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from
        // this app. The action strings must match the senders exactly, including spaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, new IntentFilter("android.intent.action.MY_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(titleReceiver, new IntentFilter("android.intent. Modify_title"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(playReceiver, new IntentFilter("android.intent.action.am"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, new IntentFilter("android.intent.action.MY_BROADCAST"));
            registerReceiver(titleReceiver, new IntentFilter("android.intent. Modify_title"));
            registerReceiver(playReceiver, new IntentFilter("android.intent.action.am"));
        }
    }

    /**
     * 读这个会话的消息：好友是他发给我的和我发给他的，频道是发到频道的；按时间排
     */
    private List<MessageItem> readMsg() {
        List<MessagePo> pos;
        // A friend chat combines two queries, messages from the friend and messages from the owner
        // to the friend; the friend query does not filter on to_id.
        if (type.equals("0")) {
            pos = DataSupport.where("own_id = ? and type = ? and from_id = ?", ownId, type, userId).find(MessagePo.class);
            pos.addAll(DataSupport.where("own_id = ? and type = ? and from_id = ? and to_id = ?", ownId, type, ownId, userId).find(MessagePo.class));
        } else {
            pos = DataSupport.where("own_id = ? and type = ? and to_id = ?", ownId, type, userId).find(MessagePo.class);
        }
        // Sorts by create_time in seconds, oldest first: 1000 against 1200 gives -200, so 1000
        // comes first.
        Collections.sort(pos, new Comparator<MessagePo>() {
            @Override
            public int compare(MessagePo a, MessagePo b) {
                return a.getCreate_time() - b.getCreate_time();
            }
        });
        List<MessageItem> list = new ArrayList<MessageItem>();
        // Time of the last message that showed a timestamp; starting at 0 means the first message
        // always shows one.
        long shown = 0;
        String myName = SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
        String myAvatar = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
        lastCome = null;
        for (MessagePo po : pos) {
            // Any sender other than the owner counts as incoming and is shown with this
            // conversation's nickName and avatar, even in a channel.
            boolean come = !String.valueOf(po.getFrom_id()).equals(ownId);
            MessageItem item = new MessageItem(po.getMsg_type(), come ? nickName : myName, po.getCreate_time(),
                    po.getMessage(), come ? avatar : myAvatar, come, 0, po.getSize(), "" + po.getFrom_id());
            item.setType(po.getType());
            item.setFrom_id(po.getFrom_id());
            item.setTo_id(po.getTo_id());
            item.setFrom_type(po.getFrom_type());
            item.setMsgid(po.getMessage_id());
            item.setCreate_time("" + po.getCreate_time());
            item.setMsgState(po.getMessage_state());
            // State 2 is the stored send failure; it becomes the sendFail flag, so failures
            // survive reopening the chat.
            item.setSendFail(po.getMessage_state() == 2 ? 1 : 0);
            // 和上一个显示的时间隔 5 分钟以上才显示时间
            item.setShowTime(po.getCreate_time() - shown > 5 * 60);
            // The gap is measured from the last shown time, not the previous message: times 1000,
            // 1200, 1400 show, hide, show, since 200 is not over 300 but 400 is.
            if (item.showTime) {
                shown = po.getCreate_time();
            }
            list.add(item);
            if (come) {
                // Because the list is sorted, this leaves lastCome as the newest incoming message,
                // or null if there is none.
                lastCome = item;
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = uri.getPath();
            // A content URI is resolved to a file path through the DATA column; if the query
            // returns no row, uri.getPath() is kept.
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            sendPicture(path);
        }
    }

    /** 开始录音：8000Hz 双声道 16 位 PCM */
    private void startRecord() {
        // Without the permission, this only requests it and returns, leaving recorder null so
        // stopRecord exits early; recording starts on a later press.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, RECORD);
            return;
        }
        // The read buffer uses the minimum size the device reports for 8000 Hz stereo 16-bit
        // input.
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        pcm = new ByteArrayOutputStream();
        recordStart = System.currentTimeMillis();
        recording = true;
        // Recording starts before the reader thread, so the first read already has a running
        // source.
        recorder.startRecording();
        final byte[] buffer = new byte[size];
        recordThread = new Thread() {
            @Override
            public void run() {
                while (recording) {
                    // read blocks until data arrives; zero or negative results, including error
                    // codes, are skipped.
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        pcm.write(buffer, 0, n);
                    }
                }
            }
        };
        recordThread.start();
    }

    /** 松开：停止录音，存成 wav 发出去（不到 1 秒不发） */
    private void stopRecord() {
        // A null recorder means recording never started, for example because the permission was
        // missing.
        if (recorder == null) {
            return;
        }
        recording = false;
        try {
            // Joining before stop and release keeps the loop from reading a released recorder and
            // makes pcm complete before toByteArray.
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        // Whole seconds, truncated: 2900 ms gives 2, and anything under 1000 ms gives 0 and is
        // refused.
        int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        if (seconds < 1 || pcm.size() == 0) {
            ToastUtil.showToast(this, "说话时间太短");
            return;
        }
        byte[] data = pcm.toByteArray();
        WaveHeader header = new WaveHeader();
        // RIFF size is data plus the 44-byte WAV header minus its first 8 bytes: 64000 bytes of
        // data gives 64036.
        header.fileLength = data.length + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 2;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 8000;
        // BlockAlign = 2 channels * 16 bits / 8 = 4 bytes, so AvgBytesPerSec = 4 * 8000 = 32000.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = data.length;
        // Voice files go to the app's internal files directory under a millisecond-named file.
        File dir = new File(getFilesDir(), "APKS_MiDou");
        dir.mkdirs();
        File wav = new File(dir, System.currentTimeMillis() + ".wav");
        byte[] file;
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(header.getHeader());
            all.write(data);
            file = all.toByteArray();
            FileOutputStream out = new FileOutputStream(wav);
            out.write(file);
            out.close();
        } catch (IOException e) {
            ToastUtil.showToast(this, "录音保存失败");
            return;
        }
        // The local message stores the wav path and duration, so playback uses the unmodified file
        // on disk.
        MessageItem item = saveAndShow(1, wav.getPath(), seconds);
        // 上传的语音每个字节加 1
        for (int i = 0; i < file.length; i++) {
            // The bytes are changed only after the file was written, so the saved wav is
            // untouched. Byte arithmetic wraps, so 0x7F becomes 0x80 and 0xFF becomes 0x00.
            file[i] += 1;
        }
        HashMap<String, Object> book = new HashMap<String, Object>();
        // clientId carries the item's system time, the same value saveAndShow stores as
        // system_time.
        book.put("clientId", item.getSystemTime());
        book.put("toId", userId);
        book.put("type", type);
        book.put("msgType", 1);
        book.put("extension", "wav");
        book.put("file", Base64Util.encode(file));
        book.put("size", seconds);
        new SendMsg(item).sendHttpUtilsPost2(PushApplication.context, URLData.CHATMESSAGE, book);
    }

    /** 发图片：缩略图 JPEG，Base64 */
    private void sendPicture(String path) {
        // A null thumbnail stops the send before anything is stored or shown.
        Bitmap bitmap = ImageTool.createImageThumbnail(path);
        if (bitmap == null) {
            ToastUtil.showToast(this, "图片读取失败");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail, not the original image, is encoded, at JPEG quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The stored message keeps the original file path; width and height below are those of the
        // thumbnail.
        MessageItem item = saveAndShow(2, path, 0);
        HashMap<String, Object> book = new HashMap<String, Object>();
        book.put("clientId", item.getSystemTime());
        book.put("toId", userId);
        book.put("type", type);
        book.put("msgType", 2);
        book.put("extension", "jpg");
        book.put("width", bitmap.getWidth());
        book.put("height", bitmap.getHeight());
        book.put("file", Base64Util.encode(out.toByteArray()));
        new SendMsg(item).sendHttpUtilsPost2(PushApplication.context, URLData.CHATMESSAGE, book);
    }

    /** 发文字消息：先存库显示，发送失败时标记 */
    private void sendText(String text) {
        // Message type 0 is text; voice uses 1 and pictures use 2 in this class.
        MessageItem item = saveAndShow(0, text, 0);
        HashMap<String, Object> book = new HashMap<String, Object>();
        book.put("toId", userId);
        book.put("type", type);
        book.put("message", text);
        book.put("msgType", 0);
        book.put("clientId", item.getSystemTime());
        new SendMsg(item).sendHttpUtilsPost2(PushApplication.context, URLData.CHATMESSAGE, book);
    }

    /** 自己发的消息：存库、更新会话列表、显示（发送中） */
    private MessageItem saveAndShow(int msgType, String text, int voiceTime) {
        // Time is in whole seconds, matching create_time in readMsg.
        int time = (int) (System.currentTimeMillis() / 1000);
        MessageItem item = new MessageItem(msgType, SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null),
                time, text, SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null), false, 0, voiceTime, ownId);
        // Integer.valueOf throws NumberFormatException on a null or non-numeric string, so type,
        // ownId and userId must all be decimal numbers.
        item.setType(Integer.valueOf(type));
        item.setFrom_id(Integer.valueOf(ownId));
        item.setTo_id(Integer.valueOf(userId));
        item.setCreate_time("" + time);
        item.setIsSend(true);
        // Uses the same five-minute rule as readMsg, compared against the getDate of the last item
        // in msgList.
        item.setShowTime(msgList.isEmpty() || time - msgList.get(msgList.size() - 1).getDate() > 5 * 60);

        MessagePo po = new MessagePo();
        po.setOwn_id(Integer.valueOf(ownId));
        po.setFrom_id(Integer.valueOf(ownId));
        po.setTo_id(Integer.valueOf(userId));
        po.setType(Integer.valueOf(type));
        po.setMsg_type(msgType);
        po.setSize(voiceTime);
        po.setMessage(text);
        po.setCreate_time(time);
        po.setSend(true);
        // system_time, together with own_id and create_time, is how failed() finds this row again.
        po.setSystem_time("" + item.getSystemTime());
        // State 0 is the state a message is stored with when sent; failed() later sets 2.
        po.setMessage_state(0);
        po.saveThrows();

        // 会话列表的最后一条
        ContentValues values = new ContentValues();
        values.put("messageContent", text);
        values.put("messageTime", time + "");
        values.put("type", msgType);
        // updateAll returns the number of rows changed; 0 means no conversation row exists yet, so
        // one is created.
        if (DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType = ?", ownId, userId, type) == 0) {
            Category category = new Category();
            category.setOwnId(ownId);
            category.setUserId(userId);
            category.setUserName(nickName);
            category.setHeadImageUrl(avatar);
            category.setMessageType(Integer.valueOf(type));
            category.setMessageContent(text);
            category.setMessageTime(time + "");
            category.setType(msgType);
            category.saveThrows();
        }
        // The list jumps to the end of msgList after the adapter update.
        adapter.upDateMsg(item, true);
        listView.setSelection(msgList.size() - 1);
        return item;
    }

    /** 发送消息的返回 */
    class SendMsg extends HttpManager {
        /**
         * Each send gets its own SendMsg bound to its item, so replies update the right message.
         */
        private final MessageItem item;

        SendMsg(MessageItem item) {
            this.item = item;
        }

        @Override
        public void handlerUrlSuccess(Context context, String result) {
            LogUtil.d(PushApplication.context, "发送聊天消息的返回：" + result);
            // Stays -1 if the reply is not JSON or lacks code, which counts as failure.
            int code = -1;
            try {
                code = new JSONObject(result).getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only code 0 counts as success; any other code runs failed().
            if (code == 0) {
                adapter.notifyRefrush(item, false, 0, item.getSystemTime());
            } else {
                failed();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            failed();
        }

        @Override
        public void noNet(Context context) {
            failed();
        }

        /** 发送失败：显示重发的图标 */
        private void failed() {
            ContentValues values = new ContentValues();
            values.put("message_state", 2);
            // Marks the stored row that saveAndShow wrote, matched by owner, create time and
            // system time.
            DataSupport.updateAll(MessagePo.class, values, "own_id = ? and create_time = ? and system_time = ?", ownId,
                    item.getCreate_time(), "" + item.getSystemTime());
            item.setMsgState(2);
            adapter.notifyRefrush(item, false, 1, item.getSystemTime());
        }
    }

    @Override
    protected void onDestroy() {
        // Each of the three receivers registered in onCreate is unregistered here.
        unregisterReceiver(msgReceiver);
        unregisterReceiver(titleReceiver);
        unregisterReceiver(playReceiver);
        // The adapter's receiver is unregistered on the application context, so the adapter must
        // have registered it on that same context.
        PushApplication.context.unregisterReceiver(adapter.receiver);
        super.onDestroy();
    }
}
