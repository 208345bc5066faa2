/*
 * Creates Category instances as CategoryImpl, binding a category path to the resolver that later
 * supplies its CMS texts.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;

public interface CategoryFactory
{

  static Category createFor(CategoryPath categoryPath, LocalizedTextResolver resolver)
  {
    return new CategoryImpl(categoryPath, resolver);
  }
}
