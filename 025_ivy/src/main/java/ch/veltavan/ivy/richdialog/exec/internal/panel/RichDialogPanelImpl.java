package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.api.API;
import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.IProcessBasedRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPathException;
import ch.veltavan.ivy.richdialog.config.iface.IRdEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.richdialog.exec.ProcessStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.TaskStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.databinding.DataBindingsUtil;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IWindowDisplay;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IEventDispatchAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.internal.application.commands.RichApplicationCommandQueue;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventDispatcher;
import ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions.ProcessStartAction;
import ch.veltavan.ivy.richdialog.exec.internal.script.RichDialogDatabindingException;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.panel.IBinaryRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.panel.PanelDisplayInfo;
import ch.veltavan.ivy.richdialog.exec.panel.UiEventKind;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogEventListener;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.richdialog.exec.restricted.RdBroadcastEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RdPanelEvent;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichApplicationUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.AttributeStore;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCAbstractButton;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Implementation of API for rich dialog panels.
 *
 */
@SuppressWarnings("deprecation")
public abstract class RichDialogPanelImpl implements IRichDialogPanelAPI
{
  /**
   * Name under which the panel is declared in every databinding context.
   */
  private static final String PANEL = IvyScriptProcessVariables.PANEL.getVariableName();

  /**
   * Logger of this class.
   */
  protected static final Logger LOGGER = Logger.getClassLogger(RichDialogPanelImpl.class);

  /**
   * Irregular end event.
   */
  protected final EventObject IRREGULAR_END_EVENT;

  /**
   * {@link IRichDialogPanel} component, the API belongs to.
   */
  protected IRichDialogPanel fPanel;

  /**
   * {@link IRichDialogPanelDescriptor} of the definition of this panel.
   */
  protected IRichDialogPanelDescriptor fPanelDescriptor;


  /**
   * {@link PanelDisplayInfo} with information about the preferred display to show the panel.
   */
  private PanelDisplayInfo fDisplayInfo;

  /**
   * The {@link ITask} this panel belongs to.
   */
  private ITask fTask;

  /**
   * The corresponding process model version for retrieving Rich Dialogs from the process meta model.
   */
  private IProcessModelVersion fPmv;

  /**
   * Map holding runtime data. Keys are attribute name, values its associated object.
   */
  private AttributeStore<Object> fRuntimeData = new AttributeStore<>();

  /**
   * Rich dialog event listeners registered at this panel. <code>null</code> is used as identifier if
   * no event listener is registered.
   */
  private Collection<IRichDialogEventListener> fEventListeners;

  /**
   * disabled mouse events - each panel holds its own disabled mouse events so it is possible to use it
   * embedded in another rich dialog
   */
  EnumSet<UiEventKind> disabledEvents = EnumSet.noneOf(UiEventKind.class);

  /**
   * counter to add a unique suffix to dynamic event-mappings
   */
  private int fDynamicCounter = 0;

  private String fToString;

  private boolean fUnloadWasExecuted = false;

  private IValidatorManager fValidatorManager;

  /**
   * Creates an instance of {@link RichDialogPanelImpl}.
   * <p/>
   * This factory method determines the correct sub-instance to instantiate (binary vs. process).
   *
   * @param componentRef Component to provide access to rich dialog panel features.
   * @param panelDescriptor Definition description of the panel.
   * @param task Task the panel belongs to.
   * @return Instance of the {@link RichDialogPanelImpl}.
   */
  public static RichDialogPanelImpl create(IRichDialogPanel componentRef,
          IRichDialogPanelDescriptor panelDescriptor,
          ITask task)
  {
    // Binary rich dialogs get the binary implementation; every other kind gets the process-based
    // one.
    if (panelDescriptor.getRichDialog().isBinary())
    {
      return new BinaryRichDialogPanelImpl(componentRef, panelDescriptor, task);
    }
    else
    {
      return new ProcessRichDialogPanelImpl(componentRef, panelDescriptor, task);
    }
  }

  /**
   * Creates an instance of {@link RichDialogPanelImpl}.
   *
   * @param componentRef Component to provide access to rich dialog panel features.
   * @param panelDescriptor Definition description of the panel.
   * @param task Task the panel belongs to.
   */
  protected RichDialogPanelImpl(IRichDialogPanel componentRef,
          IRichDialogPanelDescriptor panelDescriptor,
          ITask task)
  {
    fPanel = componentRef;
    fPanelDescriptor = panelDescriptor;
    fTask = task;
    // Built once from the dialog id and the task at construction, and not updated afterwards.
    fToString = new StringBuilder("PanelImpl for <").append(fPanelDescriptor.getRichDialog().getId()).append(">").append(" on task <").append(fTask).append(">").toString();
    // initialize irregular end event
    this.IRREGULAR_END_EVENT = new EventObject(componentRef);
    // create and set the event handler of this rich dialog panel
    IEventDispatchAction eventHandler = RichDialogExecEnvironment.getInstance().createEventDispatchAction(getPanelAsUlcContainer());
    // getEventHandler reads the handler back under this key and asserts that it is present.
    setAttribute("richdialog.runtimedata.RichDialogPanelEventHandlerInstance", eventHandler);
    // add visual debug border
    RichDialogPanelUtil.createVisualDebugBorder(fPanel);
  }

  @Override
  public IPanelDisplay getPreferredDisplay()
  {
    IPanelDisplay display = null;
    // check if explicit display is defined
    String preferred = fPanelDescriptor.getPreferredDisplay();
    // If the preferred id names no display, the same fallback is used as when no id is given.
    if (preferred != null)
    {
      // get this display
      display = RichDialogUtil.getDisplayWithId(preferred, getPanelAsUlcContainer());
    }
    if (display == null)
    {
      // there is no display with this id or no id has been defined
      if (fPanel instanceof IPanelDisplay)
      {
        // if fPanel is a display return this display
        display = (IPanelDisplay) fPanel;
      }
      else
      {
        // fPanel is not a display -> get all the displays of this panel
        List<IPanelDisplay> l = RichDialogUtil.getDisplaysOf(getPanelAsUlcContainer());
        if (l.size() == 0)
        {
          // there is either no display in the resource definition or the
          // things are not yet done
          throw new NoSuchElementException("No display found on <" + fPanelDescriptor.getRichDialog().getId() + ">");
        }
        // The first display found is used. If there is none, NoSuchElementException is thrown
        // above.
        display = l.get(0);
      }
      RichDialogUtil.getRuntimeLog().debug("No preferred display defined for <{0}>, returning first found display with id <{1}>.",
              fPanelDescriptor.getRichDialog().getId(), display.getPanelDisplayAPI().getDisplayId());
    }
    return display;
  }

  @Override
  public ULCContainer getPanelAsUlcContainer()
  {
    return (ULCContainer) fPanel;
  }

  @Override
  public IRichApplication getApplication()
  {
    return (IRichApplication) ApplicationContext.getApplication();
  }

  @Override
  public IWindowDisplay getWindowDisplay()
  {
    IRootPanelDisplay rootPanelDisplay = getRootPanelDisplay();
    return rootPanelDisplay == null ? null : rootPanelDisplay.getRootPanelDisplayAPI().getWindowDisplay();
  }

  @Override
  public IRootPanelDisplay getRootPanelDisplay()
  {
    IPanelDisplay panelDisplay = getPanelDisplay();
    return panelDisplay == null ? null : panelDisplay.getPanelDisplayAPI().getRootPanelDisplay();
  }

  @Override
  public IPanelDisplay getPanelDisplay()
  {
    IPanelDisplay panelDisplay = RichDialogUtil.getParentDisplayOf(getPanelAsUlcContainer());
    return panelDisplay == null ? null : panelDisplay;
  }

  @Override
  public Comparable<?> getGuid()
  {
    return getRichDialog().getId();
  }

  @Override
  public void setDisplayInfo(PanelDisplayInfo displayInfo)
  {
    fDisplayInfo = displayInfo;
  }

  @Override
  public PanelDisplayInfo getDisplayInfo()
  {
    return fDisplayInfo;
  }

  @Override
  public ULCComponent getWidget(String relativePath) throws WidgetPathException, InvalidFormatException
  {
    WidgetPath we = new WidgetPath(relativePath);
    return we.navigate(getPanelAsUlcContainer());
  }

  @Override
  public Collection<IEventMapping> getEventMappings()
  {
    IRichDialog rd = fPanelDescriptor.getRichDialog();
    if (rd instanceof IProcessBasedRichDialog)
    {
      return ((IProcessBasedRichDialog) rd).getEventMappings();
    }
    // Only process-based rich dialogs carry event mappings; other kinds yield an empty list.
    return Collections.<IEventMapping> emptyList();
  }

  @Override
  public void unload()
  {
    // The flag is set before any work. A second call, even after the first one threw, only logs a
    // warning, and isUnloading reports true from here on.
    if (!fUnloadWasExecuted)
    {
      fUnloadWasExecuted = true;
      try
      {
        SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
          @Override
          public Object call()
          {
            IPanelDisplay display = fPanel.getPanelAPI().getPanelDisplay();
            // Closing is prepared only while the panel is still one of its display's panels; a
            // detached panel skips this step.
            if (display != null && display.getPanels().contains(fPanel))
            {
              getApplication().prepareRichDialogClosing(fPanel);
            }
            return null;
          }
        });
        // Runs after closing is prepared. Embedded panels are unsubscribed in bottom-up order.
        unsubscribeFromSystemEvents();
      }
      catch (Exception ex)
      {
        // Checked failures from the system call surface as an unchecked RuntimeException.
        throw new RuntimeException(ex);
      }
    }
    else
    {
      LOGGER.warn("Unload() for panel {0} was called more than once (ignoring)", new WidgetPath((ULCComponent) fPanel));
    }
  }

  /**
   * Unsubscribes all rich dialog panels within given panel from system events.
   */
  private void unsubscribeFromSystemEvents()
  {
    List<IRichDialogPanel> embeddedRichDialogPanels = RichDialogUtil.getEmbeddedRichDialogPanels(fPanel, "bottomup", true);
    for (IRichDialogPanel richDialogPanel : embeddedRichDialogPanels)
    {
      getApplication().unsubscribeFromSystemEvents(richDialogPanel);
    }
  }

  @Override
  public boolean fireEvent(final String eventName, final Object attachment)
  {
    try
    {
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Boolean>()
      {
        @Override
        public Boolean call() throws Exception
        {
          IRdFiredEventDesc eventDesc = null;
          try
          {
            eventDesc = fPanelDescriptor.getRichDialog().getFiredEvent(eventName);
          }
          catch (Exception ex)
          {
            throw new RuntimeException(ex);
          }
          if (eventDesc == null)
          {
            // An event name the rich dialog does not fire is not an error: false is returned and
            // nothing is scheduled.
            return false;
          }
          else
          {
            fireEventInternal(eventDesc, attachment);
            return true;
          }
        }
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public boolean fireEvent(final IRdFiredEventDesc eventDesc, final Object attachment)
  {
    try
    {
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Boolean>()
      {
        @Override
        public Boolean call()
        {
          if (eventDesc == null)
          {
            assert false : "Parameter event must not be null";
          }
          // fire only if rich dialog defines this event
          if (fPanelDescriptor.getRichDialog().getFiredEvents().contains(eventDesc))
          {
            fireEventInternal(eventDesc, attachment);
            return true;
          }
          return false;
        }
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Schedules the given, non empty event with a given attachment to be fired. If the event is not a
   * broadcast event, the registered listeners are informed as well.
   *
   * @param eventDesc The non empty and fired event
   * @param attachment The optional attachment to the event.
   */
  private void fireEventInternal(IRdFiredEventDesc eventDesc, Object attachment)
  {
    // The fire command is scheduled before listeners are told. Listeners are then called
    // synchronously, in registration order.
    RichApplicationUtil.scheduleFireEventCommand(LOGGER, eventDesc, attachment, fPanel);
    // inform event listener, if the event is not a broadcast event.
    if (!eventDesc.isBroadcast() && fEventListeners != null)
    {
      RdPanelEvent event = new RdPanelEvent(eventDesc, fPanel, attachment);
      for (IRichDialogEventListener listener : fEventListeners)
      {
        // Each listener runs in its own try block. One that throws, even an Error, is logged, and
        // the remaining listeners are still informed.
        try
        {
          listener.rdEventFired(event);
        }
        catch (Throwable th)
        {
          LOGGER.error("Rich dialog event listener {0} throws an exception", th, listener);
        }
      }
    }
  }

  @Override
  public boolean acceptBroadcastEvent(RdBroadcastEvent broadcastEvent)
  {
    // 1. check eventDescription
    IRdEventDesc eventDesc = null;
    IRichDialog rd = fPanelDescriptor.getRichDialog();
    try
    {
      eventDesc = rd.getAcceptedBroadcastEvent(broadcastEvent.getEventName());
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
    // A broadcast the rich dialog does not accept is refused without error.
    if (eventDesc == null)
    {
      return false;
    }

    // 2. check parameter
    Object paramObject = broadcastEvent.getParameter();
    IRdMethodParameterDesc paramDesc = eventDesc.getParameter();
    // Without a parameter description, only a null parameter is accepted. With one, null needs
    // isNullPermitted, and a non-null value must match the declared type.
    if (paramDesc != null)
    {
      if ((!paramDesc.isNullPermitted()) && (paramObject == null))
      {
        return false;
      }
      // The declared type is resolved through the project class loader. If it cannot be found, the
      // broadcast is refused rather than delivered unchecked.
      ClassLoader classLoader = getClassLoader();
      try
      {
        MetaType<?> requiredType = MetaType.forName(paramDesc.getType(), classLoader);
        MetaType<?> actualType = MetaType.forObject(paramObject);
        if (!requiredType.isAssigneableFrom(actualType))
        {
          return false;
        }
      }
      catch (ClassNotFoundException ex)
      {
        LOGGER.warn("Cannot check event parameter type match, because class <{0}> was not found (possibly be due to non-accessible request/project class loader). Refusing broadcast event.", ex,
                paramDesc.getType());
        return false;
      }
    }
    else
    {
      if (paramObject != null)
      {
        return false;
      }
    }

    // 3. accept broadcast event
    if (fPanel instanceof IBinaryRichDialogPanel)
    {
      // call directly -> no event handler wich posts the broadcast
      ((IBinaryRichDialogPanel) fPanel).rdBroadcastReceived(broadcastEvent);
    }
    else
    {
      // invoke over event handler (must be present), i.e. postpone broadcast
      RdBroadcastEvent bcEvent = new RdBroadcastEvent(broadcastEvent, fPanel);
      // Process panels pass a copy bound to this panel to their event handler. Binary panels
      // receive the original event directly in the branch above.
      getEventHandler().rdBroadcastReceived(bcEvent);
    }
    return true;
  }

  @Override
  public Object[] callMethod(String targetMethodName, Object[] inputArgs) throws InvocationTargetException, NoSuchMethodException
  {
    // search matching method signature
    IRdMethodDesc method = null;
    IRichDialog rd = fPanelDescriptor.getRichDialog();
    // The first method with a matching name wins. Arguments are not compared, so overloads cannot
    // be told apart here.
    for (Iterator iterator = rd.getMethods().iterator(); iterator.hasNext();)
    {
      IRdMethodDesc candidate = (IRdMethodDesc) iterator.next();
      if (candidate.getName().equals(targetMethodName))
      {
        method = candidate;
        break;
      }
    }
    if (method != null)
    {
      return callMethod(method, inputArgs, fPanel);
    }
    throw new NoSuchMethodException("Unknown method: " + targetMethodName);
  }

  @Override
  public Object[] callMethod(final IRdMethodDesc method, final Object[] inputArgs, final IRichDialogPanel caller) throws InvocationTargetException, NoSuchMethodException
  {
    IRichDialog rd = fPanelDescriptor.getRichDialog();
    // check if rich dialog defines method
    if (rd.getMethods().contains(method))
    {
      try
      {
        return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object[]>()
        {
          @Override
          public Object[] call() throws InvocationTargetException
          {
            return callMethodInternal(method, inputArgs, caller);
          }
        });
      }
      catch (InvocationTargetException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
    }
    throw new NoSuchMethodException("Unknown method: " + method.getMethodSignature());
  }

  /**
   * calls a rd method
   *
   * @param method the rd method to be called
   * @param inputArgs the input arguments.
   * @param caller the caller of the method.
   * @return Object[]
   * @throws InvocationTargetException if method execution not successful
   */
  protected abstract Object[] callMethodInternal(IRdMethodDesc method, Object[] inputArgs, IRichDialogPanel caller) throws InvocationTargetException;

  @Override
  public void callStartMethod(String methodName, Object[] inputArgs) throws InvocationTargetException, NoSuchMethodException, IllegalStateException
  {
    // search matching method signature
    IRdMethodDesc startmethod = null;
    IRichDialog rd = fPanelDescriptor.getRichDialog();
    for (Iterator iterator = rd.getStartMethods().iterator(); iterator.hasNext();)
    {
      IRdMethodDesc candidate = (IRdMethodDesc) iterator.next();
      // Start methods must match both name and argument count, so overloads of different arity are
      // told apart; among same-arity overloads the first match wins. inputArgs must not be null.
      if (candidate.getName().equals(methodName) && (candidate.getInputParameterDescriptions().size() == inputArgs.length))
      {
        // start method is candidate
        startmethod = candidate;
        break;
      }
    }
    if (startmethod != null)
    {
      Tuple inputTuple = createTuple(startmethod, inputArgs);
      callStartMethod(startmethod, inputTuple);
    }
    else
    {
      throw new NoSuchMethodException("Unknown method: " + methodName);
    }
  }

  /**
   * Creates a tuple for the given method and args.
   *
   * @param method
   * @param inputArgs
   * @return Tuple
   */
  protected Tuple createTuple(IRdMethodDesc method, Object[] inputArgs)
  {
    IIvyScriptClassRepository classRepository = getClassRepository().getThreadLocalClassRepository();
    // create tuple initialized with inputArgs
    MetaType.MetaTypeTuple tupleType = RdMethodDescUtil.getInputMetaTypeTuple(classRepository, method);
    return Tuple.createInitialized(tupleType, inputArgs);
  }

  @Override
  public void callStartMethod(final IRdMethodDesc method, final Tuple inputArgs) throws InvocationTargetException, NoSuchMethodException, IllegalStateException
  {
    // The signature attribute also marks the panel as started. It is written before the start
    // method runs, so a start method that throws still cannot be started a second time on this
    // panel.
    if (getAttribute("richdialog.runtimedata.StartMethodSignature", null) != null)
    {
      throw new IllegalStateException("RichDialog panel can only be initialized once (i.e. start method can only be executed once)");
    }

    IRichDialog rd = fPanelDescriptor.getRichDialog();
    if (rd.getStartMethods().contains(method))
    {
      // store the start method signature to support initialization of reopened rich dialog
      final MethodSignature signature = new MethodSignatureBuilder(method).toMethodSignature();
      // Only the signature string is kept. finishStartMethod parses it back and looks the method
      // up again, which also works when the panel is re-initialized.
      setAttribute("richdialog.runtimedata.StartMethodSignature", signature.getSignature());
      // start-method execution successful is true after execution so initial
      // value is false
      setAttribute("richdialog.runtimedata.wasStartMethodExecutionSuccessful", false);
      try
      {
        SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
          @Override
          public Object call() throws InvocationTargetException
          {
            callStartMethodInternal(method, inputArgs);
            return null;
          }
        });
      }
      catch (InvocationTargetException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        throw new InvocationTargetException(ex);
      }
      LOGGER.debug("Successfully executed start method <{0}> on <{1}>", method, getRichDialog().getId());
      setAttribute("richdialog.runtimedata.wasStartMethodExecutionSuccessful", true);
    }
    else
    {
      throw new NoSuchMethodException("Unknown start method: " + method.getMethodSignature());
    }
  }

  /**
   * calls a start method of a rd.
   *
   * @param method the rd method to be called
   * @param inputArgs the input arguments.
   * @throws InvocationTargetException
   */
  protected abstract void callStartMethodInternal(IRdMethodDesc method, Tuple inputArgs) throws InvocationTargetException;

  @Override
  public Tuple finishStartMethod() throws InvocationTargetException, IllegalStateException
  {
    // A missing flag counts as false, so finishing before any start method was called throws
    // IllegalStateException.
    boolean success = (Boolean) getAttribute("richdialog.runtimedata.wasStartMethodExecutionSuccessful", false);
    if (!success)
    {
      throw new IllegalStateException("Start method has never been called or did not finish properly at time of initialization");
    }
    else
    {
      final IRichDialog rd = fPanelDescriptor.getRichDialog();
      // parse signature, otherwise not available in case of re-initialization
      // (persistent embordered dialogs)
      String signature = (String) getAttribute("richdialog.runtimedata.StartMethodSignature", "");
      final MethodSignature methodSignature = MethodSignature.parseMethodSignature(signature);
      assert methodSignature != null : "Start method signature must not be null";
      final IRdMethodDesc startMethod = rd.getStartMethod(methodSignature);
      assert startMethod != null : "Start method must exist";
      try
      {
        return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Tuple>()
        {
          @Override
          public Tuple call() throws InvocationTargetException
          {
            LOGGER.debug("Finishing start method <{0}> on rich dialog <{1}>.", methodSignature, rd);
            Tuple result = finishStartMethodInternal();
            // An empty result tuple is logged as "void".
            LOGGER.debug("Returning result of start method <{0}> = {1}", startMethod, result.isEmpty() ? "void" : result);
            return result;
          }
        });
      }
      catch (InvocationTargetException ex)
      {
        RichDialogUtil.getRuntimeLog().error("Finish of start method <{0}> on rich dialog <{1}> failed.", ex, methodSignature, rd.getId());
        throw ex;
      }
      catch (Exception ex)
      {
        RichDialogUtil.getRuntimeLog().error("Finish of start method <{0}> on rich dialog <{1}> failed.", ex, methodSignature, rd.getId());
        throw new InvocationTargetException(ex, "Start method did not finish properly (check runtime log).");
      }
    }
  }

  /**
   * finish execution of start method.
   *
   * @return start method result.
   * @throws InvocationTargetException
   */
  protected abstract Tuple finishStartMethodInternal() throws InvocationTargetException;

  /**
   * Executes the down binding script of this panel.
   * <p/>
   * It is ensured, that the down binding is executed once per request. If the down binding is executed
   * more than once (indicated by presence of event), the execution is skipped.
   * <p/>
   * Any exception occurring during the execution of the script is wrapped in a
   * {@link RichDialogDatabindingException} and rethrown.
   *
   * @param variableList
   * @param request
   * @param event the event which causes the down binding.
   * @throws RichDialogDatabindingException
   */
  public void executeDownBinding(List<Object> variableList, IProcessRequest request, EventObject event) throws RichDialogDatabindingException
  {
    // check if executing is necessary
    boolean isIrregularEnd = event == IRREGULAR_END_EVENT;
    String currentRequestId = RichDialogMetaData.getUlcRequestId();
    // The id stored by the previous call must be read before the next line overwrites it. A first
    // call finds no stored id, and equals(null) gives false, so it never counts as the same
    // request.
    boolean sameRequest = currentRequestId.equals(getAttribute("richdialog.runtimedata.LastUlcRequestId"));
    boolean shouldExecute = DataBindingsUtil.shouldExecuteDownBinding(request, event, sameRequest, isIrregularEnd);
    // The id is recorded whether or not the binding runs, so a second call within the same ULC
    // request is seen as a repeat.
    setAttribute("richdialog.runtimedata.LastUlcRequestId", currentRequestId);
    // execute if necessary
    if (shouldExecute)
    {
      try
      {
        Object downbindingCode = getAttribute("richdialog.runtimedata.DownDatabinding.code");
        if (downbindingCode != null)
        {
          IIvyScriptContext parentContext = RichDialogMetaData.getIvyScriptContext();
          // The stored code is either precompiled IvyScriptCode for the new engine or a string the
          // old engine parses. Any other type fails the cast and surfaces as
          // RichDialogDatabindingException.
          if (downbindingCode instanceof IvyScriptCode)
          {
            executeDownBindingNewEngine((IvyScriptCode) downbindingCode, parentContext, variableList);
          }
          else
          {
            executeDownBindingOldEngine((String) downbindingCode, parentContext, variableList);
          }
          if (LOGGER.isDebugEnabled())
          {
            WidgetPath panelPath = new WidgetPath(getPanelAsUlcContainer());
            LOGGER.debug("Performed databinding <UI-2-Data> for <{0}>", panelPath);
          }
        }
        else
        {
          if (LOGGER.isDebugEnabled())
          {
            WidgetPath panelPath = new WidgetPath(getPanelAsUlcContainer());
            LOGGER.debug("_Skipped_ databinding <UI-2-Data> for <{0}> (no instruction available yet)", panelPath);
          }
        }
      }
      catch (Exception ex)
      {
        // Down-binding failures are wrapped with true; up-binding failures are wrapped with false.
        throw new RichDialogDatabindingException(true, ex);
      }
    }
    else
    {
      if (LOGGER.isDebugEnabled())
      {
        WidgetPath panelPath = new WidgetPath(getPanelAsUlcContainer());
        LOGGER.debug("_Skipped_ databinding <UI-2-Data> for <{0}> (already executed)", panelPath);
      }
    }
  }

  private void executeDownBindingNewEngine(IvyScriptCode downbindingCode,
          IIvyScriptContext parentContext, List<Object> variableList)
  {
    IIvyScriptEngine ivyScriptEngine = getIvyProjectAsSystem().getIvyScriptEngine();
    IIvyScriptContext databindingContext = getDatabindingContext(parentContext, variableList);
    new BpmIvyScriptExecutor(ivyScriptEngine, databindingContext, ISession::current)
            .forScript(downbindingCode).execute();
  }

  private void executeDownBindingOldEngine(String downbindingCode,
          IIvyScriptContext parentContext, List<Object> variableList)
          throws IvyScriptParserException, IvyScriptRuntimeException
  {
    // The old engine parses the script string once per panel and caches the instruction in runtime
    // data. Later calls reuse the cached instruction.
    IIvyScriptInstruction instruction = (IIvyScriptInstruction) getAttribute("richdialog.runtimedata.DownDatabinding.instruction");
    if (instruction == null)
    {
      instruction = compileIvyScript(downbindingCode);
      setAttribute("richdialog.runtimedata.DownDatabinding.instruction", instruction);
    }
    IIvyScriptContext context = getDatabindingContext(parentContext, variableList);
    executeIvyScript(instruction, context);
  }

  /**
   * Executes the up-binding script of this panel.
   *
   * @param context The up-binding context.
   * @throws RichDialogDatabindingException
   */
  public void executeUpBinding(IIvyScriptContext context) throws RichDialogDatabindingException
  {
    // This overload never compiles. It only runs an instruction that executeUpBinding(List)
    // compiled and cached earlier. Without one, it logs a warning and does nothing.
    IIvyScriptInstruction upBinding = (IIvyScriptInstruction) getAttribute("richdialog.runtimedata.UpDatabinding.instruction");
    if (upBinding != null)
    {
      try
      {
        executeIvyScript(upBinding, context);
      }
      catch (IvyScriptRuntimeException ex)
      {
        throw new RichDialogDatabindingException(false, ex);
      }
    }
    else
    {
      LOGGER.warn("RichDialogPanelImpl.executeUpBinding(context): No compiled up-bindings available - never executed before?");
    }
  }

  /**
   * Executes the up-binding script of this panel.
   * <p/>
   * Any exception occurring during the execution of the script is wrapped in a
   * {@link RichDialogDatabindingException} and rethrown.
   *
   * @param variableList
   * @throws RichDialogDatabindingException
   */
  public void executeUpBinding(List<Object> variableList) throws RichDialogDatabindingException
  {
    try
    {
      IIvyScriptInstruction instruction = (IIvyScriptInstruction) getAttribute("richdialog.runtimedata.UpDatabinding.instruction");
      if (instruction == null)
      {
        // compile the code
        String upbindingCode = (String) getAttribute("richdialog.runtimedata.UpDatabinding.code");
        // Without code there is nothing to compile. No instruction is cached in that case, so a
        // later call checks again.
        if (upbindingCode != null)
        {
          instruction = compileIvyScript(upbindingCode);
          setAttribute("richdialog.runtimedata.UpDatabinding.instruction", instruction);
        }
      }
      if (instruction != null)
      {
        executeUpBindingInstruction(variableList, instruction);
      }
      else
      {
        // nothing to do
        if (LOGGER.isDebugEnabled())
        {
          WidgetPath panelPath = new WidgetPath(getPanelAsUlcContainer());
          LOGGER.debug("_Skipped_ databinding <Data-2-UI> for <{0}> (no instruction available yet)", panelPath);
        }
        return;
      }
    }
    catch (Exception ex)
    {
      throw new RichDialogDatabindingException(false, ex);
    }
  }

  private void executeUpBindingInstruction(List<Object> variableList,
          IIvyScriptInstruction instruction)
          throws IvyScriptException, IvyScriptRuntimeException
  {
    IIvyScriptContext parentContext = RichDialogMetaData.getIvyScriptContext();
    IIvyScriptContext databindingContext = getDatabindingContext(parentContext, variableList);
    // set current context
    IIvyScriptContext currentContext = (IIvyScriptContext) getAttribute("richdialog.runtimedata.Context");
    try
    {
      // The previous Context attribute is saved above and put back in the finally block. The
      // databinding context is in place only while the script runs, and a failing script cannot
      // leave it behind.
      setAttribute("richdialog.runtimedata.Context", databindingContext);
      executeIvyScript(instruction, databindingContext);
    }
    finally
    {
      setAttribute("richdialog.runtimedata.Context", currentContext);
    }
    if (LOGGER.isDebugEnabled())
    {
      WidgetPath panelPath = new WidgetPath(getPanelAsUlcContainer());
      LOGGER.debug("Performed databinding <Data-2-UI> for <{0}>", panelPath);
    }
  }

  /**
   * Returns the databinding context, the context generated from the given list of variables and the Ivy
   * script context which is contained in the RD dialog meta data.
   *
   * @param parentContext The parent context of the new context.
   * @param variableList The list of variables (String name, Object value).
   * @return IIvyScriptContext
   */
  private IIvyScriptContext getDatabindingContext(IIvyScriptContext parentContext,
          List<?> variableList)
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(parentContext);
    // declare and set "panel" variable
    IIvyScriptClassRepository repository = getClassRepository();
    // Without a class repository, neither panel nor the listed variables are declared, and the
    // bare child context is returned.
    if (repository != null)
    {
      repository = repository.getThreadLocalClassRepository();
      // declare and set variable <panel>
      try
      {
        @SuppressWarnings("rawtypes")
        IIvyClass<?> panelType = repository.getIvyClassForType(fPanel.getClass());
        // Declared with the panel's concrete class rather than an interface type.
        context.declareVariable(PANEL, panelType);
        context.setObject(PANEL, fPanel);
      }
      catch (IvyScriptException ex)
      {
        LOGGER.warn("Could not declare/set variable <panel> for databinding execution (skipped).", ex);
      }
      if (variableList != null && !variableList.isEmpty())
      {
        // Entries alternate name and value. For example, ["count", 3, "label", null] declares
        // count with the class of 3 and only logs a warning for label. A name the context already
        // knows, such as panel declared above, is left unchanged.
        assert variableList.size() % 2 == 0 : "Variable list must have even size";
        for (int i = 0; i < variableList.size(); i += 2)
        {
          String name = (String) variableList.get(i);
          Object value = variableList.get(i + 1);
          if ((!context.hasVariable(name)) && (value != null))
          {
            try
            {
              context.declareVariable(name, repository.getIvyClassOf(value));
              context.setObject(name, value);
            }
            catch (IvyScriptException ex)
            {
              LOGGER.warn("Could not declare/set variable <{0}> for databinding execution (skipped).", ex, name);
            }
          }
          else if (value == null)
          {
            LOGGER.warn("Value of variable <{0}> was null, not created.", name);
          }
        }
      }
    }
    return context;
  }

  @Override
  public IIvyScriptInstruction compileIvyScript(String script) throws IvyScriptParserException
  {
    IIvyProject ivyProject = getIvyProjectAsSystem();
    assert ivyProject != null : "IvyProject must not be null";
    return ivyProject.getIvyScriptEngine().parse(script);
  }

  @Override
  public Object executeIvyScript(IIvyScriptInstruction instruction, IIvyScriptContext context) throws IvyScriptRuntimeException
  {
    IIvyProject ivyProject = getIvyProjectAsSystem();
    assert ivyProject != null : "IvyProject must not be null";
    return ivyProject.getIvyScriptEngine().execute(instruction, context);
  }

  /**
   * Returns project of panel in system context, because if the rich dialog is loaded in a process
   * within another project (e.g. via host calls) the current context may not have access to the
   * referenced rich dialog project. In this case finding the IvyProject would result in an exception
   * (atm. this even violates the security model).
   * <p/>
   * <b>NOTE: don't call this method, if the context should also be used. Namely this method is called
   * internally in · executeIvyScript(...) · and · compileIvyScript(...)</b>
   * <p/>
   * Call it exceptionally in methods, where this is not the case.
   *
   * @return the ivy project of the panel, or <code>null</code> if it could not be determined
   */
  private IIvyProject getIvyProjectAsSystem()
  {
    try
    {
      // Failures are logged and give null. compileIvyScript and executeIvyScript guard against
      // null only with an assertion.
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<IIvyProject>()
      {
        @Override
        public IIvyProject call()
        {
          return (IIvyProject) getProcessModelVersion().getAdapter(IIvyProject.class);
        }
      });
    }
    catch (Exception ex)
    {
      // A null result here is also what getIvyProjectAsSystem reports when the lookup throws.
      LOGGER.error("Could not get IvyProject of panel", ex);
      return null;
    }
  }

  /**
   * Returns the class loader of this panel.
   *
   * @return ClassLoader
   */
  @ExecuteAsSystem
  protected ClassLoader getClassLoader()
  {
    return IvyProjectNavigationUtil.getIvyProject(getProcessModelVersion()).getProjectClassLoader();
  }

  /**
   * Returns the class repository of this panel.
   *
   * @return IIvyScriptClassRepository
   */
  @ExecuteAsSystem
  protected IIvyScriptClassRepository getClassRepository()
  {
    return IvyProjectNavigationUtil.getIvyProject(getProcessModelVersion()).getIvyScriptClassRepository();
  }

  /**
   * Returns the {@link IRichDialog} of this panel.
   *
   * @return the rich dialog.
   */
  IRichDialog getRichDialog()
  {
    return fPanelDescriptor.getRichDialog();
  }

  /**
   * @return the panel's event handler.
   */
  IEventDispatchAction getEventHandler()
  {
    IEventDispatchAction eventHandler = (IEventDispatchAction) getAttribute("richdialog.runtimedata.RichDialogPanelEventHandlerInstance", null);
    assert eventHandler != null : "Event handler must not be null. Each panel must have an event handler!";
    return eventHandler;
  }

  @Override
  public Object getAdapter(Class adapter)
  {
    Object result = null;
    // Only IRichDialog is supported; any other adapter yields null.
    if (adapter.equals(IRichDialog.class))
    {
      result = fPanelDescriptor.getRichDialog();
    }
    return result;
  }

  @Override
  public ITask getTask()
  {
    return fTask;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    // Only the process model version of a project rich dialog is cached. For other rich dialogs,
    // the version of the current request is returned on each call and never stored. If the lookup
    // fails, null is returned and the next call tries again.
    if (fPmv == null)
    {
      if (fPanelDescriptor.getRichDialog() instanceof IProjectRichDialog)
      {
        try
        {
          fPmv = SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<IProcessModelVersion>()
          {
            @Override
            public IProcessModelVersion call()
            {
              IRichDialog richDialog = fPanelDescriptor.getRichDialog();
              return ((IProjectRichDialog) richDialog).getProcessModelVersion();
            }
          });
        }
        catch (Exception ex)
        {
          LOGGER.error("Could not access process model version of panel", ex);
        }
      }
      else
      {
        return MetaData.getProcessModelVersion();
      }
    }
    return fPmv;
  }

  @Override
  public void startTask(TaskStartConfiguration startConfig)
  {
    API.checkParameterNotNull(startConfig, "startConfig");
    // The command runs later through invokeLater, not during this call.
    RichApplicationCommand command = RichApplicationCommandQueue.createStartTaskCommand(this, startConfig);
    getApplication().invokeLater(command);
  }

  @Override
  public void startRichDialog(RichDialogStartConfiguration startConfiguration)
  {
    API.checkParameterNotNull(startConfiguration, "startConfiguration");
    RichApplicationCommand command = RichApplicationCommandQueue.createStartRichDialogCommand(fPanel, startConfiguration);
    getApplication().invokeLater(command);
  }

  @Override
  public void startProcess(ProcessStartConfiguration startConfig)
  {
    API.checkParameterNotNull(startConfig, "startConfig");
    RichApplicationCommand command = RichApplicationCommandQueue.createStartProcessCommand(this, startConfig);
    getApplication().invokeLater(command);
  }

  @Override
  public void addRichDialogEventListener(IRichDialogEventListener listener)
  {
    // A rich dialog that fires no events never notifies listeners, so registration is skipped and
    // the collection stays null.
    if (fPanelDescriptor.getRichDialog().getFiredEvents().size() < 1)
    {
      return;
    }
    // create the collection of listeners if necessary
    if (fEventListeners == null)
    {
      // Created lazily; null means no listener has been registered yet.
      fEventListeners = new Vector<>(3);
    }
    // A listener already present is not added again, so it is informed once per event.
    if (!fEventListeners.contains(listener))
    {
      fEventListeners.add(listener);
    }
  }

  @Override
  public void removeRichDialogEventListener(IRichDialogEventListener listener)
  {
    if (fEventListeners != null)
    {
      fEventListeners.remove(listener);
    }
  }

  @Override
  public boolean addEventMapping(final ULCComponent eventSource, String eventStartProcessName)
  {
    // This overload maps only buttons, and always to their ACTION event. Other components return
    // false once assertions are off.
    if (eventSource instanceof ULCAbstractButton)
      return this.addEventMapping(eventSource, eventStartProcessName, IWidgetEventAction.Type.ACTION);
    else
    {
      assert false : "Only ULCAbstractButton are supported";
      return false;
    }

  }

  private IWidgetPath createWidgetPath(ULCComponent eventSource)
  {
    // The path is this panel's own path extended by a field named like the source.
    IWidgetPath panelPath = new WidgetPath((ULCComponent) this.fPanel);
    return panelPath.getChildPath((eventSource).getName(), IWidgetPath.OP_FIELD);
  }

  @Override
  public boolean addEventMapping(final ULCComponent eventSource,
          final String eventStartProcessName, final IWidgetEventAction.Type eventType)
  {
    try
    {
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Boolean>()
      {
        @Override
        public Boolean call() throws Exception
        {
          if (eventSource == null)
          {
            throw new IllegalArgumentException("The given event source Component must not be.");
          }
          if (eventSource.getParent() == null)
          {
            throw new IllegalStateException("The given event source Component isn't initialized preopperly. Its parent is null.");
          }
          if (eventStartProcessName == null || eventStartProcessName.length() <= 0)
          {
            throw new IllegalArgumentException("The given process start name must not be empty.");
          }
          IRichDialog rd = fPanelDescriptor.getRichDialog();
          if (!(rd instanceof IProcessBasedRichDialog))
          {
            throw new IllegalStateException("The Rich Dialog must pe a Process-Based Rich Dialog.");
          }
          boolean isIRichComponent = false;
          // getInterfaces returns only the interfaces declared directly on the source's own class;
          // one inherited through a superclass is not found here. The type is compared by name, so
          // it need not be loadable at this point.
          for (Class<?> interf : eventSource.getClass().getInterfaces())
          {
            if ("ch.veltavan.ivy.richdialog.widgets.IRichComponent".equals(interf.getCanonicalName()))
            {
              isIRichComponent = true;
              break;
            }

          }
          if (!isIRichComponent)
          {
            throw new IllegalArgumentException("eventSource must be a R-Component (must implemnt the interface ch.veltavan.ivy.richdialog.widgets.IRichComponent)");
          }
          // The source is renamed before its widget path is built, because createWidgetPath uses
          // the component name. Successive calls on one panel yield "__dynamic__0", "__dynamic__1"
          // and so on. Any name the component had before is overwritten.
          eventSource.setName("__dynamic__" + fDynamicCounter++);
          // Create absolute widget path
          IWidgetPath widgetPath = createWidgetPath(eventSource);
          // Create Widget Event
          IWidgetEvent widgetEvent = EventMappingFactory.createWidgetEvent(widgetPath, EventMappingFactory.createEventAction(eventType));
          // Create Process Start Action
          ProcessStartPath processStartPath = RichDialogUtil.createAbsoluteProcessStartPath(rd, eventStartProcessName);
          ProcessStartAction processStartAction = new ProcessStartAction(processStartPath);
          // Mount Process Start Action
          IEventMappingAction mappingAction = processStartAction.mount(new WidgetPath(getPanelAsUlcContainer()));
          // create event mapping
          Collection<IEventMapping> mappings = new ArrayList<>(1);
          mappings.add(EventMappingFactory.createEventMapping(widgetEvent, mappingAction));
          EventDispatcher.getContextEventMapper().addMappings(mappings);
          // register the listeners for the mapped event type
          if (eventSource instanceof IPanelComponent)
          {
            // Only panel components get listeners registered, and only for the mapped action type.
            IWidgetEventAction.Type actionType = widgetEvent.getAction().getType();
            ((IPanelComponent) eventSource).getPanelComponentAPI().registerListeners(actionType);
          }
          return true;
        }
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the runtime logger.
   *
   * @return logger
   */
  @Override
  public Logger getRuntimeLogger()
  {
    IProcessModelVersion pmv = getProcessModelVersion();
    // With no process model version there is no runtime logger, so null is returned.
    return pmv == null ? null : pmv.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
  }

  @Override
  public Object getAttribute(String attributeName)
  {
    return fRuntimeData.getAttribute(attributeName);
  }

  @Override
  public Object getAttribute(String attributeName, Object defaultValue)
  {
    Object value = getAttribute(attributeName);
    // A stored null and a missing attribute both yield the default.
    return (value == null) ? defaultValue : value;
  }

  @Override
  public Object setAttribute(String attributeName, Object attributeValue)
  {
    return fRuntimeData.setAttribute(attributeName, attributeValue);
  }

  @Override
  public Object removeAttribute(String attributeName)
  {
    return fRuntimeData.removeAttribute(attributeName);
  }

  public Set<String> getAttributeNames()
  {
    return fRuntimeData.getAttributeNames();
  }

  @Override
  public String toString()
  {
    return fToString;
  }

  @Override
  public void setValidatorManager(IValidatorManager richDialogValidator)
  {
    // Null is rejected here, so the assertion in getValidatorManager holds once a manager has been
    // set.
    if (richDialogValidator == null)
    {
      throw new IllegalArgumentException("Parameter richDialogValidator must not be null");
    }
    this.fValidatorManager = richDialogValidator;
  }

  @Override
  public IValidatorManager getValidatorManager()
  {
    assert this.fValidatorManager != null : "Field fRichDialogValidator must not be null.";
    return this.fValidatorManager;
  }

  @Override
  public void clearTemporaryDisabledPanelEvents()
  {
    TemporaryDisabledEventManager temporaryDisabledEventManager = TemporaryDisabledEventManager.getTemporaryDisabledEventManager();
    temporaryDisabledEventManager.clearTemporaryUiEvents(fPanel, MetaData.getRequest());
  }

  @Override
  public void clearDisabledUiEvents()
  {
    disabledEvents.clear();
  }

  @Override
  public void disableUiEvents(final UiEventKind... eventKinds)
  {
    if (eventKinds == null || eventKinds.length == 0)
    {
      // No kinds means every kind. The set is replaced by a full one rather than filled.
      disabledEvents = EnumSet.allOf(UiEventKind.class);
    }
    else
    {
      disabledEvents.addAll(Arrays.asList(eventKinds));
    }
  }

  @Override
  public void enableUiEvents(final UiEventKind... eventKinds)
  {
    if (eventKinds == null || eventKinds.length == 0)
    {
      // No kinds re-enables every permanently disabled kind. Temporary disables are not touched
      // here.
      clearDisabledUiEvents();
    }
    else
    {
      disabledEvents.removeAll(Arrays.asList(eventKinds));
    }
  }

  @Override
  public void disableUiEventsTemporary(final UiEventKind... eventKinds)
  {
    TemporaryDisabledEventManager temporaryDisabledEventManager = TemporaryDisabledEventManager.getTemporaryDisabledEventManager();
    temporaryDisabledEventManager.disableTemporaryUiEvents(fPanel, MetaData.getRequest(), eventKinds);
  }

  @Override
  public boolean isUiEventEnabled(final UlcRuntimeEvent widgetEvent)
  {
    final IWidgetEventAction.Type type = widgetEvent.getWidgetEvent().getAction().getType();
    final TemporaryDisabledEventManager manager = TemporaryDisabledEventManager.getTemporaryDisabledEventManager();
    // The temporary disable is checked first. After that, the permanent kinds of this panel are
    // compared by widget event type.
    if (manager != null && !manager.isUiEventEnabled(fPanel, widgetEvent))
    {
      return false;
    }
    for (UiEventKind eventKind : disabledEvents)
    {
      if (type.equals(eventKind.getWidgetEventType()))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isUiEventEnabled(final UiEventKind... eventKinds)
  {
    TemporaryDisabledEventManager mng = TemporaryDisabledEventManager.getTemporaryDisabledEventManager();
    // Both checks run only when a temporary-event manager exists; without one, true is returned.
    if (mng != null)
    {
      if ((eventKinds != null) && eventKinds.length > 0)
      {
        for (UiEventKind eventKind : eventKinds)
        {
          if (!mng.isUiEventEnabled(fPanel, eventKind) || disabledEvents.contains(eventKind))
          {
            return false;
          }
        }
        return true;
      }
      // With no kinds given, any permanently disabled kind or any temporary disable on the panel
      // counts as disabled.
      if (disabledEvents.size() > 0 || !mng.isUiEventEnabled(fPanel))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Check if panel is currently rendered unloaded
   *
   * @return true if unloaded
   */
  @Override
  public boolean isUnloading()
  {
    return fUnloadWasExecuted;
  }

  @Override
  public boolean isAsync()
  {
    // A panel without resume data counts as async.
    if (getAttribute("richdialog.runtimedata.ResumeData") == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public RichDialogUserContext getUserContext()
  {
    RichDialogUserContext richDialogContext = (RichDialogUserContext) getAttribute("richdialog.runtimedata.RichDialogUserContext");
    assert richDialogContext != null : "Rich Dialog User Context must exist!";
    return richDialogContext;
  }

  @Override
  public void setUserContextAttribute(final String key, final String value)
  {
    try
    {
      ISecurityManager securityManager = SecurityManagerFactory.getSecurityManager();
      // Without a logged-in user, the context is left alone and the call only warns.
      if (securityManager.getCurrentSession().isSessionUserUnknown())
      {
        LOGGER.warn("Can not set Rich Dialog User Context attribute {0}. No user is logged in.", key);
        return;
      }
      securityManager.executeAsSystem(new Callable<Void>()
      {

        @Override
        public Void call() throws PersistencyException
        {
          RichDialogUserContext userContext = getUserContext();
          userContext.setAttribute(key, value);
          userContext.persistContext();
          return null;
        }
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not set attribute {0} to rich dialog context", ex, key);
    }
  }

  @Override
  public String getUserContextAttribute(final String key)
  {
    try
    {
      ISecurityManager securityManager = SecurityManagerFactory.getSecurityManager();
      // Without a logged-in user, null is returned, just as when reading fails.
      if (securityManager.getCurrentSession().isSessionUserUnknown())
      {
        LOGGER.warn("Can not get rich dialog user context attribute {0}. No user is logged in.", key);
        return null;
      }
      return securityManager.executeAsSystem(new Callable<String>()
      {

        @Override
        public String call() throws PersistencyException
        {
          return getUserContext().getAttribute(key);
        }
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not get attribute {0} from rich dialog context", ex, key);
    }
    return null;
  }

  @Override
  public void storeUiState()
  {
    // Do not save the ui state of async panels!
    // Otherwise those panels overwrite the ui states which were saved by the
    // panels which are opened after their.
    // The "async" (as reported by fPanel.getPanelAPI().isAsync()) attribute is
    // reliable in combination with RD panels - as
    // the "edit" target stuff is done there.
    // Note: that this issue does not affect embedded panels.
    if ((RichDialogUtil.isRootPanel(fPanel)) && (fPanel.getPanelAPI().isAsync()))
    {
      LOGGER.debug("Skip store UI-state of async root panel: <" + new WidgetPath((ULCComponent) fPanel) + " (" + fPanel.getClass().getSimpleName() + ")>");
      return;
    }
    try
    {
      ISecurityManager securityManager = SecurityManagerFactory.getSecurityManager();
      if (securityManager.getCurrentSession().isSessionUserUnknown())
      {
        LOGGER.info("Can not store UI state. No user is logged in.");
        return;
      }
      securityManager.executeAsSystem(new Callable<Void>()
      {

        @Override
        public Void call() throws PersistencyException
        {
          RichDialogUserContext userContext = getUserContext();
          userContext.storeUiState();
          userContext.persistStandaloneContexts();
          return null;
        }
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not store UI state", ex);
    }
  }

  @Override
  public void restoreUiState()
  {
    // do not restore the UI state of async root panels -> see
    // storeUiState()-docs
    if ((RichDialogUtil.isRootPanel(fPanel)) && (fPanel.getPanelAPI().isAsync()))
    {
      LOGGER.debug("Skip restore UI-state of async root panel: <" + new WidgetPath((ULCComponent) fPanel) + " (" + fPanel.getClass().getSimpleName() + ")>");
      return;
    }
    try
    {
      ISecurityManager securityManager = SecurityManagerFactory.getSecurityManager();
      // Without a logged-in user, the state is neither restored nor touched.
      if (securityManager.getCurrentSession().isSessionUserUnknown())
      {
        LOGGER.info("Can not restore UI state. No user is logged in.");
        return;
      }
      securityManager.executeAsSystem(new Callable<Void>()
      {

        @Override
        public Void call() throws PersistencyException
        {
          getUserContext().restoreUiState();
          return null;
        }
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not restore UI state", ex);
    }

  }
}
