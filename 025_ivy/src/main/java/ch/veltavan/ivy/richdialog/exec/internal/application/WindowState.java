/*
 * Lifecycle states of a rich-application window, with two helpers that split the five states into
 * two groups: NEW, VISIBLE and APPLET versus HIDDEN and DISPOSED.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

public enum WindowState
{
  NEW, VISIBLE, HIDDEN, DISPOSED, APPLET;

  public static boolean isVisibleOrNew(IRichApplicationWindow window)
  {
    WindowState state = window.getWindowState();
    // A null state falls in neither group, so both helpers return false for it.
    if (state == NEW || state == WindowState.VISIBLE || state == WindowState.APPLET)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isHiddenOrDisposed(IRichApplicationWindow window)
  {
    WindowState state = window.getWindowState();
    if (state == HIDDEN || state == DISPOSED)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
