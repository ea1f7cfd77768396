/*
 * Clickable span that colours its text. When tapped, it reads the covered characters back out of
 * the TextView and opens them as a URI with an ACTION_VIEW intent.
 */
package is.gem.wear.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A coloured span whose tap opens the text it covers as a web address.
 */
public class TouchableSpan extends ClickableSpan {
    private final Context mContext;
    private final int mColor;

    public TouchableSpan(Context context, int color) {
        mContext = context;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
    }

    @Override
    public void onClick(View widget) {
        // The widget must be a TextView whose text is Spanned and holds this span; the span's own
        // start and end mark out the address.
        Spanned text = (Spanned) ((TextView) widget).getText();
        String url = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
