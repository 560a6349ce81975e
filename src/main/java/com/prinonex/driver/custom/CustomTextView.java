/*
 * TextView that sets one of three bundled font assets, chosen by the typeface attribute of the
 * CustomView styleable, when it is inflated from XML. Each constructor that receives attributes
 * reads that value, falling back to 0 (regular), then creates the matching Typeface from assets
 * and applies it. An attribute value outside 0 to 2 throws IllegalArgumentException during
 * inflation.
 */
package com.prinonex.driver.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prinonex.driver.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * These are the values the typeface attribute maps to; 0 doubles as the default when XML
     * leaves it out.
     */
    private static final int SF_UI_REGULAR = 0;
    private static final int SF_UI_LIGHT = 1;
    private static final int SF_UI_MEDIUM = 2;


    public CustomTextView(Context context) {
        // Created from code, the view reads no attributes and keeps the default font from its
        // theme.
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // The typeface is taken before recycle, because the TypedArray is not usable once it is
        // recycled.
        int typefaceCode = values.getInt(R.styleable.CustomView_typeface, SF_UI_REGULAR);
        values.recycle();

        setTypeface(context, typefaceCode);
    }

    /**
     * This overloads the framework setTypeface(Typeface) and creates a new Typeface from assets on
     * each call. For example, typeface="0" or no attribute loads the Regular file, and 5 reaches
     * default and throws.
     */
    private Typeface setTypeface(Context context, int typefaceCode) throws IllegalArgumentException {
        Typeface typeface;
        switch (typefaceCode) {
            case SF_UI_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Regular_0.otf");
                setTypeface(typeface);
                break;
            case SF_UI_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Light_0.otf");
                setTypeface(typeface);
                break;
            case SF_UI_MEDIUM:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Medium_0.otf");
                setTypeface(typeface);
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceCode);
        }
        return typeface;
    }
}
