/*
 * Turns dialog method calls, start calls and UI events into process runs on a dialog runtime.
 * Method descriptions from the dialog configuration are indexed by signature on first use. A call
 * wraps its parameter Tuple in a MethodCallEvent, finds the matching process start element and
 * passes the event to the process under the request parameter key
 * "ch.veltavan.ivy.richdialog.UlcWidgetEvent". Execution wraps the current process or servlet
 * request in a DialogProcessRequest and hands it to the BPM engine of the process model version.
 * Regular method results are then read back from the event as a map of names to values, and
 * regular calls run inside the runtime's per-start-path method lock.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.util.ZObjectCollector;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.UdMethodDescUtil;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Calls methods and events on the DialogRuntime
 *
 */
@SuppressWarnings("restriction")
class DialogRuntimeLogicHelper
{
  /**
   * Stands in for a null argument array so the copy loop in createRegularMethodEvent runs zero
   * times instead of failing.
   */
  private static final Object[] NO_PARAMS = new Object[0];
  /**
   * Passed as the second argument whenever a start signature string is parsed in
   * createStartMethodEvent.
   */
  private static final MethodSignature DEFAULT_START = MethodSignature.parseMethodSignature("start():void");
  /**
   * Static, so the counter is shared by every helper instance; incrementAndGet hands out 1, 2, 3
   * and so on without two threads getting the same id, and it wraps to negative values after
   * Integer.MAX_VALUE.
   */
  private static AtomicInteger requestId = new AtomicInteger();

  /*
   * ---------------------------------------------
   * Fields
   * ---------------------------------------------
   */

  private final IUserDialog dialogConfig;
  private final DialogRuntime dialogRuntime;
  /**
   * Stays null until the first getMethods call builds it; it keeps the iteration order of
   * dialogConfig.getMethods() and is built without synchronization.
   */
  private Map<MethodSignature, IUdMethodDesc> methods;

  /*
   * ---------------------------------------------
   * Constructor
   * ---------------------------------------------
   */

  DialogRuntimeLogicHelper(DialogRuntime dialogRuntime, IUserDialog dialogConfig)
  {
    // Only stores the references; the method index is built later, on demand.
    this.dialogRuntime = dialogRuntime;
    this.dialogConfig = dialogConfig;
  }

  /*
   * ---------------------------------------------
   * Methods
   * ---------------------------------------------
   */

  /**
   * Default parameters of the given Dialog method packed into a Tuple.
   * 
   * @return the method's default parameters
   */
  Tuple getMethodParamTuple(MethodSignature method)
  {
    // Lookup needs an exactly equal signature; an unknown one makes checkNotNull fail with the
    // simple signature in the message.
    IUdMethodDesc methodDesc = getMethods().get(method);
    API.checkNotNull(methodDesc, "Method " + method.getSignatureSimple() + " does not exist.");
    // Types are resolved through the thread-local class repository, so the result depends on the
    // calling thread's repository.
    IIvyScriptClassRepository classRepository = IProjectDataClassManager.of(getIvyProject().project()).getIvyScriptClassRepository().getThreadLocalClassRepository();
    MetaType.MetaTypeTuple tupleType = UdMethodDescUtil.getInputMetaTypeTuple(classRepository, methodDesc);
    // Every input parameter starts at its default value; callers fill in the slots they need.
    Tuple params = Tuple.createDefault(tupleType);
    return params;
  }

  /**
   * Returns the first signature with this name in map order, so of several overloads only the
   * first is found; returns null when none matches.
   */
  MethodSignature findMethodSignatureByName(String methodName)
  {
    for (MethodSignature methodSignature : getMethodSignatures())
    {
      if (methodSignature.getMethodName().equals(methodName))
      {
        return methodSignature;
      }
    }
    return null;
  }

  /**
   * Matches on both name and parameter types; the declared type names are resolved to classes and
   * compared with the reflected parameter classes position by position.
   */
  MethodSignature findMethodSignature(Method method)
  {
    for (MethodSignature methodSignature : getMethodSignatures())
    {
      if (methodSignature.getMethodName().equals(method.getName()))
      {
        List<String> inTypes = methodSignature.toBuilder().getInTypes();
        if (areTypesEqual(inTypes, method.getParameterTypes()))
        {
          return methodSignature;
        }
      }
    }
    return null;
  }

  private boolean areTypesEqual(List<String> parameterTypes, Class<?>[] otherParameterTypes)
  {
    // A count mismatch returns false before any type name is resolved through the class loader.
    if (parameterTypes.size() != otherParameterTypes.length)
    {
      return false;
    }
    for (int i = 0; i < parameterTypes.size(); i++)
    {
      if (!isTypeEqual(parameterTypes.get(i), otherParameterTypes[i]))
      {
        return false;
      }
    }
    return true;
  }

  private boolean isTypeEqual(String typeName, Class<?> methodType)
  {
    try
    {
      // Each call resolves the name again through the project's class loader, and the comparison
      // is exact Class equality, so int and Integer, or a subclass and its parent, do not match.
      Class<?> inType = MetaType.forName(typeName, IJavaConfiguration.of(dialogRuntime.getIvyProject().project()).getClassLoader()).getJavaClass();
      if (!inType.equals(methodType))
      {
        return false;
      }
    }
    catch (ClassNotFoundException ex)
    {
      // An unresolvable type name aborts the whole search with an exception rather than counting
      // as a mismatch.
      throw new IvyRuntimeException("No type found with name '" + typeName + "')", ex);
    }
    return true;
  }

  /**
   * starts the given Methods process.
   * 
   * @param startMethodSignature
   * @param params
   */
  void callStartMethod(String startMethodSignature, Tuple params)
  {
    // Unlike regular method calls, no results are read back from a start method event.
    MethodCallEvent.StartMethodCallEvent methodEvent = createStartMethodEvent(startMethodSignature, params);
    handleStartMethodEvent(startMethodSignature, methodEvent);
  }

  private MethodCallEvent.StartMethodCallEvent createStartMethodEvent(String startMethodSignature, Tuple params)
  {
    // The event carries the call signature from the configured start method, while the process
    // lookup in handleStartMethodEvent uses the raw string passed in.
    MethodSignature parsedSignature = MethodSignature.parseMethodSignature(startMethodSignature, DEFAULT_START);
    IUdMethodDesc startMethodDesc = dialogConfig.getStartMethod(parsedSignature);
    return new MethodCallEvent.StartMethodCallEvent(startMethodDesc.getCallSignature(), params, this);
  }

  List<MethodSignature> getMethodSignatures()
  {
    // Returns a copy, so callers may change the list without touching the cached index.
    return new ArrayList<>(getMethods().keySet());
  }

  private Map<MethodSignature, IUdMethodDesc> getMethods()
  {
    if (methods == null)
    {
      // If two descriptions share a signature, the later one replaces the value but keeps the
      // first one's position, as LinkedHashMap does on a repeated key.
      Set<IUdMethodDesc> descriptions = dialogConfig.getMethods();
      methods = new LinkedHashMap<MethodSignature, IUdMethodDesc>(descriptions.size());
      for (IUdMethodDesc desc : descriptions)
      {
        methods.put(desc.getMethodSignature(), desc);
      }
    }
    return methods;
  }

  /**
   * Executes the given Dialog's method (the process that is associated with the given desc!)
   * 
   * Used when the method name of the actual signature is relevant
   * 
   * @param methodSignature
   * @param callParams
   * @return map of out parameter names and values
   */
  Map<String, Object> callMethodProcess(MethodSignature methodSignature, Tuple callParams)
  {
    // The caller's Tuple is used as the parameters directly, with no defaults merged in.
    MethodCallEvent.RegularMethodCallEvent methodEvent = createRegularMethodEvent(methodSignature, callParams);
    // The process start element is looked up by the signature's toString form.
    handleMethodEvent(methodSignature.toString(), methodEvent);
    return getMethodResults(methodEvent);
  }

  private MethodCallEvent.RegularMethodCallEvent createRegularMethodEvent(MethodSignature method, Tuple callParams)
  {
    IUdMethodDesc methodDesc = getMethods().get(method);
    API.checkNotNull(methodDesc, "Method " + method.getSignatureSimple() + " does not exist.");
    return new MethodCallEvent.RegularMethodCallEvent(methodDesc, callParams, this);
  }

  /** starts the method name without knowing the signature.
   * 
   * @param methodName
   * @param params
   * @return
   */
  Object callMethodProcess(String methodName, Object[] params)
  {
    // Name-only lookup picks the first overload that findMethodSignatureByName meets.
    MethodSignature methodSignature = findMethodSignatureByName(methodName);
    if (methodSignature == null)
    {
      throw new IvyRuntimeException("Method '" + methodName + "' does not exist on dialog '" + dialogConfig.getId() + "'");
    }
    return callMethodProcess(methodSignature, params);
  }

  /**
   * Calls a Dialog's method process.
   * 
   * @param methodSignature
   *          The method signature of the method to call
   * @param callParams
   *          Array of actual parameter values
   */
  Object callMethodProcess(MethodSignature methodSignature, Object[] callParams)
  {
    Map<String, Object> result = invokeRegularMethod(methodSignature, callParams);
    // Unwraps the result: one out parameter gives its value alone, none gives null, and two or
    // more give the whole map, e.g. out parameters a and b give a map with keys a and b.
    if (result.size() == 1)
    {
      return result.values().iterator().next();
    }
    else if (result.isEmpty())
    {
      return null;
    }
    else
    {
      return result;
    }
  }

  /**
   * Same event path as the Tuple overload of callMethodProcess, but the parameters are built from
   * an array.
   */
  private Map<String, Object> invokeRegularMethod(MethodSignature methodSignature, Object[] callParams)
  {
    MethodCallEvent.RegularMethodCallEvent methodEvent = createRegularMethodEvent(methodSignature, callParams);
    handleMethodEvent(methodSignature.toString(), methodEvent);
    return getMethodResults(methodEvent);
  }

  private MethodCallEvent.RegularMethodCallEvent createRegularMethodEvent(MethodSignature method, Object[] callParams)
  {
    IUdMethodDesc methodDesc = getMethods().get(method);
    API.checkNotNull(methodDesc, "Method " + method.getSignatureSimple() + " does not exist.");

    // A null argument array is treated as a call with no arguments.
    if (callParams == null)
    {
      callParams = NO_PARAMS;
    }
    IIvyScriptClassRepository classRepository = IProjectDataClassManager.of(getIvyProject().project()).getIvyScriptClassRepository().getThreadLocalClassRepository();
    MetaType.MetaTypeTuple tupleType = UdMethodDescUtil.getInputMetaTypeTuple(classRepository, methodDesc);
    Tuple params = Tuple.createDefault(tupleType);
    // Fewer arguments than declared are allowed; with three declared parameters and one argument,
    // index 0 is set and indices 1 and 2 keep their defaults, while four arguments are rejected.
    if (callParams.length > params.size())
    {
      throw new IllegalArgumentException("too many parameters for method " + method.getSignature());
    }
    for (int i = 0; i < callParams.length; ++i)
    {
      // Arguments are assigned by position, not by name.
      params.set(i, callParams[i]);
    }
    return new MethodCallEvent.RegularMethodCallEvent(methodDesc, params, this);
  }

  /**
   * Gets the results of a regular method call instance.
   * 
   * @param event
   *          The regular method call event instance
   * @return map of out parameter names and values
   */
  private Map<String, Object> getMethodResults(MethodCallEvent.RegularMethodCallEvent event)
  {
    Tuple resultTuple = event.consumeResults();
    // A null tuple means the process produced no results for this event, which is reported as a
    // failed execution.
    if (resultTuple == null)
    {
      throw new IvyRuntimeException("Execution of method was not successful (no results available).");
    }
    String[] names = resultTuple.getTupleType().getMemberNames();
    // A HashMap, so the order of the out parameters is not kept.
    Map<String, Object> result = new HashMap<String, Object>(names.length);
    for (String name : names)
    {
      try
      {
        result.put(name, resultTuple.get(name));
      }
      catch (NoSuchFieldException ex)
      {
        // The names come from the tuple's own type, so this exception is only wrapped as a runtime
        // error.
        throw new IvyRuntimeException("NoSuchFieldException with known field must not happen", ex);
      }
    }
    return result;
  }

  void setupResultIfMethodCallEvent(IRequest request)
  {
    // Reads the event under the same key that handleEvent and callEventProcess store it under.
    Object event = request.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    if (event instanceof MethodCallEvent.RegularMethodCallEvent)
    {
      ((MethodCallEvent.RegularMethodCallEvent) event).setResults(Tuple.createEmpty());
    }
  }

  void callEventProcess(String eventName, EventObject eventObject)
  {
    // Needs an active JSF request, since FacesContext.getCurrentInstance() returns null outside
    // one.
    ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();
    callEventProcess(eventName, eventObject, request, response);
  }

  private void callEventProcess(String eventName, EventObject sourceEvent, HttpServletRequest request, HttpServletResponse response)
  {
    // Event processes skip the method lock and toAbsoluteStartPath, and run directly on the given
    // servlet request and response.
    ch.veltavan.ivy.process.rdm.IProcess process = dialogConfig.getProcess();
    ProcessStartPath eventProcessStartPath = getEventProcessStartPath(process, eventName);
    Map<String, Object> processArgs = new HashMap<>();
    processArgs.put("ch.veltavan.ivy.richdialog.UlcWidgetEvent", sourceEvent);
    executeProcess(eventProcessStartPath, processArgs, request, response);
  }

  private void handleStartMethodEvent(String methodSignature, EventObject methodEvent)
  {
    ch.veltavan.ivy.process.rdm.IProcess process = dialogConfig.getProcess();
    // Start methods are not run under the method lock, unlike regular methods.
    ProcessStartPath processStartPath = getStartMethodProcessStartPath(process, methodSignature);
    handleEvent(processStartPath, methodEvent);
  }

  private void handleMethodEvent(String methodSignature, EventObject methodEvent)
  {
    ch.veltavan.ivy.process.rdm.IProcess process = dialogConfig.getProcess();
    ProcessStartPath processStartPath = getMethodProcessStartPath(process, methodSignature);
    // Synchronizes on the object the runtime returns for this start path, holding it for the whole
    // process run.
    synchronized (dialogRuntime.getMethodLock(processStartPath))
    {
      handleEvent(processStartPath, methodEvent);
    }
  }

  private void handleEvent(ProcessStartPath processStart, EventObject methodEvent)
  {
    Map<String, Object> processArgs = new HashMap<>();
    processArgs.put("ch.veltavan.ivy.richdialog.UlcWidgetEvent", methodEvent);
    startProcess(processStart, processArgs);
  }

  private void startProcess(ProcessStartPath processStartPath, Map<String, Object> parameters)
  {
    try
    {
      // The relative start path is made absolute with the runtime's process model version, and a
      // BpmError leaving the process is rethrown wrapped in UnhandledException.
      executeProcess(processStartPath.toAbsoluteStartPath(dialogRuntime.getProcessModelVersion()), parameters);
    }
    catch (BpmError error)
    {
      throw new BpmErrorHandler.UnhandledException(error);
    }
  }

  void executeProcess(ProcessStartPath processStartPath, Map<String, Object> processArgs)
  {
    // A null argument map becomes an empty one, so the process requests always get a map.
    if (processArgs == null)
    {
      processArgs = new HashMap<>();
    }

    // The cast assumes the current request is an IHttpRequest and throws ClassCastException
    // otherwise.
    IHttpRequest parentRequest = (IHttpRequest) MetaData.getRequest();
    IHttpResponse parentResponse = RequestUtil.getHttpResponse(MetaData.getResponse());

    // Inside a process request, the dialog request is built on top of the parent; otherwise it is
    // built from the raw servlet objects, which also brings the task state check and a new request
    // id.
    if (parentRequest instanceof IProcessRequest)
    {
      IProcessRequest parentProcessRequest = (IProcessRequest) parentRequest;
      DialogProcessRequest request = new DialogProcessRequest(dialogRuntime,
              processStartPath, processArgs, parentProcessRequest);
      DialogResponse response = new DialogResponse(parentResponse.getHttpServletResponse(), dialogRuntime);
      executeProcess(request, response);
    }
    else
    {
      HttpServletRequest httpRequest = parentRequest.getHttpServletRequest();
      HttpServletResponse httpResponse = RequestUtil.getHttpResponse(parentResponse).getHttpServletResponse();
      executeProcess(processStartPath, processArgs, httpRequest, httpResponse);
    }
  }

  private void executeProcess(ProcessStartPath processStartPath, Map<String, Object> processArgs,
          HttpServletRequest httpRequest, HttpServletResponse httpResponse)
  {
    if (processArgs == null)
    {
      processArgs = new HashMap<>();
    }
    DialogProcessRequest request = new DialogProcessRequest(
            httpRequest, dialogRuntime, processStartPath,
            processArgs, getNextRequestId());
    // Checked only when the runtime is online; a task outside the working states stops the call
    // before the engine is reached.
    if (!dialogRuntime.isOffline() && !TaskState.WORKING_STATES.contains(dialogRuntime.getTask().getState()))
    {
      throw new IvyRuntimeException("Task '" + dialogRuntime.getTask().getId()
              + "' is no longer running. Maybe the task has been reseted or parked meanwhile.");
    }
    IResponse response = new DialogResponse(httpResponse, dialogRuntime);
    executeProcess(request, response);
  }

  private void executeProcess(DialogProcessRequest request, IResponse response)
  {
    // The engine comes from the process model version that the request resolves.
    IBpmEngine bpmEngine = request.getProcessModelVersion().getAdapter(IBpmEngine.class);
    try
    {
      bpmEngine.handleRequest(request, response);
    }
    catch (RequestException ex)
    {
      // A RequestException is replaced by the BpmError that ExceptionUtil.getCause returns from
      // its cause chain.
      throw ExceptionUtil.getCause(ex, BpmError.class);
    }
  }

  private int getNextRequestId()
  {
    return requestId.incrementAndGet();
  }

  private IIvyProject getIvyProject()
  {
    return dialogConfig.getAdapter(IIvyProject.class);
  }

  /**
   * Processes loaded with their ZObjects are searched by the element classes of the standard
   * module; processes loaded as model only are searched in the model.
   */
  private static ProcessStartPath getEventProcessStartPath(ch.veltavan.ivy.process.rdm.IProcess process, String eventName)
  {
    // A process of the IProcess type imported here is searched through its ZObjects; any other
    // process is searched through its model with DialogStartFinder.
    if (process instanceof IProcess zProcess)
    {
      return getEventProcessStartPath(zProcess, eventName);
    }
    return new DialogStartFinder(process.getModel()).eventStart(eventName);
  }

  static ProcessStartPath getStartMethodProcessStartPath(ch.veltavan.ivy.process.rdm.IProcess process, String methodSignature)
  {
    if (process instanceof IProcess zProcess)
    {
      return getStartMethodProcessStartPath(zProcess, methodSignature);
    }
    // The init start found in the model is turned into its request path string and wrapped as a
    // ProcessStartPath.
    return new ProcessStartPath(new DialogStartFinder(process.getModel()).initStart(methodSignature).getRequestPath().toString());
  }

  private static ProcessStartPath getMethodProcessStartPath(ch.veltavan.ivy.process.rdm.IProcess process, String methodSignature)
  {
    if (process instanceof IProcess zProcess)
    {
      return getMethodProcessStartPath(zProcess, methodSignature);
    }
    return new DialogStartFinder(process.getModel()).methodStart(methodSignature);
  }

  private static ProcessStartPath getEventProcessStartPath(IProcess process, String eventName)
  {
    ZClass eventStartZClass = ClassFinderAssistant.getInstance().richDialogEventStartZClass;
    // Collects event start elements named eventName; if several match, the first one is used.
    List<ZObject> zObjects = ZObjectCollector.collect(process, eventStartZClass, eventName);
    if (zObjects.size() == 0)
    {
      throw new IvyRuntimeException("Could not find event process element '" + eventName + "'");
    }
    return getProcessStartPath(process, zObjects.get(0));
  }

  static ProcessStartPath getStartMethodProcessStartPath(IProcess process, String methodSignature)
  {
    ZClass startMethodStartZClass = ClassFinderAssistant.getInstance().richDialogInitStartZClass;
    // Filters init start elements whose method name aspect equals the full signature string.
    List<ZObject> zObjects = ZObjectCollector.collect(process, startMethodStartZClass, Aspects.RICH_DIALOG_METHOD_NAME, methodSignature);
    if (zObjects.size() == 0)
    {
      throw new IvyRuntimeException("Could not find start method start process element '" + methodSignature + "'");
    }
    return getProcessStartPath(process, zObjects.get(0));
  }

  private static ProcessStartPath getMethodProcessStartPath(IProcess process, String methodSignature)
  {
    ZClass methodStartZClass = ClassFinderAssistant.getInstance().richDialogMethodStartZClass;
    // Same lookup as for start methods, but over the method start element class.
    List<ZObject> zObjects = ZObjectCollector.collect(process, methodStartZClass, Aspects.RICH_DIALOG_METHOD_NAME, methodSignature);
    if (zObjects.size() == 0)
    {
      throw new IvyRuntimeException("Could not find method start process element '" + methodSignature + "'");
    }
    return getProcessStartPath(process, zObjects.get(0));
  }

  private static ProcessStartPath getProcessStartPath(IProcess process, ZObject zObject)
  {
    String guid = DataWrapperUtils.getText(zObject, Aspects.GUID);
    // Builds a path from the process identifier and the element's GUID, e.g. identifier P1 and
    // GUID G7 give "P1/G7".
    String startPath = process.getIdentifier() + "/" + guid;
    return new ProcessStartPath(startPath);
  }
}
