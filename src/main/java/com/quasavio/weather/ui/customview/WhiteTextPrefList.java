/*
 * A list preference whose title and summary text are white. The standard row built by the platform
 * is reused, and only the colors of its framework title and summary views are changed.
 */
package com.quasavio.weather.ui.customview;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WhiteTextPrefList extends ListPreference {

	public WhiteTextPrefList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WhiteTextPrefList(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The colors are applied after the superclass builds the row, so the standard layout and
		// binding are kept.
		ViewGroup view = (ViewGroup) super.onCreateView(parent);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setTextColor(parent.getResources().getColor(android.R.color.white));
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		summary.setTextColor(parent.getResources().getColor(android.R.color.white));
		return view;
	}
}
