/*
 * List adapter for a device's queued story downloads, with a delete action on each row. The first
 * row is labelled as downloading and the rest as waiting. Tapping a row's delete icon opens a
 * confirmation dialog whose btn_cancel handler posts the story id to DELE_MIDOU_STORY, while
 * btn_ok only closes it. MidouDelStory keeps the ShowList it was created for and, on code 0,
 * removes that object, refreshes the list and broadcasts "android.intent.action.Story_del". The
 * loading dialog shown before the request is dismissed on both success and failure.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.bean.storyBean.ShowList;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DownLoadAdapter extends BaseAdapter {
    private List<ShowList> mList;
    private Context mContext;
    private boolean isShow;
    private Activity mActivity;
    private String mMIdouId;
    /**
     * Holds the most recently opened confirmation dialog, which both of its buttons cancel through
     * this field.
     */
    private AlertDialog dlg;

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public DownLoadAdapter(Activity activity, Context context, List<ShowList> mList, String midouId) {
        this.mList = mList;
        mContext = context;
        mMIdouId = midouId;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.down_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_image_icon);
            holder.tv_names = (TextView) view.findViewById(R.id.tv_addfriends_name);
            holder.move_rl = (RelativeLayout) view.findViewById(R.id.move_rl);
            holder.del = (ImageView) view.findViewById(R.id.del);
            holder.down_state = (TextView) view.findViewById(R.id.down_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Status depends only on position: row 0 reads "downloading" and every other row reads
        // "waiting to download".
        if (i == 0) {
            holder.down_state.setText("正在下载");
        } else {
            holder.down_state.setText("等待下载");
        }
        ImageLoader.getInstance().displayImage(mList.get(i).getCover(), holder.iv_icon);
        holder.tv_names.setText(mList.get(i).getName());
        // Set again on every call because recycled rows get a new position i.
        holder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitGameAlert(i);
            }
        });
        return view;
    }

    // 弹出提示框
    private void showExitGameAlert(final int i) {
        dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The custom layout replaces the window content after show(), so the buttons and texts are
        // found through the window.
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView content = (TextView) window.findViewById(R.id.content);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        content.setText("确定要将此故事删除？");
        tv_title.setText("删除故事");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");

                HashMap<String, Object> map = new HashMap<>();
                HashMap<String, Object> map2 = new HashMap<>();
                // Story ids are keyed by row position, so deleting row 2 with story id 57 sends
                // {"ids":{"2":57},"deviceId":...}.
                map2.put("" + i, mList.get(i).getId());
                map.put("ids", map2);
                map.put("deviceId", mMIdouId);
                // 发送删除故事的请求
                new MidouDelStory(i).sendHttpUtilsPost(PushApplication.context, URLData.DELE_MIDOU_STORY,
                        map);

                dlg.cancel();
            }
        });
    }

    class MidouDelStory extends HttpManager2 {
        private int mPosition;
        private ShowList mShowList;

        public MidouDelStory(int position) {
            mPosition = position;
            // Capturing the object, not only the index, lets the success handler remove the right
            // story even if positions shift before the reply.
            mShowList = mList.get(position);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆删除故事的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    MyDialog dialog = new MyDialog(mActivity);
                    dialog.show("删除成功");
                    dialog.dismiss(2000L);
                    // Removes the first element equal to the captured story, then redraws so row 0
                    // and its "downloading" label move to the next story.
                    mList.remove(mShowList);
                    notifyDataSetChanged();

                    // 发送故事已删除的广播
                    Intent intent = new Intent("android.intent.action.Story_del");
                    intent.putExtra("msg", "");
                    PushApplication.context.sendBroadcast(intent);
                } else {
                    // A non-zero code shows the server's "msg" text for two seconds and leaves the
                    // list unchanged.
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(mActivity);
                    dialogFail.show(jsonObject.getString("msg"));
                    dialogFail.dismiss(2000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_names;
        ImageView del;
        RelativeLayout move_rl;
        TextView down_state;
    }
}
