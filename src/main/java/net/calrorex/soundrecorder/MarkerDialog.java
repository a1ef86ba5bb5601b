/*
 * Custom alert dialog built from the dialog_base layout, with a title, an icon, a message or
 * embedded view, and confirm and cancel buttons. onCreate sizes the window from the display width,
 * sets the layout and caches the views. Because of that, every setter that touches a view works
 * only after the dialog has been created, for example after show. Button clicks go through
 * onClick, which passes them to the caller's boolean listener and dismisses only when that
 * listener allows it.
 */
package net.calrorex.soundrecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eliferun.soundrecorder.R;

/**
 *
 * description: 标题弹窗
 */
public class MarkerDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Kept so that onCreate can reach the window service.
     */
    private Context context;
    private TextView mTitleText;
    private TextView mContentText;
    private LinearLayout mContentParent;
    private Button mConfirm;
    private Button mCancel;
    private OnClickListener mConfirmListener;
    private OnClickListener mCancelListener;

    public MarkerDialog(Context context) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        float mRate;
        // Narrow displays get 96% of the width and wider ones 90%. For example, a 480 px display
        // gives (int)(480 * 0.96f) = 460 px.
        if (width < 500) {
            mRate = 0.96f;
        } else if (width < 900) {
            mRate = 0.90f;
        } else {
            mRate = 0.90f;
        }
        mParams.width = (int) (width * mRate);
        mParams.dimAmount = 0.2f;
        getWindow().setAttributes(mParams);

        // Set after the window attributes, and every findViewById below depends on this layout.
        setContentView(R.layout.dialog_base);

        mTitleText = findViewById(R.id.dialog_title);
        mContentText = findViewById(R.id.dialog_content_text);
        mContentParent = findViewById(R.id.dialog_content);
        mConfirm = findViewById(R.id.dialog_button_yes);
        mConfirm.setOnClickListener(this);
        mCancel = findViewById(R.id.dialog_button_no);
        mCancel.setOnClickListener(this);
        // A tap outside the window leaves the dialog open.
        setCanceledOnTouchOutside(false);
    }

    /**
     * A null text keeps the label from the layout. The listener's return value decides whether a
     * confirm click dismisses the dialog.
     */
    public void setConfirmListener(String text, OnClickListener l) {
        mConfirmListener = l;
        if (text != null) {
            mConfirm.setText(text);
        }
    }

    public void setCancelListener(String text, OnClickListener l) {
        mCancelListener = l;
        if (text != null) {
            mCancel.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.dialog_button_yes == view.getId()) {
            // The dialog dismisses when there is no listener or the listener returns true.
            // Returning false keeps it open, for example so input can be checked again.
            if (mConfirmListener == null || mConfirmListener.onClick(view)) {
                dismiss();
            }
        } else if (R.id.dialog_button_no == view.getId()) {
            if (mCancelListener == null || mCancelListener.onClick(view)) {
                dismiss();
            }
        }
    }

    /**
     * The icon is looked up on each call, so this needs the content view that onCreate sets.
     */
    public void setMarkerIcon(int resId) {
        ImageView icon = findViewById(R.id.dialog_icon);
        icon.setImageResource(resId);
    }

    public void setMarkerTitleDes(String des) {
        TextView view = findViewById(R.id.dialog_title_des);
        view.setText(des);
    }

    public void setIconClickListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_icon).setOnClickListener(listener);
    }

    public void setMarkerTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setMarkerTitle(int resId) {
        setMarkerTitle(getContext().getString(resId));
    }

    /**
     * The message view is made visible before the text is set, whatever visibility the layout gave
     * it.
     */
    public void setMarkerMessage(CharSequence message) {
        mContentText.setVisibility(View.VISIBLE);
        mContentText.setText(message);
    }

    public void setMarkerMessage(int resId) {
        setMarkerMessage(getContext().getString(resId));
    }

    /**
     * Views are appended to the content container, so repeated calls stack them instead of
     * replacing them.
     */
    public void setMarkerView(View view) {
        mContentParent.addView(view);
    }

    public void setMarkerConfirmDrawable(int resId) {
        mConfirm.setBackgroundResource(resId);
    }

    /**
     * The divider is hidden whichever button goes. BUTTON_POSITIVE hides confirm, and any other
     * value hides cancel.
     */
    public void hideButton(int which) {
        findViewById(R.id.button_divider).setVisibility(View.GONE);
        if (which == BUTTON_POSITIVE) {
            mConfirm.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Inside this class the name means this interface, not DialogInterface.OnClickListener. Return
     * true to let the dialog dismiss after the click.
     */
    public interface OnClickListener {
        public boolean onClick(View view);
    }
}
