package ch.veltavan.text;

/**
 * Tells whether two texts are similar: their similarity is 1 minus the edit distance (Levenshtein:
 * inserted, removed or replaced characters, ignoring case) divided by the length of the longer
 * text. E.g. "color" and "colour" have the similarity 1 - 1/6 = 0.83.
 */
public final class Similar {
  private Similar() {
  }

  /**
   * @param minSimilarity the similarity the texts need at least, between 0 and 1
   * @return true if the similarity of the texts reaches the minimum; two null texts are similar, a
   *         null and another text not
   */
  public static boolean similar(String first, String second, float minSimilarity) {
    if (first == null || second == null) {
      return first == second;
    }
    return similarity(first.toLowerCase(), second.toLowerCase()) >= minSimilarity;
  }

  private static double similarity(String first, String second) {
    int maxLength = Math.max(first.length(), second.length());
    if (maxLength == 0) {
      return 1;
    }
    return 1 - (double) distance(first, second) / maxLength;
  }

  private static int distance(String first, String second) {
    int[] previous = new int[second.length() + 1];
    int[] current = new int[second.length() + 1];
    for (int j = 0; j <= second.length(); j++) {
      previous[j] = j;
    }
    for (int i = 1; i <= first.length(); i++) {
      current[0] = i;
      for (int j = 1; j <= second.length(); j++) {
        int replace = previous[j - 1] + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
        current[j] = Math.min(replace, Math.min(previous[j] + 1, current[j - 1] + 1));
      }
      int[] swap = previous;
      previous = current;
      current = swap;
    }
    return previous[second.length()];
  }
}
