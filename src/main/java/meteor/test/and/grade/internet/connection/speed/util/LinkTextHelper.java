/*
 * A clickable text span that passes its URL to a LinkListener when clicked; with a null listener,
 * clicks do nothing.
 */
package meteor.test.and.grade.internet.connection.speed.util;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkTextHelper extends ClickableSpan {
    private String url;
    private LinkTextHelper.LinkListener listener;

    public LinkTextHelper(String url, LinkListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onUrlClicked(url);
        }
    }

    public interface LinkListener {
        void onUrlClicked(String url);
    }
}
