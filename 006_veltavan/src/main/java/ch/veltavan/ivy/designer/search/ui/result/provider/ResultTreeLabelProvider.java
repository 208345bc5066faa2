package ch.veltavan.ivy.designer.search.ui.result.provider;

import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Shows each search result item with its own styled text (match highlights included) and image.
 * An item without text shows an empty label.
 */
public class ResultTreeLabelProvider extends StyledCellLabelProvider
{
  @Override
  public void update(ViewerCell cell)
  {
    Object element = cell.getElement();
    if (element instanceof SearchResultItem)
    {
      SearchResultItem item = (SearchResultItem) element;
      StyledString text = item.getStyledText();
      if (text == null)
      {
        text = new StyledString();
      }
      cell.setText(text.getString());
      cell.setStyleRanges(text.getStyleRanges());
      cell.setImage(item.getImage());
    }
    super.update(cell);
  }
}
