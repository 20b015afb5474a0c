/*
 * Removes characters whose code points fall in fixed symbol and emoji ranges, and copies all other
 * characters unchanged.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

/**
 * 去掉文字里的 emoji 表情
 */
public class EmojiFilter {

    /**
     * Null input returns null, and an empty string returns an empty string.
     */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        int i = 0;
        while (i < source.length()) {
            // Walks by code point, so a surrogate pair such as U+1F600 is tested as one value, and
            // both of its chars are skipped together.
            int cp = source.codePointAt(i);
            if (!isEmoji(cp)) {
                buf.appendCodePoint(cp);
            }
            // Advances 2 chars for supplementary code points and 1 otherwise.
            i += Character.charCount(cp);
        }
        return buf.toString();
    }

    private static boolean isEmoji(int cp) {
        // Also drops the variation selector and the zero-width joiner, so joined sequences leave
        // no leftover modifiers.
        return (cp >= 0x1F000 && cp <= 0x1FFFF) // 表情、符号、旗帜
                || (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0xFE0F || cp == 0x200D; // 变体选择符、连接符
    }
}
