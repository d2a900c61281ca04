/*
 * Checks names against precompiled patterns and trims free text down to a valid English pet name.
 * Null or empty input fails every check and sanitizes to an empty string, while exceptions during
 * matching are logged and reported as invalid.
 */
package ai.enjoy.utils;

import com.elvishew.xlog.XLog;

import java.util.regex.Pattern;

public class StringValidator {
    public static final int PET_ENGLISH_NAME_MAX_LENGTH = 14;
    private static final String TAG = "StringValidator";

    /**
     * One or more runs of letters separated by whitespace, with none at either end. Anna Lee and
     * Anna  Lee match, while a leading space, a digit or a hyphen fails; \p{L} covers letters of
     * any script.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L}]+(\\s+[\\p{L}]+)*$", Pattern.CASE_INSENSITIVE);
    /**
     * A single run of letters of any script, so spaces are rejected as well.
     */
    private static final Pattern PET_NAME_PATTERN = Pattern.compile("^[\\p{L}]+$", Pattern.CASE_INSENSITIVE);
    private static final Pattern PET_ENGLISH_LETTERS_ONLY = Pattern.compile("^[a-zA-Z]+$");

    /**
     * 验证真实姓名格式
     * 规则：包含至少一个单词，单词之间用空格分隔，只含字母
     *
     * @param name 待验证的名字
     * @return 验证通过返回true，否则返回false
     */
    public static boolean isValidName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }

        try {
            return NAME_PATTERN.matcher(name).matches();
        } catch (Exception e) {
            XLog.tag(TAG).e("isValidName: ", e);
            return false;
        }
    }

    /**
     * 验证宠物名字格式
     * 规则：仅允许字母（Unicode字母），不允许数字/特殊字符
     *
     * @param petName 待验证的宠物名字
     * @return 验证通过返回true，否则返回false
     */
    public static boolean isValidPetName(String petName) {
        if (petName == null || petName.isEmpty()) {
            return false;
        }

        try {
            return PET_NAME_PATTERN.matcher(petName).matches();
        } catch (Exception e) {
            XLog.tag(TAG).e("isValidPetName: ", e);
            return false;
        }
    }

    public static boolean isValidEnglishPetName(String petName) {
        if (petName == null || petName.isEmpty()) {
            return false;
        }
        // The length limit is checked before the pattern, so a name of 15 letters fails even
        // though every character is a letter.
        if (petName.length() > PET_ENGLISH_NAME_MAX_LENGTH) {
            return false;
        }
        try {
            return PET_ENGLISH_LETTERS_ONLY.matcher(petName).matches();
        } catch (Exception e) {
            XLog.tag(TAG).e("isValidEnglishPetName: ", e);
            return false;
        }
    }

    /**
     * Keeps only ASCII letters, in order, and stops at the 14th, so Max 2 the Dog! becomes
     * MaxtheDog. Anything after the cap is ignored, and a non-empty result always passes
     * isValidEnglishPetName.
     */
    public static String sanitizeEnglishPetName(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        StringBuilder filtered = new StringBuilder(PET_ENGLISH_NAME_MAX_LENGTH);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                if (filtered.length() >= PET_ENGLISH_NAME_MAX_LENGTH) {
                    break;
                }
                filtered.append(ch);
            }
        }
        return filtered.toString();
    }
}
