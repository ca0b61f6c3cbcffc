/*
 * Makes a support-library checkbox preference whose title can wrap: once the base class has bound
 * the row, onBindViewHolder finds the title view by the platform title id and turns off
 * single-line mode. The four constructors only forward to the matching superclass constructors.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends the <code>android.support.v7.preference.CheckBoxPreference</code> in order to allow a multi line title.
 */
public class CustomCheckboxPreference extends CheckBoxPreference {
    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The bound layout may have no view with the platform title id, so the lookup can return
        // null, and the check below then leaves the row unchanged.
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if (textView != null) {
            textView.setSingleLine(false);// allow the title to wrap onto several lines
        }
    }
}
