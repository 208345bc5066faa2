package ch.veltavan.swt.providers;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * A styled label provider of a column whose rows are of type <code>T</code>: it shows the text and
 * image of {@link #getText(Object)} and {@link #getImage(Object)}; subclasses add style ranges in
 * {@link #update(ViewerCell)}.
 *
 * @param <T> the type of the rows
 */
public class TypedStyledColumnLabelProvider<T> extends StyledCellLabelProvider
{
  @SuppressWarnings("unchecked")
  @Override
  public void update(ViewerCell cell)
  {
    T element = (T) cell.getElement();
    cell.setText(getText(element));
    cell.setImage(getImage(element));
    super.update(cell);
  }

  /**
   * @return the text of the row; its string form unless overridden
   */
  protected String getText(T element)
  {
    return element == null ? "" : element.toString();
  }

  /**
   * @return the image of the row; none unless overridden
   */
  protected Image getImage(T element)
  {
    return null;
  }
}
