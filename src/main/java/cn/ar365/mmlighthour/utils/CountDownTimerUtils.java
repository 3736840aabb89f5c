/*
 * Subclasses the platform CountDownTimer; once the caller starts it, onTick runs every interval
 * and onFinish runs at the end.
 */
package cn.ar365.mmlighthour.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: it is disabled and shows the seconds left, then gets its text back
 * and is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;
    private CharSequence mText;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        // Captured once here, so onFinish restores whatever the view showed when the timer was
        // built.
        mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Rounds up to whole seconds: 59001 ms left shows "60s", and 1 ms shows "1s".
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
