/*
 * Builds a unified diff of two strings through TextContentComparison, or returns null when the
 * filtered line lists show no deltas. Styler pairs a start and end marker for added lines with a
 * pair for removed lines, and Styles offers three ready-made pairings.
 */
package ch.veltavan.ivy.migration.restricted.diff;

import com.github.difflib.patch.Patch;

public class UnifiedDiff
{

  public static String create(String left, String right)
  {
    return create(left, right, Styler.Styles.CONSOLE);
  }

  public static String create(String left, String right, Styler style)
  {
    var comparator = TextContentComparison.of(left, right);
    Patch<String> script = comparator.diff();
    var changes = script.getDeltas();
    if (!changes.isEmpty())
    {
      return comparator.getChangedLines(style);
    }
    // Null rather than an empty string signals that the inputs have no differing lines.
    return null;
  }

  public static class Styler
  {
    public final Range add;
    public final Range remove;

    public Styler(Range add, Range remove)
    {
      super();
      this.add = add;
      this.remove = remove;
    }

    public interface Styles
    {
      /**
       * Empty markers, so added and removed lines come out unchanged.
       */
      Styler CONSOLE = new Styler(Range.of("", ""), Range.of("", ""));
      /**
       * Added lines are wrapped in "@|green " and "|@", removed lines in "@|red " and "|@".
       */
      Styler CONSOLE_COLORS = new Styler(Range.of("@|green ", "|@"), Range.of("@|red ", "|@"));
      Styler HTML_COLORS = new Styler(Range.of("<span style=\"background-color: #97f295\">", "</span>"), Range.of("<span style=\"background-color: #ffb6ba\">", "</span>"));
    }

    public static class Range
    {
      public final String start;
      public final String end;

      public static Range of(String start, String end)
      {
        return new Range(start, end);
      }

      private Range(String start, String end)
      {
        super();
        this.start = start;
        this.end = end;
      }
    }
  }

}
