/*
 * Shows today's solar date beside its lunar equivalent from DateUtils.getLunarDate. Alongside it
 * come the canchi names of the hour, day, month and year, the tiet khi period, the lunar month
 * name and day, a list of good hours, and a festival or quotation line. onCreate only binds the
 * text views. displayViews, called on each resume, computes everything from the clock at that
 * moment, so the screen is current whenever it returns to the foreground.
 */
package com.quasavio.weather.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.utils.DateUtils;
import com.quasavio.weather.utils.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;

public class YinYangActivity extends BaseAdActivity {

	WWSharedPreferences ww;

	ProgressDialog pd;
	
	TextView txtSolarMonth;
	TextView txtSolarDay;		
	TextView txtDayInWeek;
	TextView txtQuotation;
	TextView txtGoodHours;
	TextView txtLunarMonth;
	TextView txtLunarYinYangMonth;
	TextView txtLunarDay;
	TextView txtLunarYinYangDay;
	TextView txtLunarYinYangHour;
	TextView txtLunarYinYangYear;
	TextView txtSubSeasonPeriod;
	
	
	
	LunarDate currentLunarDate;

	private void displayHDHours(TextView tv) {		
		String hdString = getString(R.string.good_hours);
		// Reads currentLunarDate, so displayViews must set it before calling this.
		ArrayList<String> hdList = currentLunarDate.getGioHoangDao();
		// The first hour is joined with a space and the rest with commas, e.g. a prefix P and
		// hours a, b, c give "P a, b, c". An empty list leaves only the prefix.
		boolean first = true;
		for (String hd : hdList) {
			if (first) {
				first = false;
				hdString += " " + hd;
			} else {
				hdString += ", " + hd;
			}
		}

		tv.setText(hdString);
	}
	
	// Called from onResume.
	private void displayViews() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence the month+1 passed to getLunarDate.
		int month  = calendar.get(Calendar.MONTH);
		int year  = calendar.get(Calendar.YEAR);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// The 0 to 23 hour is paired with the lunar date's getJuliusDay value to get the hour's
		// canchi name.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		// Stored in a field so displayHDHours can use the same lunar date.
		currentLunarDate = DateUtils.getLunarDate(day, month+1, year);
		
		
		txtLunarYinYangHour.setText(getString(R.string.hour_prefix) + " " +
		 DateUtils.getHourInCanchi(currentLunarDate.getJuliusDay(), hour));
		
		txtLunarYinYangMonth.setText(getString(R.string.month_prefix) + " "
				+ currentLunarDate.monthInCanchi());
		
		txtLunarYinYangDay.setText(getString(R.string.day_prefix) + " "
				+ currentLunarDate.dayInCanchi());
		
		txtSubSeasonPeriod.setText(getString(R.string.season_prefix) + " "
				+ DateUtils.getTietKhi(currentLunarDate.getJuliusDay()));
		
		// Year.
		txtLunarYinYangYear.setText(getString(R.string.year_prefix) + " "
				+ currentLunarDate.yearInCanchi());
		
		txtLunarMonth.setText(currentLunarDate.getMonthName(this));
		
		txtLunarDay.setText("" + currentLunarDate.getDay());
		
		txtSolarDay.setText("" + day);
		
		txtQuotation.setText(getQuote());
				
		txtDayInWeek.setText(""+DateUtils.getDayOfWeek(this, dayOfWeek));
		// Hours good.
		
		displayHDHours(txtGoodHours);
		setMonthInfo(txtSolarMonth);
	}
	/* Today's festivals, or a quotation if there are none */
	private String getQuote(){
		// Each festival entry is split on ';' and used only if it has exactly three fields,
		// day;month;text. Entries with any other field count are skipped, and a non-numeric day or
		// month field throws NumberFormatException.
		String[] solarFestival = getResources().getStringArray(R.array.festival);
		String[] lunarFestival = getResources().getStringArray(R.array.festivalLunal);
		String[] quotation = getResources().getStringArray(R.array.quote);
		
		Calendar cl = Calendar.getInstance();
		int day = cl.get(Calendar.DAY_OF_MONTH);
		int month = cl.get(Calendar.MONTH) +1;
		int year = cl.get(Calendar.YEAR);
		
		LunarDate  ld = DateUtils.getLunarDate(day, month, year);
		int lunarDay = ld.getDay();
		int lunarMonth = ld.getMonth();
		// A value from 0 to 999 that picks a quotation below when no festival matches.
		int millisecond = cl.get(Calendar.MILLISECOND);
		String ret = "";
		String split = ";";
		String[] sSolarFestival;
		// Solar entries match on the Gregorian day and month, and the first match wins.
		for (String fest : solarFestival){
			sSolarFestival = fest.split(split);
			if (sSolarFestival.length == 3){
				if (Integer.parseInt(sSolarFestival[0]) == day && Integer.parseInt(sSolarFestival[1]) == month){
					ret = sSolarFestival[2];
					break;
				}
			}
		}
		String[] sLunarFestival;
		// Lunar entries match on the lunar day and month. A match is appended on a new line after
		// any solar festival, so solar "A" plus lunar "B" gives "A\nB".
		for (String fest: lunarFestival){
			sLunarFestival = fest.split(split);
			if(sLunarFestival.length == 3){
				if(Integer.parseInt(sLunarFestival[0]) == lunarDay && Integer.parseInt(sLunarFestival[1]) == lunarMonth){
				if (TextUtils.isEmpty(ret)){
					ret = sLunarFestival[2];
				}else{
					ret += "\n"+sLunarFestival[2];
				}
			  break;
			  }
			}
		}
		if (TextUtils.isEmpty(ret)){
			// Pick a quotation by the current millisecond.
			ret = quotation[millisecond % quotation.length];
		}
		return ret;
	}
	/*Get Month and Year */
	private void setMonthInfo(TextView tv) {
		Calendar cl = Calendar.getInstance();
		// The month is shifted by one because Calendar.MONTH starts at zero.
		tv.setText(getString(R.string.month_prefix) + " " + (cl.get(Calendar.MONTH)+1) + " "
				+ getString(R.string.year_prefix) + " " + (cl.get(Calendar.YEAR)));
	}
	
	
	@Override
	protected void initViews() {
		
		super.initViews();
		
		txtSolarMonth = (TextView) findViewById(R.id.txtSolarMonthInfo);
		txtSolarDay = (TextView) findViewById(R.id.txtSolarDayInfo);		
		txtDayInWeek = (TextView) findViewById(R.id.txtDayOfWeek);
		txtQuotation = (TextView) findViewById(R.id.txtQuotation);
		txtGoodHours = (TextView) findViewById(R.id.txtGoodHours);
		txtLunarMonth = (TextView) findViewById(R.id.txtLunarMonth);
		txtLunarYinYangMonth = (TextView) findViewById(R.id.txtLunarYinYangMonth);
		txtLunarDay = (TextView) findViewById(R.id.txtLunarDay);
		txtLunarYinYangDay = (TextView) findViewById(R.id.txtLunarYinYangDay);
		txtLunarYinYangHour = (TextView) findViewById(R.id.txtLunarYinYangHour);
		txtLunarYinYangYear = (TextView) findViewById(R.id.txtLunarYinYangYear);
		txtSubSeasonPeriod = (TextView) findViewById(R.id.txtSubSeasonPeriod);
		  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinyang);
		
		setupElements();
		initViews();
		setupListeners();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes on every resume, so date, hour and quotation are fresh after the user
		// returns.
		displayViews();
	}


	@Override
	protected void setupElements() {
		super.setupElements();
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();		
	}

}
