package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import java.util.Arrays;

/**
 * Finds where the lines of a text start.
 */
public final class LineBreaks {

  private LineBreaks() {}

  /**
   * Offsets of the first character of every line, ascending and starting with 0. A line ends at
   * "\n", "\r\n" or a lone "\r"; a text ending in a line break has an empty last line.
   */
  public static int[] starts(String content) {
    int[] starts = new int[16];
    int count = 0;
    starts[count++] = 0;
    for (int i = 0; i < content.length(); i++) {
      char c = content.charAt(i);
      if (c == '\r' && i + 1 < content.length() && content.charAt(i + 1) == '\n') {
        i++;
      }
      if (c == '\n' || c == '\r') {
        if (count == starts.length) {
          starts = Arrays.copyOf(starts, count * 2);
        }
        starts[count++] = i + 1;
      }
    }
    return Arrays.copyOf(starts, count);
  }
}
