/*
 * Normalises a task category path on construction and checks it segment by segment. The stored
 * value has backslashes turned into slashes and leading and trailing spaces and slashes removed,
 * so null, an empty string and "/" all become the root path.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class CategoryPath extends SimpleValueObject<String> {

  public static final String DELIMITER = "/";
  public static final CategoryPath ROOT = new CategoryPath("");

  public CategoryPath(String categoryPath) {
    super(cleanupCategoryName(categoryPath));
  }

  public String getRawPath() {
    return getValue();
  }

  public boolean isValid() {
    for (String part : getParts()) {
      // An empty segment comes from doubled slashes. For example, "a//b" splits into "a", "" and
      // "b" and is invalid. The root has no segments and counts as valid.
      if (part.isEmpty() || !CommonFormats.JAVA_IDENTIFIER.test(part)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true, if this category represents the root category
   */
  public boolean isRoot() {
    return ROOT.getRawPath().equals(getRawPath());
  }

  private List<String> getParts() {
    String raw = getValue();
    if (StringUtils.isBlank(raw)) {
      return Collections.emptyList();
    }
    return Arrays.asList(raw.split(DELIMITER));
  }

  private static String cleanupCategoryName(String category) {
    category = category == null ? "" : category;
    // Example: the input " \a\b/ " becomes " /a/b/ " here, then "a/b/" after the leading strip and
    // "a/b" after the trailing strip.
    category = Strings.CS.replace(category, "\\", "/");
    category = removeLeadingWhitespaceAndSlashes(category);
    category = removeTrailingWhitespaceAndSlashes(category);
    return category;
  }

  private static String removeLeadingWhitespaceAndSlashes(String category) {
    return category.replaceAll("^[ /]+", "");
  }

  private static String removeTrailingWhitespaceAndSlashes(String category) {
    return category.replaceAll("[ /]+$", "");
  }
}
