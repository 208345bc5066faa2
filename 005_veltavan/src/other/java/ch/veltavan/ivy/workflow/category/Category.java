package ch.veltavan.ivy.workflow.category;

import ch.veltavan.api.PublicAPI;

import java.util.List;
import java.util.Locale;

/**
 * A named node of a category path. Names are looked up through a resolver under the category's raw
 * path and fall back to the raw last part. CategoryImpl sorts root categories last and all others
 * by name. So two distinct categories with equal names compare as 0 while being unequal.
 */
@PublicAPI
public interface Category extends Comparable<Category>
{
  /** the CMS base path where categories are stored */
  public static final String CMS_BASE_PATH = "/Categories";
  /** the key where the name of a category is stored */
  public static final String CMS_NAME_KEY = "name";

  /**
   * The raw, unlocalized path, whereas getPath joins the resolved names. CategoryImpl bases equals
   * and hashCode on this path, not on the names.
   */
  CategoryPath getCategoryPath();

  /**
   * The category path with "/" separators.
   *
   * @return the absolute path to this category, e.g. "path/to/my/category"
   */
  @PublicAPI
  String getPath();

  /**
   * The category path of names separated by the given separator.
   *
   * @param separator a path separator; supports any custom (even multi character) separators
   * @return the path separated by the given separator
   */
  @PublicAPI
  String getPath(String separator);

  /**
   * The category path with "/" separators and localized names.
   *
   * @param l a locale
   * @return the absolute localized path to this category, e.g. "path/to/my/category"
   */
  @PublicAPI
  String getPath(Locale l);
  
  /**
   * The category path with given separator and localized names.
   * <p>Supports any custom (even multi character) separators</p>
   *
   * @param separator a path separator
   * @param l a locale
   * @return the absolute localized path to this category, e.g. "path/to/my/category"
   */
  @PublicAPI
  String getPath(String separator, Locale l);

  /**
   * The human readable, localized name of this category.
   * The name can normally be different than the categories name, the last part of the category path.
   *
   * @return the name of the category
   */
  @PublicAPI
  String getName();

  /**
   * The human readable, localized name of this category in a specific locale.
   * The name can normally be different than the categories name, the last part of the category path.
   *
   * @param l a locale
   * @return the name of the category
   */
  @PublicAPI
  String getName(Locale l);

  /**
   * Gets the localized text sub identifier within the CMS for this category
   *
   * @param sub - to search in the folder categories
   * @return the newly localized CMS value
   */
  @PublicAPI
  String getLocalizedText(String sub);

  /**
   * Gets a localized text sub identifier for a given locale within the CMS for this category
   *
   * @param sub - to search in the folder of the CMS.
   * @param l - the locale
   * @return the newly localized CMS value
   */
  @PublicAPI
  String getLocalizedText(String sub, Locale l);

  /**
   * The categories that create the raw category path, from the topmost parent down to this category.
   *
   * @return the different parts of a category
   */
  @PublicAPI
  List<Category> getParts();

  /**
   * The parent category. If the raw category path contains only one part, the parent is null.
   *
   * @return the parent category or null if a root category
   */
  @PublicAPI
  Category getParent();

  /**
   * The absolute CMS name.
   * <p>
   * As the raw category id is always unique and has not the same size limitation like the human readable name, this value can be used as category identifier. However this identifier is stable only within a single app.
   * </p>
   *
   * @return the id
   */
  @PublicAPI
  String getCmsUri();
}
