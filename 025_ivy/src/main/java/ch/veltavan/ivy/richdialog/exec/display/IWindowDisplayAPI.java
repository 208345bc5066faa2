package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;

public interface IWindowDisplayAPI extends IDisplayAPI
{
  /**
   * @return true if the application can be terminated
   */
  boolean canTerminateApplication();

  /**
   * Returns the rich application to which this display belongs
   * @return IRichApplication
   */
  IRichApplication getApplication();

  /**
   * rootId is the value of IRootPanelDisplay.getRootId, as carried by UnloadDisplayRequest.
   */
  IRootPanelDisplay getWindow(String rootId);
}
