/*
 * A fluent builder. with() makes one per context, text() loads a styled string resource and
 * onLinkClick() sets the listener. build() copies the text and replaces each URLSpan with a
 * ClickableSpan over the same range, which passes the href to the listener instead of opening it
 * as a link.
 */
package com.huawei.cv80.printer_huawei.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Turns the <a href="identifier"> links of a string resource into clickable spans that hand the
 * identifier to a listener.
 */
public class LinkTextBuilder {
    public interface OnLinkClickListener {
        void onLinkClick(String identifier);
    }

    private final Context mContext;
    /**
     * An empty default means build() without text() returns empty text.
     */
    private CharSequence mText = "";
    /**
     * The spans read this field when clicked, not when built, so a listener set after build()
     * still receives clicks. While it is null, clicks do nothing.
     */
    private OnLinkClickListener mListener;

    private LinkTextBuilder(Context context) {
        mContext = context;
    }

    public static LinkTextBuilder with(Context context) {
        return new LinkTextBuilder(context);
    }

    public LinkTextBuilder text(int stringRes) {
        // getText keeps the resource's <a> spans, which getString would drop.
        mText = mContext.getText(stringRes);
        return this;
    }

    public LinkTextBuilder onLinkClick(OnLinkClickListener listener) {
        mListener = listener;
        return this;
    }

    public CharSequence build(boolean underline) {
        // The spans are changed on a copy, so the loaded resource text keeps its URLSpans.
        SpannableStringBuilder builder = new SpannableStringBuilder(mText);
        // The span array is taken once before the loop, so the ClickableSpans added inside it are
        // not visited again.
        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String identifier = urlSpan.getURL();
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mListener != null) {
                        mListener.onLinkClick(identifier);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super sets the link colour and its default underline, and this line then
                    // overrides only the underline.
                    ds.setUnderlineText(underline);
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
