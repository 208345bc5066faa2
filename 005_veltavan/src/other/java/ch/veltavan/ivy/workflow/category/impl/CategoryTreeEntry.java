/*
 * Holds one node of the category tree: its path, its row count and the case or task id used to
 * look up a category when asked.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.function.LongFunction;

/** Holds a category node. This can be both a leaf or a branch of the tree */
public class CategoryTreeEntry
{
  /**
   * With no provider, the empty root yields a root category whose resolver is
   * LocalizedTextResolver.EMPTY.
   */
  static final CategoryTreeEntry EMPTY_ROOT = new CategoryTreeEntry(CategoryPath.ROOT, 0, -1, null);
  private static final Category EMPTY_ROOT_CATEGORY = CategoryFactory.createFor(CategoryPath.ROOT, LocalizedTextResolver.EMPTY);

  final CategoryPath categoryPath;
  final long count;
  final long categoryRefId;
  final LongFunction<Category> categoryProvider;

  CategoryTreeEntry(CategoryPath categoryPath, long count, long categoryRefId, LongFunction<Category> categoryProvider)
  {
    this.categoryPath = categoryPath;
    this.count = count;
    this.categoryRefId = categoryRefId;
    this.categoryProvider = categoryProvider;
  }

  Category getCategory()
  {
    if (categoryProvider == null)
    {
      return EMPTY_ROOT_CATEGORY;
    }
    var category = categoryProvider.apply(categoryRefId);
    if (category == null)
    {
      return EMPTY_ROOT_CATEGORY;
    }
    if (category.getCategoryPath().equals(categoryPath))
    {
      return category;
    }
    // The looked-up category belongs to the case or task, which may sit deeper than this node, so
    // a category for this node's path is built with the same resolver.
    return ((CategoryImpl) category).createCategoryFor(categoryPath);
  }
}
