/*
 * Toast wrapper whose show posts to the main looper, so worker threads can call it. The view only
 * supplies a context, and the toast appears once the main thread reaches the post.
 */
package message;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * 在视图所在窗口上显示一条简短消息, 可在任意线程调用
 */
public class MessageBar {

    private final View view;
    private final String text;
    private final int duration;

    private MessageBar(View view, String text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    /**
     * @param duration 0: 短时显示, 1: 长时显示
     */
    public static MessageBar make(View view, String text, int duration) {
        return new MessageBar(view, text, duration);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(view.getContext(), text, duration).show());
    }
}
