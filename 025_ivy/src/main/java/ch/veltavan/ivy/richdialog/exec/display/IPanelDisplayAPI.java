package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.util.ULCIcon;

/**
 *
 * External API to a panel display
 *
 */
public interface IPanelDisplayAPI extends IDisplayAPI
{
  /**
   * The displays' protected setDisplayId methods forward here.
   */
  void setDisplayId(String displayId);

  /**
   * returns this as container which can be added as component
   * @return this as container
   */
  ULCContainer asContainer();

  WidgetPath getPath() throws IllegalArgumentException;

  /**
   * Listeners receive LOAD and UNLOAD events of this display and of its descendants.
   */
  void addDisplayListener(IDisplayListener dl);

  void removeDisplayListener(IDisplayListener dl);

  IRootPanelDisplay getRootPanelDisplay();

  ULCIcon getUlcIconFromCms(String icon);
}
