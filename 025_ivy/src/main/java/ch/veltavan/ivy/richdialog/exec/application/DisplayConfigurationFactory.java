package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

/**
 * An immutable factory to create a display configuration.
 * <p>
 *  A {@link IDisplayConfiguration displayConfiguration} defines how
 *  a targetDisplay should be loaded inside a targetWindow.
 * </p>
 */
@PublicAPI
public final class DisplayConfigurationFactory
{
  /**
   * Reserved ID for root panel
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static final String DISPLAY_TOP = TargetDisplay.DisplayKind.TOP.name();

  /**
   * Default configuration for application start.
   * <p>
   * The default is a new window with default window configuration
   * and a target display loaded in the root.
   * </p>
   * @return a new valid configuration
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IDisplayConfiguration createDefault()
  {
    // The default is a new window showing the top display, with the default window configuration.
    return createForNewWindow(DISPLAY_TOP, WindowConfigurationFactory.createDefault());
  }

  /**
   * Creates a configuration to load a new display in an existing window.
   * @param windowId The id of an existing window
   * @param displayId The id of a display of the existing window, or <code>DISPLAY_TOP</code>
   * @return a new valid configuration
   * @throws IllegalArgumentException in any case that the generated
   * configuration is invalid, inclusive invalid parameters
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IDisplayConfiguration createForExistingWindow(final String windowId,
                                                              final String displayId)
  {
    TargetWindow targetWindow = TargetWindow.createForExisting(windowId);
    TargetDisplay targetDisplay;
    // The match ignores case, so "top" also selects the top display. A null id is not equal, so it
    // goes to createForExisting.
    if ((DISPLAY_TOP.equalsIgnoreCase(displayId)))
    {
      targetDisplay = TargetDisplay.createForTop();
    }
    else
    {
      targetDisplay = TargetDisplay.createForExisting(displayId);
    }
    // No window configuration is passed, because the window already exists.
    return new DisplayConfiguration(targetWindow, targetDisplay, null, true);
  }

  /**
   * Creates a configuration to load a new display in an new window.
   * @param displayId The id of a display of the new window, or <code>DISPLAY_TOP</code>
   * @param windowConfig The WindowConfiguration of the new window {@link IWindowConfiguration}
   * @return a new valid configuration
   * @see WindowConfigurationFactory
   * @throws IllegalArgumentException in any case that the generated
   * configuration is invalid, inclusive invalid parameters
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IDisplayConfiguration createForNewWindow(final String displayId,
                                                         final IWindowConfiguration windowConfig)
  {
    TargetWindow targetWindow = TargetWindow.createForNewWindow(null, null);
    TargetDisplay targetDisplay;
    if ((DISPLAY_TOP.equalsIgnoreCase(displayId)))
    {
      targetDisplay = TargetDisplay.createForTop();
    }
    else
    {
      targetDisplay = TargetDisplay.createForExisting(displayId);
    }
    // The window configuration is passed on as given and is not checked here.
    return new DisplayConfiguration(targetWindow, targetDisplay, windowConfig, true);
  }


  /**
   * @deprecated please use {@link #createForThisDisplay(IRichDialogPanel hint)} instead
   */
  @Deprecated
  public static IDisplayConfiguration createForSelfDisplay(IRichDialogPanel hint)
  {
    // This is kept only as an alias that delegates to createForThisDisplay.
    return createForThisDisplay(hint);
  }

  /**
   * Creates a configuration to replace the display which the giving hint is in.
   * @param hint a {@link IRichDialogPanel rich dialog panel} component to identify an existing display.
   * @return a new valid configuration
   * @throws IllegalArgumentException in any case that the generated
   * configuration is invalid, inclusive invalid parameters
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IDisplayConfiguration createForThisDisplay(IRichDialogPanel hint)
  {
    // The window is identified through the ULC component behind the hint panel, and the target
    // display is the hint's own display.
    TargetWindow targetWindow = TargetWindow.createForSelf(RichDialogUtil.getUlcComponent(hint));
    TargetDisplay targetDisplay = TargetDisplay.createForSelf();
    return new DisplayConfiguration(targetWindow, targetDisplay, null, true);
  }

  /**
   * @deprecated please use {@link #createForThisWindow(String displayId, IRichDialogPanel hint) } instead
   */
  @Deprecated
  public static IDisplayConfiguration createForSelfWindow(String display, IRichDialogPanel hint)
  {
    return createForThisWindow(display, hint);
  }

  /**
   * @deprecated please use {@link #createForThisWindow(String displayId ) } instead
   */
  @Deprecated
  public static IDisplayConfiguration createForThisWindow(String displayId, IRichDialogPanel hint)
  {
    // The hint is used only to find the root id of its window. The display id is then handled
    // exactly as in createForExistingWindow, including the top display.
    IRootPanelDisplay root = RichDialogUtil.getRootPanelDisplay(RichDialogUtil.getUlcComponent(hint));
    return createForExistingWindow(root.getRootId(), displayId);
  }

  /**
   * Creates a configuration to load a new display in the same window as the current rich dialog {@link RichDialogMetaData meta data} is pointing on.
   * @param displayId The id of a display inside the current window, or <code>DISPLAY_TOP</code>
   * @return a new valid configuration, <code>null</code> if the used {@link RichDialogMetaData meta data} is not set.
   * @throws IllegalArgumentException in any case that the generated configuration is invalid, inclusive invalid parameters
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IDisplayConfiguration createForThisWindow(final String displayId)
  {
    // The panel comes from the current RichDialogMetaData. When none is set, this method returns
    // null instead of throwing, so callers must check the result.
    IRichDialogPanel panel = RichDialogMetaData.getRichDialogPanel();
    if (panel==null)
    {
      return null;
    }
    TargetWindow targetWindow = TargetWindow.createForSelf(RichDialogUtil.getUlcComponent(panel));
    TargetDisplay targetDisplay;
    // This uses the same case-insensitive top-display match as the other factory methods.
    if ((DISPLAY_TOP.equalsIgnoreCase(displayId)))
    {
      targetDisplay = TargetDisplay.createForTop();
    }
    else
    {
      targetDisplay = TargetDisplay.createForExisting(displayId);
    }
    return new DisplayConfiguration(targetWindow, targetDisplay, null, true);
  }

}
