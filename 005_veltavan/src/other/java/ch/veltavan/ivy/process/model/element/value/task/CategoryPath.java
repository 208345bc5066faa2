package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.checking.CommonFormats;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * A path that represents any task category,
 * can be a sub category e.g. <ul>
 * <li>Flugbuchungen</li>
 * <li>Flugbuchungen/Administration</li>
 * <li>Flugbuchungen/TÃ¤gliche Buchungen</li>
 * </ul> or the {@link #ROOT} path
 *
 */
public record CategoryPath(String path) {

  public static final String DELIMITER = "/";

  /** the root path without any category. */
  public static final CategoryPath ROOT = new CategoryPath("");

  public CategoryPath(String path) {
    // Normalised on every construction. Null becomes "", backslashes become "/", and leading and
    // trailing spaces and slashes are stripped. Example: " \a\b/ " becomes "a/b".
    this.path = cleanupCategoryName(path);
  }

  /**
   * The used raw path - this must not necessarily be a legal path
   * 
   * @return the path
   */
  public String getRawPath() {
    return path;
  }

  /**
   * Checks whether each part of this category path is legal.
   *
   * @return true if this object is valid, else false
   */
  public boolean isValid() {
    for (var part : getParts()) {
      // An empty part comes from a doubled delimiter inside the path, e.g. "a//b" yields "a", "",
      // "b" and is invalid.
      if (part.isEmpty() || !CommonFormats.JAVA_IDENTIFIER.test(part)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true if this path is the {@link #ROOT} path. e.g: ""
   */
  public boolean isRoot() {
    // Because of the normalisation, null, "/" and " " are all root.
    return ROOT.getRawPath().equals(getRawPath());
  }

  private List<String> getParts() {
    String raw = path;
    // A blank path has no parts and therefore counts as valid.
    if (StringUtils.isBlank(raw)) {
      return Collections.emptyList();
    }
    return Arrays.asList(raw.split(DELIMITER));
  }

  private static String cleanupCategoryName(String category) {
    category = category == null ? "" : category;
    category = Strings.CS.replace(category, "\\", DELIMITER);
    category = removeLeadingWhitespaceAndSlashes(category);
    category = removeTrailingWhitespaceAndSlashes(category);
    return category;
  }

  private static String removeLeadingWhitespaceAndSlashes(String category) {
    // Only spaces and slashes are stripped; tabs and other whitespace remain.
    return category.replaceAll("^[ /]+", "");
  }

  private static String removeTrailingWhitespaceAndSlashes(String category) {
    return category.replaceAll("[ /]+$", "");
  }
}
