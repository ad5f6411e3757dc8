/*
 * Static text helpers: wrap splits plain text into lines of at most a given character count, and
 * smallCaps swaps letters for fixed small-capital characters while keeping § formatting codes.
 */
package net.privomex.kaisengrades.grades;

import java.util.ArrayList;
import java.util.List;

public class KaisenText {
    private KaisenText() {}

    /**
     * Greedy wrap on runs of whitespace: a word joins the current line if the line plus a space
     * plus the word fits, otherwise the line is flushed first. A word longer than width stands
     * alone unbroken, and null or blank text gives an empty list. Example: "aa bb cc" at width 5
     * gives "aa bb" (2+1+2=5), then "cc".
     */
    public static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return out;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() == 0) {
                line.append(word);
            } else if (line.length() + 1 + word.length() <= width) {
                line.append(' ').append(word);
            } else {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            }
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }

    public static String smallCaps(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            // A § and the character after it are copied unchanged so formatting codes survive. A
            // trailing § goes through the mapping, which returns it as is.
            if (character == '\u00a7' && i + 1 < text.length()) {
                builder.append(character).append(text.charAt(i + 1));
                i++;
                continue;
            }
            builder.append(toSmallCaps(character));
        }
        return builder.toString();
    }

    /**
     * Both cases map to the same result. x and X become lowercase x, and anything outside a to z
     * is returned unchanged.
     */
    private static char toSmallCaps(char character) {
        return switch (character) {
            case 'a', 'A' -> '\u1D00';
            case 'b', 'B' -> '\u0299';
            case 'c', 'C' -> '\u1D04';
            case 'd', 'D' -> '\u1D05';
            case 'e', 'E' -> '\u1D07';
            case 'f', 'F' -> '\uA730';
            case 'g', 'G' -> '\u0262';
            case 'h', 'H' -> '\u029C';
            case 'i', 'I' -> '\u026A';
            case 'j', 'J' -> '\u1D0A';
            case 'k', 'K' -> '\u1D0B';
            case 'l', 'L' -> '\u029F';
            case 'm', 'M' -> '\u1D0D';
            case 'n', 'N' -> '\u0274';
            case 'o', 'O' -> '\u1D0F';
            case 'p', 'P' -> '\u1D18';
            case 'q', 'Q' -> '\u01EB';
            case 'r', 'R' -> '\u0280';
            case 's', 'S' -> '\uA731';
            case 't', 'T' -> '\u1D1B';
            case 'u', 'U' -> '\u1D1C';
            case 'v', 'V' -> '\u1D20';
            case 'w', 'W' -> '\u1D21';
            case 'x', 'X' -> 'x';
            case 'y', 'Y' -> '\u028F';
            case 'z', 'Z' -> '\u1D22';
            default -> character;
        };
    }
}
