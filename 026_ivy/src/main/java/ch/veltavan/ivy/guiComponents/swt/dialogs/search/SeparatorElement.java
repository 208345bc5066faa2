/*
 * A divider row in the selection list: it holds no data object, draws a row of dashes in the
 * separator style with the separator image, and has empty detail text and no detail image.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class SeparatorElement<T> extends AbstractSelectableElement<T>
{
  public SeparatorElement()
  {
    // Separators carry no data object, so code that filters elements calls isSeparator before
    // calling getData.
    super(null);
  }

  @Override
  public StyledString getStyledText(StylerProvider provider)
  {
    StyledString styledString = new StyledString();
    styledString.append(getSimpleName(), provider.getSeparatorStyler());
    return styledString;
  }

  @Override
  public Image getImage(ImageProvider provider)
  {
    return provider.getSeparatorImage();
  }

  @Override
  public Image getDetailedImage(ImageProvider provider)
  {
    return null;
  }

  @Override
  public String getDetailedText(StylerProvider provider)
  {
    return "";
  }
  
  @Override
  public String getSimpleName()
  {
    return getId();
  }

  @Override
  public String getId()
  {
    return "--------------------------------------------------------------";
  }

  @Override
  public int getOrderWeight()
  {
    return 50;
  }
  
  public static boolean isSeparator(AbstractSelectableElement<?> element)
  {
    return element instanceof SeparatorElement<?>;
  }
}
