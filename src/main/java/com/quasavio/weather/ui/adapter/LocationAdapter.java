/*
 * Shows a list of city names, one per row. Each row uses the location_list_item layout, and the
 * city name at that position is written into its txtCityName view.
 */
package com.quasavio.weather.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasavio.weather.R;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<String> {
	Context context;
	ArrayList<String> cities;

	public LocationAdapter(Context context, int textViewResourceId, ArrayList<String> cities) {
		super(context, textViewResourceId, cities);
		this.context = context;
		this.cities = cities;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View rowView = view;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row view handed back by the list is reused, and a new layout is inflated only when it
		// is null. A reused row still has its text overwritten, so it never shows an old city.
		if (rowView == null){
			rowView = layoutInflater.inflate(R.layout.location_list_item, viewGroup, false);
		}
		TextView txtCityName = (TextView) rowView.findViewById(R.id.txtCityName);
		// The position indexes the same list that was given to the superclass, so it must be
		// between 0 and the list size minus one.
		txtCityName.setText(cities.get(position));
		return rowView;
	}
}
