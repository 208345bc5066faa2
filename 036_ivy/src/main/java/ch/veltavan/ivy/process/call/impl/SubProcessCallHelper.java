/*
 * Runs a callable sub-process start synchronously from Java code and returns its result tuple.
 * Caller arguments, given by name or by position, are converted with ParameterConverter and copied
 * into a fresh instance of the start's input tuple type. execute then checks that the process
 * model version is active and builds a process token that carries those parameters and a one-frame
 * call stack. It runs a "call" request through ProcessRunner as system user. When no process
 * request is current, a task and case are created for the start, the run happens inside new
 * request and response contexts, and the task is then ended at the reached call end or destroyed
 * on a runtime exception.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.internal.CallService;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.call.IParameter;
import ch.veltavan.ivy.process.call.ProcessRunner;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.request.impl.ResponseContext;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;

public class SubProcessCallHelper
{
  /**
   * Taken from the root process of the start. It is used for the activity check, the engine
   * lookup, the project class loader and the workflow start.
   */
  private final IProcessModelVersion pmv;
  private final CallSubStart callSubStart;
  /**
   * Built from the project's class loader holder and passed on to the result object, so that input
   * and output values are converted with the same loader.
   */
  private final ParameterConverter converter;

  /**
   * Each static call builds a new helper, so no state is kept between calls.
   */
  public static SubProcessCallResultImpl call(CallSubStart callSubStart, Map<String, ? extends Object> inputParameter)
  {
    return new SubProcessCallHelper(callSubStart).call(inputParameter);
  }
  
  public static SubProcessCallResultImpl call(CallSubStart callSubStart, Object[] varArgs)
  {
    return new SubProcessCallHelper(callSubStart).call(varArgs);
  }

  SubProcessCallHelper(CallSubStart callSubStart)
  {
    // pmv must be assigned before the converter is built, because the converter reads
    // pmv.project().
    this.pmv = ProcessModelInternas.pmvOf(callSubStart.getRootProcess());
    this.callSubStart = callSubStart;
    converter = new ParameterConverter(IJavaConfiguration.of(pmv.project()).getClassLoaderHolder());
  }

  private SubProcessCallResultImpl call(Map<String,? extends Object> parameters)
  {
    Tuple callParams = getInputParametersFromMap(parameters);
    return new SubProcessCallResultImpl(callSubStart, converter, execute(callParams));
  }

  private SubProcessCallResultImpl call(Object[] args)
  {
    Tuple callParams = getInputParametersFromArray(args);
    return new SubProcessCallResultImpl(callSubStart, converter, execute(callParams));
  }

  /**
   * Only members of the input tuple are read, so map keys that match no member are ignored. A
   * missing key or a null value leaves that member as newInstance created it. Example: members a
   * and b with the map {a:1, c:2} sets a to the converted 1, leaves b untouched and ignores c.
   */
  Tuple getInputParametersFromMap(Map<String, ? extends Object> inputParameter)
  {
    Tuple processParameters = getInputTuple();
    for (String variableName : processParameters.getMemberNames())
    {
      Object parameterValue = inputParameter.get(variableName);
      if (parameterValue != null)
      {
        // Conversion happens before set, so a type check inside set sees the callee-side value.
        parameterValue = converter.toCallee(parameterValue);
        try
        {
          processParameters.set(variableName, parameterValue);
        }
        catch (Exception ex)
        {
          // A failed set is reported as IllegalArgumentException with the parameter name, the
          // actual class and the member's declared Java class; the original exception is not
          // chained.
          Class<?> paramType = processParameters.getTupleType().getMemberType(variableName).getJavaClass();
          throw new IllegalArgumentException("Parameter '" + variableName
                  + "' of method '" + callSubStart.getName()
                  + "' has wrong type '" + parameterValue.getClass()
                  + "' expected was '" + paramType + "'.");
        }
      }
    }
    return processParameters;
  }

  /**
   * The argument count must equal the tuple size exactly. With two members and three arguments,
   * this throws before anything is converted. Unlike the map variant, every entry, null included,
   * is converted and set by index.
   */
  Tuple getInputParametersFromArray(Object[] args)
  {
    Tuple processParameters = getInputTuple();
    if(processParameters.size() != args.length)
    {
      throw new IllegalArgumentException("Number of given arguments '"+args.length+"' not matching the expected number of '"+processParameters.size() +"'");
    }
    for(int i=0;i<args.length;i++)
    {
      Object parameterValue = converter.toCallee(args[i]);
      try
      {
        processParameters.set(i, parameterValue);
      }
      catch (Exception ex)
      {
        Class<?> paramType = processParameters.getTupleType().getMemberType(i).getJavaClass();
        throw new IllegalArgumentException("Parameter '" + i
                        + "' of method '" + callSubStart.getName()
                        + "' has wrong type '" + args[i].getClass()
                        + "' expected was '" + paramType + "'.");
      }
    }
    return processParameters;
  }

  /**
   * A new tuple instance per call, so separate calls never share parameter values.
   */
  private Tuple getInputTuple()
  {
    try
    {
      // The type comes from the start's configured parameter variable, resolved against the
      // project.
      IIvyClass<?> inputType = SubProcessCallHelper.getInputType(callSubStart, pmv.project());
      return (Tuple) inputType.newInstance();
    }
    catch (IvyScriptInitializationException ex)
    {
      throw new IvyRuntimeException("Could not create Tuple.", ex);
    }
  }


  /**
   * The activity check runs first, so an inactive version fails before the engine lookup, token
   * creation or any task creation.
   */
  private Tuple execute(Tuple parameters)
  {
    checkPmvIsActive();
    
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(pmv);

    // The engine resolves the call start input from the start's pid.
    ProcessElementInput callStartInput = bpmEngine.getModelService().getCallStartInput(callSubStart.getPid());
    Map<String, Object> requestParams = createRequestParams(parameters, callStartInput);

    IProcessToken token = runProcess(requestParams);
    // The called process's result is read from the returned token and cast to Tuple.
    return (Tuple) token.getCallResult();
  }
  
  private void checkPmvIsActive()
  {
    if (pmv.getInheritedActivityState() != ActivityState.ACTIVE)
    {
      throw new IllegalStateException("Cannot execute sub process call '"+callSubStart.getName()
              + "' because process model version '" + pmv 
              + "' is not " + ActivityState.ACTIVE);
    }
  }

  /**
   * Both entries are keyed by class name. callProcessSync reads the token back from the run's
   * result map under the same ProcessToken key.
   */
  Map<String, Object> createRequestParams(Tuple parameters, ProcessElementInput callStartInput)
  {
    ProcessToken processToken = createToken(callStartInput.getProcessElement(), parameters);

    Map<String, Object> params = new HashMap<>();
    params.put(ProcessElementInput.class.getName(), callStartInput);
    params.put(ProcessToken.class.getName(), processToken);
    return params;
  }

  private IProcessToken runProcess(Map<String, Object> params)
  {
    // Two layers are built here: the synchronous run is wrapped in system execution, and nothing
    // runs until get is called.
    Callable<IProcessToken> callProcessSync = () -> callProcessSync(params);
    Supplier<IProcessToken> execProcessAsSystem = () -> executeAsSystem(callProcessSync);
    
    // Inside a current process request the call runs directly in it; otherwise a task, a root
    // request and a root response are created around it.
    if (IProcessRequest.current() != null)
    {
      return execProcessAsSystem.get();
    }
    else
    {
      return executeInRequestContext(execProcessAsSystem);
    }
  }

  private IProcessToken callProcessSync(Map<String, Object> params) throws RequestException
  {
    // The request kind "call" is passed together with the element input and token built in
    // createRequestParams.
    Map<String, Object> result = ProcessRunner.runProcessSync(pmv, "call", params);
    return (IProcessToken) result.get(ProcessToken.class.getName());
  }

  /**
   * Sudo.call runs the callable as system user. Any exception, including the RequestException from
   * callProcessSync, is rethrown wrapped in IvyRuntimeException, so callers see only runtime
   * exceptions.
   */
  private static <T> T executeAsSystem(final Callable<T> invokable)
  {
    try
    {
      return Sudo.call(invokable);
    }
    catch (Exception e)
    {
      throw new IvyRuntimeException(e);
    }
  }

  /**
   * The response context wraps the request context, so both are active while the process runs.
   * Because executeAsSystem turns every failure into a runtime exception, any failed run reaches
   * the catch: the task is destroyed and the exception is rethrown unchanged.
   */
  private IProcessToken executeInRequestContext(Supplier<IProcessToken> execProcessAsSystem)
  {
    IWorkflowSession session = IWorkflowSession.current();
    // Passing null for the HTTP request selects the plain root process request branch.
    IProcessRequest request = createTaskAndRootRequest(session, callSubStart, null);
    IResponse response = ResponseFactory.createRootResponse();
    try
    {
      IProcessToken token = new ResponseContext(response).getInContext(() -> {
        return new RequestContext(request).getInContext(execProcessAsSystem);
      });
      finishTask(session, request, token);
      return token;
    }
    catch(RuntimeException ex)
    {
      destroyTask(request);
      throw ex;
    }
  }

  /**
   * The callee's pid, name and description describe the workflow element, and its request path
   * supplies the link and user-friendly path. A non-null httpRequest yields an HTTP process
   * request, otherwise a plain root process request. Both use an empty parameter map and the new
   * task.
   */
  IProcessRequest createTaskAndRootRequest(IWorkflowSession session, CallableStartEvent callee, HttpServletRequest httpRequest)
  {
    RequestPath requestPath = callee.getRequestPath();
    WorkflowProcessModelVersion workflowPmv = WorkflowProcessModelVersion.of(pmv);

    WorkflowProcessElement processElement = WorkflowProcessElement.create()
            .pid(callee.getPid())
            .name(callee.getName())
            .description(callee.getDescription())
            .toElement();
    
    StartElementDefinition startDefinition = StartElementDefinition.create()
            .element(processElement)
            .requestPath(requestPath.getLinkPath())
            .userFriendlyRequestPath(requestPath.getUserFriendlyRequestPath())
            .toDefinition();
    // The start is looked up or created for this definition; the session then creates a new task
    // together with its case for it.
    IProcessStart processStart = workflowPmv.findOrCreateCallableSubProcessStart(startDefinition);
    ITask newTask = session.createTaskAndCase(processStart);
    if(httpRequest != null)
    {
      return HttpProcessRequestFactory
              .createRootHttpProcessRequest(httpRequest, workflowPmv, requestPath.getLinkPath(), Collections.emptyMap(), newTask, session, true);
    }
    else
    {
      return RequestFactory
              .createRootProcessRequest(workflowPmv, requestPath.getLinkPath(), Collections.emptyMap(), newTask, session);
    }
  }
  
  /**
   * The token carries the input tuple as its call parameter and a stack holding exactly one frame.
   */
  private static ProcessToken createToken(ProcessElement callStartEvent, Tuple inputParams)
  {
    ProcessToken token = new ProcessToken();
    token.setCallParameter(inputParams);
    token.setCallStack(SubProcessCallHelper.createStackWithoutCallerElement(callStartEvent));
    return token;
  }

  private static CallStack createStackWithoutCallerElement(ProcessElement callStartEvent)
  {
    CallStack stack = new CallStack();
    // Instead of a real calling element, the frame pairs a caller created by CallService for the
    // start event with the start event itself, stamped with a new DateTime.
    StackFrame stackFrame = new StackFrame(CallService.createFakeCallerFor(callStartEvent), callStartEvent, new DateTime());
    stack.push(stackFrame);
    return stack;
  }
  
  /**
   * The working task is ended at the call end element the token reached, described from the model.
   */
  private void finishTask(IWorkflowSession session, IProcessRequest request, IProcessToken token)
  {
    ProcessElement end = token.getCallEnd();
    WorkflowProcessElement endWfElement = WorkflowProcessElement.create()
            .pid(end.getId())
            .name(end.getName())
            .description(processElementDescription(end))
            .toElement();

    // The false flag is passed through unchanged to endWorkingTask.
    session.endWorkingTask(request.getTask(), endWfElement, false);
  }
  
  private void destroyTask(IProcessRequest request)
  {
    request.getTask().destroy();
  }
  
  /**
   * The end element is searched by pid in the parent process of callSubStart. The result is an
   * empty string when no element matches.
   */
  private String processElementDescription(ProcessElement end)
  {
    BaseElement endElement = callSubStart.getParentProcess().search().pid(end.getId()).findOne();
    if (endElement == null)
    {
      return "";
    }
    return endElement.getDescription();
  }

  /**
   * Returns an empty list when no start matches the signature. Otherwise it returns one Parameter
   * per input field, carrying the field name and type name.
   */
  @Deprecated
  static List<IParameter> getInputParameter(IProcess process, MethodSignature methodSignature)
  {
    CallSubStart callTarget = findCallTarget(process, methodSignature);
    if (callTarget == null)
    {
      return List.of();
    }
    IIvyClass<?> inputType = SubProcessCallHelper.getInputType(callTarget, process.getStorage().project());
    List<IIvyField> fields = inputType.getFields();
    return createParameterList(fields);
  }

  private static IIvyClass<?> getInputType(CallSubStart start, Project project)
  {
    // The configurator needs a context built from the project model; see context.
    CallSubStartConfigurator config = new CallSubStartConfigurator(start, context(project));
    return config.getParamVariable().getType();
  }
  
  /**
   * Mirrors getInputParameter but reads the fields of the start's result variable type.
   */
  @Deprecated()
  static List<IParameter> getOutputParameter(IProcess process, MethodSignature methodSignature)
  {
    CallSubStart callTarget = findCallTarget(process, methodSignature);
    if (callTarget == null)
    {
      return List.of();
    }
    IIvyClass<?> outputType = SubProcessCallHelper.getOutputType(callTarget, process.getStorage().project());
    List<IIvyField> fields = outputType.getFields();
    return createParameterList(fields);
  }

  @Deprecated
  private static List<IParameter> createParameterList(List<IIvyField> fields)
  {
    List<IParameter> parameters = new ArrayList<>();
    for (IIvyField field : fields)
    {
      IParameter parameter = new Parameter(field.getName(), field.getType().getName());
      parameters.add(parameter);
    }
    return parameters;
  }

  private static IIvyClass<?> getOutputType(CallSubStart start, Project project)
  {
    CallSubStartConfigurator config = new CallSubStartConfigurator(start, context(project));
    return  config.getResultVariable().getType();
  }

  private static ElementConfiguratorContext context(Project project)
  {
    // The rdm project is mapped to the application project to reach its model.
    return ElementConfiguratorContext.of(ch.veltavan.ivy.application.project.Project.of(project).model());
  }
  
  IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }
  
  /**
   * A null path, a null signature or an unknown process yields null instead of an exception.
   * Process lookup respects overrides.
   */
  public static CallSubStart findCallTarget(String processPath, MethodSignature methodSignature, IProjectProcessManager projectProcessManager)
  {
    if (processPath == null || (methodSignature == null))
    {
      return null;
    }
    IProcess process = projectProcessManager.findProcessByPathRespectOverrides(processPath);
    if (process == null)
    {
      return null;
    }

    return findCallTarget(process, methodSignature);
  }
  
  /**
   * The method signature is turned into a call signature, and starts are compared ignoring the
   * return part. Callers in this class treat a null result as "no match".
   */
  public static CallSubStart findCallTarget(IProcess process, MethodSignature methodSignature)
  {
    CallSignature callSignature = methodSignature.toBuilder().toCallSignature();
    return process.getModel().search()
            .type(CallSubStart.class)
            .and(element -> element.getSignature().equalsIgnoreReturn(callSignature))
            .findOneDeep();
  }
}
