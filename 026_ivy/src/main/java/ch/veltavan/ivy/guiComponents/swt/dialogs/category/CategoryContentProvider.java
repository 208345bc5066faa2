/*
 * Supplies the category chooser's list: a default empty element first, then one element per
 * category path collected for the configured usage type.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CategoryContentProvider extends AbstractStructuredContentProvider
{

  private UsageType filterUsageType;

  /**
   * @param filterUsageType the kind of usage whose categories are collected
   */
  public CategoryContentProvider(UsageType filterUsageType)
  {
    this.filterUsageType = filterUsageType;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    //if two categories have the same path, they share one usage entry

    Set<AbstractSelectableElement<CategoryPath>> categories = new LinkedHashSet<>();
    // Added first, and the LinkedHashSet keeps insertion order, so this element leads the returned
    // array.
    categories.add(EmptyElement.createDefault());

    // The input must be an IIvyProject or null; a null input leaves only the empty element. Each
    // call runs a fresh collection over the workspace.
    Map<CategoryPath, CollectedUsageInfo> collectedCategories = CategoryCollector.findAllCategories(
            (IIvyProject)inputElement, filterUsageType);
    categories.addAll(CategorySelectableElement.createCustom(collectedCategories));

    
    return categories.toArray(new AbstractSelectableElement[categories.size()]);
  }

}
