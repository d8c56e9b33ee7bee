/*
 * Shows a label behind a colored prefix marker. When the view is inflated from XML, the styleable
 * attributes set the prefix text, its color and whether the field is required. setText then puts
 * the prefix in front of the text and colors only the prefix. Required fields fall back to an
 * asterisk marker, and optional ones get three plain spaces instead.
 */
package com.dorvino.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvino.phone.R;

public class RequiredTextView extends AppCompatTextView {

    /**
     * Default prefix used until init reads the attributes.
     */
    private String prefix = "* ";
    private int prefixColor = Color.RED;

    public RequiredTextView(Context context) {
        super(context);
    }

    public RequiredTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RequiredTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RequiredTextView);
        prefix = attributes.getString(R.styleable.RequiredTextView_prefix);
        prefixColor = attributes.getInteger(R.styleable.RequiredTextView_prefixColor, Color.RED);

        String text = attributes.getString(R.styleable.RequiredTextView_android_text);
        boolean required = attributes.getBoolean(R.styleable.RequiredTextView_required, true);
        // On a required field, a missing or empty prefix attribute falls back to "* ". A missing
        // text becomes "", so setText never joins the prefix with "null".
        if (required) {
            if (TextUtils.isEmpty(prefix)) {
                prefix = "* ";
            }
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
        } else {
            // Optional fields ignore any prefix attribute and use three spaces.
            prefix = "   ";
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
        }

        // All values are read before the TypedArray is recycled. It must not be touched after this
        // call.
        attributes.recycle();

        setText(text);
    }

    /**
     * This overload is picked only for String arguments. Calls that pass another CharSequence go
     * to the base setter and get no prefix.
     */
    public void setText(String text) {
        Spannable spannedText = new SpannableString(prefix + text);
        // The span covers [0, prefix.length()). With "* " and "Name", only the first two
        // characters of "* Name" are colored.
        spannedText.setSpan(new ForegroundColorSpan(prefixColor), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A Spannable argument resolves to the inherited CharSequence setter, so this call does
        // not come back into this method.
        setText(spannedText);
    }
}
