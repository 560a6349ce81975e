/*
 * Adds nothing of its own: each of the three constructors passes its arguments straight to the
 * library CircleImageView, so layouts can name this class while keeping the library's round
 * drawing.
 */
package com.prinonex.driver.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round ImageView for profile pictures, usable from layouts.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
