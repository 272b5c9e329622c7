/*
 * Stand-in for the balance bar of the maker's separate recharge SDK, which no registry serves:
 * a TextView that shows prefix, balance and suffix.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class InquiryBar extends TextView {
    private String prefix = "";
    private String suffix = "";

    public interface OnInquiryFinihsedListener {
        void onInquiryFinished(String youbi);
    }

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInquiryPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setInquirySuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setYoubiBalance(String balance) {
        setText(prefix + balance + suffix);
    }

    /** Shows the new balance and tells the listener. */
    public void startInquiry(String old, String youbiIncrement, String youbi,
            OnInquiryFinihsedListener listener) {
        setYoubiBalance(youbi);
        if (listener != null) {
            listener.onInquiryFinished(youbi);
        }
    }
}
