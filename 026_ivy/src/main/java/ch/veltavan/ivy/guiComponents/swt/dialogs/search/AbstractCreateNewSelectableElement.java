package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledString;

/**
 * Default implementation for a selectable element that allows to select a
 * "new <type>". If selected no real data"T" is used to continue a selection but
 * the callee has to explicitly create the new element based on the callee's
 * input. similar to {@link EmptyElement}
 */
public abstract class AbstractCreateNewSelectableElement<T> extends AbstractSelectableElement<T> {

  public AbstractCreateNewSelectableElement() {
    // No data exists until the caller creates the element and passes it to setData; until then
    // getData returns null.
    super(null);
  }

  protected abstract String getNewTypeName();

  /**
   * Can optionally set an created element.
   * If user has selected to create a new {@link AbstractCreateNewSelectableElement}
   * then the callee should create a new element and underline the created element.
   */
  public void setData(T createdData) {
    data = createdData;
  }
  
  /**
   * @see ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement#getStyledText(ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider)
   */
  @Override
  protected StyledString getStyledText(StylerProvider provider) {
    StyledString styledString = new StyledString();
    styledString.append("<< ", provider.getNewMarkerStyler());
    styledString.append("New " + getNewTypeName(), provider.getNewStyler());
    styledString.append(" >>", provider.getNewMarkerStyler());
    return styledString;
  }

  /**
   * @see ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement#getDetailedText(ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider)
   */
  @Override
  protected String getDetailedText(StylerProvider provider) {
    return "Creates a new " + getNewTypeName();
  }

  @Override
  public String getSimpleName() {
    return "New " + getNewTypeName();
  }
  
  @Override
  public String getId() {
    // The id is derived from the type name, so two create-new elements with the same type name are
    // equal and hash alike.
    return getSimpleName();
  }
  
  @Override
  protected int getOrderWeight() {
    // Weight 10 sorts this after an EmptyElement (0) and before elements with the default weight
    // of 100.
    return 10;
  }
  
}
