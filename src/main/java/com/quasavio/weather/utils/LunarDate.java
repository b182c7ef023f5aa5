/*
 * Holds one lunar date with its day number jd and derives display names from those numbers; the
 * fields are set once in the constructor and never changed. Names come from DateUtils.CAN and
 * DateUtils.CHI, indexed modulo 10 and modulo 12.
 */
package com.quasavio.weather.utils;

import android.content.Context;
import android.content.res.Resources;

import com.quasavio.weather.R;

import java.util.ArrayList;

public class LunarDate {
    /**
     * Six twelve-character masks; character i set to '1' puts DateUtils.CHI[i] into
     * getGioHoangDao's result.
     */
    static String[] GIO_HD = new String[]{"110100101100", "001101001011", "110011010010", "101100110100", "001011001101",
            "010010110011"};

    private int day, month, year, leap, jd;

    public LunarDate(int d, int m, int y, int l, int juliusday) {
        this.day = d;
        this.month = m;
        this.year = y;
        this.leap = l;
        this.jd = juliusday;
    }

    public String dayInCanchi() {
        // For jd 100: (100+9)%10 = 9 and (100+1)%12 = 5, giving CAN[9] and CHI[5].
        return DateUtils.CAN[(jd + 9) % 10] + " " + DateUtils.CHI[(jd + 1) % 12];
    }

    public int getDay() {
        return day;
    }

    public ArrayList<String> getGioHoangDao() {
        ArrayList<String> ret = new ArrayList<String>();
        // The day's CHI index is folded into 0–5, so indices six apart share a mask; for jd 100,
        // 101%12 = 5 and GIO_HD[5] is used.
        String gioHD = GIO_HD[((jd + 1) % 12) % 6];
        for (int i = 0; i < 12; i++) {
            if (gioHD.charAt(i) == '1') {
                ret.add(DateUtils.CHI[i]);
            }
        }
        return ret;
    }

    public int getJuliusDay() {
        return jd;
    }

    public int getLeap() {
        return leap;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthName(Context context) {
        Resources res = context.getResources();
        String ret = res.getString(R.string.month_prefix) + " ";
        // Only months 1 and 12 have named strings; any other month is appended as its number, and
        // a leap value of 1 adds the leap-month suffix.
        if (month == 1) {
            ret += res.getString(R.string.lunar_january);
        } else if (month == 12) {
            ret += res.getString(R.string.lunar_december);
        } else {
            ret += month;
        }
        if (leap == 1) {
            ret += " (" + res.getString(R.string.leap_month) + ")";
        }
        return ret;
    }

    public int getYear() {
        return year;
    }

    public String monthInCanchi() {
        return DateUtils.CAN[(year * 12 + month + 3) % 10] + " " + DateUtils.CHI[(month + 1) % 12];
    }

    public String yearInCanchi() {
        return DateUtils.CAN[(year + 6) % 10] + " " + DateUtils.CHI[(year + 8) % 12];
    }
}
