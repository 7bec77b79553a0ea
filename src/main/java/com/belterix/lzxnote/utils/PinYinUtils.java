/*
 * Turns each character of a string into its pinyin through pinyin4j and leaves characters without
 * a reading unchanged.
 */
package com.belterix.lzxnote.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

    /**
     * Full pinyin in lower case without tones, e.g. "张三" gives "zhangsan". Other characters are
     * kept as they are.
     */
    public static String getPingYin(String chinese) {
        // Lower case and no tone marks, with ü written as "v", so "绿" gives "lv".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // chinese must not be null. A character outside the BMP arrives as two surrogate chars,
        // and each is looked up on its own.
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            try {
                // A null result, or a swallowed format exception, leaves pinyin null, and the
                // character is then appended as it is.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (pinyin != null && pinyin.length > 0) {
                // For a character with several readings only the first one returned is used.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
