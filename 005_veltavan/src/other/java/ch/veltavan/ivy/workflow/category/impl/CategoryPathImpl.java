/*
 * Models a category path as one cleaned, slash-separated string, from which parts, parent, last
 * part and child paths are derived on each call. The constructor normalizes every input, so
 * records that differ only in backslashes or outer slashes and spaces are equal. ROOT is the empty
 * path: it has no parts and no parent, and appending to it yields the appended part alone.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public record CategoryPathImpl(String raw) implements CategoryPath
{
  
  public CategoryPathImpl(String raw)
  {
    // Every path, including those built by getParent and append, passes through this cleanup.
    this.raw = cleanupCategoryName(raw);
  }
  
  @Override
  public String getRawPath()
  {
    return raw;
  }
  
  @Override
  public String getValidRawPath()
  {
    // Blank parts, such as the middle one from "a//b", are dropped before conversion.
    return getParts().stream()
            .filter(StringUtils::isNotBlank)
            .map(StringUtil::toJavaIdentifier)
            .collect(Collectors.joining(CategoryPath.DELIMITER));
  }
  
  @Override
  public boolean isValid()
  {
    for (var part : getParts())
    {
      if (part.isEmpty() || !CommonFormats.JAVA_IDENTIFIER.test(part))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isRoot()
  {
    return CategoryPath.ROOT.getRawPath().equals(this.getRawPath());
  }
  
  @Override
  public String getLastPart()
  {
    var parts = getParts();
    if (parts.isEmpty())
    {
      return "";
    }
    return parts.get(parts.size() - 1);
  }
  
  @Override
  public List<String> getParts()
  {
    if (StringUtils.isBlank(raw))
    {
      return Collections.emptyList();
    }
    // Inner empty parts are kept: "a//b" gives ["a", "", "b"], which isValid rejects.
    return Arrays.asList(raw.split(CategoryPath.DELIMITER));
  }

  @Override
  public CategoryPath getParent()
  {
    var category = this.getRawPath();
    if (category.isEmpty())
    {
      return null;
    }
    // A path without a delimiter is top-level; otherwise "a/b/c" has parent "a/b".
    if (!category.contains(CategoryPath.DELIMITER))
    {
      return ROOT;
    }
    category = StringUtils.substringBeforeLast(category, CategoryPath.DELIMITER);
    return new CategoryPathImpl(category);
  }
  
  @Override
  public CategoryPath append(String part)
  {
    return append(new CategoryPathImpl(part));
  }
  
  @Override
  public CategoryPath append(CategoryPath path)
  {
    var categoryBuilder = new StringBuilder();
    categoryBuilder.append(this.getRawPath());
    // The delimiter is only inserted after a non-empty path, so ROOT.append("x") gives "x", not
    // "/x".
    if (!categoryBuilder.isEmpty())
    {
      categoryBuilder.append(CategoryPath.DELIMITER);
    }
    categoryBuilder.append(path.getRawPath());
    return new CategoryPathImpl(categoryBuilder.toString());
  }
  
  @Override
  public CategoryPath getChildBelow(CategoryPath below)
  {
    API.checkParameterNotNull(below, "below");
    var rawBelow = below.getRawPath();
    // The trailing delimiter makes "ab/c" fail against below "a"; the prefix test ignores case,
    // and a path equal to below fails and throws.
    if (StringUtils.isNotBlank(rawBelow))
    {
      rawBelow = rawBelow + CategoryPath.DELIMITER;
    }
    if (!Strings.CI.startsWith(raw, rawBelow))
    {
      throw new IllegalArgumentException("Parameter below "+rawBelow+" must be a prefix of "+raw);
    }
    var belowParts = below.getPartCount();
    // For "a/b/c" below "a", the part at index 1 is "b", giving "a/b"; below ROOT takes the first
    // part.
    var append = this.getParts().get(belowParts);
    return below.append(append);
  }

  @Override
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

    // For example, " \a\b/ " becomes "a/b".
    category = category.replace("\\", CategoryPath.DELIMITER);//ensure consistent category paths between Windows and others
    return StringUtils.strip(category, " /");
  }
  
  @Override
  public String toString()
  {
    return raw;
  }
}
