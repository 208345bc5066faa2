/*
 * Wraps a ULC frame as a top-level rich-application window. Like the dialog, it shows at most one
 * rich-dialog panel, held as its content pane, and restores the previous pane when that panel is
 * removed. It starts in state NEW and records VISIBLE, HIDDEN or DISPOSED as show, hide and
 * dispose run. Unlike the dialog, it keeps the close-after-last-rd flag and sets its icon. Its own
 * dispatcher adds updateStopApplication, which, inside a ULC request with an ivy session, stops
 * the ULC application and logs out the session user.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.internal.display.RootPanelDisplayImpl;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.ulc.server.ULCYFrame;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.IDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A rich-dialog is comparable with the definition of YDialog within the ulc project manager.
 */
public class RichApplicationFrame extends ULCYFrame implements IRichApplicationWindow
{
  private static final long serialVersionUID = 1L;
  private IRootPanelDisplayAPI fImpl;
  private ULCContainer fOriginalContentPane;
  /**
   * Defaults to true; WindowConfiguration.apply overwrites it through markForCloseAfterLastRd.
   */
  private boolean fDoCloseAfterLastRd = true;
  private WindowState fWindowState;

  public RichApplicationFrame(String id, IWindowListener windowListener)
  {
    super(id);
    fImpl = new RootPanelDisplayImpl(this, id);
    fOriginalContentPane = getContentPane();
    // Stays NEW until show or hide is first called; isVisibleOrNew treats NEW like VISIBLE.
    fWindowState = WindowState.NEW;
    setName(id);

    // A null listener just means none is added, and the default close behaviour is kept.
    if (windowListener != null)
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
    // Going through show and hide keeps fWindowState in step with every visibility change.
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
    // The frame is hidden first, then the inherited dispose runs, then DISPOSED is recorded.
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
  public void markForCloseAfterLastRd(boolean doCloseAfterLastRd)
  {
    fDoCloseAfterLastRd = doCloseAfterLastRd;
  }

  @Override
  public boolean shouldCloseAfterLastRd()
  {
    return fDoCloseAfterLastRd;
  }

  @Override
  public IRichDialogPanel getRichDialogPanel()
  {
    ULCContainer contentPane = getContentPane();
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
    String componentName = panel.getName();
    // Replaces any shown panel that has a different name and remembers the replaced content pane
    // for removePanel. A panel whose name is already shown is not added again, and false is
    // returned.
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
      // componentName must not be null while a panel is shown.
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
      // Puts back the pane saved by the last successful addPanel. If two panels were added in
      // turn, that is the earlier panel's component.
      setContentPane(fOriginalContentPane);
      return panel;
    }
    return null;
  }

  @Override
  public boolean selectPanel(String componentName)
  {
    // Only reports whether the named panel is shown; there is nothing to switch.
    return this.containsPanel(componentName);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYFrame";
  }

  /**
   * Dispatcher bound to the enclosing frame, installed by createDispatcher below.
   */
  protected class RichApplicationFrameDispatcher extends ULCYFrameDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected RichApplicationFrameDispatcher()
    {
      super(RichApplicationFrame.this);
    }

    public void updateStopApplication(Object value)
    {
      // Does nothing outside a ULC request or when no ivy session is available.
      if (RichDialogMetaData.isRunningInUlcRequest())
      {
        ISession session = RichDialogMetaData.getSession();
        if (session != null)
        {
          // The frame's ULC application is stopped before the ivy session user is logged out.
          RichApplicationFrame.this.getSession().stopApplication();
          session.logoutSessionUser();
        }
      }
    }

  }

  @Override
  protected IDispatcher createDispatcher()
  {
    // Supplies the subclass so that updateStopApplication is available on this frame's dispatcher.
    return new RichApplicationFrameDispatcher();
  }

  @Override
  public void setIcon(ULCIcon icon)
  {
    // Unlike the dialog, which ignores icons, the frame passes the icon to setIconImage.
    setIconImage(icon);
  }

}
