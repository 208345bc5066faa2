/*
 * Wraps a ULC dialog as a rich-application window that shows at most one rich-dialog panel at a
 * time, as its content pane. addPanel swaps the panel in and remembers the pane it replaced, and
 * removePanel puts that pane back. Every panel query works by inspecting the current content pane,
 * so there is no separate panel list. A RootPanelDisplayImpl built around this dialog supplies the
 * root id, the request id and both display APIs. show, hide and dispose record a WindowState
 * alongside the inherited visibility, while the close-after-last-rd, extended-state and icon calls
 * are accepted but have no effect.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.internal.display.RootPanelDisplayImpl;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCDialog;
import com.solvozo.base.application.ULCWindow;
import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * A rich-dialog is comparable with the definition of YDialog within the ulc project explorer.
 */
public class RichApplicationDialog extends ULCDialog implements IRichApplicationWindow
{
  private static final long serialVersionUID = 1L;
  /**
   * Display helper created once in the constructor; getRootId, getRequestId and both display API
   * getters delegate to it or return it.
   */
  private IRootPanelDisplayAPI fImpl;
  /**
   * Content pane that removePanel restores; addPanel overwrites it each time a panel is added.
   */
  private ULCContainer fOriginalContentPane;
  /**
   * Starts as VISIBLE, unlike the frame's NEW, so WindowState.isVisibleOrNew is true for a dialog
   * from construction on.
   */
  private WindowState fWindowState;

  public RichApplicationDialog(ULCWindow parent, String id, String title, IWindowListener windowListener)
  {
    super(parent, title, true);
    fImpl = new RootPanelDisplayImpl(this, id);
    fOriginalContentPane = getContentPane();
    fWindowState = WindowState.VISIBLE;
    setName(id);
    // Without a listener the dialog gets no close handling; with one, the default close operation
    // is left as inherited.
    if (windowListener == null)
    {
      // do nothing on close
      setDefaultCloseOperation(0);
    }
    else
    {
      addWindowListener(windowListener);
    }
  }

  @Override
  public WindowState getWindowState()
  {
    return fWindowState;
  }

  @Override
  public void setVisible(boolean b)
  {
    // Routes through show and hide so fWindowState follows every call to setVisible.
    if (b)
    {
      show();
    }
    else
    {
      hide();
    }
  }

  @Override
  public void show()
  {
    super.setVisible(true);
    fWindowState = WindowState.VISIBLE;
  }

  @Override
  public void hide()
  {
    super.setVisible(false);
    fWindowState = WindowState.HIDDEN;
  }

  @Override
  public void dispose()
  {
    // The dialog is hidden before the inherited dispose runs, and DISPOSED is recorded last.
    super.setVisible(false);
    super.dispose();
    fWindowState = WindowState.DISPOSED;
  }

  @Override
  public final void center()
  {
    setLocationRelativeTo(null);
  }

  @Override
  public String toString()
  {
    return getRootId() + " (Title=" + getTitle() + ")";
  }

  @Override
  public IRichDialogPanel getRichDialogPanel()
  {
    ULCContainer contentPane = getContentPane();
    // A content pane that is not a rich-dialog panel, such as the pane restored by removePanel,
    // counts as no panel.
    if (contentPane instanceof IRichDialogPanel)
    {
      return (IRichDialogPanel) contentPane;
    }
    return null;
  }

  @Override
  public String getRootId()
  {
    return fImpl.getDisplayId();
  }

  @Override
  public String getRequestId()
  {
    return fImpl.getRequestId();
  }

  @Override
  public IRootPanelDisplayAPI getRootPanelDisplayAPI()
  {
    return fImpl;
  }

  @Override
  public boolean addPanel(IRichDialogPanel panel)
  {
    // Only one panel fits, so adding a panel with another name replaces the current one. Example:
    // add A, then B; the saved pane is now A's component, so removePanel("B") shows A again.
    // Adding the same name twice returns false and changes nothing.
    String componentName = panel.getName();
    if (!containsPanel(componentName))
    {
      fOriginalContentPane = this.getContentPane();
      this.setContentPane(RichDialogUtil.getUlcComponent(panel));
      return true;
    }
    return false;
  }

  @Override
  public boolean containsPanel(String componentName)
  {
    IRichDialogPanel panel = getRichDialogPanel();
    if (panel != null)
    {
      // componentName must not be null while a panel is shown, since equals is called on it.
      return componentName.equals(panel.getName());
    }
    return false;
  }

  @Override
  public IRichDialogPanel getPanel(String componentName)
  {
    return containsPanel(componentName) ? this.getRichDialogPanel() : null;
  }

  @Override
  public int getPanelCount()
  {
    // The result is always 0 or 1.
    return this.getRichDialogPanel() == null ? 0 : 1;
  }

  @Override
  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fImpl;
  }

  @Override
  public List<IRichDialogPanel> getPanels()
  {
    // A fresh list is built on each call, so changing it does not touch the dialog.
    List<IRichDialogPanel> list = new ArrayList<>();
    IRichDialogPanel panel = getRichDialogPanel();

    if (panel != null)
    {
      list.add(panel);
    }
    return list;
  }

  @Override
  public IRichDialogPanel getSelectedPanel()
  {
    return this.getRichDialogPanel();
  }

  @Override
  public IRichDialogPanel removePanel(String componentName)
  {
    if (this.containsPanel(componentName))
    {
      IRichDialogPanel panel = this.getRichDialogPanel();
      setContentPane(fOriginalContentPane);
      return panel;
    }
    return null;
  }

  @Override
  public boolean selectPanel(String componentName)
  {
    // Nothing is switched; it only reports whether the named panel is the one shown.
    return this.containsPanel(componentName);
  }

  @Override
  public void setExtendedState(int state)
  {
    // not supported
  }

  @Override
  public void markForCloseAfterLastRd(boolean doCloseAfterLastRd)
  {
    // for dialogs not needed
  }

  @Override
  public boolean shouldCloseAfterLastRd()
  {
    // for dialogs not needed
    return false;
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDialog";
  }

  @Override
  public void setIcon(ULCIcon icon)
  {
    // dialogs cannot have an icon
  }

}
