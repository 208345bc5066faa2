/*
 * Quotes a command-text token only when needed, through one static method, encodeStringToken, that
 * asks stringContains whether any listed character occurs and builds the result in a single
 * StringBuilder. The class keeps no state.
 */
package ch.veltavan.ivy.designer.dialog.ui.refactor;

/**
 * Encodes string tokens. A token containing special characters (whitespace,
 * quotes, comment or keyword signs) or an empty token is enclosed in single
 * quotes (<code>&lsquo;</code>) and quotes in its body are duplicated.
 */
class CommandWriter {
  private static final char START_COMMENT = '[';
  private static final char STOP_COMMENT = ']';
  private static final char KEYWORD_SIGN = '#';
  private static final char STRING_DELIMITER = '\'';
  private static final char[] BAD_CHARACTERS = { ' ', '\t', '\r', '\n', STRING_DELIMITER, START_COMMENT, STOP_COMMENT, KEYWORD_SIGN };

  /**
   * The two flags control only the opening and closing quote; inner quotes are doubled either way.
   * Example: a'b with both flags gives 'a''b', with only the begin flag 'a''b, and abc comes back
   * as abc whatever the flags.
   */
  public static String encodeStringToken(String checkString, boolean beginDelimiter, boolean endDemiliter) {
    // The extra five characters only size the buffer; doubled quotes may outgrow it and the
    // builder then grows.
    StringBuilder output = new StringBuilder(checkString.length() + 5);
    if (stringContains(checkString, BAD_CHARACTERS) || (checkString.length() == 0)) {
      if (beginDelimiter) {
        output.append(STRING_DELIMITER);
      }
      // The per-character loop runs only when a quote is present; otherwise the body is appended
      // whole.
      if (checkString.indexOf(STRING_DELIMITER) != -1) {
        char token;
        for (int i = 0; i < checkString.length(); i++) {
          token = checkString.charAt(i);
          if (token == STRING_DELIMITER) {
            output.append(STRING_DELIMITER);
            output.append(STRING_DELIMITER);
          } else {
            output.append(token);
          }
        }
      } else {
        output.append(checkString);
      }
      if (endDemiliter) {
        output.append(STRING_DELIMITER);
      }
    } else {
      output.append(checkString);
    }
    return output.toString();
  }

  /**
   * Returns true at the first listed character found; an empty array or empty string gives false.
   */
  private static boolean stringContains(String checkString, char[] badCharacters) {
    for (char badCharacter : badCharacters) {
      if (checkString.indexOf(badCharacter) != -1) {
        return true;
      }
    }
    return false;
  }
}
