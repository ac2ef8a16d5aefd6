/*
 * Edit text that hands every key event to an optional listener before the input method sees it.
 */
package com.zalmetor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    private KeyImeListener keyImeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener set, the event is passed over here.
        if (keyImeListener != null)
            keyImeListener.onKeyEvent(keyCode, event);
        // Returning false leaves the event to normal handling, so the listener can observe keys
        // such as back but cannot consume them.
        return false;
    }

    public void setKeyImeChangeListener(KeyImeListener listener) {
        this.keyImeListener = listener;
    }

    public interface KeyImeListener {
        void onKeyEvent(int keyCode, KeyEvent event);
    }
}
