/*
 * Loads and instantiates rich dialog panel classes, mounts a panel and every panel nested inside
 * it onto a display, and unmounts it again. Mounting gives the panel a name that is unique on the
 * display, registers a copy of each event mapping rewritten against the mount point with the
 * context event mapper, and installs widget listeners for the original, still relative mappings.
 * Nested panels are found by a breadth-first walk and mounted under their parent's path.
 * Unmounting removes every mapping matched by the panel's widget path filter. Naming and
 * visual-debug-border helpers complete the set.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPathException;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventDispatcher;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventMappingFilter;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.BorderFactory;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCDialog;
import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.border.ULCTitledBorder;
import com.solvozo.base.application.util.Color;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Utility methods for IRichDialogPanels
 * </p>
 */
public class RichDialogPanelUtil
{
  private static final Logger LOGGER = Logger
      .getPackageLogger(RichDialogPanelUtil.class);

  /**
   * Resolves a class by name, falling back to the thread's context class loader when none is
   * given; initialize is true, so static initializers run here, and a missing class is logged and
   * rethrown.
   */
  public static final Class<?> loadClass(String className, ClassLoader classLoader) throws ClassNotFoundException
  {
    if (classLoader == null)
    {
      classLoader = Thread.currentThread().getContextClassLoader();
    }
    // Only checked when assertions are enabled; without them a null loader reaches Class.forName.
    assert classLoader !=null : "(Context-) class loader must not be null";

    Class<?> c;
    try
    {
      c = Class.forName(className, true, classLoader);
    }
    catch (ClassNotFoundException e)
    {
      LOGGER.error(e);
      throw e;
    }
    return c;
  }

  /**
   * Keeps ClassCastException propagating so a non-panel class is reported to the caller, while
   * every other reflective failure is logged and turned into null, which callers must check for.
   */
  public static final IRichDialogPanel createBeanPanelSilent(Class<?> panelClass)
      throws ClassCastException
  {
    try
    {
      return createBeanPanel(panelClass);
    }
    catch (ClassCastException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not instantiate <{0}>", ex, panelClass.getName());
      return null;
    }
  }

  public static final IRichDialogPanel createBeanPanel(Class<?> panelClass)
      throws SecurityException, NoSuchMethodException,
      IllegalArgumentException, InstantiationException, IllegalAccessException,
      InvocationTargetException
  {
    // Needs a public no-argument constructor, otherwise NoSuchMethodException is thrown.
    Constructor<?> cons = panelClass.getConstructor();
    // A class that is not a ULCContainer fails with ClassCastException at this cast; a
    // ULCContainer that is not an IRichDialogPanel reaches the explicit exception below.
    ULCContainer panel = (ULCContainer) cons.newInstance();
    if (panel instanceof IRichDialogPanel)
    {
      return (IRichDialogPanel) panel;
    }
    throw new ClassCastException("<" + panelClass.getName()
        + "> is not a RichDialogPanel.");
  }

  /**
   * <p>
   * Mounts the panel on the given display and, if present, its included
   * child panels.
   * </p>
   * <p>
   * Mounting means: The event paths are updated, altering their panel name so
   * that the display is a part of the panel name. Additionally the event
   * listeners are installed.
   * </p>
   * 
   * @param panel
   * @param pd
   */
  public static final void mount(IRichDialogPanel panel, IPanelDisplay pd)
  {
    // The panel is renamed before its mappings are mounted so the rewritten paths and the display
    // use the same unique name.
    String mountName = getMountName(panel.getName(), pd);
    panel.setName(mountName);

    WidgetPath mountPoint = new WidgetPath((ULCComponent) pd);
    mount(panel, mountPoint, mountName, true);

    // getChildPanels returns panels at every nesting depth, and each is mounted with
    // mountPointIsDisplay false.
    for (IRichDialogPanel childPanel : getChildPanels(panel))
    {
      IWidgetPath childPath          = new WidgetPath((ULCComponent) childPanel);
      IWidgetPath childParent        = childPath.getParentPath();
      // The child's mount point is its parent's widget path, mounted onto the display path under
      // the top panel's mount name.
      IWidgetPath childMountPoint    = childParent.mount(mountPoint,
                                                         mountName,
                                                         IWidgetPath.OP_CHILD);
      String      childMountName = childPanel.getName();
      // A nested panel without a name cannot be mounted, so this fails fast rather than building
      // paths from null.
      if (childMountName == null)
      {
        throw new RuntimeException("Child mount name must not be null. Panel: '" + panel + 
            "', ChildPath: '" + childPath + 
            "'. Forgot setName()?");
      }
      
      mount(childPanel, childMountPoint, childMountName, false);
    }
  }

  public static final IRichDialogPanel getParentPanel(IRichDialogPanel panel)
  {
    // Walks up the ancestors until one is a rich dialog panel; returns null when there is none.
    ULCComponent parent = RichDialogUtil.getParent(RichDialogUtil.getUlcComponent(panel));

    while (parent != null && !(parent instanceof IRichDialogPanel))
    {
      parent = parent.getParent();
    }
    return (IRichDialogPanel) parent;
  }

  public static final List<IRichDialogPanel> getChildPanels(IRichDialogPanel panel)
  {
    ULCContainer       ulcPanel = RichDialogUtil.getUlcComponent(panel);
    List<IRichDialogPanel> childPanels = new ArrayList<IRichDialogPanel>();

    // Breadth-first queue seeded with the direct children, so the panel itself is never in the
    // result and nearer panels come before deeper ones.
    List<ULCComponent> toDo     = new ArrayList<ULCComponent>(Arrays
        .asList(ulcPanel.getComponents()));

    while (!toDo.isEmpty())
    {
      ULCComponent component = toDo.remove(0);
      if (component instanceof ULCContainer)
      {
        // Nested panels are containers too, so the walk also descends into them and collects their
        // inner panels.
        toDo.addAll(Arrays.asList(((ULCContainer) component).getComponents()));
      }
      if (component instanceof IRichDialogPanel)
      {
        childPanels.add((IRichDialogPanel) component);
      }
    }
    return childPanels;
  }

  /**
   * Mount a RichDialogPanel. Mounting means: The event paths are updated,
   * altering their panel name so that the display is a part of the panel name.
   * Additionally, the event listeners are installed.
   * 
   * @param panel The RichDialogPanel to be mounted
   * @param mountPoint The IWidgetPath of the mount point
   * @param mountName The mount name
   * @param mountPointIsDisplay If mount point is IPanelDisplay
   */
  public static final void mount(IRichDialogPanel panel,
      IWidgetPath mountPoint, String mountName, boolean mountPointIsDisplay)
  {
    // The mounted copies go to the event mapper, but the unmounted originals are kept for
    // installListeners, which requires relative paths.
    Collection<IEventMapping> unmountedMappings =
        panel.getPanelAPI().getEventMappings();
    Collection<IEventMapping> mountedMappings =
        new ArrayList<IEventMapping>(unmountedMappings.size());

    for (IEventMapping mapping : unmountedMappings)
    {
      mountedMappings.add(mapping.mount(mountPoint, mountName, mountPointIsDisplay));
    }
    
    EventDispatcher.getContextEventMapper().addMappings(mountedMappings);

    installListeners(unmountedMappings, panel);
  }

  /**
   * Unmount a panel. Unregisters its event mappings.
   * 
   * @param panel
   * @return always true
   */
  public static final boolean unmount(IRichDialogPanel panel)
  {
    WidgetPath wp = new WidgetPath(panel.getPanelAPI().getPanelAsUlcContainer());
    // Removes every registered mapping whose path matches this panel's filter expression, which
    // includes mappings registered for its nested panels if their paths fall under it.
    EventMappingFilter filter = new EventMappingFilter(wp.getFilterExpression(),
                                                       null);
    EventDispatcher.getContextEventMapper().removeMappings(filter);
    return true;
  }

  /**
   * Register event listener for all {@link IWidgetEventAction} defined in event
   * mappings for {@link ULCComponent} and it's sub-{@link ULCComponent}.
   * 
   * @param unmountedMappings
   */
  public static final void installListeners(Collection<IEventMapping> unmountedMappings,
                                               IRichDialogPanel       panel)
  {
    // For each mapping the path remainder is resolved against the panel; a null remainder means
    // the event belongs to the panel itself, a path that cannot be navigated is logged and
    // skipped, and only IPanelComponent targets get listeners for the action type.
    ULCComponent rComponent = null;
    ULCComponent ulcPanel = RichDialogUtil.getUlcComponent(panel);
    for (IEventMapping mapping : unmountedMappings)
    {
      IWidgetEvent event = mapping.getEvent();
      IWidgetPath eventPath = event.getWidgetPath();
      assert eventPath.isPluggable() : "EventMapping path must not be mounted";
      
      eventPath = eventPath.getRemainder();
      if (eventPath != null)
      {
        try
        {
          rComponent = eventPath.navigate(ulcPanel);
        }
        catch (WidgetPathException ex)
        {
          LOGGER.warn("Could not register event listener <{0}> for component <{1}> on panel <{2}>",
                               ex,
                               event.getAction().getType().getDisplayName(), eventPath, 
                               ulcPanel.getClass().getSimpleName());
          continue;
        }
      }
      else
      {
        rComponent = ulcPanel;
      }

      if (rComponent instanceof IPanelComponent)
      {
        IWidgetEventAction.Type eventActionType = event.getAction().getType();
        ((IPanelComponent) rComponent).getPanelComponentAPI().registerListeners(eventActionType);
      }
    }
  }

  /**
   * Sets the name of the component.
   * 
   * @param comp
   * @param name
   *          The name. If null, the classname of comp is used.
   */
  public static final void setComponentName(ULCComponent comp, String name)
  {
    // Example: a class named "a.b.MyPanel" with a null name becomes "MyPanel", or "{MyPanel}" if
    // it is a ULCDialog; in the default package lastIndexOf gives -1 and the whole name is kept.
    if (name == null)
    {
      String className = comp.getClass().getName();
      name = className.substring(className.lastIndexOf('.')+1);
    }
    if (comp instanceof ULCDialog)
    {
      name = "{" + name + "}";
    }
    comp.setName(name);
  }

  /**
   * The counter is appended to the original suggestion, not to the previous try: if "Main" and
   * "Main1" are taken, the result is "Main2".
   */
  private static String getMountName(String suggestion, IPanelDisplay pd)
  {
    String mountName = suggestion;
    int counter = 1;
    while (pd.containsPanel(mountName))
    {
      mountName = suggestion + Integer.toString(counter);
      counter++;
    }
    return mountName;
  }

  public static void createVisualDebugBorder(IRichDialogPanel panel)
  {
    ULCContainer ulcPanel = RichDialogUtil.getUlcComponent(panel);
    // Does nothing unless visual debugging is enabled in the execution environment.
    if (!RichDialogExecEnvironment.getInstance().isVisualDebug())
    {
      return;
    }

    List<IPanelDisplay> displays = new Vector<IPanelDisplay>();
    List<ULCComponent> toDo = new ArrayList<ULCComponent>();
    toDo.add(ulcPanel);
    while (!toDo.isEmpty())
    {
      ULCComponent c = toDo.remove(0);
      // Displays are collected but not descended into, so panels shown inside them get no border
      // here.
      if (c instanceof IPanelDisplay)
      {
        displays.add((IPanelDisplay) c);
        continue;
      }
      // Descends into any container except a nested rich dialog panel; the root panel itself is
      // still expanded.
      if (c instanceof ULCContainer
          && (!((c instanceof IRichDialogPanel) && (c != ulcPanel))))
      {
        toDo.addAll(Arrays.asList(((ULCContainer) c).getComponents()));
      }
    }
    
    for(IPanelDisplay display : displays)
    {
      addTitledBorder((ULCComponent) display, display.getPanelDisplayAPI().getDisplayId(),
                      Color.blue);
    }

    String rdName = ulcPanel.getClass().getSimpleName();
    // Drops the last five characters of the simple class name, e.g. "CustomerPanel" becomes
    // "Customer".
    rdName = rdName.substring(0, rdName.length() - 5);
    addTitledBorder(ulcPanel, rdName, Color.red);
  }

  /**
   * Keeps any existing border by wrapping it in a compound border with the debug border outside
   * it.
   */
  private static void addTitledBorder(ULCComponent component, String title, Color color)
  {
    ULCAbstractBorder oldBorder = component.getBorder();
    ULCTitledBorder debugBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color), title);
    debugBorder.setTitleColor(color);
    component.setBorder(
            (oldBorder == null) ? debugBorder :
        (ULCAbstractBorder)BorderFactory.createCompoundBorder(debugBorder, oldBorder));
  }

}
