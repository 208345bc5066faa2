package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.JnlpRequestExtension;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.request.restricted.ResumeStack;
import ch.veltavan.ivy.richdialog.client.ConnectionFailureStrategyProvider;
import ch.veltavan.ivy.richdialog.client.RichApplicationLauncher;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationInitializer;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationRegistry;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.PanelDisplayInfo;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.ulc.client.coders.IvyClientCoderRegistryProvider;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.client.UISession;
import com.solvozo.base.server.ULCSession;
import com.solvozo.base.shared.IClientConfiguration;
import com.solvozo.container.servlet.server.ActivationSession;
import com.solvozo.container.servlet.server.ServletContainerAdapterHelper;
import com.solvozo.container.servlet.server.SessionStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Agent for opening a new Rich Dialog.
 */
public final class OpenRdAgent
{
  /**
   * Enumeration of Rich Dialog opening methods, depending on the caller.
   */
  public static enum OpeningMethod
  {
    /** Rich Dialog is called from a Business Process */
    FROM_BUSINESS_PROCESS,   
    /** Rich Dialog is called from Business Process of another Rich Dialog */
    FROM_RD_PROCESS_MODAL,  
    /** Rich Dialog is called from Business Process of another Rich Dialog (asynchronous, in a new Window) */
    FROM_RD_PROCESS_ASYNC
  }
  
  /**
   * <p>
   * Parameters for opening a Rich Dialog. Pass them to
   * {@link OpenRdAgent#OpenRdAgent(OpenRdParams)} and call
   * {@link OpenRdAgent#openRichDialog()} to execute the opening.
   * </p>
   * <p>
   * Depending on the caller, the necessary parameters differ.
   * </p>
   * <p>
   * <b>For a call from Business Process:</b> Only the following parameters are
   * mandatory:
   * <ul>
   * <li>{@link #request}</li>
   * <li>{@link #response}</li>
   * <li>{@link #processIdentifier}</li>
   * <li>{@link #elementPid}</li>
   * <li>{@link #processData}</li>
   * <li>{@link #externalCallStack} (can be null!)</li>
   * <li>{@link #openingMethod} (must be OpeningMethod.FROM_BUSINESS_PROCESS)</li>
   * <li>{@link #openAsynchronously}</li>
   * <li>{@link #panelDisplayParams}</li>
   * <li>{@link #panelDisplayName}</li>
   * <li>{@link #panelDisplayIcon}</li>
   * <li>{@link #richDialogId}</li>
   * <li>{@link #startMethod}</li>
   * <li>{@link #windowConfig}</li>
   * </ul>
   * </p>
   * <p>
   * <b>For a call from Rich Dialog Business Process:</b> Only the following
   * parameters are mandatory:
   * <ul>
   * <li>{@link #request}</li>
   * <li>{@link #response}</li>
   * <li>{@link #processIdentifier}</li>
   * <li>{@link #elementPid}</li>
   * <li>{@link #processData}</li>
   * <li>{@link #externalCallStack} (only for openingMethod =
   * OpeningMethod.FROM_RD_PROCESS_MODAL)</li>
   * <li>{@link #openingMethod} (must be OpeningMethod.FROM_RD_PROCESS_MODAL or
   * OpeningMethod.FROM_RD_PROCESS_ASYNC)</li>
   * <li>{@link #callerPanel} (mandatory only for openingMethod =
   * OpeningMethod.FROM_RD_PROCESS_MODAL)</li>
   * <li>{@link #openAsynchronously}</li>
   * <li>{@link #panelDisplayParams}</li>
   * <li>{@link #panelDisplayName}</li>
   * <li>{@link #panelDisplayIcon}</li>
   * <li>{@link #richDialogId}</li>
   * <li>{@link #startMethod}</li>
   * <li>{@link #windowConfig}</li>
   * </ul>
   * </p>
   */
  public static class OpenRdParams
  {
    /** Id of the Rich Dialog to open */
    public String richDialogId;
    /** Start method unique name, to be called for opening */
    public String startMethod;
    /** Start method parameter values, to be passed when opening */
    public Tuple startMethodParams; 
    /**
     * Window config of the new Rich Dialog. This is only used if no window
     * config was set via the request
     */
    public IWindowConfiguration windowConfig;
    /**
     * Initialization values for new Rich Dialog attributes. Keys: attribute
     * names, values: initial values (passed as strings).
     */
    public Properties panelInitValues = new Properties(); 
    /** Opening method of the Rich Dialog */
    public OpeningMethod openingMethod; 
    /**
     * Caller panel of the Rich Dialog. Mandatory only for openingMethod ==
     * FROM_RD_PROCESS_MODAL!
     */
    public IRichDialogPanel callerPanel;
    /** Flag, if Rich Dialog is opened asynchronously */
    public boolean openAsynchronously; 
    /** TargetWindow for new Rich Dialog window */
    public TargetWindow targetWindow; 
    /** TargetDisplay for new Rich Dialog window */
    public TargetDisplay targetDisplay; 
    /** Task of the caller process */
    public ITask task; 
    /** Rich dialog user context configuration (can be defined in the process model) */
    public RichDialogUserContextConfiguration richDialogUserContext;
    /** Process request */
    public IProcessRequest request;
    /** Response */
    public IResponse response;
    /** Identifier of the caller process model */
    public String processIdentifier; 
    /** Element pid of the caller process step */
    public String elementPid;
    /** Display name for the rich dialog panel */
    public String panelDisplayName;
    /** Display icon path for the rich dialog panel */
    public String panelDisplayIcon;
    /** Display parameters for the rich dialog panel */
    public String panelDisplayParams;
    /** Process data value for the caller process */
    public IIvyDataObject processData;
    /** External callstack */
    public ICallStack externalCallStack;
  }
  
  private static final String IN = IvyScriptProcessVariables.IN.getVariableName();
  private static final Logger LOGGER = Logger.getClassLogger(OpenRdAgent.class);
  private OpenRdParams fParams;
  private Object fIn;
  private Object fRichDialogData;
  private RichDialogResumeData fReturnData;
  private String fCallerPanelPath;
  private DisplayConfiguration fDisplayConfig;
  private Map<String, Object> fPanelInitArguments;
  private Map<String, Object> fOptionalPanelInitArguments;
  private LoadDisplayRequest fLoadDisplayRequest;
  
  /**
   * Create a new instance for the provided parameters.
   * @param params must not be null
   */
  public OpenRdAgent(OpenRdParams params)
  {
    fParams = params;
  }
  
  /**
   * Opens a window in the given, already running rich application.
   * @param richApplication
   * @return The window id of the opened window, or null if opening failed.
   */
  public String openWindowType( IRichApplication richApplication )
  {
    // This path skips setupRichDialogData, createReturnData and expandMacros. fParams.task must
    // already be set for the dialog lookup, and the dialog opens with no return data and no dialog
    // data. A PersistencyException is only logged, and the method then returns null.
    String windowId = null;
    try
    {
      setupPanelDisplay();
      setupPanelInitArguments();
      setupLoadRequest();
      windowId = loadInExistingApplication(richApplication);
    }
    catch (PersistencyException ex) 
    {
      LOGGER.error("Could not open window type", ex);
    }
    
    return windowId;
  }
  
  /**
   * Open the Rich Dialog.
   * @return The windowId of the new Rich Dialog window
   * @throws RichDialogException
   */
  public String openRichDialog()
    throws RichDialogException
  {
    assert fParams.request != null : "Request must be available";
    
    // The steps run in a fixed order. setupRichDialogData sets task, fIn, startMethodParams and,
    // for modal RD calls, fCallerPanelPath, which createReturnData asserts on. The display
    // configuration and init arguments must exist before setupLoadRequest builds the request, and
    // expandMacros works on that request.
    try 
    {
      setupRichDialogData();
      createReturnData(); 
      setupPanelDisplay();
      setupPanelInitArguments();
      setupLoadRequest();
      expandMacros();
      String windowId = loadInApplication();
      handleSuspension();
      
      return windowId;
    }
    catch (RichDialogException ex) {
      throw ex;
    }    
    catch (Exception ex) {
      throw new RichDialogException("Opening of Rich Dialog failed: " + fParams.richDialogId, ex);
    }
  }
  
  private void setupRichDialogData() 
    throws RichDialogException, PersistencyException
  {
    assert fParams.request != null : "Request must be available";
    assert fParams.processData != null : "Process data must be available";
    // This agent fills task and startMethodParams itself from the request and the token data, so
    // both must be unset on entry. This means an OpenRdParams instance serves a single opening.
    assert fParams.task == null : "Task must not be defined";
    assert fParams.startMethodParams == null : "Start method params must not be defined";
    
    fParams.task = fParams.request.getTask();
    IProcessData processData = fParams.task.getInternalProcessData();
    
    Object tokenData = fParams.processData;
    assert tokenData != null : "Token data must not be null";
    // The token data is a pair: element 0 is the caller's "in" object and element 1 is the Tuple
    // of start method parameters.
    assert tokenData instanceof List && ((List<?>)tokenData).size() == 2 : 
      "Token data must be a list of size 2";
    fIn = ((List<?>) tokenData).get(0);
    fParams.startMethodParams = (Tuple)((List<?>) tokenData).get(1);
    
    ICallStack externalCallStack = fParams.externalCallStack;
    
    switch (fParams.openingMethod)
    {
      case FROM_BUSINESS_PROCESS:
      {
        assert fParams.callerPanel == null : 
          "Caller panel must NOT be defined if opening FROM_BUSINESS_PROCESS";
        
        // The call stack is stored on the task's process data only for synchronous openings, where
        // a later resume needs it.
        storeBusinessCallerData(processData, externalCallStack);
        break;
      }
      case FROM_RD_PROCESS_MODAL:
      {
        // Both RD opening methods reach updateRdProcessData, and it writes onto callerPanel in
        // either case. Only the modal method also records the caller data and fCallerPanelPath.
        updateRdProcessData(externalCallStack);
        storeRdCallerData(externalCallStack);
        break;
      }
      case FROM_RD_PROCESS_ASYNC:
      {
        updateRdProcessData(externalCallStack);
        break;
      }
      default: 
        assert false : "Unknown opening method " + fParams.openingMethod;      
    }
    
    fRichDialogData = createRichDialogData(fParams.request);
  }
  
  private void storeBusinessCallerData(IProcessData processData, ICallStack externalCallStack)
  {
    processData.setValue(IN, fIn, true);
    
    if(!fParams.openAsynchronously)
    {
      processData.setCallStack(externalCallStack);
    }
  }
  
  private void storeRdCallerData(ICallStack externalCallStack)
  {
    fParams.callerPanel.getPanelAPI().setAttribute(
        "richdialog.runtimedata.CallerProcessData", fIn);
    
    // A missing stack removes the attribute, so no stack left by an earlier call stays on the
    // caller panel.
    if(externalCallStack != null)
    {
      fParams.callerPanel.getPanelAPI().setAttribute(
          "richdialog.runtimedata.CallStack", externalCallStack);
    }
    else
    {
      fParams.callerPanel.getPanelAPI().removeAttribute("richdialog.runtimedata.CallStack");
    }
    
    fCallerPanelPath = new WidgetPath((ULCComponent)fParams.callerPanel).toString();
  }
  
  private void updateRdProcessData(ICallStack externalCallStack)
  {
    Object rdData;
    // The first call stack value takes precedence over fIn. A null value leaves any existing
    // attribute on the panel untouched.
    if(externalCallStack == null)
    {
      rdData = fIn;
    }
    else
    {
      rdData = externalCallStack.getValues()[0];
    }
    
    if (rdData != null)
    {
      fParams.callerPanel.getPanelAPI().setAttribute(
          "richdialog.runtimedata.RichDialogProcessData", rdData);
    }
  }
  
  private void createReturnData()
  {
    assert fParams.request != null : "Request must be available";
    
    // This is the resume target of a synchronous call. For example, process "P1" and element "E5"
    // give "P1/E5".
    String rdElementAddress = fParams.processIdentifier + "/" + fParams.elementPid;
    
    // Asynchronous openings get no return data, so fReturnData stays null. handleSuspension
    // returns before it would use it.
    if(!fParams.openAsynchronously)
    {
      assert fParams.openingMethod == OpeningMethod.FROM_BUSINESS_PROCESS || fCallerPanelPath != null :
        "Caller panel path must be defined if NOT opening FROM_RD_PROCESS";
      
      fReturnData = new RichDialogResumeData(fParams.richDialogId, fParams.request);
      fReturnData.setReturnAddress(rdElementAddress);
    }
  }
  
  private void setupPanelDisplay()
  {
    // Precedence runs from a DisplayConfig request parameter, to a WindowConfig request parameter,
    // to fParams.windowConfig. The request's WindowConfig is read only when no DisplayConfig is
    // present. targetWindow and targetDisplay are used only when a new configuration is built.
    DisplayConfiguration dc = null;
    IWindowConfiguration wc = null;
    if (fParams.request != null)
    {
      dc = (DisplayConfiguration) fParams.request.getParameter(
        "ch.veltavan.ivy.richdialog.DisplayConfig");
      if (dc == null)
      {
        wc = (IWindowConfiguration) fParams.request.getParameter(
          "ch.veltavan.ivy.richdialog.WindowConfig");
      }
    }
    if (dc == null)
    {
      if(wc == null)
      {
        wc = fParams.windowConfig;
      }
      dc = new DisplayConfiguration(fParams.targetWindow, fParams.targetDisplay, wc, false);
    }
    else
    {
      // A persistent window config already on the request's display configuration is kept. A
      // missing or non-persistent one is replaced, as non-persistent, by fParams.windowConfig.
      if(dc.getWindowConfig() == null || !dc.isWindowConfigPersistent())
      {
        dc.setWindowConfig(fParams.windowConfig, false);
      }
    }
    fDisplayConfig = dc;
  }
  
  private void setupPanelInitArguments()
  {
    Map<String, Object> args = new HashMap<String, Object>();
    for(Object key : fParams.panelInitValues.keySet())
    {
      // Properties holds no null keys or values, so both toString calls always have an object.
      // Every init value reaches the panel as a string.
      args.put(key.toString(), fParams.panelInitValues.get(key).toString());
    }
    
    fPanelInitArguments = args;
    Map<String, Object> optionalArgs = new HashMap<String, Object>();
    // The user context configuration is put in even when it is null.
    optionalArgs.put("richdialog.runtimedata.RichDialogUserContextConfiguration",
        fParams.richDialogUserContext);
    
    fOptionalPanelInitArguments = optionalArgs;
  }
  
  private void setupLoadRequest()
  {
    // This lookup uses fParams.task, so the task must be set before this method runs.
    IRichDialog richDialog = (IRichDialog) UserDialogExecUtil.findUserDialog(
        fParams.richDialogId, fParams.task);
    fLoadDisplayRequest = LoadDisplayRequest.createRequest(richDialog, fParams.task,
        fDisplayConfig, fPanelInitArguments, fParams.startMethod, fParams.startMethodParams);
    
    PanelDisplayInfo panelDisplayInfo = new PanelDisplayInfo(fParams.panelDisplayParams,
        fParams.panelDisplayName, fParams.panelDisplayIcon);
    
    fLoadDisplayRequest.setPanelDisplayInfo(panelDisplayInfo);
    fLoadDisplayRequest.setOptionalInitArgs(fOptionalPanelInitArguments);
  }

  private void expandMacros()
    throws RichDialogException
  {
    // With no "in" object, macros and scripts stay unexpanded and no expanded context name is set
    // on the user context.
    if (fIn == null)
    {
      return; // nothing to expand, not required.
    }

    try
    {
      IIvyScriptEngine engine = fParams.request.getProject().getIvyScriptEngine();
      IIvyScriptContext requestContext = ((IIvyScriptContextRequest) fParams.request).getContext(fParams.response);
      IIvyClass<?> inType = fParams.request.getProject().getIvyScriptClassRepository().getIvyClassOf(fIn);
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(requestContext);
      context.declareVariable(IN, inType);
      context.setObject(IN, fIn);
      // The same stateful expander handles both the load request and the user context name. The
      // load request is expanded before its scripts are evaluated against the same context. A
      // missing richDialogUserContext leaves no context name to expand.
      IStatefulMacroExpander macroExpander = MacroExpanderFactory
              .createMacroExpanderWithState(context, engine);
      fLoadDisplayRequest.expandMacros(macroExpander);
      fLoadDisplayRequest.evaluateScripts(context, engine);
      
      String contextName = fParams.richDialogUserContext == null ? null
          : fParams.richDialogUserContext.getContextName();
      if(contextName != null)
      {
        contextName = macroExpander.expandMacros(contextName);
        fParams.richDialogUserContext.setExpandedContextName(contextName);
      }
    }
    catch (Exception ex)
    {
      throw new RichDialogException("Could not expand macros in load display request", ex);
    }
  }
  
  private String loadInApplication() 
    throws RichDialogException, PersistencyException, IOException
  {
    IRichApplication richApplication = findRichApplication(fParams.request);
    // With no running application, only a synchronous opening over HTTP can start one. The window
    // id is then unknown and null is returned.
    if (richApplication == null)
    {
      if(fParams.openAsynchronously)
      {
        throw new RichDialogException("Can not start asynchronous rich dialogs "
            + "if no rich application is running. Please start a synchronous rich dialog first.");
      }
      else
      {
        if(fParams.request instanceof IHttpRequest)
        {
        startRichApplication(fParams.request, fParams.response, fLoadDisplayRequest,
            fReturnData, fRichDialogData);
        return null;
        }
        else
        {
          throw new RichDialogException("Can not start rich dialog, no environment available.");
        }
      }
    }
    
    String rootId = loadInExistingApplication(richApplication);
    // Outside a ULC session the HTTP response would otherwise carry no content, because the dialog
    // appears in the already running client.
    if(fParams.response != null &&
        ULCSession.currentSession() == null && fParams.response instanceof IHttpResponse)
    {
      ((IHttpResponse)fParams.response).getHttpServletResponse()
        .getWriter().print("<html><body>Redirecting to already running application...</body></html>");
    }
    return rootId;
  }
  
  private String loadInExistingApplication(IRichApplication application)
    throws PersistencyException
  {
    final String rootId = application.openRichDialog(fLoadDisplayRequest,
        fReturnData, fRichDialogData);
    
    return rootId;
  }
  
  private void handleSuspension()
  {
    if(fParams.openAsynchronously)
    {
      return;
    }
    
    // remove old suspension markers
    SuspensionUtil.removeSuspensionMarkers(fParams.request);
    
    // mark the suspended method if called inside an unfinished method process
    if (SuspensionUtil.isInsideUnfinishedMethodProcess(fParams.request))
    {
      SuspensionUtil.EventObjects eo = SuspensionUtil.getMethodEventObjects(fParams.request);
      SuspendedMethodCallSignal signal = new SuspendedMethodCallSignal(
          fCallerPanelPath, eo.methodEvent.getMethodDescription().toString());
      
      SuspensionUtil.markSuspendedMethod(fParams.request, signal);
    }
    
    // The resume stack is captured only after the dialog is loaded. fReturnData is non-null here
    // because only synchronous openings get this far.
    ResumeStack resumeStack = ResumeStack.create(fParams.request);
    fReturnData.setResumeStack(resumeStack);
    
    LOGGER.debug("Set resume information on sync rd [{0}], resume stack = {1}", 
        new Object[] {fParams.richDialogId, resumeStack});
  }
  
  private Object createRichDialogData(IProcessRequest request) 
    throws RichDialogException
  {
    IIvyClass<?> dataClass = null;
    try
    {
      // The not-found RichDialogException thrown below is caught by the catch clause and reported
      // as an instantiation failure.
      IRichDialog richDialog =
              request.getProject().getProjectRichDialogManager().findRichDialog(fParams.richDialogId);
      if (richDialog == null)
      {
        throw new RichDialogException("Cannot find rich dialog with id '" + fParams.richDialogId
                + "'");
      }
      // Binary rich dialogs have no IvyScript data class, so they get null dialog data.
      if (richDialog.isBinary())
      {
        return null;
      }
      dataClass = richDialog.getIvyScriptDataClass();
    }
    catch (Exception ex)
    {
      throw new RichDialogException("Could not instantiate RichDialog process data", ex);
    }
    
    assert dataClass != null : "Data class must exist for process based rich dialogs";
    try
    {
      Object richDialogData = dataClass.newInstance();
      return richDialogData;
    }
    catch(IvyScriptInitializationException ex)
    {
      throw new RichDialogException("Could not instantiate rich dialog data class: " +
          dataClass.getName(), ex);
    }
  }

  /**
   * @param request
   *          request session is taken from this request
   * @return the running rich application of the same (ivy) session
   * @throws ch.veltavan.ivy.persistence.PersistencyException
   */
  private IRichApplication findRichApplication(IRequest request) 
    throws PersistencyException
  {
    ULCSession ulcSession = ULCSession.currentSession();

    // Inside a ULC session the current application is the answer, and no lookup is needed.
    if (ulcSession != null)
    {
      return (IRichApplication) ApplicationContext.getApplication();
    }
    
    if (request instanceof IHttpRequest)
    {
      HttpSession httpSession = ((IHttpRequest) request).getHttpServletRequest().getSession();
      ISession ivySession = ((IProcessRequest) request).getSession();
      
      SessionStore sessionStore = ServletContainerAdapterHelper.getSessionStore(httpSession);
      // Every ULC session in the HTTP session is scanned. The first application that belongs to
      // the same ivy session is returned. A non-HTTP request without a current ULC session yields
      // null.
      for (String sessionId : sessionStore.getSessionIds())
      {
        com.solvozo.base.server.ISession session = sessionStore.get(sessionId);
        if (session instanceof ActivationSession)
        {
          ulcSession = (ULCSession) ((ActivationSession) session).getDelegatee();
          IRichApplication richApplication = RichApplicationRegistry.getRichApplication(ulcSession);
          if(richApplication != null && richApplication.getSession().equals(ivySession))
          {
            return richApplication;
          }
        }
      }
    }
    return null;
  }
  
  private void startRichApplication(
      final IProcessRequest request, final IResponse response,
      final LoadDisplayRequest loadDisplayRequest,
      final RichDialogResumeData rdCallFrame, final Object richDialogData)
      throws PersistencyException, IOException
  {
    ISession session = request.getSession();
    final String initReq = RichApplicationInitializer.create(null,
        loadDisplayRequest, richDialogData, rdCallFrame, session);

    // The client starts in-process only in the Designer with the separate-VM preference switched
    // off. Otherwise the browser is redirected to an applet or Java Web Start URL that carries the
    // initializer id.
    if(!runInRemoteVm())
    {
      HttpServletRequest httpServletRequest = ((IHttpRequest) request).getHttpServletRequest();
      final String contextPath = httpServletRequest.getContextPath();

      final String absoluteBaseUri = HttpUtil.getAbsoluteBaseUri(httpServletRequest, contextPath);
      final StringBuilder targetRequestUri = new StringBuilder(HttpUtil.createTargetRequestUri(
          request.getProcessModel(), absoluteBaseUri));

      String richDialogInitializerId = initReq;
      executeInServerVm(targetRequestUri.toString(),
          request.getSession().getHttpSessionIdentifier(), richDialogInitializerId, request
          .getProject().getProjectClassLoader());
    }
    else
    {
      boolean forApplet = TargetWindow.WindowKind.APPLET == loadDisplayRequest.getDisplayConfig()
          .getTargetWindowDefinition().getWindowKind();
      // the JNLP file of the client is served by /rdjnlp of the application's security context
      String redirectUri = HttpUtil.createProcessRedirectUri(request.getApplication(), request
              .getProcessModel(), request.getSession(), forApplet ? ((IHttpRequest) request).getServletBasePath()
              : request.getApplication().getSecurityContext().contextPath() + "/" + RequestPrefixPath.RICH_DIALOG_JNLP.getPrefixPath(), initReq, forApplet
              ? RequestExtension.APPLET_EXTENSION.getExtension()
              : JnlpRequestExtension.FOR_JWS.getExtension(), new SecurityForwarder(request,
              forApplet).getUriQueryParameter());
      ((IHttpResponse) response).sendRedirect(redirectUri);
    }
  }
  
  private boolean runInRemoteVm()
  {
    // A server always uses a remote VM. In the Designer the preference defaults to true when it is
    // unset.
    if (!Advisor.getAdvisor().isDesigner())
    {
      // if we are on server all must use a remote vm ..
      return true;
    }
    IScopeContext configContext = new InstanceScope();
    IEclipsePreferences preferencesStore = configContext.getNode("ch.veltavan.ivy.designer.ide");
    return preferencesStore.getBoolean("RUN_RD_IN_SEPARATE_VM", true);
  }

  private void executeInServerVm(final String targetRequestUri, final String httpSessionId,
      final String richDialogInitializerId, final ClassLoader classLoader)
  {
    // The client is launched later on the Swing event thread, so this method returns before the
    // client is running.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        String[] args = new String[] {
            "url-string=" + targetRequestUri,
            IClientConfiguration.KEEP_ALIVE_INTERVAL_PROPERTY_KEY + "=600",
            IClientConfiguration.LOG_LEVEL_PROPERTY_KEY + "=WARNING",
            "http-session-id=" + httpSessionId,
            "init=" + richDialogInitializerId,
            "look-and-feel=" + RichDialogExecEnvironment.getInstance().getLookAndFeelForSimulation(),
            IClientConfiguration.CODER_REGISTRY_PROVIDER_PROPERTY_KEY + "=" + IvyClientCoderRegistryProvider.class.getName(),
            IClientConfiguration.CONNECTOR_COMMAND_FAILURE_STRATEGY_PROVIDER_PROPERTY_KEY + "=" + ConnectionFailureStrategyProvider.class.getName(),
            "tool-tip-initial-delay=750",
            "tool-tip-dismiss-delay=16000",
            "tool-tip-reshow-delay=500" 
            };

        // The project class loader is installed as context loader for the launch and restored in
        // the finally block, even if the launch throws.
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        try
        {
          Thread.currentThread().setContextClassLoader(classLoader);
          // prepare the launcher for running inside the server vm
          RichApplicationLauncher.prepareStartInServerVm();
          RichApplicationLauncher.main(args);
          // This stops the in-process client from exiting the VM it shares with the server when
          // its last session stops.
          UISession.setExitOnLastSessionStop(false);
        }
        finally
        {
          Thread.currentThread().setContextClassLoader(oldCL);
        }
      }
    });
  }
}
