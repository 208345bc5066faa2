/*
 * Wraps a collected category path for the search dialog, showing the raw path, where it is used
 * and how often, with the category icon.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class CategorySelectableElement extends AbstractSelectableElement<CategoryPath>
{

  private CollectedUsageInfo info;

  public static Collection<? extends AbstractSelectableElement<CategoryPath>> createCustom(Map<CategoryPath, CollectedUsageInfo> collectedCategoryPaths)
  {
    // One element per entry. Each entry needs a non-null usage info, because getStyledText reads
    // it without a check.
    return collectedCategoryPaths.entrySet().stream().map(entry -> 
        new CategorySelectableElement(entry.getKey(), entry.getValue()))
        .collect(Collectors.toList());
  }

  private CategorySelectableElement(CategoryPath categoryPath, CollectedUsageInfo info)
  {
    super(categoryPath);
    this.info = info;
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    StyledString text = new StyledString();
    // Text like "Sales/Orders - shop > billing/Invoice (2 usages)". When usages span several
    // processes the path part is only the project, and it is empty when they span several
    // projects.
    text.append(getData().getRawPath());
    text.append(" - ", provider.getQualifierStyler());
    text.append(info.getPath(), provider.getQualifierStyler());
    text.append(info.getUsageMessage(), provider.getDecorationsStyler());
    return text;
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    return (Image) provider.getIconFactory().getCategory(Size.SIZE_16);
  }

  @Override
  public String getSimpleName()
  {
    return getData().getRawPath();
  }

  @Override
  public String getId()
  {
    // The id and the simple name are both the raw path, so filtering by id works on the raw path.
    return getData().getRawPath();
  }

}
