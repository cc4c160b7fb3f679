// Stand-in for waitingdots' DotsTextView (the served artifact holds it in another package): a
// TextView showing "..." whose dots appear one by one, over and over, once start() is called.
package pl.tajchert.waitingdots;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class DotsTextView extends TextView {

    private static final long STEP_MS = 300;

    private int visibleDots;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            visibleDots = (visibleDots + 1) % 4;
            SpannableString dots = new SpannableString("...");
            if (visibleDots < 3) {
                dots.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), visibleDots, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(dots);
            postDelayed(this, STEP_MS);
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
