/*
 * Maps numeric weather condition codes to app resources: a localized condition name, an icon
 * drawable for a given icon style and type, a notification string and a widget background
 * drawable. The notification and background lookups read the code of the last saved weather from
 * WWSharedPreferences and parse it with Integer.parseInt, so a non-numeric stored code throws
 * NumberFormatException. The String overloads parse their argument and delegate to the int
 * versions.
 */
package com.quasavio.weather.utils;

import android.content.Context;
import android.content.res.Resources;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;

public class ResourceUtils {

    /**
     * Codes 0 to 47 index R.array.weather directly; any larger code, such as 3200, takes entry 48,
     * so the array needs at least 49 entries. A negative code throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getConditionByCode(Context ctx, int condition) {
        Resources resource = ctx.getResources();
        String[] conditions = resource.getStringArray(R.array.weather);
        if (condition <= 47)
            return conditions[condition];
        else
            return conditions[48];
    }

    public static String getConditionByCode(Context context, String condition) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number,
        // including null.
        int conditionCode = Integer.parseInt(condition);
        return getConditionByCode(context, conditionCode);
    }

    public static int getImageByCode(String conditionCode, String iconStyle, int iconType) {
        int conInt = Integer.parseInt(conditionCode);
        return getImageByCode(conInt, iconStyle, iconType);
    }

    public static int getNotifResource(Context context) {
        // This starting value is always overwritten, since the switch has a default branch.
        int ret = R.string.notif_rain;
        WWSharedPreferences ww = WWSharedPreferences.getInstance(context);
        int code = Integer.parseInt(ww.getLastWeatherInfo().getCode());

        // Storm, cloudy, hot, fog and rain codes map to their notification strings; any unlisted
        // code, such as 48 or 3200, gets notif_normal. For example, code 44 gives notif_cloudy.
        switch (code) {
            // storm
            case 0:
            case 1:
            case 2:
            case 4:
            case 23:
            case 24:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                ret = R.string.notif_storm;
                break;
            case 44:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                ret = R.string.notif_cloudy;
                break;
            // hot
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                ret = R.string.notif_hot;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                ret = R.string.notif_fog;
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 18:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 35:
            case 40:
            case 41:
            case 42:
            case 43:
            case 46:
                ret = R.string.notif_rain;
                break;
            default:
                ret = R.string.notif_normal;
        }
        return ret;
    }

    public static int getWgBackgroundResource(Context context) {
        // The gradient stays the result when image backgrounds are off, and also for any code the
        // switch does not list, such as 3200, because the switch has no default.
        int ret = R.drawable.location_picker_gradient;
        WWSharedPreferences ww = WWSharedPreferences.getInstance(context);
        if (ww.isImageBackground()) {
            // The saved code is only read and parsed when image backgrounds are on.
            int code = Integer.parseInt(ww.getLastWeatherInfo().getCode());
            switch (code) {
                // storm
                case 0:
                case 1:
                case 2:
                case 4:
                case 23:
                case 24:
                case 37:
                case 38:
                case 39:
                case 45:
                case 47:
                    ret = R.drawable.bg_wg_storm;
                    break;
                // Rain codes split across two drawables: 3, 11, 12 and 40 use bg_wg_rainy, while 5
                // to 10, 13 to 18, 35, 41 to 43 and 46 use bg_wg_rainy2.
                case 3:
                    ret = R.drawable.bg_wg_rainy;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    ret = R.drawable.bg_wg_rainy2;
                    break;
                case 11:
                case 12:
                    ret = R.drawable.bg_wg_rainy;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    ret = R.drawable.bg_wg_rainy2;
                    break;
                case 19:
                case 20:
                case 21:
                case 22:
                    ret = R.drawable.bg_wg_fog;
                    break;
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    ret = R.drawable.bg_wg_cloudy;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 36:
                    ret = R.drawable.bg_wg_sunny;
                    break;
                case 35:
                    ret = R.drawable.bg_wg_rainy2;
                    break;
                case 40:
                    ret = R.drawable.bg_wg_rainy;
                    break;
                case 41:
                case 42:
                case 43:
                    ret = R.drawable.bg_wg_rainy2;
                    break;
                case 44:
                    ret = R.drawable.bg_wg_cloudy;
                    break;
                case 46:
                    ret = R.drawable.bg_wg_rainy2;
                    break;
            }
        }
        return ret;
    }

    /**
     * In every branch, code 3200 takes the last entry of the chosen array and any other code
     * indexes it directly, so it must be below that array's length. ICON_STYLE_HANHMIT ignores
     * iconType, and ICON_STYLE_TOANND uses its grey array only for ICON_TYPE_WIDGET_GREY and its
     * normal array for every other type.
     */
    public static int getImageByCode(int conditionCode, String iconStyle, int iconType) {
        if (iconStyle.equals(Consts.ICON_STYLE_HANHMIT)) {
            return conditionCode == 3200 ? ImageSourceUtils.condition_style1_widget[ImageSourceUtils.condition_style1_widget.length - 1] : ImageSourceUtils.condition_style1_widget[conditionCode];
        } else if (iconStyle.equals(Consts.ICON_STYLE_HIEUNT49)) {
            if (iconType == Consts.ICON_TYPE_WIDGET_NORMAL) {
                return conditionCode == 3200 ? ImageSourceUtils.condition_style3_widget[ImageSourceUtils.condition_style3_widget.length - 1] : ImageSourceUtils.condition_style3_widget[conditionCode];
            } else if (iconType == Consts.ICON_TYPE_WIDGET_GREY) {
                return conditionCode == 3200 ? ImageSourceUtils.condition_style3_widget_grey[ImageSourceUtils.condition_style3_widget_grey.length - 1] : ImageSourceUtils.condition_style3_widget_grey[conditionCode];

            } else if (iconType == Consts.ICON_TYPE_NORMAL) {
                return conditionCode == 3200 ? ImageSourceUtils.condition_style3_normal[ImageSourceUtils.condition_style3_normal.length - 1] : ImageSourceUtils.condition_style3_normal[conditionCode];
            }
        } else if (iconStyle.equals(Consts.ICON_STYLE_TOANND)) {
            if (iconType == Consts.ICON_TYPE_WIDGET_GREY) {
                return conditionCode == 3200 ? ImageSourceUtils.condition_style2_widget_grey[ImageSourceUtils.condition_style2_widget_grey.length - 1] : ImageSourceUtils.condition_style2_widget_grey[conditionCode];
            } else {
                return conditionCode == 3200 ? ImageSourceUtils.condition_style2_widget_normal[ImageSourceUtils.condition_style2_widget_normal.length - 1] : ImageSourceUtils.condition_style2_widget_normal[conditionCode];
            }
        }
        // Reached for an unmatched style, or for ICON_STYLE_HIEUNT49 with an iconType other than
        // its three handled types.
        return R.drawable.condition_3200;
    }
}
