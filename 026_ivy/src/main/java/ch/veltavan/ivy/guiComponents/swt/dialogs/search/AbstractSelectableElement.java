package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Abstract element that can be displayed and selected via an
 * {@link ISelectionDialog}. A concrete implementation can be visualized
 * automatically via the default {@link SelectableElementLabelProvider}.
 */
public abstract class AbstractSelectableElement<T> implements Comparable<AbstractSelectableElement<T>> {

  protected T data;

  public AbstractSelectableElement(T data) {
    this.data = data;
  }

  /**
   * Get a styled element text (used e.g. by {@link SelectableElementLabelProvider}
   */
  protected abstract StyledString getStyledText(StylerProvider provider);

  /**
   * Get an element image representation (e.g. used by
   * {@link SelectableElementLabelProvider} or
   * {@link FilterableSelectionDialogContent}
   */
  protected abstract Image getImage(ImageProvider provider);

  /**
   * A technical must unique name of this element
   */
  public abstract String getSimpleName();

  /**
   * IDs of elements must be unique
   */
  public abstract String getId();

  /**
   * The raw data that stands behind the selectable element. Can be for example
   * an {@link IPdElement}.
   */
  public T getData() {
    return data;
  }
  
  /**
   * element weight used to sort elements
   */
  protected int getOrderWeight() {
    return 100;
  }

  /**
   * Additional detailed text of this element used for element display details or tooltip 
   */
  protected String getDetailedText(StylerProvider provider) {
    // By default the details show the same text as the row, with its styles dropped.
    return getStyledText(provider).getString();
  }

  /**
   * Detailed image used for element display details or tooltip 
   */
  protected Image getDetailedImage(ImageProvider provider) {
    return getImage(provider);
  }
  
  /**
   * Documentation of this element used for element documentation and tooltip 
   */
  public String getDocumentation() {
    return "";
  }
  
  /**
   * Order is by weight first, then simple name, then id. Since equality also uses only the id,
   * elements that compare as 0 are also equal.
   */
  public final int compareTo(AbstractSelectableElement<T> other) {
    if (getOrderWeight() == other.getOrderWeight()) {
      int result = getSimpleName().compareTo(other.getSimpleName());
      if (result != 0) {
        return result;
      }
      return getId().compareTo(other.getId());
    }
    // The weight difference gives the sign. For example, 10 - 100 = -90 puts a create-new element
    // before a default one. This holds only while weights stay far from the int limits.
    return getOrderWeight() - other.getOrderWeight();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof AbstractSelectableElement)) {
      return false;
    }
    // Equality and the hash rest only on getId, never on the data, so ids must be unique and
    // non-null within one dialog.
    return getId().equals(((AbstractSelectableElement<?>)obj).getId());
  }
  
  @Override
  public int hashCode() {
    return getId().hashCode();
  }
  
}
