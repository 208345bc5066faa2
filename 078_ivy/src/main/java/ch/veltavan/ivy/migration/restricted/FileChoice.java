/*
 * Builds a two-way question that asks whether a file's origin or target engine copy should be
 * kept, and can often answer it without the user. Options are always ordered origin first and
 * target second, and the index-based lookups in this class depend on that order. The factory can
 * attach a text comparison for character-based file types. autoSelect then uses that comparison or
 * a byte comparison, and returns empty when the user must decide.
 */
package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationLog;
import ch.veltavan.ivy.migration.input.Option;
import ch.veltavan.ivy.migration.input.Quest;
import ch.veltavan.ivy.migration.restricted.diff.TextContentComparison;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * the user must decide for a file, which one to use.
 */
public class FileChoice extends Quest<Path>
{
  /**
   * Set only by useTextDiff, so it stays null for files whose extension is not character based,
   * and getDiff then returns empty.
   */
  private TextContentComparison diff;

  public static FileChoice commentAwareDiff(MigrationEngines engines, Path relative)
  {
    return commentAwareDiff(engines, relative, relative);
  }

  /**
   * removes line changes of the '#'-type
   * @param engines engines for origin and target
   * @param relativeSource path relative to the origin engine
   * @param relativeTarget path relative to the target engine
   * @return choice that prefers the file only differing by comments.
   */
  public static FileChoice commentAwareDiff(MigrationEngines engines, Path relativeSource, Path relativeTarget)
  {
    var choice =  new FileChoice(engines, relativeSource, relativeTarget);
    String fileName = relativeSource.getFileName().toString().toLowerCase();
    // The extension is taken after the last dot of the lower-cased name, so "Config.YAML" is
    // checked as "yaml".
    if (MimeTypeEvaluator.isCharacterBasedFileExtension(StringUtils.substringAfterLast(fileName, ".")))
    {
      // ignore comment changes written with one line comments
      choice.useTextDiff()
        .filter(line -> !line.startsWith("#"))
        .filter(StringUtils::isNotBlank);
    }
    return choice;
  }

  /**
   * Private, so every instance comes from commentAwareDiff.
   */
  private FileChoice(MigrationEngines engines, Path relative, Path targetRelative)
  {
    super("Use 'Origin' or 'Target' version of '"+ relative.toString()+"'?",
      ofPath(engines, relative, targetRelative));
  }

  private static List<Option<Path>> ofPath(MigrationEngines engines, Path originRel, Path targetRel)
  {
    var origin = new Option<>("Origin", engines.getOrigin().getLocation().resolve(originRel));
    // Each path is resolved against its own engine's location, so the two options can point to
    // different relative names.
    var target = new Option<>("Target", engines.getTarget().getLocation().resolve(targetRel));
    return List.of(origin, target);
  }

  private TextContentComparison useTextDiff()
  {
    // The origin is passed as the left side and the target as the right side, and autoSelect reads
    // the comparison with that orientation.
    this.diff = TextContentComparison.of(options.get(0).value, options.get(1).value);
    return this.diff;
  }

  public Optional<Path> autoSelect(MigrationLog log)
  {
    var textDiff = getDiff();
    if (!textDiff.isPresent())
    {
      // at least compare files and decide if same
      var left = options.get(0).value;
      var right = options.get(1).value;
      try
      {
        // Byte check: identical files pick the target, and a file present on only one side picks
        // that side. Two differing files, or two missing ones, fall through to an empty result.
        if (Files.exists(left) && Files.exists(right))
        {
          // Files.mismatch returns -1 only when both contents are identical.
          if (Files.mismatch(left, right) == -1) // same file
          {
            return Optional.of(options.get(1).value);
          }
        }
        else if (Files.exists(left))
        {
          return Optional.of(options.get(0).value);
        }
        else if (Files.exists(right))
        {
          return Optional.of(options.get(1).value);
        }
      }
      catch (IOException ex)
      {
        // A read failure is only logged, and the method still returns empty, so the user is asked.
        log.warn("Could not binary compare the files "+left+" and "+right, ex);
      }
    }
    else
    {
      var comparison = textDiff.get();
      // An empty origin is checked first, so it yields the target even when the target is empty
      // too.
      if (comparison.isLeftSideEmpty())
      {
        log.skip(options.get(0).value.toAbsolutePath() + " is empty.");
        return Optional.of(options.get(1).value);
      }
      // Origin wins when the filtered lines match, or when only the origin side has content.
      if (comparison.isEqual() || comparison.hasOnlyLeftSide())
      {
        return Optional.of(options.get(0).value);
      }
    }
    return Optional.empty();
  }

  public Optional<TextContentComparison> getDiff()
  {
    return Optional.ofNullable(diff);
  }

  /**
   * These constants are the same names that ofPath gives the options.
   */
  public interface OptionName
  {
    String ORIGIN = "Origin";
    String TARGET = "Target";
  }
}
