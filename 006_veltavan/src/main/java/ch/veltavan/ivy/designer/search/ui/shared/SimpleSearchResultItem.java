/*
 * A search-result tree node labelled by a plain string with an image supplied by the caller.
 * SearchResultModel uses it for directory and namespace nodes, and because equality compares the
 * name, siblings with the same name merge.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class SimpleSearchResultItem extends SearchResultItem
{
  private final Image image;

  public SimpleSearchResultItem(String name, Image image)
  {
    super(name);
    this.image = image;
  }

  @Override
  public StyledString getStyledText()
  {
    return new StyledString(getName());
  }

  @SuppressWarnings("resource")
  private String getName()
  {
    // The name is stored as the item's data, so the unchecked cast in getData resolves to String
    // here.
    return getData();
  }

  @Override
  public Image getImage()
  {
    return image;
  }
}
