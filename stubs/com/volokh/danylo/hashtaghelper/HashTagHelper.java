// Stand-in for the hashtag-helper library (not served): colours each #tag of a TextView and makes
// it clickable. A tag is '#' followed by letters, digits and the extra characters given to create.
package com.volokh.danylo.hashtaghelper;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class HashTagHelper {
    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        public static HashTagHelper create(int color, OnHashTagClickListener listener, char... additionalHashTagChars) {
            return new HashTagHelper(color, listener, new String(additionalHashTagChars));
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;
    private final String additionalChars;

    private HashTagHelper(int color, OnHashTagClickListener listener, String additionalChars) {
        this.color = color;
        this.listener = listener;
        this.additionalChars = additionalChars;
    }

    /**
     * This stub colours and links only the text present when handle is called, so later edits get
     * no tags, unlike the library, which also adds a TextWatcher to the TextView to re-colour tags
     * as the text changes.
     */
    public void handle(TextView textView) {
        CharSequence text = textView.getText();
        SpannableString spannable = new SpannableString(text);
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) != '#') {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < text.length() && isTagChar(text.charAt(end))) end++;
            if (end > i + 1) {
                final String tag = text.subSequence(i + 1, end).toString();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) listener.onHashTagClicked(tag);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                    }
                }, i, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || additionalChars.indexOf(c) >= 0;
    }
}
