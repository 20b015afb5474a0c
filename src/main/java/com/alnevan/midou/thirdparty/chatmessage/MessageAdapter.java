/*
 * Binds a list of MessageItem objects to chat rows, picking one of six layouts from the message
 * direction (isComMeg) and kind (msgType 0 text, 1 audio, 2 image). getView inflates a layout and
 * fills a typed holder only for fresh rows; the handleText, handleImage and handleAudio methods
 * then rebind the row from its item: send progress, failure icon, time label, sender name, avatar
 * and tap targets. Voice playback runs through playVOice, which shares the SoundUtil player, the
 * current position, the drawable reference and a TimeCount countdown across all rows, and stores
 * fetched clips under a local folder. A tap on the failure icon opens AgainAlert, which rebuilds
 * the request from the item and its stored MessagePo row and posts it through AgainSendInterface,
 * whose callbacks update the row's views, the item and the database. Read state and unread
 * counters are written through LitePal's DataSupport, and a broadcast receiver can force a redraw.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendInfoForsendActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIdouToDelActivity3;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ShowPicActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.WaveHeader;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 自定义的聊天消息内容adapter
 */

@SuppressLint("NewApi")
public class MessageAdapter extends BaseAdapter {

    int me = 0;
    int other = 0;

    /**
     * Position of the audio row most recently started or switched to by playVOice. Comparing it
     * with a clicked position decides whether a tap while something plays stops that clip or
     * switches to another; it starts at 0, so with a clip already playing, a tap on row 0 counts
     * as the same row.
     */
    int current = 0;
    /**
     * Updated on every audio-row tap to that row's position; the same number is also stored as a
     * string in shared preferences under the user id followed by msgPlayLastPosition.
     */
    int lastPosition;
    /**
     * Countdown whose onFinish returns a row from the animated speaker to the static one. Each
     * playback start creates a new instance; switching rows or stopping on the same row calls
     * cancel on the current one first.
     */
    public TimeCount timeCount;
    public StopPlayVoice receiver;
    /**
     * Rows in display order; a row's position is its index here and also its item id. The adapter
     * adds to and removes from this list in place, so whoever else holds the same list sees those
     * changes.
     */
    private List<MessageItem> mMsgList;
    /**
     * One reference shared by every row: each bind or playback start overwrites it with the
     * AnimationDrawable of the row being handled, so a later start or stop acts on whichever row
     * set it last.
     */
    private AnimationDrawable drawable;
    private LayoutInflater mInflater;
    /**
     * The Activity passed as the constructor's second argument. It inflates rows, starts every
     * activity launched from a tap and supplies overridePendingTransition for the picture viewer.
     */
    private Activity mContext;
    private Context Hcontext;
    private SharePreferenceUtil mSpUtil;
    /**
     * Player shared by all rows. playVOice and the bubble tap read getPlayState before acting, and
     * that reading decides whether the tap stops, switches or starts a clip.
     */
    private SoundUtil mSoundUtil;
    private MessageItem mItem;
    private long mPreDate;
    private MessageItem mMItem;
    private String fileName;
    private String encode;
    /**
     * Peer id and conversation type of this chat, kept as strings. upDateMsg uses both to find the
     * Category row whose unread count it clears; an mtype of "2" or "10" also makes incoming rows
     * show the sender's name.
     */
    private String mid;
    private String mtype;
    private String fileName1;
    private String friendheadPic;
    private String friendname;
    /**
     * Set from the constructor argument. handleText, handleImage and handleAudio each declare a
     * local msgTime, so row time labels come from each item's getTime, not from this field.
     */
    private String msgTime;
    private Bitmap newBitmap;

    private boolean isStop;

    private MessageItem voiceItem;
    /**
     * Display width in pixels, read once when the adapter is built. The audio bubble width table
     * has one set of widths for exactly 720 and another for every other width.
     */
    private final int mScreenWidth;


    /**
     * The Context argument named mContext lands in Hcontext, while the Activity argument named
     * context becomes the field mContext; keep this crossing in mind when changing either. The
     * list is kept by reference, not copied.
     */
    public MessageAdapter(Context mContext, Activity context, List<MessageItem> msgList,
                          String id, String type, SoundUtil SoundUtil, String time) {
        this.mContext = context;
        Hcontext = mContext;
        mMsgList = msgList;
        mInflater = LayoutInflater.from(context);
        mSpUtil = PushApplication.getInstance().getSpUtil();
        mSoundUtil = SoundUtil;
        mid = id;
        mtype = type;
        msgTime = time;
        isStop = false;
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        mScreenWidth = display.getWidth();

        // Each adapter registers its own receiver on the application context. Any
        // "android.intent.action.stop_play_voice" broadcast redraws every row. SendChatActivity
        // unregisters it in onDestroy.
        receiver = new StopPlayVoice();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.stop_play_voice");
        PushApplication.context.registerReceiver(receiver, filter);

    }

    /**
     * Trims the oldest ten rows once the list holds more than twenty, since size minus ten must
     * exceed ten. With 25 items the first ten are removed and 15 remain; with exactly 20 nothing
     * changes and no redraw happens.
     */
    public void removeHeadMsg() {
        if ((mMsgList.size() - 10) > 10) {
            for (int i = 0; i < 10; i++) {
                mMsgList.remove(0);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * View type ids produced by getItemViewType. The ListView recycler only hands back a row built
     * for the same id, which is what lets getView cast the recycled holder without checking; ids
     * must stay between 0 and VIEW_TYPE_COUNT minus one.
     */
    public static final int MESSAGE_TYPE_MINE_TETX = 0;
    /**
     * Returned for positions past the end, null items and unknown msgType values. It equals
     * AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
     */
    public static final int MESSAGE_TYPE_INVALID = -1;
    public static final int MESSAGE_TYPE_MINE_IMAGE = 1;
    public static final int MESSAGE_TYPE_MINE_AUDIO = 2;
    public static final int MESSAGE_TYPE_OTHER_TEXT = 3;
    public static final int MESSAGE_TYPE_OTHER_IMAGE = 4;
    public static final int MESSAGE_TYPE_OTHER_AUDIO = 5;
    public static final int MESSAGE_TYPE_TIME_TITLE = 7;
    public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 8;
    /**
     * Nine slots cover ids 0 through 8. A new type id of 9 or more needs this raised, since the
     * recycler rejects ids at or above the count.
     */
    private static final int VIEW_TYPE_COUNT = 9;

    /**
     * Swaps in another list instance and redraws; later appends and trims act on this new list,
     * which the caller still holds.
     */
    public void setmMsgList(List<MessageItem> mMsgList2) {
        mMsgList = mMsgList2;
        notifyDataSetChanged();
    }

    /**
     * The send flags are written onto msg before the search, so they change even when no row
     * matches. The loop looks for any list item whose systemTime equals time; on the first match
     * it writes the same flags onto msg again, redraws and returns true. With no match it returns
     * false without a redraw, so the new flags show only at the next redraw.
     */
    public boolean notifyRefrush(MessageItem msg, boolean isSend, int sendFail, long time) {

        msg.setIsSend(isSend);
        msg.setSendFail(sendFail);

        for (int i = 0; i < mMsgList.size(); i++) {
            MessageItem msgItem = mMsgList.get(i);
            long systemTime = msgItem.getSystemTime();
            if (systemTime == time) {
                msg.setIsSend(isSend);
                msg.setSendFail(sendFail);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Only when yes is true: zeroes unreadMessageCount on Category rows matching the logged-in
     * user id, mid and mtype, sends an android.intent.action.MY_BROADCAST broadcast with a msg
     * extra, then appends msg and redraws. With yes false the call only logs.
     */
    public void upDateMsg(MessageItem msg, boolean yes) {
        LogUtil.d(PushApplication.context, "yes:" + yes);
        String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);

        if (yes) {
            ContentValues values = new ContentValues();
            values.put("unreadMessageCount", 0);

            DataSupport.updateAll(Category.class, values, "ownId= ? and userId = ? and messageType=?"
                    , ownId, mid, mtype);
            Intent intent2 = new Intent("android.intent.action.MY_BROADCAST");
            intent2.putExtra("msg", "msg");
            PushApplication.context.sendBroadcast(intent2);
            mMsgList.add(msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends every item of list in order; a null or empty list adds nothing but still triggers a
     * redraw.
     */
    public void upDateMsgByList(List<MessageItem> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                mMsgList.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever removeHeadMsg drops rows from the
        // head.
        return position;
    }


    /**
     * Builds or reuses a row, then rebinds it from the item at position. The fields friendheadPic,
     * friendname and mMItem are overwritten on every call, so they hold values from the most
     * recently bound row rather than from any particular one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageHolderBase holder;
        friendheadPic = SharedPreUtil.getString(PushApplication.context, CommonUtil.FRIEND_CHAT_HEANPIC, null);
        friendname = SharedPreUtil.getString(PushApplication.context, CommonUtil.FRIEND_CHAT_NAME, null);

        int type = getItemViewType(position);

        // Layouts are inflated only for a fresh row. A recycled convertView already carries a
        // holder of the matching subclass, because the recycler only returns views of the same
        // view type; getTag restores it.
        if (convertView == null && mInflater != null) {
            holder = new MessageHolderBase();
            switch (type) {
                // Time-title and divider ids, and any id without a case such as -1, inflate
                // nothing: convertView stays null and that null is what getView returns.
                case MESSAGE_TYPE_TIME_TITLE:
                case MESSAGE_TYPE_HISTORY_DIVIDER:

                    break;

                case MESSAGE_TYPE_MINE_TETX:
                    convertView = mInflater
                            .inflate(
                                    R.layout.zf_chat_mine_text_message_item,
                                    parent, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder(
                            (TextMessageHolder) holder,
                            convertView);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = mInflater
                            .inflate(
                                    R.layout.zf_chat_other_text_message_item,
                                    parent, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder(
                            (TextMessageHolder) holder,
                            convertView);
                    break;

                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = mInflater.inflate(
                            R.layout.zf_chat_mine_image_message_item, parent,
                            false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder(
                            (ImageMessageHolder) holder,
                            convertView);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = mInflater.inflate(
                            R.layout.zf_chat_other_image_message_item, parent,
                            false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder(
                            (ImageMessageHolder) holder,
                            convertView);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = mInflater.inflate(
                            R.layout.zf_chat_mine_audio_message_item, parent,
                            false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder(
                            (AudioMessageHolder) holder,
                            convertView);
                    break;

                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = mInflater.inflate(
                            R.layout.zf_chat_other_audio_message_item, parent,
                            false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder(
                            (AudioMessageHolder) holder,
                            convertView);
                    break;
            }
        } else {
            holder = (MessageHolderBase) convertView.getTag();
        }


        // mMItem is an adapter field; the handle methods receive it as a parameter, so their tap
        // handlers keep this row's item even after later binds overwrite the field.
        mMItem = mMsgList.get(position);
        if (mMItem != null) {
            int msgType = mMItem.getMsgType();

            // Dispatch mirrors getItemViewType: 0 text, 2 image, 1 audio, which is why each holder
            // cast matches the layout chosen above. Example: an incoming item with msgType 1 gets
            // id 5, the other-audio layout and an AudioMessageHolder, then goes to
            // handleAudioMessage. Any other msgType leaves the row as it was when last bound.
            if (msgType == 0) {
                handleTextMessage(
                        (TextMessageHolder) holder,
                        mMItem, parent, position);
            } else if (msgType == 2) {
                handleImageMessage(
                        (ImageMessageHolder) holder,
                        mMItem, parent, position);
            } else if (msgType == 1) {
                handleAudioMessage(
                        (AudioMessageHolder) holder,
                        mMItem, parent, position);
            }
        }
        return convertView;
    }


    /**
     * Binds a text row: name label, send state icons, optional time, avatar, avatar tap target and
     * the message body. It first calls handleBaseMessage, which hides the time label, so the label
     * ends up shown only for items flagged showTime.
     */
    private void handleTextMessage(TextMessageHolder holder,
                                   MessageItem mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem);
        String msgTime = "" + mItem.getTime();
        final boolean comMeg = mItem.isComMeg();


        // Sender names appear only on incoming rows in conversations whose mtype is "2" or "10";
        // senders with from_type 1 get a fixed prefix before the name. Outgoing rows and every
        // other conversation type hide the label.
        if (comMeg) {
            if (mtype.equals("2") || mtype.equals("10")) {
                holder.name.setVisibility(View.VISIBLE);
                if (mItem.getFrom_type() == 1) {
                    holder.name.setText("咪豆-" + mItem.getName());
                } else {
                    holder.name.setText(mItem.getName());
                }
            } else {
                holder.name.setVisibility(View.GONE);
            }
        } else {
            holder.name.setVisibility(View.GONE);
        }

        // For own messages this block and the two below overwrite each other's settings, so the
        // final state of each icon is decided by the last write to it (traced at the final block).
        if (!mItem.isComMeg()) {

            if (mItem.getMsgState() == 2) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

            }

            if (mItem.sendFail == 1) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
            }
        }

        if (!comMeg) {

            holder.send_fail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AgainAlert(position, holder);
                }
            });
            if (mItem.isSend) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            if (mItem.sendFail == 1) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
            }

        }
        // Because this block runs last, an outgoing text row ends with send_fail visible exactly
        // when msgState is 2; a sendFail of 1 on its own is undone here. The progress bar stays
        // visible only when isSend is true, sendFail is not 1 and msgState is not 2. Example:
        // isSend true, sendFail 0, msgState 0 gives a spinner and no failure icon.
        if (!mItem.isComMeg()) {
            if (mItem.getMsgState() == 2) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
            }
        }
        // The label was set INVISIBLE by handleBaseMessage, which still reserves its space; it is
        // filled and shown only for items flagged showTime, using TimeUtil to format the value
        // parsed back from the time string.
        if (mItem.showTime) {
            holder.time.setText(TimeUtil.getChatTime(Long.parseLong(msgTime)));
            holder.time.setVisibility(View.VISIBLE);
        }

        // Incoming avatars from from_type 1 senders use fadein_options6 and others
        // fadein_options5; the outgoing avatar is the logged-in user's AVATAR preference.
        if (comMeg) {

            if (mItem.getFrom_type() == 1) {
                ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head,
                        ImageLoaderOptions.fadein_options6);
            } else {
                ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head,
                        ImageLoaderOptions.fadein_options5);
            }

        } else {
            String head = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
            ImageLoader.getInstance().displayImage(head, holder.head,
                    ImageLoaderOptions.fadein_options5);
        }

        // Avatar tap on a text row: an incoming item whose type is 10 opens MIdouToDelActivity3
        // with id, conversation type, avatar and nickname; other incoming items open
        // FriendInfoForsendActivity with type "1"; the user's own avatar opens it with the stored
        // user id and type "3". The audio row branches on from_type instead, and image and audio
        // rows pass type "2" for the user's own avatar.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comMeg) {

                    if (mItem.getType() == 10) {
                        Intent intent = new Intent(mContext, MIdouToDelActivity3.class);
                        intent.putExtra("id", mItem.getId() + "");
                        intent.putExtra("type", mtype + "");
                        intent.putExtra("avatar", mItem.getHeadImg());
                        intent.putExtra("nick_name", mItem.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    } else {

                        Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                        intent.putExtra("id", mItem.getId());
                        intent.putExtra("type", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                    intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intent.putExtra("type", "3");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        // 设置内容(对包含表情的字符串进行处理)
        holder.msg.insertGif(mItem.getMessage() + " ");
    }

    /**
     * Binds an image row. Outgoing rows draw the cached bitmap through the bubble mask; incoming
     * rows load from the message URL through ImageLoader and are masked when loading completes,
     * with any cached bitmap set meanwhile.
     */
    private void handleImageMessage(ImageMessageHolder holder,
                                    MessageItem mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem);

        final boolean comMeg = mItem.isComMeg();
        if (!comMeg) {
            holder.send_fail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AgainAlert(position, holder);
                }
            });
        }

        if (comMeg) {
            if (mtype.equals("2") || mtype.equals("10")) {
                holder.name.setVisibility(View.VISIBLE);
                if (mItem.getFrom_type() == 1) {
                    holder.name.setText("咪豆-" + mItem.getName());
                } else {
                    holder.name.setText(mItem.getName());
                }
            } else {
                holder.name.setVisibility(View.GONE);
            }
        } else {
            holder.name.setVisibility(View.GONE);
        }

        if (!mItem.isComMeg()) {
            if (mItem.getMsgState() == 2) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

            if (mItem.sendFail == 1) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
            }
        }
        // The cache is keyed by the message string, the picture's path or URL; a miss gives null,
        // and the picture view is only set when the final bitmap is non-null.
        Bitmap bitmap = MessageBitmapCache.getInstance()
                .get(mItem.getMessage());
        String msgTime = "" + mItem.getTime();

        if (mItem.showTime) {
            holder.time.setText(TimeUtil.getChatTime(Long.parseLong(msgTime)));
            holder.time.setVisibility(View.VISIBLE);
        }

        // This runs after the failure checks and covers incoming rows too, so the spinner follows
        // isSend alone; the failure icon of an outgoing image row ends visible exactly when
        // sendFail is 1.
        if (mItem.isSend) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // Image-row avatar tap: incoming opens FriendInfoForsendActivity with the sender id and
        // type "1", own opens it with the stored user id and type "2"; unlike the text row there
        // is no MIdouToDelActivity3 branch.
        holder.head.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                if (mItem.isComMeg()) {
                    Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                    intent.putExtra("id", mItem.getId());
                    intent.putExtra("type", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                    intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intent.putExtra("type", "2");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

            }
        });

        // A null message hides the picture frame and registers no tap handler. An empty string
        // still shows the frame, and tapping it then only shows a toast.
        if (mItem.getMessage() != null) {
            holder.ivphoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hands the viewer the thumbnail's on-screen position and size plus the
                    // picture string, with iscome "1" for incoming and "2" for outgoing; the two
                    // branches differ only in that flag.
                    if (!mItem.getMessage().equals("")) {
                        Intent intent = new Intent(mContext, ShowPicActivity.class);
                        mItem.isComMeg();
                        SharedPreUtil.putInt(PushApplication.context, "yes", 1);
                        if (mItem.isComMeg()) {
                            int[] location = new int[2];
                            holder.ivphoto.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("pic", mItem.getMessage());
                            int width = holder.ivphoto.getWidth();
                            int height = holder.ivphoto.getHeight();
                            intent.putExtra("width", width);
                            intent.putExtra("height", height);
                            intent.putExtra("iscome", "1");

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            // Zero for both animation resources turns off the window transition,
                            // so the viewer appears without the system animation.
                            mContext.overridePendingTransition(0, 0);
                        } else {
                            int[] location = new int[2];
                            holder.ivphoto.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("pic", mItem.getMessage());
                            int width = holder.ivphoto.getWidth();
                            int height = holder.ivphoto.getHeight();
                            intent.putExtra("width", width);
                            intent.putExtra("height", height);
                            intent.putExtra("iscome", "2");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(0, 0);
                        }
                    } else {
                        ToastUtil.showToast(PushApplication.context, "图片已失效");
                    }
                }
            });

            if (mItem.isComMeg()) {

                holder.name.setText(mItem.getFrom_type() == 1 ? "咪豆-" + mItem.getName() : mItem.getName());
                if (mItem.getFrom_type() == 1) {
                    ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head,
                            ImageLoaderOptions.fadein_options6);
                } else {
                    ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head,
                            ImageLoaderOptions.fadein_options5);
                }
                // Incoming pictures load from the message URL with fadein_options. The start,
                // failure and cancel callbacks add no handling of their own; only completion draws
                // anything.
                ImageLoader.getInstance().displayImage(mItem.getMessage(), holder.ivphoto,
                        ImageLoaderOptions.fadein_options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // The bubble background follows isComMeg:
                                // zf_other_image_default_bk for incoming items,
                                // zf_mine_image_default_bk otherwise. This local newBitmap hides
                                // the adapter field of the same name.
                                Bitmap newBitmap = null;

                                if (!mItem.isComMeg()) {

                                    newBitmap = BubbleImageHelper
                                            .getInstance(mContext)
                                            .getBubbleImageBitmap(
                                                    loadedImage,
                                                    R.drawable.zf_mine_image_default_bk);
                                } else {
                                    newBitmap = BubbleImageHelper
                                            .getInstance(mContext)
                                            .getBubbleImageBitmap(
                                                    loadedImage,
                                                    R.drawable.zf_other_image_default_bk);
                                }

                                if (newBitmap != null) {
                                    // Once a bubble bitmap exists the picture gets padding
                                    // 0,10,5,0 in pixels and fill-parent layout params inside its
                                    // FrameLayout, replacing the params from the layout file.
                                    holder.ivphoto.setPadding(0, 10, 5, 0);
                                    holder.ivphoto.setLayoutParams(new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.FILL_PARENT,
                                            FrameLayout.LayoutParams.FILL_PARENT));
                                    holder.ivphoto.setImageBitmap(newBitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                // Outgoing rows take their label from the user's NICKNAME preference and mask the
                // cached bitmap with the mine-side background, so no network load happens for
                // them.
                holder.name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null));
                bitmap = BubbleImageHelper.getInstance(mContext)
                        .getBubbleImageBitmap(bitmap,
                                R.drawable.zf_mine_image_default_bk);
                String head = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
                ImageLoader.getInstance().displayImage(head, holder.head,
                        ImageLoaderOptions.fadein_options5);

            }
            if (bitmap != null) {
                holder.ivphoto.setPadding(0, 10, 5, 0);
                holder.ivphoto.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));
                holder.ivphoto.setImageBitmap(bitmap);
            }
            // The frame holding the picture shows whenever a message string exists, and the
            // relativeLayout1 container is hidden for every image row.
            holder.flPickLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flPickLayout.setVisibility(View.GONE);
        }
        holder.rlMessage.setVisibility(View.GONE);
    }


    /**
     * Copies the stream into memory in 4096-byte chunks until read returns -1, then returns the
     * whole content; an empty stream yields a zero-length array. It does not close the stream;
     * each caller here closes it after the call.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }


    /**
     * Binds an audio row: time label, name, send state, duration text, unread dot, speaker icon
     * state, the tap that plays or stops the clip, bubble width and the avatar tap.
     */
    private void handleAudioMessage(final AudioMessageHolder holder,
                                    MessageItem mItem, View parent, final int postion) {
        handleBaseMessage(holder, mItem);

        // Read again from the list by position; getView passes the same object as mItem, and the
        // tap handlers below close over this item.
        final MessageItem item = mMsgList.get(postion);

        final String ownID = SharedPreUtil.getString(
                PushApplication.context, CommonUtil.USER_ID, null);

        final boolean comMeg = item.isComMeg();

        String msgTime = "" + item.getTime();

        if (item.showTime) {
            holder.time.setText(TimeUtil.getChatTime(Long.parseLong(msgTime)));
            holder.time.setVisibility(View.VISIBLE);
        }

        if (comMeg) {
            if (mtype.equals("2") || mtype.equals("10")) {
                holder.name.setVisibility(View.VISIBLE);
                if (item.getFrom_type() == 1) {
                    holder.name.setText("咪豆-" + item.getName());
                } else {
                    holder.name.setText(item.getName());
                }
            } else {
                holder.name.setVisibility(View.GONE);
            }
        } else {
            holder.name.setVisibility(View.GONE);
        }

        // Outgoing audio rows end with send_fail visible exactly when sendFail is 1, and with the
        // spinner visible when isSend is true and sendFail is not 1; msgState only affects the
        // first, overwritten step.
        if (!item.isComMeg()) {

            holder.send_fail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AgainAlert(postion, holder);
                }
            });
            int msgState = item.getMsgState();
            if (msgState == 2) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

            }

            if (item.isSend) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            int sendFail = item.sendFail;
            if (sendFail == 1) {
                holder.send_fail.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.send_fail.setVisibility(View.GONE);
            }
        }
        // Duration in whole seconds followed by a double-prime mark, so a voiceTime of 7 shows as
        // 7″.
        holder.voiceTime.setText(item.getVoiceTime() + "″");
        int msgState = item.getMsgState();
        // The red dot marks an incoming clip not yet played, msgState 0; outgoing rows do not
        // touch the dot.
        if (item.isComMeg()) {
            if (msgState == 0) {
                holder.red_point.setVisibility(View.VISIBLE);
            } else {
                holder.red_point.setVisibility(View.GONE);
            }
        }

        // isPlayingDrawbale 1 means this item's clip is marked as playing: the animated speaker is
        // shown and started. Otherwise the static icon shows and the animation is stopped, which
        // also resets a recycled row that was animating. Both branches pick the incoming or
        // outgoing animation resource first.
        if (item.getIsPlayingDrawbale() == 1) {

            LogUtil.d(PushApplication.context, "我添加的是  1   哦---------");
            if (comMeg) {
                holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                holder.auto_me.setVisibility(View.GONE);
                holder.auto_am_me.setVisibility(View.VISIBLE);
                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                drawable.start();
            } else {
                holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                holder.auto_me.setVisibility(View.GONE);
                holder.auto_am_me.setVisibility(View.VISIBLE);
                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                drawable.start();
            }

        } else {

            if (comMeg) {
                holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                holder.auto_me.setVisibility(View.VISIBLE);
                holder.auto_am_me.setVisibility(View.GONE);
                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
            } else {
                holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                holder.auto_me.setVisibility(View.VISIBLE);
                holder.auto_am_me.setVisibility(View.GONE);
                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
            }

            drawable.stop();
        }

        // Tap on the bubble. It records the position, clears the unread dot for incoming clips,
        // then either toggles the clip already flagged as playing or starts playback and
        // broadcasts the position.
        holder.soundLenth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(PushApplication.context, "点击的是：" + postion);
                lastPosition = postion;
                // The key is the user id followed by msgPlayLastPosition and the value is the
                // position as a string; user 42 tapping row 3 stores "3" under
                // "42msgPlayLastPosition".
                SharedPreUtil.putString(PushApplication.context, ownID + "msgPlayLastPosition", postion + "");

                // Only the first play of an unread incoming clip runs this: the dot's visibility
                // is the unread marker, so a second tap finds it gone and skips the database
                // write. The item and every MessagePo row of this user with the item's message id
                // get message_state 1.
                if (comMeg) {
                    int visibility = holder.red_point.getVisibility();
                    if (visibility == View.VISIBLE) {
                        holder.red_point.setVisibility(View.GONE);

                        ContentValues values = new ContentValues();
                        item.setMsgState(1);
                        values.put("message_state", 1);

                        int msgid = item.getMsgid();
                        int index = DataSupport.updateAll(MessagePo.class, values, "own_id =?  " +
                                        "and message_id=?",
                                SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null),
                                item.getMsgid() + "");

                        LogUtil.d(PushApplication.context, "更新了" + index + "条数据");
                        LogUtil.d(PushApplication.context, "消息ID：" + msgid);
                        LogUtil.d(PushApplication.context, "own_id：" + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                        LogUtil.d(PushApplication.context, "message_id：" + item.getMsgid());

                    }
                }

                // For a clip already flagged as playing: if the player reports playback, the tap
                // stops both the animation and the player; otherwise it replays the clip and
                // starts whichever animation was last stored in drawable.
                if (item.getIsPlayingDrawbale() == 1) {
                    boolean playState = mSoundUtil.getPlayState();
                    holder.auto_me.setVisibility(View.VISIBLE);

                    if (comMeg) {
                        holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                    } else {
                        holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                    }

                    if (playState) {
                        drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                        drawable.stop();
                        holder.auto_am_me.setVisibility(View.GONE);
                        mSoundUtil.stopPlay();
                    } else {

                        // Stored clips live under this folder; playVOice builds their file names
                        // from the item's time plus a suffix.
                        playVOice(item, holder, "sdcard/APKS_MiDou/", postion, comMeg);
                        holder.auto_me.setVisibility(View.GONE);
                        holder.auto_am_me.setVisibility(View.VISIBLE);
                        drawable.start();
                    }


                } else {
                    // Unflagged clip: playVOice decides whether to start, switch or stop, and the
                    // android.intent.action.am broadcast carries the tapped position as a string
                    // extra.
                    playVOice(item, holder, "sdcard/APKS_MiDou/", postion, comMeg);
                    Intent intent = new Intent("android.intent.action.am");
                    intent.putExtra("msg", postion + "");
                    PushApplication.context.sendBroadcast(intent);

                }

            }

        });

        // Bubble width in pixels grows with clip length in ten-second steps, with separate tables
        // for incoming and outgoing clips and for 720-pixel versus other screens. Example: an
        // incoming 35-second clip falls in 30 < t <= 40 and gets 390 on a 720 screen, 470 on a
        // 1080 screen. A length outside every range (0, negative, or above 65 incoming or 60
        // outgoing) leaves the params untouched, so a recycled row keeps its previous width.
        int voiceTime = item.getVoiceTime();
        ViewGroup.LayoutParams lp = holder.soundLenth.getLayoutParams();
        if (comMeg) {
            int from_type = item.getFrom_type();
            if (from_type == 1) {
                ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.head,
                        ImageLoaderOptions.fadein_options6);
            } else {
                ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.head,
                        ImageLoaderOptions.fadein_options5);
            }
            if (mScreenWidth == 720) {

                if (voiceTime > 10 && voiceTime <= 20) {

                    lp.width = 330;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 20 && voiceTime <= 30) {

                    lp.width = 360;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 30 && voiceTime <= 40) {

                    lp.width = 390;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 40 && voiceTime <= 50) {

                    lp.width = 420;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 0 && voiceTime <= 10) {

                    lp.width = 300;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 50 && voiceTime <= 65) {

                    lp.width = 450;

                    holder.soundLenth.setLayoutParams(lp);
                }

            } else {
                if (voiceTime > 10 && voiceTime <= 20) {

                    lp.width = 330;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 20 && voiceTime <= 30) {

                    lp.width = 400;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 30 && voiceTime <= 40) {

                    lp.width = 470;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 40 && voiceTime <= 50) {

                    lp.width = 540;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 0 && voiceTime <= 10) {

                    lp.width = 300;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 50 && voiceTime <= 65) {

                    lp.width = 630;

                    holder.soundLenth.setLayoutParams(lp);
                }

            }
        } else {
            // Outgoing steps are smaller: on a 720 screen 280 for up to 10 seconds, rising by 25
            // per step to 405 for 51 to 60 seconds; on other screens 280, 330, 380, 480, 530 and
            // 580.
            if (mScreenWidth == 720) {
                if (voiceTime > 10 && voiceTime <= 20) {

                    lp.width = 305;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 0 && voiceTime <= 10) {

                    lp.width = 280;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 20 && voiceTime <= 30) {

                    lp.width = 330;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 30 && voiceTime <= 40) {

                    lp.width = 355;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 40 && voiceTime <= 50) {

                    lp.width = 380;

                    holder.soundLenth.setLayoutParams(lp);
                }

                else if (voiceTime > 50 && voiceTime <= 60) {

                    lp.width = 405;

                    holder.soundLenth.setLayoutParams(lp);
                }

            } else {
                if (voiceTime > 10 && voiceTime <= 20) {

                    lp.width = 330;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 0 && voiceTime <= 10) {

                    lp.width = 280;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 20 && voiceTime <= 30) {

                    lp.width = 380;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 30 && voiceTime <= 40) {

                    lp.width = 480;

                    holder.soundLenth.setLayoutParams(lp);
                } else if (voiceTime > 40 && voiceTime <= 50) {

                    lp.width = 530;

                    holder.soundLenth.setLayoutParams(lp);
                }

                else if (voiceTime > 50 && voiceTime <= 60) {

                    lp.width = 580;

                    holder.soundLenth.setLayoutParams(lp);
                }
            }

            // The label text for outgoing audio rows is the user's NICKNAME preference, though the
            // earlier block keeps the label hidden for them.
            holder.name.setText(SharedPreUtil.getString(
                    PushApplication.context, CommonUtil.NICKNAME, null));
            String head1 = SharedPreUtil.getString(
                    PushApplication.context, CommonUtil.AVATAR, null);
            ImageLoader.getInstance().displayImage(head1, holder.head,
                    ImageLoaderOptions.fadein_options5);
        }

        // Avatar tap on an audio row: incoming from_type 1 opens MIdouToDelActivity3 with id,
        // conversation type, avatar and nickname; other incoming senders open
        // FriendInfoForsendActivity with type "1", and the user's own avatar opens it with the
        // stored user id and type "2".
        holder.head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isComMeg()) {

                    item.getType();
                    int from_type = item.getFrom_type();
                    if (from_type == 1) {
                        Intent intent = new Intent(mContext, MIdouToDelActivity3.class);
                        intent.putExtra("id", item.getId() + "");
                        intent.putExtra("type", mtype + "");
                        intent.putExtra("avatar", item.getHeadImg());
                        intent.putExtra("nick_name", item.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("type", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }


                } else {
                    Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
                    intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intent.putExtra("type", "2");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Starts, switches or stops voice playback for one item, acting only when its msgType is 1.
     * Incoming clips play from a stored file under dataPath and are fetched first when absent;
     * outgoing clips play straight from the local path held in the message. playState is read once
     * on entry, so a stop issued below does not change which branch runs.
     */
    public void playVOice(MessageItem mItem, AudioMessageHolder holder, String dataPath, int postion, boolean comMeg) {
        voiceItem = mItem;
        // The storage check result is only logged.
        boolean b = avaiableMedia();
        LogUtil.d(PushApplication.context, "是否有内存卡：" + b);
        if (mItem.getMsgType() == 1) {
            boolean playState = mSoundUtil.getPlayState();
            if (mItem.isComMeg()) {
                // Tapping a different incoming row first stops whatever is playing; playState was
                // read before this, so the branch below still sees the old state.
                if (current != postion) {

                    mSoundUtil.stopPlay();
                }
                if (!playState) {

                    // Creates the folder and any missing parents on first use.
                    File f = new File(dataPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    int from_type = mItem.getFrom_type();

                    long time = mItem.getTime();
                    LogUtil.d(PushApplication.context, "播放语音的时间：" + time);
                    fileName1 = time + "";

                    // from_type 1 clips, when the stored version preference is 19 or lower, use
                    // the time plus 123321.wav name and are fetched through the decode service;
                    // every other case uses time plus .wav and a plain download. Example: time
                    // 1500 gives 1500123321.wav in the first case and 1500.wav in the second.
                    int version = SharedPreUtil.getInt(PushApplication.context, "version");
                    if (from_type == 1 && version <= 19) {
                        File fileVoice = new File(dataPath + fileName1 + "123321.wav");
                        if (fileVoice.exists()) {
                            LogUtil.d(PushApplication.context, "咪豆播放本地文件-------");
                            long time1 = mItem.getTime();

                            mSoundUtil.playRecorder(mContext, dataPath + time1 + "123321.wav");
                            current = postion;
                            if (comMeg) {
                                holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                            } else {
                                holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                            }
                            drawable.start();
                            // Countdown length is the clip length in milliseconds with one-second
                            // ticks, so a 7-second clip runs 7000 ms; onFinish then swaps the
                            // animation back to the static icon.
                            timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);

                            LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");

                            timeCount.start();
                            holder.auto_me.setVisibility(View.GONE);
                            holder.auto_am_me.setVisibility(View.VISIBLE);
                            LogUtil.d(PushApplication.context, "咪豆   左边   第二次播放语音   本地文件");
                        } else {

                            // The decode endpoint receives the clip URL under key url;
                            // MdiouVoiceDecode downloads the returned file and starts playback
                            // when it arrives.
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("url", mItem.getMessage());
                            MdiouVoiceDecode mVoiceDecode = new MdiouVoiceDecode(dataPath, mItem, fileName1, holder, postion);
                            mVoiceDecode.sendHttpUtilsPost(PushApplication.context, URLData.MIDOU_VOICE_DECODE, hashMap);

                        }
                    } else {
                        File fileVoice = new File(dataPath + fileName1 + ".wav");
                        if (!fileVoice.exists()) {
                            HttpUtils httpUtils = new HttpUtils();
                            String message = mItem.getMessage();
                            LogUtil.d(PushApplication.context, "语音地址：" + message);
                            // Playback, the animation and the countdown start only in onSuccess; a
                            // failed download leaves the row without any of them.
                            httpUtils.download(mItem.getMessage(), dataPath + fileName1 + ".wav", new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    try {
                                        File result = responseInfo.result;
                                        FileInputStream in = new FileInputStream(result);
                                        byte[] b = toByteArray(in);
                                        in.close();

                                        // 下载的语音文件每个字节加了1，这里还原
                                        for (int i = 0; i < b.length; i++) {
                                            // Each byte is decreased by one with Java's byte
                                            // wrap-around, so 0x00 becomes 0xFF; AgainAlert
                                            // applies the inverse +1 before uploading.
                                            b[i] += -1;
                                        }

                                        // time and fileName1 hold the same number, so this path is
                                        // the download target itself and the file is overwritten
                                        // in place with the shifted bytes.
                                        createFile(dataPath + time + ".wav", b);
                                        mItem.setIsPlayingDrawbale(1);

                                        mSoundUtil.playRecorder(mContext, dataPath + time + ".wav");

                                        if (comMeg) {

                                            holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                                            drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                        } else {
                                            holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                                            drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                        }
                                        drawable.start();

                                        timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);
                                        LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
                                        timeCount.start();
                                        holder.auto_me.setVisibility(View.GONE);
                                        holder.auto_am_me.setVisibility(View.VISIBLE);
                                        LogUtil.d(PushApplication.context, "播放的是现在下载的文件-----------");
                                    } catch (Exception e) {
                                        LogUtil.d(PushApplication.context, e.getMessage());
                                    }

                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                        } else {
                            LogUtil.d(PushApplication.context, "播放本地文件-------");
                            long time1 = mItem.getTime();
                            mSoundUtil.playRecorder(mContext, dataPath + time1 + ".wav");
                            current = postion;
                            if (comMeg) {
                                holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                            } else {
                                holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                            }
                            drawable.start();
                            timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);

                            LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");

                            timeCount.start();
                            holder.auto_me.setVisibility(View.GONE);
                            holder.auto_am_me.setVisibility(View.VISIBLE);
                            LogUtil.d(PushApplication.context, "左边   第二次播放语音   本地文件");
                        }
                    }
                } else {

                    // Something was playing. A different row switches: current moves here, the old
                    // clip and countdown stop, a new countdown starts, and the file is played or
                    // fetched. Here the suffix is chosen by from_type alone, without the version
                    // check used on the idle path.
                    if (current != postion) {

                        current = postion;
                        mSoundUtil.stopPlay();
                        timeCount.cancel();
                        timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);
                        timeCount.start();
                        long fileName = mItem.getTime();
                        fileName1 = fileName + "";
                        LogUtil.d(PushApplication.context, "文件名     1------------：" + fileName);
                        File f = null;
                        int from_type = mItem.getFrom_type();
                        if (from_type == 1) {
                            f = new File(dataPath + fileName + "123321.wav");

                        } else {
                            f = new File(dataPath + fileName + ".wav");
                        }

                        if (f.exists()) {
                            if (from_type == 1) {
                                mSoundUtil.playRecorder(mContext, dataPath + fileName + "123321.wav");

                            } else {
                                mSoundUtil.playRecorder(mContext, dataPath + fileName + ".wav");

                            }
                        } else {
                            LogUtil.d(PushApplication.context, "文件不不存在----------------------");
                            if (from_type == 1) {
                                HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
                                hashMap1.put("url", mItem.getMessage());
                                MdiouVoiceDecode mVoiceDecode = new MdiouVoiceDecode(dataPath, mItem, fileName1, holder, postion);
                                mVoiceDecode.sendHttpUtilsPost(PushApplication.context, URLData.MIDOU_VOICE_DECODE, hashMap1);
                            } else {
                                HttpUtils httpUtils = new HttpUtils();
                                String message = mItem.getMessage();
                                LogUtil.d(PushApplication.context, "语音地址：" + message);
                                httpUtils.download(mItem.getMessage(), dataPath + fileName1 + ".wav", new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        try {
                                            File result = responseInfo.result;
                                            FileInputStream in = new FileInputStream(result);
                                            byte[] b = toByteArray(in);
                                            in.close();

                                            for (int i = 0; i < b.length; i++) {
                                                b[i] += -1;
                                            }

                                            createFile(dataPath + fileName + ".wav", b);
                                            mItem.setIsPlayingDrawbale(1);

                                            mSoundUtil.playRecorder(mContext, dataPath + fileName + ".wav");

                                            if (comMeg) {

                                                holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                            } else {
                                                holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                                                drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                            }
                                            drawable.start();

                                            timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);
                                            LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
                                            timeCount.start();
                                            holder.auto_me.setVisibility(View.GONE);
                                            holder.auto_am_me.setVisibility(View.VISIBLE);
                                            LogUtil.d(PushApplication.context, "播放的是现在下载的文件-----------");
                                        } catch (Exception e) {
                                            LogUtil.d(PushApplication.context, e.getMessage());
                                        }

                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                    }
                                });
                            }

                        }

                        // Runs right after starting or requesting playback and hides this row's
                        // animation; the download callbacks show it again when they start playing.
                        holder.auto_am_me.setVisibility(View.GONE);
                    } else {

                        // Same row while playing: the tap stops playback and cancels the
                        // countdown, and a cancelled CountDownTimer does not call onFinish.
                        mSoundUtil.stopPlay();
                        timeCount.cancel();
                    }
                }

            } else {

                // Outgoing clips: the message string is the local file path, so playback needs no
                // download. While playing, another row switches clips and the same row stops; when
                // idle the item is flagged, played and animated.
                if (playState) {
                    if (current != postion) {
                        current = postion;
                        mSoundUtil.stopPlay();
                        timeCount.cancel();
                        timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);
                        timeCount.start();
                        mSoundUtil.playRecorder(mContext, mItem.getMessage());
                    } else {

                        mSoundUtil.stopPlay();
                        timeCount.cancel();
                    }
                } else {

                    // The flag makes later redraws show this row animated until TimeCount.onFinish
                    // clears it.
                    mItem.setIsPlayingDrawbale(1);
                    mSoundUtil.playRecorder(mContext, mItem.getMessage());
                    current = postion;
                    if (comMeg) {
                        holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                        drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                    } else {
                        holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                        drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                    }
                    drawable.start();

                    timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000, 1 * 1000);
                    LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");

                    timeCount.start();
                    holder.auto_me.setVisibility(View.GONE);
                    holder.auto_am_me.setVisibility(View.VISIBLE);
                    LogUtil.d(PushApplication.context, "右边   第一次播放语音");
                }

            }
        }
    }


    /**
     * Decode-service callback for from_type 1 clips. It keeps the path, item, file stem, holder
     * and position of the tapped row so it can download and play once the service answers; its
     * failure callback does nothing.
     */
    class MdiouVoiceDecode extends HttpManager2 {
        private String dataPath;
        private MessageItem mItem;
        private String fileName1;
        private int postion;
        private AudioMessageHolder holder;

        public MdiouVoiceDecode(String path, MessageItem item, String fileName, AudioMessageHolder holder1, int mPosition) {
            this.dataPath = path;
            this.mItem = item;
            this.fileName1 = fileName;
            this.holder = holder1;
            this.postion = mPosition;
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

        /**
         * A code of 0 means the response carries datas.url, which is downloaded to dataPath plus
         * time plus 123321.wav; any other code or a JSON error ends without playback.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject object) {
            LogUtil.d(PushApplication.context, "咪豆语音转码的返回：" + object);
            final long time = mItem.getTime();
            try {
                int code = object.getInt("code");
                if (code == 0) {
                    JSONObject datas = object.getJSONObject("datas");
                    String dataUrl = datas.getString("url");
                    HttpUtils httpUtils = new HttpUtils();
                    LogUtil.d(PushApplication.context, "语音地址：" + dataUrl);
                    httpUtils.download(dataUrl, dataPath + time + "123321.wav", new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            try {
                                File result = responseInfo.result;
                                FileInputStream in = new FileInputStream(result);
                                byte[] b = toByteArray(in);
                                in.close();

                                // These bytes are written back unchanged, with no one-byte shift,
                                // unlike the plain .wav path.
                                createFile(dataPath + time + "123321.wav", b);
                                mItem.setIsPlayingDrawbale(1);
                                // fileName1 was built by the caller from the same getTime value,
                                // so this is the file just written.
                                mSoundUtil.playRecorder(mContext, dataPath + fileName1 + "123321.wav");
                                LogUtil.d(PushApplication.context, "咪豆语音播放了");
                                boolean comMeg = mItem.isComMeg();
                                if (comMeg) {

                                    holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
                                    drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                } else {
                                    holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
                                    drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
                                }
                                drawable.start();

                                // This countdown adds one extra second: a 7-second clip runs 8000
                                // ms here.
                                timeCount = new TimeCount(mItem, holder, mItem.getVoiceTime() * 1000 + 1000, 1 * 1000);
                                LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
                                timeCount.start();
                                holder.auto_me.setVisibility(View.GONE);
                                holder.auto_am_me.setVisibility(View.VISIBLE);
                                LogUtil.d(PushApplication.context, "播放的是现在下载的文件-----------");
                            } catch (Exception e) {
                                LogUtil.d(PushApplication.context, e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });

                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

    /**
     * Creates or truncates the file at path and writes all bytes in one call; an IOException
     * propagates to the caller, and the download callbacks catch it and only log it.
     */
    public void createFile(String path, byte[] content) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(content);
        fos.close();
    }

    /**
     * Common setup for every row type. Own rows get the iconfont_touxiang background behind the
     * avatar; the time label is made INVISIBLE, which keeps its space, and the per-type methods
     * show it again only for showTime items.
     */
    private void handleBaseMessage(MessageHolderBase holder, MessageItem mItem) {
        if (!mItem.isComMeg()) {
            holder.head.setBackgroundResource(R.drawable.iconfont_touxiang);

        }
        // 不显示时间
        holder.time.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the base-class fields that every row type looks up. The avatar id comes from the
     * org.litepal.R class rather than the app's R.
     */
    private void fillBaseMessageholder(MessageHolderBase holder,
                                       View converView) {
        holder.head = (ImageView) converView.findViewById(org.litepal.R.id.icon);
        holder.time = (TextView) converView.findViewById(R.id.datetime);
        holder.rlMessage = (RelativeLayout) converView
                .findViewById(R.id.relativeLayout1);
        holder.progressBar = (ProgressBar) converView
                .findViewById(R.id.progressBar1);
        holder.flPickLayout = (FrameLayout) converView
                .findViewById(R.id.message_layout);
        holder.send_fail = (ImageView) converView.findViewById(R.id.send_faile);
    }

    /**
     * After the base fill, head, name and send_fail are assigned again through the subclass type,
     * which sets the subclass's own fields of those names; both copies point at the same views.
     */
    private void fillTextMessageHolder(TextMessageHolder holder,
                                       View converView) {
        fillBaseMessageholder(holder, converView);
        holder.msg = (GifTextView) converView.findViewById(R.id.textView2);
        holder.name = (TextView) converView.findViewById(R.id.my_name);
        holder.head = (ImageView) converView.findViewById(org.litepal.R.id.icon);
        holder.send_fail = (ImageView) converView.findViewById(R.id.send_faile);
    }

    private void fillImageMessageHolder(ImageMessageHolder holder,
                                        View converView) {
        fillBaseMessageholder(holder, converView);
        holder.ivphoto = (ImageView) converView
                .findViewById(R.id.iv_chart_item_photo);
        holder.name = (TextView) converView.findViewById(R.id.my_name);
        holder.head = (ImageView) converView.findViewById(org.litepal.R.id.icon);
        holder.send_fail = (ImageView) converView.findViewById(R.id.send_faile);
    }

    /**
     * soundLenth and the base rlMessage both resolve relativeLayout1, so the bubble that is sized
     * and tapped is the same view.
     */
    private void fillAudioMessageHolder(AudioMessageHolder holder,
                                        View converView) {
        fillBaseMessageholder(holder, converView);
        holder.voiceTime = (TextView) converView
                .findViewById(R.id.tv_voice_time);
        holder.ivphoto = (ImageView) converView
                .findViewById(R.id.iv_chart_item_photo);
        holder.msg = (GifTextView) converView.findViewById(R.id.textView2);
        holder.name = (TextView) converView.findViewById(R.id.my_name);
        holder.head = (ImageView) converView.findViewById(org.litepal.R.id.icon);
        holder.soundLenth = (RelativeLayout) converView.findViewById(R.id.relativeLayout1);
        holder.red_point = (ImageView) converView.findViewById(R.id.red_point);
        holder.auto_am_me = (ImageView) converView.findViewById(R.id.auto_am_me);
        holder.auto_me = (ImageView) converView.findViewById(R.id.auto_me);
        holder.send_fail = (ImageView) converView.findViewById(R.id.send_faile);

    }

    /**
     * isStop is false from construction; setIsStop changes it.
     */
    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * Maps direction and msgType to a type id: incoming text, audio and image give 3, 5 and 4;
     * outgoing give 0, 2 and 1. Example: an outgoing msgType 2 item gets 1,
     * MESSAGE_TYPE_MINE_IMAGE. Positions past the end, null items and other msgType values give
     * -1; an exception is caught and logged under tag fff, also leaving -1.
     */
    @Override
    public int getItemViewType(int position) {
        int mType = MESSAGE_TYPE_INVALID;
        try {
            if (position < mMsgList.size()) {
                MessageItem md = mMsgList.get(position);

                if (md != null) {
                    final boolean comMeg = md.isComMeg();
                    final int type = md.getMsgType();
                    if (comMeg) {

                        switch (type) {

                            case 0:
                                mType = MESSAGE_TYPE_OTHER_TEXT;
                                break;
                            case 1:

                                mType = MESSAGE_TYPE_OTHER_AUDIO;
                                break;
                            case 2:
                                mType = MESSAGE_TYPE_OTHER_IMAGE;
                                break;
                        }
                    } else {
                        switch (type) {


                            case 0:
                                mType = MESSAGE_TYPE_MINE_TETX;
                                break;
                            case 2:
                                mType = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case 1:
                                mType = MESSAGE_TYPE_MINE_AUDIO;
                                break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.e("fff", e.getMessage());
        }
        return mType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Views every row layout has. Subclasses redeclare some of these names, which hides the base
     * fields; code typed as MessageHolderBase, like AgainSendInterface and handleBaseMessage,
     * reads the base copies, which the fill methods point at the same views.
     */
    private static class MessageHolderBase {

        ImageView send_fail;
        ImageView head; // 头像
        TextView time;
        RelativeLayout rlMessage;
        ProgressBar progressBar;
        FrameLayout flPickLayout;
        TextView name;

    }

    /**
     * Adds the GifTextView body; head, name and send_fail repeat base names and hide them.
     */
    static class TextMessageHolder extends MessageHolderBase {
        GifTextView msg;
        ImageView head;
        TextView name;
        ImageView send_fail;
    }

    /**
     * Adds the picture view; its head, name and send_fail hide the base fields of the same names.
     */
    static class ImageMessageHolder extends MessageHolderBase {
        ImageView ivphoto;
        TextView name;
        ImageView head;
        RelativeLayout soundLenth;
        ImageView send_fail;
    }

    /**
     * Adds the duration text, unread dot, static speaker auto_me, animated speaker auto_am_me and
     * the tappable bubble soundLenth.
     */
    private static class AudioMessageHolder extends MessageHolderBase {
        TextView voiceTime;
        ImageView ivphoto;
        GifTextView msg;
        TextView name;
        ImageView head;
        ImageView red_point;
        ImageView auto_am_me;
        ImageView auto_me;
        ImageView send_fail;
        RelativeLayout soundLenth;
    }

    /**
     * Matches a bracketed token of non-space characters, lazily, capturing the inside: in
     * "hi[smile]" group 1 is smile, while "[a b]" does not match because of the space.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Shows the resend dialog for the row at position. The button with id btn_ok only dismisses;
     * the button with id btn_cancel is relabelled and performs the resend, rebuilding the request
     * from the item and its stored MessagePo row and posting it to CHATMESSAGE through
     * AgainSendInterface.
     */
    private void AgainAlert(final int position, final MessageHolderBase holder) {

        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a view set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        TextView TextConent = (TextView) window.findViewById(R.id.content);
        TextView Title = (TextView) window.findViewById(R.id.tv_title);
        Title.setText("提示");
        TextConent.setText("重发该消息?");
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();

            }
        });
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setText("重发");
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item by position at tap time, so it is whichever item sits at that
                // index then.
                MessageItem item = mMsgList.get(position);
                int type = item.getType();
                String msg = null;
                int to_id = 0;
                int msgType = item.getMsgType();
                if (msgType == 0) {

                    // Text resend: needs at least one MessagePo row for this user with the item's
                    // create_time, whose to_id becomes toId. The type 0 branch and the type 2 or
                    // 10 branch send the same fields and differ only in which id is logged.
                    if (type == 0) {
                        String create_time = item.getCreate_time();
                        String user_id = SharedPreUtil.getString(
                                PushApplication.context, CommonUtil.USER_ID, null);
                        List<MessagePo> findMessagePo = DataSupport.where("own_id = ? and " +
                                "create_time = ?", user_id, create_time + "").find(MessagePo.class);
                        msg = item.getMessage();
                        to_id = item.getTo_id();
                        HashMap<String, Object> book = new HashMap<>();

                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("message", msg);
                        book.put("msgType", 0);
                        // clientId is the current time in milliseconds, so each resend carries a
                        // new value.
                        book.put("clientId", System.currentTimeMillis());
                        LogUtil.d(PushApplication.context, "文本TOID :" + to_id);

                        // The spinner shows and the failure icon hides before the request goes
                        // out; AgainSendInterface reverses this on failure.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.send_fail.setVisibility(View.GONE);
                        dlg.cancel();
                        AgainSendInterface backInterface = new AgainSendInterface(holder, item);
                        backInterface.sendHttpUtilsPost2(PushApplication.context,
                                URLData.CHATMESSAGE, book);

                    } else if (type == 2 || type == 10) {
                        String create_time = item.getCreate_time();
                        String user_id = SharedPreUtil.getString(
                                PushApplication.context, CommonUtil.USER_ID, null);
                        List<MessagePo> findMessagePo = DataSupport.where("own_id = ? and " +
                                "create_time = ?", user_id, create_time + "").find(MessagePo.class);
                        to_id = item.getFrom_id();
                        msg = item.getMessage();
                        LogUtil.d(PushApplication.context, "图片TOID：" + to_id);
                        HashMap<String, Object> book = new HashMap<>();

                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("message", msg);
                        book.put("msgType", 0);
                        book.put("clientId", System.currentTimeMillis());

                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.send_fail.setVisibility(View.GONE);
                        dlg.cancel();
                        AgainSendInterface backInterface = new AgainSendInterface(holder, item);
                        backInterface.sendHttpUtilsPost2(PushApplication.context,
                                URLData.CHATMESSAGE, book);
                    }

                } else if (msgType == 1) {
                    // Voice resend: the message string is a local file path whose bytes are read,
                    // each increased by one with wrap-around (127 becomes -128), then
                    // Base64-encoded into the file field with extension wav and the clip length as
                    // size.
                    String message = item.getMessage();
                    long create_time1 = item.getTime();
                    // The cast keeps the low 32 bits of getTime, so the create_time query matches
                    // only if the stored value equals that int; text and image resends use
                    // getCreate_time instead.
                    int create_time = (int) create_time1;
                    String user_id1 = SharedPreUtil.getString(
                            PushApplication.context, CommonUtil.USER_ID, null);
                    List<MessagePo> findMessagePo = DataSupport.where("own_id = ? and " +
                            "create_time = ?", user_id1, create_time + "").find(MessagePo.class);

                    int voiceTime = item.getVoiceTime();
                    try {
                        FileInputStream in = new FileInputStream(message);

                        byte[] b = toByteArray(in);

                        for (int i = 0; i < b.length; i++) {
                            b[i] += 1;
                        }
                        in.close();

                        // The encoded audio is kept in the adapter field encode. If reading the
                        // file throws, the dialog closes and nothing is sent.
                        encode = Base64Util.encode(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dlg.cancel();
                        return;
                    }
                    // type 0 and type 2 or 10 fill the same keys; any other type leaves the map
                    // empty.
                    HashMap<String, Object> book = new HashMap<>();
                    if (type == 0) {
                        int from_id = item.getFrom_id();

                        book.put("clientId", System.currentTimeMillis());
                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("msgType", 1);
                        book.put("extension", "wav");
                        book.put("file", encode);
                        book.put("size", voiceTime);
                        LogUtil.d(PushApplication.context, "语音TOID：" + from_id);
                    } else if (type == 2 || type == 10) {
                        to_id = item.getFrom_id();

                        book.put("clientId", System.currentTimeMillis());
                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("msgType", 1);
                        book.put("extension", "wav");
                        book.put("file", encode);
                        book.put("size", voiceTime);
                    }

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.send_fail.setVisibility(View.GONE);
                    dlg.cancel();
                    AgainSendInterface backInterface = new AgainSendInterface(holder, item);
                    backInterface.sendHttpUtilsPost2(PushApplication.context,
                            URLData.CHATMESSAGE, book);

                } else if (msgType == 2) {
                    String create_time = item.getCreate_time();
                    String user_id = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    List<MessagePo> findMessagePo = DataSupport.where("own_id = ? and" + " create_time = ?", user_id, create_time + "")
                            .find(MessagePo.class);

                    // Image resend: the message string is the local picture path; a thumbnail made
                    // from it is JPEG-encoded at quality 100, Base64-encoded and sent with the
                    // thumbnail's own width and height.
                    String mPath = item.getMessage();
                    Bitmap newBitmap = ImageTool.createImageThumbnail(mPath);
                    ByteArrayOutputStream baosafter = new ByteArrayOutputStream();
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosafter);
                    byte[] bWatermarkafter = baosafter.toByteArray();
                    final String smallBitmapAfter = Base64Util.encode(bWatermarkafter);
                    HashMap<String, Object> book = new HashMap<>();
                    if (type == 0) {
                        book.put("clientId", System.currentTimeMillis());
                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("msgType", 2);
                        book.put("extension", "jpg");
                        book.put("width", newBitmap.getWidth());
                        book.put("height", newBitmap.getHeight());
                        book.put("file", smallBitmapAfter);

                    } else if (type == 10 || type == 2) {
                        to_id = item.getFrom_id();
                        book.put("clientId", System.currentTimeMillis());
                        book.put("toId", findMessagePo.get(0).getTo_id());
                        book.put("type", type);
                        book.put("msgType", 2);
                        book.put("extension", "jpg");
                        book.put("width", newBitmap.getWidth());
                        book.put("height", newBitmap.getHeight());
                        book.put("file", smallBitmapAfter);
                    }

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.send_fail.setVisibility(View.GONE);
                    dlg.cancel();
                    AgainSendInterface backInterface = new AgainSendInterface(holder, item);
                    backInterface.sendHttpUtilsPost2(PushApplication.context,
                            URLData.CHATMESSAGE, book);
                }

            }
        });
    }

    /**
     * Callback for one resend. It holds the holder and item captured when the dialog button was
     * tapped and updates those views directly, without notifyDataSetChanged.
     */
    public class AgainSendInterface extends HttpManager {
        MessageHolderBase mholder;
        MessageItem mItem;

        public AgainSendInterface(MessageHolderBase holder, MessageItem Item) {
            mholder = holder;
            mItem = Item;
        }

        /**
         * No network and HTTP failure both hide the spinner and show the failure icon; the item
         * and database are left unchanged.
         */
        @Override
        public void noNet(Context context) {
            mholder.progressBar.setVisibility(View.GONE);
            mholder.send_fail.setVisibility(View.VISIBLE);
        }

        @Override
        public void handlerUrlFailse(Context context) {
            mholder.progressBar.setVisibility(View.GONE);
            mholder.send_fail.setVisibility(View.VISIBLE);
        }

        /**
         * Response code 0 marks success: views cleared, item msgState 3 and sendFail 0, and
         * message_state 3 on MessagePo rows matching the user id and create_time. Any other code
         * stores message_state 2. A body that is not JSON or lacks code shows the failure icon
         * without touching item or database.
         */
        @Override
        public void handlerUrlSuccess(Context context, String result) {
            LogUtil.d(this, "发送聊天消息的返回" + result);
            try {

                JSONObject resultJSONObject = new JSONObject(result);
                int code = resultJSONObject.getInt("code");
                if (code == 0) {
                    mholder.progressBar.setVisibility(View.GONE);
                    mholder.send_fail.setVisibility(View.GONE);

                    String create_time = mItem.getCreate_time();
                    ContentValues values = new ContentValues();
                    values.put("message_state", 3);

                    String user_id = SharedPreUtil.getString(
                            PushApplication.context, CommonUtil.USER_ID, null);
                    mItem.setMsgState(3);
                    mItem.setSendFail(0);

                    int message11 = DataSupport.updateAll(MessagePo.class, values,
                            "own_id = ? and create_time=?", user_id, create_time + "");
                    LogUtil.d(PushApplication.context, "重发成功：" + message11);


                } else {
                    mholder.progressBar.setVisibility(View.GONE);
                    mholder.send_fail.setVisibility(View.VISIBLE);
                    ContentValues values = new ContentValues();
                    values.put("message_state", 2);

                    String user_id = SharedPreUtil.getString(
                            PushApplication.context, CommonUtil.USER_ID, null);
                    // This sets the in-memory item to state 2 and sendFail 1, matching the
                    // database row.
                    mItem.setMsgState(2);
                    mItem.setSendFail(1);

                    String create_time = mItem.getCreate_time();
                    int updateAll = DataSupport.updateAll(MessagePo.class, values,
                            "own_id = ? and create_time=?", user_id, create_time + "");


                }

            } catch (Exception e) {
                e.getStackTrace();
                mholder.progressBar.setVisibility(View.GONE);
                mholder.send_fail.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED, that is mounted with read and
     * write access.
     */
    public boolean avaiableMedia() {
        if (Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {

            return true;
        }
        return false;
    }


    /**
     * Wraps raw PCM bytes into a WAV file with a 44-byte header declaring 16-bit stereo PCM at
     * 8000 samples per second. The source is read twice: once to count bytes for the header, then
     * again to copy them after it. Exceptions are printed and end the conversion.
     */
    private void startPcmToWav(String pcmFilePath, String wavFilePath) {
        File pcmFile = new File(pcmFilePath);
        // 读取pcm源文件
        if (pcmFile != null) {
            try {
                FileInputStream fis = new FileInputStream(pcmFile);
                byte[] data = new byte[1024 * 100];
                int length = fis.read(data);

                int totalLength = 0;
                while (length != -1) {
                    totalLength += length;
                    length = fis.read(data);
                }
                fis.close();

                // 创建wav文件头
                WaveHeader header = new WaveHeader();
                // fileLength is the RIFF size, the total minus the 8-byte RIFF preamble, hence 44
                // - 8 = 36 extra. Example: 64000 PCM bytes give fileLength 64036 and DataHdrLeth
                // 64000.
                header.fileLength = totalLength + (44 - 8);
                header.FmtHdrLeth = 16;
                header.BitsPerSample = 16;
                header.Channels = 2;
                header.FormatTag = 0x0001;
                header.SamplesPerSec = 8000;
                // BlockAlign is 2 channels times 16 bits divided by 8, 4 bytes per frame, so
                // AvgBytesPerSec is 4 times 8000, 32000; 64000 bytes then hold 2 seconds of audio.
                header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
                header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
                header.DataHdrLeth = totalLength;
                byte[] h = null;
                h = header.getHeader();
                // Java assertions are disabled unless enabled at runtime, so this length check
                // normally does not execute.
                assert h.length == 44;
                File wavFile = new File(wavFilePath);
                if (!wavFile.exists()) {
                    wavFile.createNewFile();
                }

                FileOutputStream wavFos = new FileOutputStream(wavFile);
                FileInputStream dataInput = new FileInputStream(pcmFile);
                byte[] pcmByte = new byte[1024 * 100];
                int pcmLength = dataInput.read(pcmByte);

                wavFos.write(h, 0, h.length);
                while (pcmLength != -1) {
                    wavFos.write(pcmByte, 0, pcmLength);
                    pcmLength = dataInput.read(pcmByte);
                }
                wavFos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Countdown tied to one item and holder; only its onFinish does work, restoring the static
     * speaker and clearing isPlayingDrawbale so later redraws show the row idle.
     */
    class TimeCount extends CountDownTimer {
        public MessageItem Item;
        public AudioMessageHolder mholderl;

        public TimeCount(MessageItem mItem, AudioMessageHolder holder, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            mholderl = holder;
            Item = mItem;
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // Re-reads the animation from this holder, so it stops this row even when the shared
            // drawable points elsewhere; it also replaces the shared reference.
            drawable = (AnimationDrawable) mholderl.auto_am_me
                    .getDrawable();
            drawable.stop();
            mholderl.auto_me.setVisibility(View.VISIBLE);
            mholderl.auto_am_me.setVisibility(View.GONE);
            Item.setIsPlayingDrawbale(0);

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * A redraw reruns handleAudioMessage for visible rows, which re-applies each item's
     * isPlayingDrawbale flag to the speaker icons.
     */
    public class StopPlayVoice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageAdapter.this.notifyDataSetChanged();
        }
    }

}
