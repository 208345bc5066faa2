/*
 * Renders each selectable search entry as one viewer cell: the element builds its styled text and
 * image from the shared StylerProvider and ImageProvider, and these are copied into the cell.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

@SuppressWarnings("restriction")
class SelectableElementLabelProvider extends StyledCellLabelProvider
{
  private final StylerProvider stylerProvider;
  private final ImageProvider imageProvider;

  SelectableElementLabelProvider(StylerProvider stlyerProvider, ImageProvider imageProvider)
  {
    this.stylerProvider = stlyerProvider;
    this.imageProvider = imageProvider;
  }

  @Override
  public void update(ViewerCell cell)
  {
    @SuppressWarnings("unchecked")
    AbstractSelectableElement<?> element = (AbstractSelectableElement<?>) cell.getElement();
    StyledString styledText = element.getStyledText(stylerProvider);
    cell.setText(styledText.getString());
    cell.setStyleRanges(styledText.getStyleRanges());
    cell.setImage(element.getImage(imageProvider));
    // The superclass update runs last, so it sees the text, style ranges and image already set on
    // the cell.
    super.update(cell);
  }
}
