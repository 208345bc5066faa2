package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.internal.display.RootPanelDisplayImpl;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.environment.applet.application.ULCAppletPane;

import java.util.ArrayList;
import java.util.List;

/**
 * Root frame of a RichDialog application running as applet. The content pane is delegated to the applet pane, which
 * holds at most one panel; the frame itself is never made visible.
 */
public class RichAppletFrame extends ULCFrame implements IRichApplicationWindow
{
  private static final long serialVersionUID = 1L;
  private IRootPanelDisplayAPI fImpl;
  /**
   * Holds the applet pane content from before the current panel was added. removePanel puts it
   * back.
   */
  private ULCContainer fOriginalContentPane;
  private WindowState fWindowState;
  private ULCAppletPane fApplet;

  /**
   * @param displayId
   *          id of the root display managed by this frame
   * @param windowListener
   *          the owning windows listener
   */
  public RichAppletFrame(String displayId, IWindowListener windowListener)
  {
    // The frame itself is never shown. All content goes through the shared applet pane.
    super(displayId);
    fApplet = ULCAppletPane.getInstance();
    fApplet.setName(displayId);
    fApplet.setVisible(true);
    this.setName(displayId);
    fImpl = new RootPanelDisplayImpl(this, displayId);
    // Must follow the fApplet assignment, because getContentPane is overridden to read from
    // fApplet.
    fOriginalContentPane = getContentPane();
    fWindowState = WindowState.APPLET;
    // Hiding is allowed; setVisible(true) throws.
    setVisible(false);
    markUncollectable();
  }

  @Override
  public WindowState getWindowState()
  {
    return fWindowState;
  }

  @Override
  public String toString()
  {
    return getRootId() + " (Applet)";
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow#setIcon(com.solvozo.base.application.util.ULCIcon)
   */
  @Override
  public void setIcon(ULCIcon icon)
  {
    // No-op, because the frame is never visible.
    return;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow#center()
   */
  @Override
  public final void center()
  {
    // No-op, because the frame is never visible.
    return;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow#show()
   */
  @Override
  public void show()
  {
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow#hide()
   */
  @Override
  public void hide()
  {
  }

  /**
   * specifies if the window should be closed after the last Rootdisplay and its Panels were removed form the window
   * @param doClose
   */
  @Override
  public void markForCloseAfterLastRd(boolean doClose)
  {}

  /**
   * specifies if the window should be closed after the last Rootdisplay and its Panels were removed form the window
   * @return true if enabled
   */
  @Override
  public boolean shouldCloseAfterLastRd()
  {
    // Always true; markForCloseAfterLastRd is ignored.
    return true;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay#getRichDialogPanel()
   */
  @Override
  public IRichDialogPanel getRichDialogPanel()
  {
    // Returns null when the applet pane shows something other than a panel, such as the original
    // content.
    ULCContainer contentPane = getContentPane();
    if (contentPane instanceof IRichDialogPanel)
    {
      return (IRichDialogPanel) contentPane;
    }
    return null;
  }

  /**
   * Gets the id of the root display which is managed by this frame.
   * @return root display id
   */
  @Override
  public String getRootId()
  {
    return fImpl.getDisplayId();
  }

  /**
   * Gets the id of the initial request.
   * @return requestId
   */
  @Override
  public String getRequestId()
  {
    return fImpl.getRequestId();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay#getRootPanelDisplayAPI()
   */
  @Override
  public IRootPanelDisplayAPI getRootPanelDisplayAPI()
  {
    return fImpl;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#addPanel(ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel)
   */
  @Override
  public boolean addPanel(IRichDialogPanel panel)
  {
    // Holds at most one panel. A new name replaces the shown panel, and the current pane, possibly
    // a previous panel, is saved for removePanel. The same name returns false and changes nothing.
    String componentName = panel.getName();
    if (!containsPanel(componentName))
    {
      fOriginalContentPane = getContentPane();
      setContentPane(RichDialogUtil.getUlcComponent(panel));
      return true;
    }
    return false;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#containsPanel(java.lang.String)
   */
  @Override
  public boolean containsPanel(String componentName)
  {
    IRichDialogPanel panel = getRichDialogPanel();
    if (panel != null)
    {
      // componentName must not be null while a panel is shown.
      return componentName.equals(panel.getName());
    }
    return false;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#getPanel(java.lang.String)
   */
  @Override
  public IRichDialogPanel getPanel(String componentName)
  {
    return containsPanel(componentName) ? getRichDialogPanel() : null;
  }

  @Override
  public int getPanelCount()
  {
    // Always 0 or 1.
    return getRichDialogPanel() == null ? 0 : 1;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#getPanelDisplayAPI()
   */
  @Override
  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fImpl;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#getPanels()
   */
  @Override
  public List<IRichDialogPanel> getPanels()
  {
    // Returns a fresh list, so changing it does not affect the frame.
    List<IRichDialogPanel> list = new ArrayList<IRichDialogPanel>();
    IRichDialogPanel panel = getRichDialogPanel();
    if (panel != null)
    {
      list.add(panel);
    }
    return list;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#getSelectedPanel()
   */
  @Override
  public IRichDialogPanel getSelectedPanel()
  {
    return getRichDialogPanel();
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#removePanel(java.lang.String)
   */
  @Override
  public IRichDialogPanel removePanel(String componentName)
  {
    if (containsPanel(componentName))
    {
      IRichDialogPanel panel = getRichDialogPanel();
      // Restores the pane saved by the latest addPanel.
      setContentPane(fOriginalContentPane);
      return panel;
    }
    return null;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IRichDialogPanelContainer#selectPanel(java.lang.String)
   */
  @Override
  public boolean selectPanel(String componentName)
  {
    // There is nothing to switch to, so this is true only when the named panel is already shown.
    return containsPanel(componentName);
  }

  /**
   * @see com.solvozo.base.application.ULCFrame#getContentPane()
   */
  @Override
  public ULCContainer getContentPane()
  {
    // Reads from and writes to the applet pane instead of the frame, so all panel methods act on
    // the applet.
    return fApplet.getContentPane();
  }

  /**
   * @see com.solvozo.base.application.ULCFrame#setContentPane(com.solvozo.base.application.ULCContainer)
   */
  @Override
  public void setContentPane(ULCContainer contentPane)
  {
    fApplet.setContentPane(contentPane);
  }

  /**
   * Only allows hiding this frame. Throws an IllegalArgumentException if the specified flag equals 'true'.
   */
  @Override
  public void setVisible(boolean visible)
  {
    // Rejecting true keeps the hidden frame from ever appearing next to the applet.
    if (visible)
    {
      throw new IllegalArgumentException("RichAppletFrames must never be made visible");
    }
    super.setVisible(visible);
  }

}
