/*
 * Parses one histogram class line into its instance count and class name.
 */
package ch.veltavan.memory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single line of a histogram dump: {@code    6015:           288           369012  [Ljava.lang.String;}
 *
 */
public class HistoDumpLine {

  /**
   * Group 1 captures the instance count after the rank and colon, and group 2 the class name; the
   * byte total between them is skipped.
   */
  private static final Pattern HISTO_DUMP_LINE = Pattern.compile("\\s*[0-9]+:\\s*([0-9]+)\\s*[0-9]+\\s*(\\S+)");

  private final Matcher lineMatcher;

  public HistoDumpLine(String line) {
    this.lineMatcher = HISTO_DUMP_LINE.matcher(line);
    lineMatcher.find();
  }

  public String getClassName() {
    return lineMatcher.group(2);
  }

  public int getInstances() {
    return Integer.parseInt(lineMatcher.group(1));
  }

}
