/*
 * Extends a CloseableTabbedDisplay with rich-container and style support, which it hands to one
 * RichContainerImpl. It also changes how a tab is closed: a tab whose component is a rich dialog
 * panel is unloaded rather than passed to the superclass close. The display id, style and both
 * close-icon URIs go through MacroExpandAspect's macroExpand before use. Each icon URI is kept
 * here and resolved to an icon through the panel display API.
 */
package ch.veltavan.ivy.richdialog.widgets.displays;

import ch.veltavan.ivy.richdialog.exec.display.impl.CloseableTabbedDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.util.ULCIcon;

public class RCloseableTabbedDisplay extends CloseableTabbedDisplay
  implements IRichContainer, IStylableWidget
{
  /**
   * This shared helper serves the three API getters and all style calls. It is set in the
   * constructor after the superclass has been built.
   */
  private IRichContainerAPI fImpl;
  /**
   * Both URIs are kept only for their getters and hold the expanded value last set. The icon
   * objects go to setTabCloseIcon and setTabInactiveCloseIcon and are not stored here. Each URI is
   * null until its setter runs.
   */
  private String fTabCloseIconUri;
  private String fTabInactiveCloseIconUri;

  public RCloseableTabbedDisplay()
  {
    super("default_display");
    initialize();
  }

  private void initialize() {
    // The same helper object backs the panel, component and container APIs.
    this.fImpl = new RichContainerImpl(this);
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return this.fImpl;
  }

  public IRichComponentAPI getRichComponentAPI() {
    return this.fImpl;
  }

  public IRichContainerAPI getRichContainerAPI() {
    return this.fImpl;
  }

  public String getDisplayId() {
    return getPanelDisplayAPI().getDisplayId();
  }

  public void setDisplayId(String id) {
    // The expanded id, not the raw argument, is what the superclass setter receives.
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), id);
    super.setDisplayId(s);
  }

  protected void closeCloseableTabInternal(int tabIndex)
  {
    // A tab that is not closeable is ignored entirely, and no listener hears about it.
    if (isCloseable(tabIndex)) {
      ULCComponent cmpToClose = getComponentAt(tabIndex);

      // For a rich dialog panel, the panel is closed through its own panel API's unload, and the
      // superclass close is not called in this branch. Any other component takes the superclass
      // path.
      if ((cmpToClose instanceof IRichDialogPanel)) {
        IRichDialogPanel richDialogPanel = (IRichDialogPanel)cmpToClose;

        richDialogPanel.getPanelAPI().unload();
      }
      else {
        super.closeCloseableTabInternal(tabIndex);
      }

      // Listeners get the same index in both branches, and only after the unload or superclass
      // close has returned.
      notifyTabCloseListeners(tabIndex);
    }
  }

  /** @deprecated */
  public void removeTabAt(int index)
  {
    super.removeTabAt(index);
  }

  public String getStyle()
  {
    return this.fImpl.getStyle();
  }

  public void setStyle(String style) {
    // The style name is expanded before the helper stores it, but style properties further down
    // are not.
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), style);
    this.fImpl.setStyle(s);
  }

  public String getStyleProperties() {
    return this.fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    this.fImpl.setStyleProperties(styleProperties);
  }

  public void setupStyle() {
    this.fImpl.setupStyle();
  }

  public void setupLayoutStyle() {
    this.fImpl.setupLayoutStyle();
  }

  public void setTabCloseIconUri(String iconUri)
  {
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), iconUri);
    // The expanded URI is stored even when no icon is found. For example, an unknown URI is still
    // returned by getTabCloseIconUri while the old icon stays on screen.
    this.fTabCloseIconUri = s;

    ULCIcon icon = getPanelDisplayAPI().getUlcIconFromCms(s);
    // A null lookup leaves the current close icon unchanged instead of clearing it.
    if (icon != null)
      setTabCloseIcon(icon);
  }

  public String getTabCloseIconUri()
  {
    return this.fTabCloseIconUri;
  }

  public void setTabInactiveCloseIconUri(String iconUri)
  {
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), iconUri);
    // This follows the same order as the active close icon: store the expanded URI first, then
    // apply the icon only if the lookup found one.
    this.fTabInactiveCloseIconUri = s;

    ULCIcon icon = getPanelDisplayAPI().getUlcIconFromCms(s);
    if (icon != null)
      setTabInactiveCloseIcon(icon);
  }

  public String getTabInactiveCloseIconUri()
  {
    return this.fTabInactiveCloseIconUri;
  }

  public ULCYContainerContext getContainerContext() {
    return this.fImpl.getContainerContext();
  }
}
