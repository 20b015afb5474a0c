/*
 * Base for custom dialogs: a subclass supplies the content view and a hook that runs before each
 * show. Callers set width and animations through chained setters that return the subclass type T.
 * onCreate removes the title bar and wraps the content in a LinearLayout sized to a fraction of
 * the screen width. onStart runs the hook and then the show animation, if one is set.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * @Description: 自定义对话框的基类，子类给出内容 onCreateView，显示前在 setUiBeforShow 中设置
 */
public abstract class BaseDialog<T> extends Dialog {
    protected Context context;
    /**
     * Fraction of the screen width given to the content; read only in onCreate, so it must be set
     * before the dialog is first shown.
     */
    private float widthScale = 1f;
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;
    private View contentView;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView; Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = onCreateView();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LinearLayout root = new LinearLayout(context);
        // The content width is the screen width times widthScale, truncated: 1080 px at 0.8 gives
        // 864 px; the height wraps the content.
        root.addView(contentView, new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each show refreshes the UI before the animation plays.
        setUiBeforShow();
        if (showAnim != null) {
            showAnim.playOn(contentView);
        }
    }

    /**
     * The unchecked cast lets chained calls keep the subclass type; T must be the subclass itself,
     * or the caller's assignment fails at runtime.
     */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    public int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
