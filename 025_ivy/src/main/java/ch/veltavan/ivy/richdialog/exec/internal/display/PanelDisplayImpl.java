package ch.veltavan.ivy.richdialog.exec.internal.display;

import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.ExceptionHelper;
import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.LoadResult;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.display.UnloadResult;
import ch.veltavan.ivy.richdialog.exec.internal.panel.RichDialogPanelUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.util.RichApplicationUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.CollectionsUtil;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.event.SelectionChangedEvent;
import com.solvozo.base.application.util.ULCIcon;

import java.util.List;

/** 
 * Implements the {@link IPanelDisplay}.
 * <p>
 * The task of this class is to provide/handle<br>
 * <li>1) listeners (only panels) </li>
 * <li>2) selection state </li>
 * <li>3) navigation </li>
 * <li>4) load/unload</li>
 */
@SuppressWarnings("serial")
public class PanelDisplayImpl extends DisplayEventDispatcher implements IPanelDisplayAPI, ISelectionChangedListener
{
  private static final Logger LOGGER = Logger.getClassLogger(PanelDisplayImpl.class);

  private static final long serialVersionUID = 954804910031928112L;

  private IPanelDisplay fDisplay;

  /**
   * Unique identifier of the panel display
   */
  private String fDisplayId;
  
  /** 
   * The number of panels that can be placed into the display
   */
  private int fCapacity;
  
  /**
   * Creates a new PanelDisplayImpl for a {@link IPanelDisplay}.
   * @param display a container where panels can be placed
   * @param displayId a unique identifier of the upcoming panel display
   */
  public PanelDisplayImpl(IPanelDisplay display, String displayId)
  {
    assert displayId != null:"Display ID must not be null";
    fDisplay = display;
    fDisplayId = displayId;
    // Capacity 0 means unlimited, so a new display starts at Integer.MAX_VALUE. Subclasses that
    // override setCapacity are reached from here too.
    setCapacity(0);
  }

  @Override
  public ULCContainer asContainer()
  {
    // The display passed to the constructor must itself be a ULCContainer, or this cast throws
    // ClassCastException.
    return (ULCContainer)fDisplay;
  }
  
  @Override
  public String getDisplayId()
  {
    return fDisplayId;
  }
  
  @Override
  public void setDisplayId(String displayId)
  {
    // disallow further set, if display id is different than the default one
    if (!"default_display".equals(fDisplayId))
    {
      throw new IllegalStateException("Display ID has already been set. Current = "+fDisplayId+", New = "+displayId);
    }
    fDisplayId = displayId;
  }
  
  /** 
   * @param componentName the unique name of a component on the display
   * @return the (input/dialog) component with the provided name, 
   * <code>null</code> if there is no such component
   */
  @Override
  public ULCComponent getComponent(String componentName)
  {
    // The cast also passes a null panel through unchanged.
    return (ULCComponent)fDisplay.getPanel(componentName);
  }

  @Override
  public boolean isEmpty()
  {
    if (fDisplay.getPanelCount()==0)
    {
      return true;
    }
    return false;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI#load(LoadDisplayRequest)
   */
  @Override
  public void load(LoadDisplayRequest loadReq)
  {
    // The panel is mounted before it is added. If adding fails, the else branch unmounts it again
    // so that no half-mounted panel is left behind.
    IRichDialogPanel panel = loadReq.getPanel();
    // 1) set some basic stuff of the panel
    RichDialogPanelUtil.mount(panel, fDisplay);
    // 2) add panel to panel display
    boolean loaded = fDisplay.addPanel(panel);

    if (loaded)
    {
      LOGGER.debug("Successfully loaded panel: "+new WidgetPath((ULCComponent)panel));
      // 3) select the panel
      fDisplay.selectPanel(panel.getName());
      // 4) schedule the needed commands
      RichApplicationUtil.scheduleCallStartMethodCommand(LOGGER, loadReq);
      RichApplicationUtil.scheduleRestoreUiStateCommand(LOGGER, panel);
      RichApplicationUtil.scheduleDisplayEventCommands(LOGGER, fDisplay, panel, IWidgetEventAction.Spec.LOAD);
      RichApplicationUtil.schedulePanelInDisplayLoadCommand(LOGGER, fDisplay, panel);
    
      // 5) prepare unload request for external listener of the display
      ULCComponent panelComponent = panel.getPanelAPI().getPanelAsUlcContainer();
      // The root is looked up from the panel's own container, so this only works once the panel
      // has been added. Without a root, the load ends in a NullPointerException and no result is
      // set.
      IRootPanelDisplay root = RichDialogUtil.getRootPanelDisplay(panelComponent);
      if (root==null)
      {
        throw new NullPointerException("RootPanelDisplay not found.");
      }
      String rootId = root.getRootId();
      WidgetPath wp = new WidgetPath(panelComponent);
      // The caller can later unload this panel using the returned root id and widget path.
      UnloadDisplayRequest unloadRequest = new UnloadDisplayRequest(rootId, wp);
      
      // 6) report the outcome of the load
      loadReq.setResult(LoadResult.createSuccessful(unloadRequest));
    }
    else
    {
      LOGGER.debug("Loading of panel <"+panel.getName()+"> failed.");
      RichDialogPanelUtil.unmount(panel);
      loadReq.setResult(LoadResult.createFailed());
    }
  }

  @Override
  public IDisplayAPI[] getChildDisplayAPIs()
  {
    List<IPanelDisplay> displays = RichDialogUtil.getDisplaysOf(asContainer());
    IDisplayAPI[] handlers = new IDisplayAPI[displays.size()];
    for (int i = 0; i < displays.size(); i++)
    {
      handlers[i] = displays.get(i).getPanelDisplayAPI();
    }
    return handlers;
  }

  @Override
  public IDisplayAPI getParentDisplayAPI()
  {
    IPanelDisplay display = RichDialogUtil.getParentDisplayOf(asContainer());
    if (display!=null)
    {
      return display.getPanelDisplayAPI();
    }
    // Returns null when no display encloses this container.
    return null;
  }
  
  
  @Override
  public IRootPanelDisplay getRootPanelDisplay()
  {
    return RichDialogUtil.getRootPanelDisplay(asContainer());
  }

  /**
   * @see ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI#unload(ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest)
   */
  @Override
  public void unload(UnloadDisplayRequest unloadReq)
  {
    // Unloading has two passes on the same request. The first pass runs while the notification has
    // not been executed, and the second pass runs after it.
    IRichDialogPanel panel = null;

    panel = fDisplay.getPanel(unloadReq.getComponentName());

    if (panel!=null)
    {
      if (!unloadReq.isNotifyExecuted())
      {
        executeUnload1stPass(unloadReq, fDisplay, panel);
      }
      else
      {
        // the notification pass has already been executed
        executeUnload2ndPass(unloadReq, fDisplay, panel);
      }
    }
    else
    {
      LOGGER.debug("Unloading of panel <{0}> failed (panel not fund on display <{1}>)",
        new Object[]{unloadReq.getComponentPath(), fDisplay.getPanelDisplayAPI().getPath()});
  
      // A name not found on this display yields a failed result, not an exception.
      unloadReq.setResult(UnloadResult.createFailed());
    }
  }

  /** 
   * Will be called for unloading internal or external rich dialogs (of same RD stack)
   */
  protected void executeUnload1stPass(UnloadDisplayRequest unloadReq, IPanelDisplay display, IRichDialogPanel panel)
  {
    // 1) some common stuff for 1st pass unload
    if (LOGGER.isDebugEnabled())
    {
      WidgetPath panelPath = new WidgetPath((ULCComponent)panel);
      LOGGER.debug("Unloading [1st pass] panel <{0}> (type: <{1}>)", 
        new Object[]{panelPath, panel.getClass().getSimpleName()});
    }

    // 2) create a list of displays we need to unload
    List<IPanelDisplay> displays;
    if (panel instanceof IPanelDisplay)
    {
      displays = CollectionsUtil.listify((IPanelDisplay) panel);
    }
    else
    {
      displays = RichDialogUtil.getDisplaysOf((ULCContainer)panel);
    }

    if (LOGGER.isDebugEnabled())
    {
      // The counting below exists only for the debug message.
      int panelCount = 0;
      for (IPanelDisplay d : displays)
      {
        panelCount+=d.getPanelCount();
      }
      LOGGER.debug("Found {0} inner display(s) with a total of {1} panel(s) to unload", 
          new Object[]{displays.size(), panelCount});
    }
    
    // 3) 'unload' all panels which are appended with a panel display (i.e. rich dialog self or composite/rich dialog ancestors)
    for (IPanelDisplay innerDisplay : displays)
    {
      for (IRichDialogPanel containedPanel : innerDisplay.getPanels())
      {
        containedPanel.getPanelAPI().unload();
      }
    }
    
    // 4) schedule to mark panel as 'to unload'
    RichApplicationUtil.scheduleDisplayEventCommands(LOGGER, display, panel, IWidgetEventAction.Spec.UNLOAD);
    
    // 5) report success and exec unload stuff
    unloadReq.setResult(UnloadResult.createSuccessful());
    RichApplicationUtil.scheduleStoreUiStateCommand(LOGGER, panel);
  }

  protected void executeUnload2ndPass(UnloadDisplayRequest unloadReq, IPanelDisplay display, IRichDialogPanel panel)
  {
    LOGGER.debug("Unloading [2nd pass] panel <{0}> (<{1}>)", new Object[]{panel.getName(), panel.getClass().getSimpleName()});
    
    // 1) dispatch 'before-unload' event, which informs the listeners that the panel is going to be unloaded
    DisplayEvent unloadEvent = DisplayEvent.createUnload(display, panel);
    // Listeners get the unload event before the unmount and removal, so they still see the panel
    // in place.
    dispatchToListeners(unloadEvent);

    // 2) unmount panel
    boolean unmounted = RichDialogPanelUtil.unmount(panel);
    // The unmount call sits outside the assert, so it runs even when assertions are disabled. Only
    // the check itself depends on -ea.
    assert unmounted:"unmounting of panel <" +
        new WidgetPath((ULCComponent)panel) +
        "> failed.";
    // 3) remove panel from panel display
    WidgetPath panelPath = new WidgetPath((ULCComponent)panel);
    panel = display.removePanel(panel.getName());
    if (panel!=null)
    {
      LOGGER.debug("Successfully unloaded (unmount + remove) panel <{0}> ({1})", 
          new Object[]{panelPath, panel.getClass().getSimpleName()});
      unloadReq.setResult(UnloadResult.createSuccessful());
    }
    else
    {
      LOGGER.warn("Unloading of <{0}> failed at panel display <{1}> (panel not found, already removed?)",
          new Object[]{unloadReq.getComponentPath(), getPath()});

      unloadReq.setResult(UnloadResult.createFailed());
    }
  }

  /**
   * We cannot do more for default implementation than giving back
   * the path of the display container
   */
  @Override
  public WidgetPath getPath() throws IllegalArgumentException
  {
    return new WidgetPath(asContainer());
  }
  
  @Override
  public int getCapacity()
  {
    return fCapacity;
  }
  
  @Override
  public void setCapacity(int capacity)
  {
    // Any value other than 0, including a negative one, is stored as given.
    fCapacity = capacity == 0 ? Integer.MAX_VALUE : capacity;
  }
  
  @Override
  public void selectionChanged(SelectionChangedEvent e)
  {
    // Selection changes are only logged. Any failure, such as a source that is not a ULCComponent,
    // is logged as a warning and swallowed.
    try
    {
      WidgetPath wp = new WidgetPath((ULCComponent)e.getSource());
      LOGGER.debug("Got a SelectionChangedEvent from: {0}", new Object[]{wp});
     }
     catch (Exception ex)
     {
       LOGGER.warn(ex);
     }
  }
  
  @Override
  public String toString()
  {
    return "API for <"+
      fDisplay.getClass().getSimpleName()+
      ":"+fDisplayId+
      ">";
  }

  @Override
  public ULCIcon getUlcIconFromCms(String iconUri)
  {
    IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
    try
    {
      ULCIcon ulcIcon = iconProvider.getUlcIcon(iconUri);
      return ulcIcon;
    }
    catch (Exception ex)
    {
      RichDialogException exception =
          new RichDialogException("Could not evaluate icon (" + iconUri + ") for [" + fDisplay + "]", ex);
      ExceptionHelper.handleException((ULCComponent) fDisplay, "Rich component icon rendering error", exception);
    }
    return null;
  }
}
