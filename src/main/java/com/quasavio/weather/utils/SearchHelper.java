/*
 * Folds accented Vietnamese letters and đ/Đ to plain lowercase base letters so city names can be
 * matched without diacritics. The static rename does the work; an instance only keeps a raw city
 * name and folds it on each read.
 */
package com.quasavio.weather.utils;

public class SearchHelper {

    /**
     * Kept as given; folding happens on each getCity() call rather than being stored.
     */
    String City = "";

    public SearchHelper(String city) {
        City = city;
    }

    public static String rename(String nametemp) {
        // Each replace swaps one precomposed character for its base letter. The order does not
        // matter, because no result letter (a, d, e, i, o, u, y) is itself a source. Uppercase
        // accented letters and plain 'Y' become lowercase, but other plain capitals stay, so "Yên
        // Bái" becomes "yen Bai" and "Đà Nẵng" becomes "da Nang". Characters not listed, such as
        // digits, spaces or decomposed combining marks, pass through unchanged. A null name throws
        // NullPointerException.
        nametemp = nametemp.replace('À', 'a')
                .replace('Á', 'a')
                .replace('Ả', 'a')
                .replace('Ã', 'a')
                .replace('Ạ', 'a')
                .replace('Ă', 'a')
                .replace('Ằ', 'a')
                .replace('Ắ', 'a')
                .replace('Ẳ', 'a')
                .replace('Ẵ', 'a')
                .replace('Ặ', 'a')
                .replace('Â', 'a')
                .replace('Ầ', 'a')
                .replace('Ấ', 'a')
                .replace('Ẩ', 'a')
                .replace('Ẫ', 'a')
                .replace('Ậ', 'a')
                .replace('à', 'a')
                .replace('á', 'a')
                .replace('ả', 'a')
                .replace('ã', 'a')
                .replace('ạ', 'a')
                .replace('ă', 'a')
                .replace('ằ', 'a')
                .replace('ắ', 'a')
                .replace('ẳ', 'a')
                .replace('ẵ', 'a')
                .replace('ặ', 'a')
                .replace('â', 'a')
                .replace('ầ', 'a')
                .replace('ấ', 'a')
                .replace('ẩ', 'a')
                .replace('ẫ', 'a')
                .replace('ậ', 'a')
                .replace('đ', 'd')
                .replace('Đ', 'd')
                .replace('È', 'e')
                .replace('É', 'e')
                .replace('Ẻ', 'e')
                .replace('Ẽ', 'e')
                .replace('Ẹ', 'e')
                .replace('Ê', 'e')
                .replace('Ề', 'e')
                .replace('Ế', 'e')
                .replace('Ể', 'e')
                .replace('Ễ', 'e')
                .replace('Ệ', 'e')
                .replace('è', 'e')
                .replace('é', 'e')
                .replace('ẻ', 'e')
                .replace('ẽ', 'e')
                .replace('ẹ', 'e')
                .replace('ê', 'e')
                .replace('ề', 'e')
                .replace('ế', 'e')
                .replace('ể', 'e')
                .replace('ễ', 'e')
                .replace('ệ', 'e')
                .replace('ì', 'i')
                .replace('í', 'i')
                .replace('ỉ', 'i')
                .replace('ĩ', 'i')
                .replace('ị', 'i')
                .replace('Ì', 'i')
                .replace('Í', 'i')
                .replace('Ỉ', 'i')
                .replace('Ĩ', 'i')
                .replace('Ị', 'i')
                .replace('ò', 'o')
                .replace('ó', 'o')
                .replace('ỏ', 'o')
                .replace('õ', 'o')
                .replace('ọ', 'o')
                .replace('ô', 'o')
                .replace('ồ', 'o')
                .replace('ố', 'o')
                .replace('ổ', 'o')
                .replace('ỗ', 'o')
                .replace('ộ', 'o')
                .replace('ơ', 'o')
                .replace('ờ', 'o')
                .replace('ớ', 'o')
                .replace('ở', 'o')
                .replace('ỡ', 'o')
                .replace('ợ', 'o')
                .replace('Ò', 'o')
                .replace('Ó', 'o')
                .replace('Ỏ', 'o')
                .replace('Õ', 'o')
                .replace('Ọ', 'o')
                .replace('Ô', 'o')
                .replace('Ồ', 'o')
                .replace('Ố', 'o')
                .replace('Ổ', 'o')
                .replace('Ỗ', 'o')
                .replace('Ộ', 'o')
                .replace('Ơ', 'o')
                .replace('Ờ', 'o')
                .replace('Ớ', 'o')
                .replace('Ở', 'o')
                .replace('Ỡ', 'o')
                .replace('Ợ', 'o')
                .replace('ù', 'u')
                .replace('ú', 'u')
                .replace('ủ', 'u')
                .replace('ũ', 'u')
                .replace('ụ', 'u')
                .replace('ư', 'u')
                .replace('ừ', 'u')
                .replace('ứ', 'u')
                .replace('ử', 'u')
                .replace('ữ', 'u')
                .replace('ự', 'u')
                .replace('Ù', 'u')
                .replace('Ú', 'u')
                .replace('Ủ', 'u')
                .replace('Ũ', 'u')
                .replace('Ụ', 'u')
                .replace('Ư', 'u')
                .replace('Ừ', 'u')
                .replace('Ứ', 'u')
                .replace('Ử', 'u')
                .replace('Ữ', 'u')
                .replace('Ự', 'u')
                .replace('ỳ', 'y')
                .replace('ý', 'y')
                .replace('ỷ', 'y')
                .replace('ỹ', 'y')
                .replace('ỵ', 'y')
                .replace('Y', 'y')
                .replace('Ỳ', 'y')
                .replace('Ý', 'y')
                .replace('Ỷ', 'y')
                .replace('Ỹ', 'y')
                .replace('Ỵ', 'y');
        return nametemp;
    }

    /**
     * Folds the stored name; a SearchHelper built with null throws here.
     */
    public String getCity() {
        return rename(City);
    }

    /**
     * Ignores the stored name and folds the argument, the same as calling rename directly.
     */
    public String getCity(String city) {
        return rename(city);
    }
}
