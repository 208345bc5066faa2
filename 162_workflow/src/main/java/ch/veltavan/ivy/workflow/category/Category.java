package ch.veltavan.ivy.workflow.category;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a category an {@link ICase} or {@link ITask} can be associated with.
 * <p>
 * A {@link Category} defines a full path which can also be empty to represent the root category.
 * </p>
 *
 */
@PublicAPI
public class Category implements Comparable<Category>
{
  /**
   * Base path within the CMS where category information are stored
   */
  public static final String CMS_BASE_PATH = "/Categories";

  /**
   * CMS key for a category name
   */
  public static final String CMS_NAME_KEY = "name";

  /**
   * The path alone defines equality and hash code. The resolver only affects text lookup.
   */
  private final CategoryPath path;
  private final ILocalizedTextResolver resolver;

  /**
   * Creates a category based on the specified raw category path.
   *
   * @param categoryPath to represent a {@link Category}
   * @param resolver used to resolve localized texts
   * @return new create category
   */
  public static Category createFor(CategoryPath categoryPath, ILocalizedTextResolver resolver)
  {
    return new Category(categoryPath, resolver);
  }

  /**
   * Creates a category based on the specified raw category path.
   *
   * @param categoryPath to represent a {@link Category}
   * @param resolver used to resolve localized texts
   */
  private Category(CategoryPath categoryPath, ILocalizedTextResolver resolver)
  {
    API.checkParameterNotNull(categoryPath, "categoryPath");
    API.checkParameterNotNull(resolver, "resolver");

    this.path = categoryPath;
    this.resolver = resolver;
  }

  /**
   * The new category reuses this category's resolver. CategoryTree uses this to build a category
   * for an ancestor path from the category of an object found below it.
   */
  Category createCategoryFor(CategoryPath categoryPath)
  {
    return new Category(categoryPath, resolver);
  }

  protected CategoryPath getCategoryPath()
  {
    return path;
  }

  /**
   * Returns the full path of this category with '/' as delimiter.
   * <p>
   * The default language is not used in the path, so it might contain un-translated key parts.
   * </p>
   *
   * @return category path of this {@link Category}
   */
  @PublicAPI
  public String getPath()
  {
    return getPath("/");
  }

  /**
   * Returns the full path of this category in the current context language with the specified delimiter.
   * <p>
   * The default language is not used in the path, so it might contain un-translated key parts.
   * </p>
   *
   * @param delimiter to combine the category path parts with
   * @return category path of this {@link Category}
   */
  @PublicAPI
  public String getPath(String delimiter)
  {
    // Each part is resolved to its own name, so a part without CMS text shows its raw segment. For
    // example, "Invoices/DE" with no texts gives "Invoices/DE", or "Invoices - DE" with delimiter
    // " - ".
    return getParts().stream()
            .map(Category::getName)
            .collect(Collectors.joining(delimiter));
  }

  /**
   * Returns the full path of this category in the specified locale with '/' as delimiter.
   * <p>
   * The default language is not used in the path, so it might contain un-translated key parts.
   * </p>
   *
   * @param locale for the category path or null to use the context locale
   * @return category path of this {@link Category}
   */
  @PublicAPI
  public String getPath(Locale locale)
  {
    return getPath("/", locale);
  }

  /**
   * Returns the full path of this category in the specified locale with with the specified delimiter.
   * <p>
   * The default language is not used in the path, so it might contain un-translated key parts.
   * </p>
   *
   * @param delimiter to combine the category path parts with
   * @param locale for the category path or null to use the context locale
   * @return category path of this {@link Category}
   */
  @PublicAPI
  public String getPath(String delimiter, Locale locale)
  {
    return getParts().stream()
            .map(category -> category.getName(locale))
            .collect(Collectors.joining(delimiter));
  }

  /**
   * Gets the name for this category in the context locale.
   * <p>
   * If no specific context locale is specified, then the default language is used. If also no localized text is
   * specified then the last part of the category path is used.
   * </p>
   *
   * @return name of the category
   */
  @PublicAPI
  public String getName()
  {
    return getName(null);
  }

  /**
   * Gets the name for this category in the specified locale.
   * <p>
   * The name is the default entry in the {@value #CMS_BASE_PATH} folder in the CMS.
   * If no specific locale is specified, then the default language of the application is used.
   * If also no localized text is specified then the last part of the category path is used.
   * </p>
   *
   * @param locale for the category name or null to use the context locale
   * @return name of the category
   */
  @PublicAPI
  public String getName(Locale locale)
  {
    return orDefault(getLocalizedText(CMS_NAME_KEY, locale));
  }

  /**
   * Blank text falls back to the last path segment. For the root category that segment is "", so
   * its name is empty.
   */
  private String orDefault(String localizedText)
  {
    if (StringUtils.isBlank(localizedText))
    {
      return path.getLastPart();
    }
    return localizedText;
  }

  /**
   * Gets the localized text for this category.
   * The resolution of the text is done in the {@value #CMS_BASE_PATH} folder in
   * the CMS using the context locale.
   *
   * @param nameKey relative path within this category like {@value #CMS_NAME_KEY} or <code>Description</code>
   * @return text for the specified key and the current context locale.
   */
  @PublicAPI
  public String getLocalizedText(String nameKey)
  {
    return getLocalizedText(nameKey, null);
  }

  /**
   * Gets the localized text for this category.
   * The resolution of the text is done in the {@value #CMS_BASE_PATH} folder in
   * the CMS for the specified locale.
   *
   * @param nameKey relative path within this category like {@value #CMS_NAME_KEY} or <code>Description</code>
   * @param locale for the category text or null to use the context locale
   * @return text for the specified key and locale
   */
  @PublicAPI
  public String getLocalizedText(String nameKey, Locale locale)
  {
    // The key is the category path with the name key appended. "Invoices/DE" with "name" gives
    // "Invoices/DE/name", while the root category gives just "name".
    return resolver.getLocalizedText(path.append(nameKey).getRawPath(), locale);
  }

  /**
   * Returns the parts of the category as path. In the same order as they appear in the {@link #getPath()}.
   *
   * @return all parts of this category {@link Category}
   */
  @PublicAPI
  public List<Category> getParts()
  {
    // Ancestors are prepended one by one so the list runs from the top-level category down to this
    // one. The root is never included because getParent returns null once the root is reached. A
    // root category yields only itself.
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

  /**
   * Returns the parent of this category in the category hierarchy.
   *
   * @return parent of this {@link Category} or <code>null</code> if it has no parent.
   */
  @PublicAPI
  public Category getParent()
  {
    // A top-level category such as "Invoices" has ROOT as its parent path. That is reported as
    // null, so walks up the hierarchy stop below the root.
    CategoryPath parentPath = path.getParent();
    if (parentPath == null || parentPath.isRoot())
    {
      return null;
    }
    return new Category(parentPath, resolver);
  }

  /**
   * @return the absolute path of the category object within the CMS
   */
  @PublicAPI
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
    // The exact class check keeps equals symmetric with any subclass and consistent with the
    // path-only hashCode.
    if (obj.getClass() != Category.class)
    {
      return false;
    }
    Category other = (Category) obj;
    return new EqualsBuilder().append(this.path, other.path).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.path).toHashCode();
  }

  @Override
  public int compareTo(Category other)
  {
    CategoryPath thisPath = getCategoryPath();
    CategoryPath otherPath = other.getCategoryPath();
    // The root sorts after every other category. Others compare by their name in the context
    // locale, so the order depends on the locale. It is not consistent with equals: "A/x" and
    // "B/x" without CMS names compare as 0.
    if (thisPath.isRoot() && otherPath.isRoot())
    {
      return 0;
    }
    else if (thisPath.isRoot())
    {
      return 1;
    }
    else if (otherPath.isRoot())
    {
      return -1;
    }
    return getName().compareTo(other.getName());
  }
}
