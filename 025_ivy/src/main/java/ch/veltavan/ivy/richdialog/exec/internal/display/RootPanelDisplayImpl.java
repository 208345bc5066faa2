/*
 * Routes load and unload requests for the root of a window. Capacity is fixed at one, and the
 * parent display comes from the running application rather than the component tree. Loads are
 * steered by the requested target display kind, either into a nested display or through the
 * inherited load. Unloads are accepted only when the request's root id matches this display's id;
 * they are either delegated to the display named by the request's path or run on the window's
 * content pane in two passes, with window disposal scheduled after the second pass.
 */
package ch.veltavan.ivy.richdialog.exec.internal.display;

import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.LoadResult;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.display.UnloadResult;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.util.RichApplicationUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.util.List;

/**
 * Contains the base implementation for the root panel display.
 */
@SuppressWarnings("serial")
public class RootPanelDisplayImpl extends PanelDisplayImpl implements IRootPanelDisplayAPI
{
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getClassLogger(RootPanelDisplayImpl.class);

  private IRootPanelDisplay fRootPanelDisplay;
  /**
   * Request id captured at construction and returned unchanged by getRequestId.
   */
  private String fRequestId;
  
  public RootPanelDisplayImpl(IRootPanelDisplay rootPanelDisplay, String displayId)
  {
    super(rootPanelDisplay, displayId);
    fRootPanelDisplay = rootPanelDisplay;
    // Read once from the current request's metadata, so later requests handled by this display do
    // not change it.
    fRequestId = MetaData.getRequest().getRequestId();
  }

  @Override
  public int getCapacity()
  {
    // Always 1. The super constructor's setCapacity(0) call dispatches to the no-op override
    // below, so the inherited field is never assigned here.
    return 1;
  }
  
  @Override
  public void setCapacity(int capacity)
  {
    // ignore capacity setting
  }
  
  @Override
  public IDisplayAPI getParentDisplayAPI()
  {
    // Casts the current application to RichApplication; the parent is its window display API, not
    // a display found by walking up the containers.
    return ((RichApplication)ApplicationContext.getApplication()).getWindowDisplayAPI();
  }

  @Override
  public IWindowDisplay getWindowDisplay()
  {
    // Assumes the parent API returned above is an IWindowDisplayAPI.
    return ((IWindowDisplayAPI)getParentDisplayAPI()).getApplication();
  }
  
  @Override
  public IDisplayAPI[] getChildDisplayAPIs()
  {
    List<IPanelDisplay> myDisplays = RichDialogUtil.getDisplaysOf(asContainer());
    IDisplayAPI[] displays = new IDisplayAPI[myDisplays.size()];
    for (int i = 0; i < myDisplays.size(); i++)
    {
      displays[i] = myDisplays.get(i).getPanelDisplayAPI();
    }
    return displays;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.internal.display.PanelDisplayImpl#load(LoadDisplayRequest)
   */
  
  @Override
  public void load(LoadDisplayRequest loadReq)
  {
    IPanelDisplay display  = null;
    
    TargetDisplay targetDisplay = loadReq.getDisplayConfig().getTargetDisplayDefinition();
    TargetDisplay.DisplayKind displayKind = targetDisplay.getDisplayKind();
    
    // Only ROOT loads into this display itself; the other kinds pick a nested display and hand the
    // request to it below.
    switch(displayKind)
    {
    case THIS: 
      ULCComponent hint = loadReq.getDisplayConfig().getHint();
      if (hint==null)
      {
        throw new IllegalArgumentException("Invalid THIS DisplayRequest. " +
            "Hint component is missing (null), cannot find target display.");
      }
      // Identity comparison: the hint must sit on this same window, otherwise the request is
      // rejected.
      if (RichDialogUtil.getRootPanelDisplay(hint) != getRootPanelDisplay())
      {
        throw new IllegalArgumentException("Invalid THIS DisplayRequest. " +
            "Hint component is not on selected window <" +
            fRootPanelDisplay.getRootId()+
            ">, cannot find target display.");
      }
      // THIS targets the display that the hint component belongs to.
      display = RichDialogUtil.getSelfDisplay(hint);
      break;
    case TOP: 
      IRichDialogPanel rootPanel = fRootPanelDisplay.getRichDialogPanel();
      // TOP uses whatever display the window's root rich dialog reports as preferred.
      display = rootPanel.getPanelAPI().getPreferredDisplay();
      break;
    case ROOT:
      // ROOT loads directly into this root display. It returns early, so it skips the focus
      // request and the failure handling below.
      super.load(loadReq);
      String contentPaneType = loadReq.getPanel().getClass().getSimpleName();
      LOGGER.debug("Successfully set content pane of new window <"+
          getDisplayId()+">"+
          " to a "+contentPaneType);
      return;
    case EXISTING: 
      String displayId = targetDisplay.getDisplayId();
      assert displayId!=null : "Display id must not be null, if kind == EXISTING";
      ULCContainer contentPane = (ULCContainer)fRootPanelDisplay.getRichDialogPanel();
      // EXISTING searches the content pane for a display with the given id; when none is found,
      // display stays null and the load fails below.
      display = RichDialogUtil.getDisplayWithId(displayId, contentPane);
      break;
    default: throw new UnsupportedOperationException("Unknown display kind: "+displayKind);
    }
    
    if (display!=null)
    {
      // The nested display's load sets the request's result; the null check below allows for it
      // not being set.
      display.getPanelDisplayAPI().load(loadReq);
      LoadResult loadResult = loadReq.getResult();
      // requests focus to this panel, if load has been successful
      if (loadResult!=null && loadResult.success())
      {
        // Focus goes to this window's container, not to the loaded panel.
        asContainer().requestFocus();
      }
    }
    else
    {
      RichDialogUtil.getRuntimeLog().warn("Could not find display <{0}> on window <{1}>", 
          new Object[]{targetDisplay,fRootPanelDisplay});
      loadReq.setResult(LoadResult.createFailed());
    }
    
  }
  
  @Override
  public void unload(UnloadDisplayRequest unloadReq)
  {
    // The match ignores case; a root id of "Main" would match a display id of "main".
    if(unloadReq.getRootId().equalsIgnoreCase(getDisplayId()))
    {
      IWidgetPath displayPath = unloadReq.getDisplayPath();
      if(displayPath != null)
      {
        // Navigation starts at this container. If the result is not a panel display, nothing
        // happens and no result is set.
        ULCComponent c = displayPath.navigate(asContainer());
        if (c instanceof IPanelDisplay)
        {
          IPanelDisplay targetDisplay = (IPanelDisplay)c;
          if(targetDisplay == fRootPanelDisplay)
          {
            // The path points at this root display itself, so the whole content pane is unloaded.
            unloadContentPaneAndDisposeWindow(unloadReq);
          }
          
          else
          {
            LOGGER.debug("Delegating unload request to display <{0}>", new Object[]{displayPath});
            targetDisplay.getPanelDisplayAPI().unload(unloadReq);
            // The window-close check runs only when unloading is in progress and the delegated
            // unload reported success.
            if(unloadReq.isUnloadingInProgress())
            {
              if(unloadReq.getResult().success())
              {
                unloadWindowIfRequired();
              }
            }
          }
        }
      }
      else if (unloadReq.getComponentPath().equals(new WidgetPath("_")))
      {
        // Reached only when there is no display path and the component path is "_"; any other
        // component path leaves the result unset.
        unloadContentPaneAndDisposeWindow(unloadReq);
      }
    }
    else
    {
      LOGGER.warn("Unloading of <{0}> failed at window <{1}> (display id of window did not match)",
          new Object[]{unloadReq.getComponentPath(), getDisplayId()});

      unloadReq.setResult(UnloadResult.createFailed());
    }
  }

  /**
   * Checks if all displays are empty and if yes closes a window if it should be closed
   */
  private void unloadWindowIfRequired()
  {
    boolean allEmpty = true;
    for (IDisplayAPI d : getChildDisplayAPIs())
    {
      // One non-empty child makes the result false; with no child displays, allEmpty stays true.
      allEmpty &= d.isEmpty();
    }
    if (allEmpty)
    {
      if (fRootPanelDisplay instanceof IRichApplicationWindow)
      {
        IRichApplicationWindow window = (IRichApplicationWindow)fRootPanelDisplay;
        if(window.shouldCloseAfterLastRd())
        {
          IRichDialogPanelAPI rootPanel = fRootPanelDisplay.getRichDialogPanel().getPanelAPI();
          // Skips calling unload again on a root panel that is already being unloaded.
          if(!rootPanel.isUnloading())
          {
            rootPanel.unload();
          }
        }
      }
    }
  }

  private void unloadContentPaneAndDisposeWindow(UnloadDisplayRequest unloadReq)
  {
    ULCContainer contentPane = (ULCContainer)fRootPanelDisplay.getRichDialogPanel();
    IRichDialogPanel rootPanel = (IRichDialogPanel)contentPane; 
    // On the first call the notification pass runs; once the request is marked as notified, the
    // second call removes the panel and disposes the window.
    if (!unloadReq.isNotifyExecuted())
    {
      assert contentPane instanceof IRichDialogPanel :
          "The content pane of a RootPanelDisplay (i.e. of a rich application window) must ALWAYS be a rich dialog";
      // rich dialog which is the content pane of a window is regarded as 'non-external'
      LOGGER.debug("Unloading root panel <{0}> of window <{1}>",
        new Object[]{rootPanel.getClass().getSimpleName(), getRootPanelDisplay().getRootId()});
        
      executeUnload1stPass( unloadReq, fRootPanelDisplay, rootPanel);
    }
    else
    {
      executeUnload2ndPass( unloadReq, fRootPanelDisplay, rootPanel);

      // Disposal is scheduled only after the second pass, and this cast requires the root display
      // to be an IRichApplicationWindow.
      RichApplicationUtil.scheduleDisposeWindowCommand(LOGGER, (IRichApplicationWindow)fRootPanelDisplay);
    }
  }
  @Override
  public String toString()
  {
    return this.getClass().getSimpleName()+" for <"+
    fRootPanelDisplay+
    ">";
  }

  @Override
  public String getRequestId()
  {
    return fRequestId;
  }

}
