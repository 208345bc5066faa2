/*
 * Compares two texts line by line and renders the differences as a styled unified diff. Each text
 * is split on "\n", then passed through every registered line filter in the order the filters were
 * added, and the surviving lines go to java-diff-utils. The resulting patch is computed on the
 * first call to diff() and kept, so isEqual and getChangedLines reuse it. Path inputs are read
 * from disk, and a missing or unreadable file counts as empty text.
 */
package ch.veltavan.ivy.migration.restricted.diff;

import ch.veltavan.ivy.migration.restricted.diff.UnifiedDiff.Styler;
import ch.veltavan.ivy.migration.restricted.diff.UnifiedDiff.Styler.Range;
import ch.veltavan.ivy.migration.restricted.diff.UnifiedDiff.Styler.Styles;
import ch.veltavan.log.Logger;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.Patch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class TextContentComparison
{
  private static final Logger LOGGER = Logger.getLogger(TextContentComparison.class);
  private final Path leftFile;
  private final String left;
  private final Path rightFile;
  private final String right;
  /**
   * A line is kept only if every predicate in this list accepts it, and an empty list keeps all
   * lines.
   */
  private List<Predicate<? super String>> filters = new ArrayList<>();
  /**
   * Null until diff() first runs.
   */
  private Patch<String> patch;

  public static TextContentComparison of(Path left, Path right)
  {
    return new TextContentComparison(left, load(left), right, load(right));
  }

  public static TextContentComparison of(String left, String right)
  {
    return new TextContentComparison(null, left, null, right);
  }

  /**
   * A missing file is logged at info level and a read failure at warn level. Both return "", so
   * the comparison goes on as if that side were empty.
   */
  private static String load(Path path)
  {
    try
    {
      if (Files.exists(path))
      {
        return Files.readString(path);
      }
      else
      {
        LOGGER.info(path.toAbsolutePath()+" does not exist. Nothing to compare.");
        return "";
      }
    }
    catch (IOException ex)
    {
      LOGGER.warn("Failed to load text content of " + path, ex);
      return "";
    }
  }

  private TextContentComparison(Path leftFile, String leftContent, Path rightFile, String rightContent)
  {
    this.leftFile = leftFile;
    this.left = leftContent;
    this.rightFile = rightFile;
    this.right = rightContent;
  }

  public TextContentComparison filter(Predicate<? super String> filter)
  {
    filters.add(filter);
    return this;
  }

  /**
   * Computed lazily on the first call. Filters registered after that call have no effect on the
   * patch.
   */
  public Patch<String> diff()
  {
    if (patch == null)
    {
      var diff = DiffUtils.diff(filterLines(left), filterLines(right));
      patch = diff;
    }
    return patch;
  }

  public String getChangedLines()
  {
    return getChangedLines(Styles.CONSOLE);
  }

  public String getChangedLines(Styler style)
  {
    // Uses four context lines around each change. When the comparison was built from strings, both
    // file names are null.
    List<String> unifiedDiff = UnifiedDiffUtils.generateUnifiedDiff(name(leftFile), name(rightFile), filterLines(left), diff(), 4);
    var changes = unifiedDiff.stream()
            .map(line -> styleLine(line, style))
            .collect(Collectors.joining("\n"));
    return changes;
  }

  private static String name(Path file)
  {
    return Optional.ofNullable(file).map(Path::toString).orElse(null);
  }

  private static String styleLine(String line, Styler style)
  {
    // The "+++ " and "--- " header lines are excluded from styling. With CONSOLE_COLORS, the line
    // "+foo" becomes "@|green +foo|@".
    if (line.startsWith("+") && !line.startsWith("+++ "))
    {
      return style(line, style.add);
    }
    if (line.startsWith("-") && !line.startsWith("--- "))
    {
      return style(line, style.remove);
    }
    return line;
  }

  private static String style(String line, Range range)
  {
    return range.start + line + range.end;
  }

  private String filter(String input)
  {
    return filterStream(input).collect(Collectors.joining("\n"));
  }

  private List<String> filterLines(String input)
  {
    return filterStream(input).collect(Collectors.toList());
  }

  private Stream<String> filterStream(String input)
  {
    // A null text yields no lines, just like an empty one.
    if (input == null)
    {
      return Stream.empty();
    }
    // String.split drops trailing empty strings, so "a\nb\n" gives ["a", "b"], and any "\r" stays
    // at the end of its line.
    var lines = Arrays.stream(input.split("\n"));
    for (var filter : filters)
    {
      lines = lines.filter(filter);
    }
    return lines;
  }

  public boolean isEqual()
  {
    return diff().getDeltas().isEmpty();
  }

  public boolean hasOnlyLeftSide()
  {
    // True when the filtered left text has non-whitespace content and the filtered right text is
    // empty or only whitespace.
    if (StringUtils.isNotBlank(filter(left)) && StringUtils.isBlank(filter(right)))
    {
      return true;
    }
    return false;
  }

  public boolean isLeftSideEmpty()
  {
    return StringUtils.isBlank(filter(left));
  }
}
