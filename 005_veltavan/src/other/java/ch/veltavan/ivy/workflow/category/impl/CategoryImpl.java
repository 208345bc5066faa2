/*
 * Represents one category as a category path plus the resolver that supplies its CMS texts;
 * nothing else is stored, so parents and parts are rebuilt as new objects on each call. Names come
 * from the "name" key below the category's path and fall back to the path's last part, and display
 * paths join those names from the topmost category down. Equality and hashing rest on the path
 * alone, while ordering uses names.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Holds a category node. This can be both a leaf or a branch of the category path.
 */
public class CategoryImpl implements Category
{
  private final CategoryPath path;
  private final LocalizedTextResolver resolver;

  public CategoryImpl(CategoryPath path, LocalizedTextResolver resolver)
  {
    API.checkParameterNotNull(path, "path");
    API.checkParameterNotNull(resolver, "resolver");
    this.path = path;
    this.resolver = resolver;
  }

  /**
   * Builds a category for another path that shares this resolver; CategoryTreeEntry uses it to
   * give a case's or task's category the path of a tree node.
   */
  CategoryImpl createCategoryFor(CategoryPath childPath)
  {
    return new CategoryImpl(childPath, resolver);
  }

  @Override
  public CategoryPath getCategoryPath()
  {
    return path;
  }

  @Override
  public String getPath()
  {
    return getPath(CategoryPath.DELIMITER);
  }

  @Override
  public String getPath(String separator)
  {
    // If no CMS names exist, path "sales/emea" yields "sales/emea", and separator " > " gives
    // "sales > emea".
    return getParts().stream()
            .map(Category::getName)
            .collect(Collectors.joining(separator));
  }

  @Override
  public String getPath(Locale locale)
  {
    return getPath(CategoryPath.DELIMITER, locale);
  }

  @Override
  public String getPath(String separator, Locale locale)
  {
    return getParts().stream()
            .map(category -> category.getName(locale))
            .collect(Collectors.joining(separator));
  }

  @Override
  public String getName()
  {
    return this.getName(null);
  }

  @Override
  public String getName(Locale l)
  {
    return orDefault(getLocalizedText(CMS_NAME_KEY, l));
  }

  private String orDefault(String localizedText)
  {
    // Blank text falls back to the raw last part, which is "" for the root path.
    if (StringUtils.isBlank(localizedText))
    {
      return path.getLastPart();
    }
    return localizedText;
  }

  @Override
  public String getLocalizedText(String key)
  {
    return getLocalizedText(key, null);
  }

  @Override
  public String getLocalizedText(String key, Locale locale)
  {
    // The key is appended as a path part, so path "sales/emea" with key "name" asks the resolver
    // for "sales/emea/name"; the key goes through the same slash and space trimming.
    CategoryPath keyPath = path.append(key);
    return resolver.getLocalizedText(keyPath.getRawPath(), locale);
  }

  @Override
  public List<Category> getParts()
  {
    // Walks parents upward and inserts each at index 0, so the list runs from the topmost category
    // down to this one.
    List<Category> parts = new ArrayList<>();
    parts.add(this);
    Category parent = getParent();
    while (parent != null)
    {
      parts.add(0, parent);
      parent = parent.getParent();
    }
    return parts;
  }

  @Override
  public Category getParent()
  {
    CategoryPath parentPath = path.getParent();
    // A top-level path's parent is ROOT and the root's own parent is null; both end the chain, so
    // the unnamed root never appears among the parts.
    if (parentPath == null || parentPath.isRoot())
    {
      return null;
    }
    return new CategoryImpl(parentPath, resolver);
  }

  @Override
  public String getCmsUri()
  {
    return resolver.getAbsolutePath(path.getRawPath());
  }

  public boolean isRoot()
  {
    return path.isRoot();
  }

  @Override
  public String toString()
  {
    return path.getLastPart();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    if (obj.getClass() != CategoryImpl.class)
    {
      return false;
    }
    var other = (CategoryImpl) obj;
    return new EqualsBuilder()
            .append(this.path, other.path)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.path)
            .toHashCode();
  }

  @Override
  public int compareTo(Category o)
  {
    var thisPath = getCategoryPath();
    var otherPath = o.getCategoryPath();

    // Root paths sort after every non-root category; others compare their getName() results with
    // the case-sensitive String.compareTo.
    if (thisPath.isRoot() && otherPath.isRoot())
    {
      return 0;
    }
    if (thisPath.isRoot())
    {
      return 1;
    }
    if (otherPath.isRoot())
    {
      return -1;
    }
    
    return this.getName().compareTo(o.getName());
  }

}
