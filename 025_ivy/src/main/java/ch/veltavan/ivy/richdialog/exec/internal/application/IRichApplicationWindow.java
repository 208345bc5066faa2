package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;

import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Window spanning root window of a RichDialog application
 */
public interface IRichApplicationWindow extends IRootPanelDisplay
{
  /**
   * Get the window state of this window.
   * @return window state
   */
  WindowState getWindowState();

  /**
   * Shows the window.
   */
  void show();

  /**
   * Hides the window.
   */
  void hide();

  void setTitle(String title);

  void pack();

  /**
   * @return size
   */
  Dimension getSize();

  void setSize(Dimension dimension);

  /**
   * Center the window within the screen area
   */
  void center();

  void setResizable(boolean b);

  void setExtendedState(int i);

  void dispose();

  /**
   * specifies if the window should be closed after the last Rootdisplay and its Panels were removed form the window
   * @param doClose
   */
  void markForCloseAfterLastRd(boolean doClose);

  /**
   * specifies if the window should be closed after the last Rootdisplay and its Panels were removed form the window
   * @return true if enabled
   */
  boolean shouldCloseAfterLastRd();

  /**
   * Gets the id of the initial request.
   * @return requestId
   */
  String getRequestId();

  /**
   * Implementations may ignore the icon; RichAppletFrame does. Callers must not rely on it being
   * shown.
   */
  void setIcon(ULCIcon icon);

  /**
   * @return the default close operation for this window
   */
  int getDefaultCloseOperation();
}
