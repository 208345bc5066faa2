package ch.veltavan.ivy.workflow.category;

import ch.veltavan.ivy.workflow.category.impl.CategoryPathImpl;

import java.util.List;

/**
 * An immutable path of parts joined by DELIMITER. CategoryPathImpl normalizes its input:
 * backslashes become slashes, and spaces and slashes at both ends are stripped. So " /a\b/ " and
 * "a/b" are equal paths.
 */
public interface CategoryPath
{
  /**
   * The only separator left in a stored raw path, since backslashes are rewritten to it.
   */
  static String DELIMITER = "/";
  /** The root category path */
  final CategoryPath ROOT = of("");
  
  static CategoryPath of(String id)
  {
    // Null, blank and slash-only input give the root path. Inner double slashes are kept and yield
    // empty parts; for example, "a//b" has parts "a", "" and "b".
    return new CategoryPathImpl(id);
  }
  
  /**
   * The raw category path with "/" separators.
   *
   * @return the absolute path to this category, e.g. "path/to/my/category"
   */
  String getRawPath();

  /**
   * The cleaned up/valid characters raw category path with "/" separators.
   *
   * @return the absolute valid path to this category, e.g. "path/to/my/category"
   */
  String getValidRawPath();

  /**
   * If every part of the category path is a valid Java identifier.
   *
   * @return true for valid identifiers
   */
  boolean isValid();
  
  /**
   * If this is the root category path.
   */
  boolean isRoot();
  
  /**
   * The category part that creates the raw category path.
   *
   * @return the (raw/unlocalized) last part of the category path e.g. "bench_136"
   */
  String getLastPart();
  
  /**
   * The category parts that create the raw category path.
   * So "C#java/awa/plugin/bench_136" is transformed into a list ["C#java", "awa", "plugin", "bench_136"].
   *
   * @return the different parts of a category
   */
  List<String> getParts();
  
  /**
   * The parent category.
   * <ul>
   * <li>If this is the ROOT category path, the parent is null</li>
   * <li>Otherwise if this raw category path contains only one part, the parent is the ROOT category path</li>
   * <li>Otherwise the parent is the category path correspondung to the raw path without the last part</li>
   * </ul>
   *
   * @return the parent category path or null if no parent
   */
  CategoryPath getParent();
  
  /**
   * Appends the extra category path part to the current category path and creates a new one for it.
   * <p>
   * If this is the unnamed ROOT category this extra part will be its first category path part.
   * </p>
   * 
   * @param part the part to append
   * @return created child category path
   * @see #DELIMITER
   */
  CategoryPath append(String part);
    
  /**
   * Appends the extra category path to the current category path and creates a new one for it.
   * 
   * @param child category path to append
   * @return created child category path
   */
  CategoryPath append(CategoryPath child);
  
  /**
   * Finds the category path child that is a direct child of the provided below category path.
   * 
   * <h2>Given a below category path <code>parent1/parent2</code></h2>
   * <p>It could return category path <code>parent1/parent2/child</code></p>
   * <p>It could not return <code>parent1/parent2/child/deep/deeper</code> because it is a deep child below direct child</p>
   * <p>It could not return <code>parent2/child</code> because <code>parent1/parent2</code> is missing</p>
   * <p>It could not return <code>parent1/parento2/child</code> because of different <code>parent2</code> parts</p>
   * 
   * @param below category path to resolve a direct child of
   * @return child category path
   */
  CategoryPath getChildBelow(CategoryPath below);

  /**
   * The number of parts of this category path.
   * 
   * @return the number of (direct) parts
   */
  int getPartCount();

}
