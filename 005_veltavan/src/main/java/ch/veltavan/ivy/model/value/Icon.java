package ch.veltavan.ivy.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.value.impl.IconImpl;

/**
 * Models an Icon.
 *
 */
@PublicAPI
public interface Icon
{

  /**
   * Creates an icon based on a CSS class.
   *
   * @param cssClass
   * @return new created icon
   */
  public static Icon createCssIcon(String cssClass)
  {
    // IconImpl trims the class and turns null into an empty string, so getCssClass never returns
    // null.
    return new IconImpl(cssClass);
  }

  /**
   * Gets the associated CSS class of this icon.
   *
   * @return CSS class of this icon
   */
  @PublicAPI
  public String getCssClass();

}
