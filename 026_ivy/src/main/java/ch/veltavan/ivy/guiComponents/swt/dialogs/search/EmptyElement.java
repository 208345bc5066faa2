package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Default implementation for a selectable element that allows to deselect a
 * previous selection for a {@link ISelectionDialog}. If selected no real
 * data is used to continue a selection but the callee has to explicitly delete
 * its previous selection based on the callee's input. similar to
 * {@link AbstractCreateNewSelectableElement}
 */
public class EmptyElement<T> extends AbstractSelectableElement<T> {
  
  /**
   * This is one shared instance with id "Empty". Erasure lets createDefault hand it out as any
   * EmptyElement<T>.
   */
  public static final EmptyElement<?> DEFAULT = create("Empty", "Removes your current selection");
  
  /**
   * Creates a default empty {@link EmptyElement}
   */
  @SuppressWarnings("unchecked")
  public static <T> EmptyElement<T> createDefault() {
    return (EmptyElement<T>)DEFAULT;
  }
  
  public static boolean isDefault(AbstractSelectableElement<?> element) {
    // This is an identity check. An element made by create("Empty", ...) equals DEFAULT through
    // its id, but it is not the default.
    if (element == DEFAULT) {
      return true;
    }
    return false;
  }
  
  public static <T> EmptyElement<T> create(String id, String text) {
    return new EmptyElement<>(id, text);
  }
  
  private final String id;
  private final String text;
  
  private EmptyElement(String id, String text) {
    // The data stays null, and this class offers no setter.
    super(null);
    this.id = id;
    this.text = text;
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider) {
    StyledString styledString = new StyledString();
    styledString.append("<< ", provider.getNewMarkerStyler());
    styledString.append(getSimpleName(), provider.getEmptyStyler());
    styledString.append(" >>", provider.getNewMarkerStyler());
    return styledString;
  }

  @Override
  protected String getDetailedText(StylerProvider provider) {
    return text;
  }

  @Override
  protected Image getImage(ImageProvider provider) {
    // Empty elements show no image.
    return null;
  }

  @Override
  public String getSimpleName() {
    return id;
  }
  
  @Override
  public String getId() {
    return id;
  }
  
  @Override
  protected int getOrderWeight() {
    // Weight 0 sorts the empty element before every other element.
    return 0;
  }
}
