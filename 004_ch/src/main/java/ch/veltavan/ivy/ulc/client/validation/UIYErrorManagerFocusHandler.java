/*
 * Holds one component in a static field, shared by every caller, which showError(ErrorObject) uses
 * as its target; resetting it keeps a stale component from receiving a later error.
 */
package ch.veltavan.ivy.ulc.client.validation;

import javax.swing.JComponent;

/**
 * Holds the component that is currently validated
 */
public final class UIYErrorManagerFocusHandler
{
  private static JComponent currentValidatedComponent;

  private UIYErrorManagerFocusHandler()
  {

  }

  public static void setCurrentValidatedComponent(JComponent component)
  {
    currentValidatedComponent = component;
  }

  public static JComponent getCurrentValidatedComponent()
  {
    return currentValidatedComponent;
  }

  public static void resetCurrentValidatedComponent()
  {
    currentValidatedComponent = null;
  }

}
