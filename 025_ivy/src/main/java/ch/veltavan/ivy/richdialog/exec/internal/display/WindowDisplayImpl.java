/*
 * Routes display load and unload requests for one rich application to its top-level windows, and
 * listens for those windows being closed. A load either builds a new root window directly in
 * createWindow, or resolves a target window in getWindowFor and passes the request to that
 * window's root panel display API. The set of visible windows is rebuilt on every query by walking
 * ULCFrame.getFrames() and, recursively, their owned windows. The lazily created default window,
 * the counter used for window ids and the count of unloads in progress are held as shared state.
 * That count, together with the visible windows, decides in canTerminateApplication whether
 * closing a window also terminates the application.
 */
package ch.veltavan.ivy.richdialog.exec.internal.display;

import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.LoadResult;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.display.UnloadResult;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichAppletFrame;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationConfig;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationDialog;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationFrame;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowState;
import ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.richdialog.util.RichApplicationUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.ULCWindow;
import com.solvozo.base.application.event.IWindowListener;
import com.solvozo.base.application.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the display API for the application's windows and is also the window listener passed
 * to every window built in createWindow.
 */
public class WindowDisplayImpl implements IWindowDisplayAPI, IWindowListener
{

  private static final Logger LOGGER = Logger.getClassLogger(WindowDisplayImpl.class);

  /**
   * Supplies the application name, window limits and fallback window configuration, and is
   * terminated when the last window closes.
   */
  private IRichApplication fApplication;
  /**
   * Set either lazily by getDefaultWindow or by the default branch of createWindow; once set, that
   * branch refuses to create another, and nothing in this class clears it.
   */
  private IRootPanelDisplay fDefaultWindow;
  /**
   * Only ever incremented, so generated root ids are never reused within this instance.
   */
  private int fWindowCounter = 0;
  /**
   * A stored value of 0 is replaced by Integer.MAX_VALUE; this class only reads it back in
   * getCapacity.
   */
  private int fCapacity;
  /**
   * Counts unload calls still running, so canTerminateApplication stays false while a window is
   * being unloaded.
   */
  private int unloadingOperations = 0;

  public WindowDisplayImpl(IRichApplication application)
  {
    fApplication = application;
    // Passing 0 starts the capacity as unbounded, that is, Integer.MAX_VALUE.
    setCapacity(0);
  }

  @Override
  public String getDisplayId()
  {
    return fApplication.getConfig().getApplicationName();
  }

  @Override
  public ULCComponent getComponent(String componentName)
  {
    // Matching ignores case, and the first match in traversal order wins, with parents before
    // their owned windows; returns null when no window matches.
    for (IRichApplicationWindow appWindow : getVisibleWindows())
    {
      if (componentName.equalsIgnoreCase(appWindow.getRootId()))
      {
        return (ULCComponent) appWindow;
      }
    }
    return null;
  }

  private List<IRichApplicationWindow> getVisibleWindows()
  {
    List<IRichApplicationWindow> windows = new ArrayList<IRichApplicationWindow>();
    for (ULCWindow window : ULCFrame.getFrames())
    {
      if (window instanceof IRichApplicationWindow)
      {
        IRichApplicationWindow appWindow = (IRichApplicationWindow) window;
        // A window that is neither visible nor new is skipped together with all the windows it
        // owns.
        if (WindowState.isVisibleOrNew(appWindow))
        {
          windows.add(appWindow);
          // Depth-first, so each owned window follows its owner in the list.
          addVisibleChildren(windows, window);
        }
      }
    }
    return windows;
  }

  private void addVisibleChildren(List<IRichApplicationWindow> windows, ULCWindow parentWindow)
  {
    for (ULCWindow window : parentWindow.getOwnedWindows())
    {
      if (window instanceof IRichApplicationWindow)
      {
        IRichApplicationWindow appWindow = (IRichApplicationWindow) window;
        if (WindowState.isVisibleOrNew(appWindow))
        {
          windows.add(appWindow);
          addVisibleChildren(windows, window);
        }
      }
    }
  }

  @Override
  public void load(LoadDisplayRequest loadReq)
  {
    DisplayConfiguration displayConfig = loadReq.getDisplayConfig();
    TargetDisplay.DisplayKind displayKind = displayConfig.getTargetDisplayDefinition().getDisplayKind();
    TargetWindow.WindowKind windowKind = displayConfig.getTargetWindowDefinition().getWindowKind();
    // Root displays with any window kind other than THIS get a fresh window; for example, ROOT
    // with NEW skips the window limits that getNewWindow applies to a non-root NEW request.
    if ((displayKind == TargetDisplay.DisplayKind.ROOT) && (windowKind != TargetWindow.WindowKind.THIS))
    {
      IRootPanelDisplay newRoot = createWindow(loadReq);
      LOGGER.debug("Successfully created new window of type {0} with id: {1}",
              new Object[] {windowKind, newRoot.getRootId()});
    }
    else
    {
      // Find target window and dispatch load request to it
      IRootPanelDisplay rootDisplay = getWindowFor(loadReq);
      if (rootDisplay != null)
      {
        IRootPanelDisplayAPI display = rootDisplay.getRootPanelDisplayAPI();
        display.load(loadReq);
      }
      else
      {
        // A missing target window is reported through the request's result rather than by
        // throwing.
        LOGGER.debug("Loading of <" + loadReq + "> failed.");
        loadReq.setResult(LoadResult.createFailed());
      }
    }
  }

  private IRootPanelDisplay getWindowFor(LoadDisplayRequest loadReq)
  {
    ITask task = loadReq.getTask();
    IWindowTypeManager windowTypeMgr = loadReq.getWindowTypeManager();

    DisplayConfiguration displayConfig = loadReq.getDisplayConfig();
    TargetWindow targetWindowDef = displayConfig.getTargetWindowDefinition();
    TargetWindow.WindowKind win = targetWindowDef.getWindowKind();

    switch (win)
    {
      case THIS:
        ULCComponent hint = targetWindowDef.getHint();
        // THIS resolves the window from the hint component, so the hint is mandatory.
        if (hint == null)
        {
          throw new IllegalArgumentException(
                  "Invalid WINDOW_SELF DisplayRequest. Hint component is missing (null), cannot find target window.");
        }
        return RichDialogUtil.getRootPanelDisplay(hint);
      case EXISTING:
        String windowId = targetWindowDef.getWindowId();
        // A missing id is a malformed request, but an unknown id only degrades to the default
        // window.
        if (windowId == null)
        {
          throw new IllegalArgumentException(
                  "Invalid EXISTING_WINDOW DisplayRequest."
                          + "Window id is missing, don't know what to look for.");
        }
        IRootPanelDisplay existingWindow = getWindow(windowId);
        if (existingWindow == null)
        {
          LOGGER.warn("No window with id ''{0}'' found, returning default window instead.",
                  new Object[] {windowId});
          return getDefaultWindow(windowTypeMgr, task);
        }
        return existingWindow;
      case NEW:
        return getNewWindow(targetWindowDef, displayConfig.getWindowConfig(), windowTypeMgr, task);
      // Logged before falling through, so these kinds never open a dialog here; only createWindow
      // constructs modal dialogs.
      case MODAL_DIALOG:
      case UNDEFINED:
        LOGGER.warn("WINDOW_{0} is not a legal window request, returning default window instead.",
                new Object[] {targetWindowDef});
        // fall through
      case DEFAULT:
        return getDefaultWindow(windowTypeMgr, task);
      case APPLET:
        // Reuses an existing applet root panel display; otherwise getNewWindow opens one, where
        // the applet kind bypasses the window limit.
        IRootPanelDisplay frame = RichDialogUtil.getAppletRootPanelDisplay();
        if (frame != null)
        {
          return frame;
        }
        else
        {
          return getNewWindow(targetWindowDef, displayConfig.getWindowConfig(), windowTypeMgr, task);
        }
      default:
        throw new IllegalArgumentException("Target window '" + targetWindowDef + "' not supported.");
    }
  }

  /**
   * Synchronized so that concurrent first calls open only one default window; the window is looked
   * up by the id the type manager returns, and a failed lookup throws.
   */
  private synchronized IRootPanelDisplay getDefaultWindow(IWindowTypeManager windowTypeMgr, ITask task)
  {
    if (fDefaultWindow == null)
    {
      String windowId = windowTypeMgr.openWindowType(TargetWindow.createForDefault(), null, task);
      fDefaultWindow = getWindow(windowId);
      if (fDefaultWindow == null)
      {
        throw new RuntimeException("Could not create default window for rich application '"
                + fApplication + "' (unknown reason, check error log)");
      }
    }
    return fDefaultWindow;
  }

  private synchronized IRootPanelDisplay getNewWindow(TargetWindow targetWindowDef,
          IWindowConfiguration windowConfig, IWindowTypeManager windowTypeMgr,
          ITask task)
  {
    RichApplicationConfig applicationConfig = fApplication.getConfig();
    // A maximum of 0 means no restriction.
    int maxWindows = applicationConfig.getMaxNumberOfWindows();
    // Example: with a maximum of 3 and 3 visible windows, permit is false and the default window
    // is returned; with a maximum of 0, only getWindowsPermitted matters.
    boolean permit = applicationConfig.getWindowsPermitted()
            && (maxWindows == 0 || getVisibleWindows().size() < maxWindows);
    // Applet requests proceed even when no more windows are permitted.
    if (!permit
            && !(targetWindowDef.getWindowKind() == ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow.WindowKind.APPLET))
    {
      LOGGER.warn("No more new windows permitted for rich application ''{0}'', returning default window",
              new Object[] {fApplication});
      return getDefaultWindow(windowTypeMgr, task);
    }

    String windowId = windowTypeMgr.openWindowType(targetWindowDef, windowConfig, task);
    // May be null if no window has that id, in which case load marks the request failed.
    return getWindow(windowId);
  }

  @SuppressWarnings("restriction")
  private synchronized IRootPanelDisplay createWindow(LoadDisplayRequest loadReq)
          throws IllegalArgumentException
  {
    IRichApplicationWindow newWindow = null;
    DisplayConfiguration displayConfig = loadReq.getDisplayConfig();
    TargetWindow targetWindowDef = displayConfig.getTargetWindowDefinition();
    TargetWindow.WindowKind targetWindowKind = targetWindowDef.getWindowKind();
    switch (targetWindowKind)
    {
      case THIS:
      case EXISTING:
      case UNDEFINED:
        throw new IllegalArgumentException(targetWindowDef.getWindowKind()
                + " window is not supported for create.");
      case MODAL_DIALOG:
        // The dialog is owned by the hint's root pane and takes its name from the panel display
        // info.
        newWindow = new RichApplicationDialog((ULCWindow) displayConfig.getHint().getRootPane(),
                nextId(), loadReq.getPanelDisplayInfo().getName(), this);
        break;
      case NEW:
        newWindow = new RichApplicationFrame(nextId(), this);
        break;
      case APPLET:
        // The applet branch loads and returns early, so no show-window command is scheduled for
        // it.
        newWindow = new RichAppletFrame(nextId(), this);
        LOGGER.debug("Created new applet {0}, now loading {1} onto applet's root panel",
                new Object[] {newWindow.getRootId(), loadReq.getRichDialogId()});
        newWindow.getRootPanelDisplayAPI().load(loadReq);
        return newWindow;
      default:
        // Reached by DEFAULT and any other kind not listed above, and registers the new frame as
        // the default window.
        if (fDefaultWindow != null)
        {
          throw new IllegalArgumentException("Default RootFrame exists already.");
        }
        newWindow = new RichApplicationFrame(nextId(), this);
        fDefaultWindow = newWindow;
        break;
    }
    // The show command is scheduled before the dialog is loaded onto the new window's root panel.
    scheduleShowWindowCommand(newWindow, displayConfig);
    LOGGER.debug("Created new window {0}, now loading {1} onto root panel display",
            new Object[] {newWindow.getRootId(), loadReq.getRichDialogId()});
    newWindow.getRootPanelDisplayAPI().load(loadReq);

    return newWindow;
  }

  private void scheduleShowWindowCommand(IRichApplicationWindow window,
          DisplayConfiguration displayConfig)
  {

    WindowConfiguration windowCfg = (WindowConfiguration) displayConfig.getWindowConfig();
    // Falls back to the application-wide window configuration when the request carries none, or an
    // undefined one.
    if (windowCfg == null || windowCfg.isUndefined())
    {
      windowCfg = (WindowConfiguration) fApplication.getConfig().getWindowConfig();
    }

    RichApplicationUtil.scheduleShowWindowCommand(LOGGER, window, windowCfg);

  }

  private String nextId()
  {
    // Post-increment yields "RootFrame0", then "RootFrame1", and so on.
    return "RootFrame" + fWindowCounter++;
  }

  @Override
  public IRootPanelDisplay getWindow(String rootId)
  {
    // May return null; callers treat that as "no such window".
    return RichDialogUtil.getRootPanelDisplay(rootId);
  }

  @Override
  public void unload(UnloadDisplayRequest unloadReq)
  {
    // The finally block decrements the counter again even if the delegated unload throws.
    unloadingOperations++;
    try
    {
      IRootPanelDisplay window = getWindow(unloadReq.getRootId());
      if (window != null)
      {
        LOGGER.debug("Delegating unload request to window <{0}>", new Object[] {window.getRootId()});
        window.getRootPanelDisplayAPI().unload(unloadReq);
      }
      else
      {
        LOGGER.warn("Unloading of <{0}> failed (no matching window found)", new Object[] {unloadReq
                .getComponentPath()});
        // Failure is recorded on the request instead of being thrown.
        unloadReq.setResult(UnloadResult.createFailed());
      }
    }
    finally
    {
      unloadingOperations--;
    }

  }

  @Override
  public IDisplayAPI getParentDisplayAPI()
  {
    // The window display is the top of the display hierarchy, so it has no parent.
    return null;
  }

  @Override
  public IDisplayAPI[] getChildDisplayAPIs()
  {
    // Children are the root panel display APIs of the currently visible or new windows, in
    // traversal order.
    List<IRootPanelDisplayAPI> visibles = new ArrayList<IRootPanelDisplayAPI>();
    for (IRichApplicationWindow appWindow : getVisibleWindows())
    {
      visibles.add(appWindow.getRootPanelDisplayAPI());
    }
    return visibles.toArray(new IRootPanelDisplayAPI[0]);
  }

  @SuppressWarnings("boxing")
  @Override
  public boolean isEmpty()
  {
    // Counts only windows that are visible or new, so hidden windows do not keep the display
    // non-empty.
    if (getVisibleWindows().size() == 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public int getCapacity()
  {
    return fCapacity;
  }

  @Override
  public void setCapacity(int capacity)
  {
    if (capacity < 0)
    {
      throw new IllegalArgumentException("Capacity cannot be negative: " + capacity);
    }
    // Example: 0 becomes Integer.MAX_VALUE, 5 stays 5, and -1 throws.
    fCapacity = (capacity == 0) ? Integer.MAX_VALUE : capacity;
  }

  @Override
  public void windowClosing(WindowEvent event)
  {
    // The source is cast without a check, so an event from any other window type throws
    // ClassCastException.
    IRichApplicationWindow window = (IRichApplicationWindow) event.getSource();
    LOGGER.debug("Received window closing [X] event from <{0}>",
            new Object[] {window.getRootId()});

    int closeOperation = window.getDefaultCloseOperation();
    // 0: do nothing on close
    if (closeOperation == 0)
    {
      return;
    }
    // Any close operation other than 0 unloads the window's panel first, so the termination check
    // below sees the state after that unload.
    window.getRichDialogPanel().getPanelAPI().unload();
    if (canTerminateApplication())
    {
      LOGGER.debug("Marking application {0} for termination", new Object[] {fApplication});
      fApplication.terminate();
    }
  }

  @Override
  public boolean canTerminateApplication()
  {
    // True only when no visible or new window remains and no unload is running; a single open
    // window or an unload still in progress blocks termination.
    return ((getChildDisplayAPIs().length > 0) || (unloadingOperations > 0)) ? false : true;
  }

  @Override
  public IRichApplication getApplication()
  {
    return fApplication;
  }

  @Override
  public String toString()
  {
    // Identifies the instance by its class name and the application it serves.
    return getClass().getSimpleName() + " for <" + fApplication + ">";
  }
}
