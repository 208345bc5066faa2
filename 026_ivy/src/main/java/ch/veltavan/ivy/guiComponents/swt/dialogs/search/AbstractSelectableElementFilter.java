package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for {@link AbstractSelectableElement} implementations that handles
 * special types of {@link AbstractSelectableElement} like
 * {@link SeparatorElement}.
 * <ul>
 * <li>shows a {@link SeparatorElement} only if an element before it was selected</li>
 * </ul>
 */
public abstract class AbstractSelectableElementFilter<T> extends ViewerFilter {

  private boolean elementSelected;

  @Override
  public final Object[] filter(Viewer viewer, Object parent, Object[] elements) {
    // Reset on each pass so that separators depend only on elements that came earlier in this same
    // pass.
    elementSelected = false;
    return super.filter(viewer, parent, elements);
  }

  public final boolean select(Viewer viewer, Object parentElement, Object element) {
    AbstractSelectableElement<T> selectableElement = toSelectableElement(element);
    if (SeparatorElement.isSeparator(selectableElement)) {
      // A separator is shown only when some element before it in the array was shown, so the order
      // of the elements matters. A leading separator is always hidden.
      return elementSelected;
    } else if (select(viewer, selectableElement)) {
      elementSelected = true;
      return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private AbstractSelectableElement<T> toSelectableElement(Object element) {
    // Every element handed to this filter must be an AbstractSelectableElement, or the cast fails.
    return (AbstractSelectableElement<T>) element;
  }
  
  /**
   * @see ViewerFilter#select(Viewer, Object, Object)
   */
  protected abstract boolean select(Viewer viewer, AbstractSelectableElement<T> element);
}
