/*
 * A checkbox preference whose title and summary text are white. The platform builds the standard
 * preference row, and its two framework text views are then recolored.
 */
package com.quasavio.weather.ui.customview;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WhiteTextPrefCheckbox extends CheckBoxPreference {

	public WhiteTextPrefCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WhiteTextPrefCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WhiteTextPrefCheckbox(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The row from the superclass is cast to ViewGroup so the framework title and summary ids
		// can be looked up inside it. The white color is read from the parent's resources each
		// time a row is built.
		ViewGroup view = (ViewGroup) super.onCreateView(parent);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setTextColor(parent.getResources().getColor(android.R.color.white));
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		summary.setTextColor(parent.getResources().getColor(android.R.color.white));
		return view;
	}
}
