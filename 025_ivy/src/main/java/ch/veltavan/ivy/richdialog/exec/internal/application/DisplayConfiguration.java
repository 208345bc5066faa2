/*
 * Holds where a RichDialog is shown: the target window and target display definitions, an optional
 * window configuration, and flags recording whether the configuration and the window config are
 * persistent. The constructor rejects an undefined window kind unless a display id is given. The
 * window config is kept only for window kinds that open a window of their own (NEW, MODAL_DIALOG,
 * DEFAULT, APPLET); for any other kind getWindowConfig returns null. expandMacros resolves macros
 * in both definitions and, when it is a WindowConfiguration, in the window config.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow.WindowKind;

import com.solvozo.base.application.ULCComponent;

public class DisplayConfiguration implements IDisplayConfiguration
{

  private TargetWindow fTargetWindowDef;
  private TargetDisplay fTargetDisplayDef;
  private IWindowConfiguration fWindowConfig;
  /**
   * Set only by the constructor; fIsWindowConfigPersistent is tracked separately and changes with
   * each accepted setWindowConfig call.
   */
  private boolean fIsPersistent = false;
  private boolean fIsWindowConfigPersistent = false;

  public DisplayConfiguration(TargetWindow targetWindowDef, TargetDisplay targetDisplayDef,
          IWindowConfiguration windowConfig, boolean isPersistent)
  {
    fTargetWindowDef = targetWindowDef;
    fTargetDisplayDef = targetDisplayDef;

    WindowKind windowKind = fTargetWindowDef.getWindowKind();
    // For example an UNDEFINED window kind with a null display id throws, while UNDEFINED with a
    // display id is accepted.
    if ((windowKind == WindowKind.UNDEFINED) && (fTargetDisplayDef.getDisplayId() == null))
    {
      throw new IllegalArgumentException("A specific display id is required, if target window is not defined");
    }

    // The initial window config is always marked persistent, whatever isPersistent says;
    // isPersistent sets only fIsPersistent.
    setWindowConfig(windowConfig, true);
    fIsPersistent = isPersistent;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getTargetWindowDefinition()
   */
  public TargetWindow getTargetWindowDefinition()
  {
    return fTargetWindowDef;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getTargetWindow()
   */
  @Override
  public String getTargetWindow()
  {
    return fTargetWindowDef.toString();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getWindowName()
   */
  @Override
  public String getWindowName()
  {
    return fTargetWindowDef.getWindowId();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getTargetDisplayDefinition()
   */
  public TargetDisplay getTargetDisplayDefinition()
  {
    return fTargetDisplayDef;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getTargetDisplay()
   */
  @Override
  public String getTargetDisplay()
  {
    return fTargetDisplayDef.toString();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getDisplayName()
   */
  @Override
  public String getDisplayName()
  {
    return fTargetDisplayDef.getDisplayId();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getWindowConfig()
   */
  @Override
  public IWindowConfiguration getWindowConfig()
  {
    return fWindowConfig;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration#getHint()
   */
  @Override
  public ULCComponent getHint()
  {
    return fTargetWindowDef.getHint();
  }

  /**
   * Sets the window configuration, only if the target window kind supports one.
   */
  public void setWindowConfig(IWindowConfiguration windowConfig, boolean isPersistent)
  {
    WindowKind kind = fTargetWindowDef.getWindowKind();
    // For any other kind the call is ignored, keeping the previous config and its persistence
    // flag.
    if ((kind == WindowKind.NEW) || (kind == WindowKind.MODAL_DIALOG) || (kind == WindowKind.DEFAULT) || (kind == WindowKind.APPLET))
    {
      fWindowConfig = windowConfig;

      fIsWindowConfigPersistent = isPersistent;
    }
  }

  /**
   * @return true, if the window configuration is persistent
   */
  public boolean isWindowConfigPersistent()
  {
    return fIsWindowConfigPersistent;
  }

  public void expandMacros(IStatefulMacroExpander macroExpander) throws MacroException
  {
    fTargetWindowDef.expandMacros(macroExpander);
    fTargetDisplayDef.expandMacros(macroExpander);

    // Other IWindowConfiguration implementations are left without macro expansion.
    if (fWindowConfig instanceof WindowConfiguration)
    {
      ((WindowConfiguration) fWindowConfig).expandMacros(macroExpander);      
    }
  }

  /**
   * @return true, if configuration is persistent, i.e. set by a statement in functional flow
   */
  public boolean isPersistent()
  {
    return fIsPersistent;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append("[DisplayConfig: ");
    b.append("window=").append(fTargetWindowDef).append(", ");
    b.append("display=").append(fTargetDisplayDef).append("]");
    return b.toString();
  }
}
