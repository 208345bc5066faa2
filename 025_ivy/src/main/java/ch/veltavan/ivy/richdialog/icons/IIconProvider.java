package ch.veltavan.ivy.richdialog.icons;

import com.solvozo.base.application.util.ULCIcon;

/**
 * Interface that provides ulc icons
 */
public interface IIconProvider
{
  /**
   * Get ULCIcon by uri
   * @param iconUri the icon uri
   * @return the icon
   */
  public ULCIcon getUlcIcon(String iconUri) throws Exception;
}
