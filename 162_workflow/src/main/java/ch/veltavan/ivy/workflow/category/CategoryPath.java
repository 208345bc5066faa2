package ch.veltavan.ivy.workflow.category;

import ch.veltavan.api.API;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Value object for category paths like {@code Invoices/DE-BEN}.
 */
public class CategoryPath extends SimpleValueObject<String>
{

  /**
   * The delimiter is the only separator kept after cleanup, because backslashes are converted to
   * it.
   */
  public static final String DELIMITER = "/";
  public static final CategoryPath ROOT = CategoryPath.of("");

  /**
   * Creates a path based on the specified category path.
   *
   * @param categoryPath to represent a category path
   * @return create category path
   */
  public static CategoryPath of(String categoryPath)
  {
    return new CategoryPath(categoryPath);
  }

  /**
   * Not public API
   */
  @Deprecated(since = "12.0.12", forRemoval = true)
  public CategoryPath(String categoryPath)
  {
    // The input is normalized: null or blank becomes "", backslashes become "/", and outer spaces
    // and slashes are stripped. For example, " \Invoices\DE/ " becomes "Invoices/DE". Inner empty
    // segments such as "a//b" are kept.
    super(cleanupCategoryName(categoryPath));
  }

  /**
   * @return the path as raw string without any format validations
   */
  public String getRawPath()
  {
    return getValue();
  }

  /**
   * Escapes all parts of the path matching 'Java Identifier'.
   * See {@link CommonFormats#JAVA_IDENTIFIER}.
   *
   * @return string which is 'safe' to be used in a java command line or within storage keys.
   */
  public String getValidRawPath()
  {
    // Blank parts are dropped before conversion, so "a//b" gives "a/b" instead of an empty
    // identifier between the delimiters.
    return getParts().stream()
            .filter(StringUtils::isNotBlank)
            .map(StringUtil::toJavaIdentifier)
            .collect(Collectors.joining(DELIMITER));
  }

  /**
   * Verifies the format of this category path
   *
   * @return true if this category path is valid
   */
  public boolean isValid()
  {
    for (String part : getParts())
    {
      // An empty part from a double delimiter makes the path invalid. ROOT has no parts and is
      // therefore valid.
      if (part.isEmpty() || !CommonFormats.JAVA_IDENTIFIER.test(part))
      {
        return false;
      }
    }
    return true;
  }

  public boolean isRoot()
  {
    return ROOT.getRawPath().equals(getRawPath());
  }

  /**
   * @return the name of the category path or an empty string for the root category path.
   */
  public String getLastPart()
  {
    var parts = getParts();
    if (parts.isEmpty())
    {
      return "";
    }
    return parts.get(parts.size() - 1);
  }

  /**
   * Splits up the full category path into its entry names separated by {@value #DELIMITER}.
   *
   * @return ordered list of the names
   */
  public List<String> getParts()
  {
    String raw = getValue();
    // A blank path has no parts rather than one empty part, so ROOT has a part count of 0.
    if (StringUtils.isBlank(raw))
    {
      return Collections.emptyList();
    }
    return Arrays.asList(raw.split(DELIMITER));
  }

  /**
   * For example, "a/b/c" gives "a/b", "a" gives ROOT, and ROOT gives null. The null is what ends
   * the upward walks in Category and CategoryTreeBuilder.
   */
  public CategoryPath getParent()
  {
    String category = getRawPath();
    if (category.isEmpty())
    {
      return null;
    }
    if (!category.contains(CategoryPath.DELIMITER))
    {
      return ROOT;
    }
    category = StringUtils.substringBeforeLast(category, CategoryPath.DELIMITER);
    return CategoryPath.of(category);
  }

  public CategoryPath append(String categoryPart)
  {
    return append(CategoryPath.of(categoryPart));
  }

  public CategoryPath append(CategoryPath path)
  {
    StringBuilder categoryBuilder = new StringBuilder();
    categoryBuilder.append(getRawPath());
    // No delimiter is added after an empty path, so ROOT.append("x") is "x", not "/x". Appending
    // "" to "a" produces "a/", which cleanup turns back into "a".
    if (categoryBuilder.length() > 0)
    {
      categoryBuilder.append(CategoryPath.DELIMITER);
    }
    categoryBuilder.append(path.getRawPath());
    return CategoryPath.of(categoryBuilder.toString());
  }

  /**
   * Returns the child category of this category path, which is found when this category path is made relative to the
   * specified parameter below.
   *
   * @param below - must be a prefix of this category path
   * @return relative sub category
   */
  public CategoryPath getChildBelow(CategoryPath below)
  {
    API.checkParameterNotNull(below, "below");

    String rawBelow = below.getRawPath();
    // The trailing delimiter stops "Inv" from matching "Invoices/DE". It also means a path equal
    // to below fails the prefix check. A root below passes for every path.
    if (StringUtils.isNotBlank(rawBelow))
    {
      rawBelow += DELIMITER;
    }

    String raw = this.getRawPath();
    // The prefix check ignores case, but the returned part comes from this path while the prefix
    // keeps below's spelling. For example, this "Invoices/DE/Q1" with below "invoices" gives
    // "invoices/DE".
    if (!Strings.CI.startsWith(raw, rawBelow))
    {
      throw new IllegalArgumentException(
              "Parameter below " + rawBelow + " must be a prefix of " + raw);
    }

    int belowParts = below.getPartCount();
    String append = this.getParts().get(belowParts);
    return below.append(append);
  }

  /**
   * Counts the parts of this category path.
   *
   * @return number of parts
   */
  public int getPartCount()
  {
    return getParts().size();
  }

  private static String cleanupCategoryName(String category)
  {
    if (category == null || category.isBlank())
    {
      return "";
    }
    category = category.replace("\\", "/");
    return StringUtils.strip(category, " /");
  }

}
