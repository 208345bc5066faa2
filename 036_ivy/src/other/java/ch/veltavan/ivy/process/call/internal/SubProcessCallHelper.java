/*
 * Runs a callable sub process start synchronously with caller-supplied arguments and wraps the
 * tuple it returns. The static call methods build one helper per call, which resolves the project
 * from the start's root process and a ParameterConverter from that version's class loader.
 * Arguments, given by name or by position, are converted and written into a fresh input Tuple of
 * the start's parameter type. execute checks that the version is active and builds a ProcessToken
 * carrying that tuple. It runs the process as system, inside the current process request or a new
 * root request with its own task and case, and reads the call result back from the token. The
 * static helpers look up a start by signature and list its input or output fields.
 */
package ch.veltavan.ivy.process.call.internal;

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
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.process.call.IParameter;
import ch.veltavan.ivy.process.call.ProcessRunner;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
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
  private final IIvyProject ivyProject;
  private final CallSubStart callSubStart;
  private final ParameterConverter converter;

  public static SubProcessCallResultImpl call(CallSubStart callSubStart, Map<String, ?> inputParameter)
  {
    return new SubProcessCallHelper(callSubStart).call(inputParameter);
  }

  public static SubProcessCallResultImpl call(CallSubStart callSubStart, Object[] varArgs)
  {
    return new SubProcessCallHelper(callSubStart).call(varArgs);
  }

  /**
   * The converter is built from the class loader holder of the callee's own process model version,
   * so values are converted against that project's classes.
   */
  SubProcessCallHelper(CallSubStart callSubStart)
  {
    this.ivyProject = IIvyProject.of(ProcessModelInternas.pmvOf(callSubStart.getRootProcess()));
    this.callSubStart = callSubStart;
    converter = new ParameterConverter(IJavaConfigurationManager.instance().getJavaConfiguration(ivyProject.getProcessModelVersion()).getClassLoaderHolder());

  }

  private SubProcessCallResultImpl call(Map<String, ?> parameters)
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
   * Iterates the tuple's member names rather than the map, so map keys matching no member are
   * ignored. Members whose key is absent or maps to null keep the default from newInstance.
   * Example: members (a, b) and map {a=1, c=2} set only a; c is ignored and b keeps its default. A
   * failing set is reported as IllegalArgumentException naming the member's expected Java class.
   */
  Tuple getInputParametersFromMap(Map<String, ?> inputParameter)
  {
    Tuple processParameters = getInputTuple();

    for (String variableName : processParameters.getMemberNames())
    {
      Object parameterValue = inputParameter.get(variableName);
      if (parameterValue != null)
      {
        parameterValue = converter.toCallee(parameterValue);
        try
        {
          processParameters.set(variableName, parameterValue);
        }
        catch (Exception ex)
        {
          @SuppressWarnings("unchecked") // its ok for error messages
          Class<Object> paramType = (Class<Object>) processParameters.getTupleType().getMemberType(variableName).getJavaClass();
          throw new IllegalArgumentException("Parameter '"+variableName
                  +"' of method '"+callSubStart.getName()
                  +"' has wrong type '"+parameterValue.getClass() 
                  +"' expected was '"+paramType+"'.");
        }
      }
    }

    return processParameters;
  }

  /**
   * Positional variant: argument i goes to tuple member i, and the counts must match exactly. A
   * two-member tuple with three arguments fails before any conversion. Unlike the map variant,
   * null elements are not skipped; they pass through toCallee and set like any other value.
   */
  Tuple getInputParametersFromArray(Object[] args)
  {
    Tuple processParameters = getInputTuple();

    if (processParameters.size() != args.length)
    {
      throw new IllegalArgumentException("Number of given arguments '"+args.length
              +"' not matching the expected number of '"+processParameters.size()+"'");
    }
    
    for (int i=0; i<args.length; i++)
    {
      Object parameterValue = converter.toCallee(args[i]);
      try
      {
        processParameters.set(i, parameterValue);
      }
      catch (Exception ex)
      {
        Class<?> paramType = processParameters.getTupleType().getMemberType(i).getJavaClass();
        throw new IllegalArgumentException("Parameter '"+i
                +"' of method '"+callSubStart.getName()
                +"' has wrong type '"+args[i].getClass() 
                +"' expected was '"+paramType+"'.");
      }
    }

    return processParameters;
  }

  /**
   * A new instance of the start's parameter type is created on every call, so each call starts
   * from that type's default member values; a script initialization failure is wrapped in
   * IvyRuntimeException.
   */
  private Tuple getInputTuple()
  {
    try
    {
      IIvyClass<?> inputType = getInputType(callSubStart, ivyProject);
      Object callParams = inputType.newInstance();
      return (Tuple) callParams;
    }
    catch (IvyScriptInitializationException ex)
    {
      throw new IvyRuntimeException("Could not create Tuple.", ex);
    }
  }

  /**
   * The activity check runs first so an inactive version fails before any request, task or case is
   * created. The call start input is looked up by the start's pid in the engine's model service,
   * and the result is the call result of the token found in the returned map under the
   * ProcessToken class name.
   */
  private Tuple execute(Tuple parameters)
  {
    checkPmvIsActive();
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(ivyProject.getProcessModelVersion());
    ProcessElementInput callStartInput = bpmEngine.getModelService().getCallStartInput(callSubStart.getPid());
    Map<String, Object> requestParams = createRequestParams(parameters, callStartInput);

    Map<String, Object> result = runProcess(requestParams);
    IProcessToken token = (IProcessToken) result.get(ProcessToken.class.getName());
    return (Tuple) token.getCallResult();
  }

  private void checkPmvIsActive()
  {
    IProcessModelVersion pmv = ivyProject.getProcessModelVersion();
    // Uses the inherited state, so any state other than ACTIVE is rejected.
    if (pmv.getInheritedActivityState() != ActivityState.ACTIVE)
    {
      throw new IllegalStateException("Cannot execute sub process call '"+callSubStart.getName()+"' because "
              + "process model version '"+pmv+"' is not "+ActivityState.ACTIVE);
    }
  }

  /**
   * Both entries are keyed by class name; execute reads the token back from the run result under
   * the same ProcessToken key.
   */
  Map<String, Object> createRequestParams(Tuple parameters, ProcessElementInput callStartInput)
  {
    ProcessToken processToken = createToken(callStartInput.getProcessElement(), parameters);
    Map<String, Object> params = new HashMap<>();
    params.put(ProcessElementInput.class.getName(), callStartInput);
    params.put(ProcessToken.class.getName(), processToken);
    return params;
  }

  /**
   * If a process request is already current, the run happens within it. Otherwise a root request
   * is created for the current workflow session, without an HTTP request, and the run happens
   * inside a RequestContext for it. Either way the synchronous run goes through Sudo as system.
   */
  private Map<String, Object> runProcess(Map<String, Object> params)
  {
    Callable<Map<String, Object>> callProcessSync = () -> ProcessRunner.runProcessSync(ivyProject.getProcessModelVersion(), "call", params);
    Supplier<Map<String, Object>> execProcessAsSystem = () -> executeAsSystem(callProcessSync);
    
    if (IProcessRequest.current() != null)
    {
      return execProcessAsSystem.get();
    }
    IRequest ivyRequest = createRootRequest(IWorkflowSession.current(), callSubStart, null);
    return new RequestContext(ivyRequest).getInContext(execProcessAsSystem);
  }

  /**
   * Any exception thrown by Sudo.call, checked or not, is rethrown wrapped in IvyRuntimeException.
   */
  private static <T> T executeAsSystem(final Callable<T> invokable)
  {
    try 
    {
      return Sudo.call(invokable);
    }
    catch(Exception e)
    {
      throw new IvyRuntimeException(e);
    }
  }

  /**
   * Builds a start definition from the callee's pid, name, description and request path, then
   * finds or creates the matching callable sub process start in the workflow version. A new task
   * and case are created in the given session for that start. An HTTP root request is returned
   * when a servlet request is given, otherwise a plain root request; both carry an empty parameter
   * map.
   */
  IProcessRequest createRootRequest(IWorkflowSession session, CallableStartEvent callee, HttpServletRequest httpRequest)
  {
    ch.veltavan.ivy.process.model.element.event.start.value.RequestPath requestPath = callee.getRequestPath();
    IWorkflowProcessModelVersion workflowPmv = IWorkflowProcessModelVersion.of(ivyProject.getProcessModelVersion());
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
    IProcessStart processStart = workflowPmv.findOrCreateCallableSubProcessStart(startDefinition);
    ITask newTask = session.createTaskAndCase(processStart);

    if (httpRequest!=null)
    {
      return HttpProcessRequestFactory.createRootHttpProcessRequest(httpRequest, workflowPmv, requestPath.getLinkPath(), Collections.emptyMap(), newTask, session);
    }
    return RequestFactory.createRootProcessRequest(workflowPmv, requestPath.getLinkPath(), Collections.emptyMap(), newTask, session);
  }

  /**
   * The input tuple becomes the token's call parameter, which is how the arguments reach the
   * callee.
   */
  private static ProcessToken createToken(ProcessElement callStartEvent, Tuple inputParams)
  {
    ProcessToken token = new ProcessToken();
    token.setCallParameter(inputParams);
    token.setCallStack(createStackWithoutCallerElement(callStartEvent));
    return token;
  }

  /**
   * The stack holds exactly one frame whose caller comes from CallService.createFakeCallerFor, so
   * the callee runs as if called, without a real calling element.
   */
  private static CallStack createStackWithoutCallerElement(ProcessElement callStartEvent)
  {
    CallStack stack = new CallStack();
    StackFrame stackFrame = new StackFrame(CallService.createFakeCallerFor(callStartEvent), callStartEvent, new DateTime());
    stack.push(stackFrame);
    return stack;
  }

  /**
   * Returns an empty list when no start in the process matches the signature; otherwise one
   * Parameter per field of the start's input type, carrying the field name and type name.
   */
  @Deprecated
  static List<IParameter> getInputParameter(IProcess process, MethodSignature methodSignature)
  {
    CallSubStart callTarget = findCallTarget(process, methodSignature);
    if (callTarget == null)
    {
      return List.of();
    }
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(process);
    IIvyClass<?> inputType = getInputType(callTarget, ivyProject);
    List<IIvyField> fields = inputType.getFields();
    return createParameterList(fields);
  }

  private static IIvyClass<?> getInputType(CallSubStart start, IIvyProject ivyProject)
  {
    CallSubStartConfigurator config = new CallSubStartConfigurator(ivyProject.project(), start);
    return config.getParamVariable().getType();
  }

  /**
   * Same as getInputParameter, but lists the fields of the start's result type.
   */
  @Deprecated
  static List<IParameter> getOutputParameter(IProcess process, MethodSignature methodSignature)
  {
    CallSubStart callTarget = findCallTarget(process, methodSignature);
    if (callTarget == null)
    {
      return List.of();
    }
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(process);
    IIvyClass<?> outputType = getOutputType(callTarget, ivyProject);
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

  private static IIvyClass<?> getOutputType(CallSubStart start, IIvyProject ivyProject)
  {
    CallSubStartConfigurator config = new CallSubStartConfigurator(ivyProject.project(), start);
    return config.getResultVariable().getType();
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return ivyProject.getProcessModelVersion();
  }

  /**
   * A null path, a null signature or a path with no process all yield null rather than an
   * exception.
   */
  public static CallSubStart findCallTarget(String processPath, MethodSignature methodSignature, IProjectProcessManager projectProcessManager)
  {
    if (processPath == null || methodSignature == null)
    {
      return null;
    }
    IProcess process = projectProcessManager.findProcessByPath(processPath);
    if (process == null)
    {
      return null;
    }
    return findCallTarget(process, methodSignature);
  }
  
  /**
   * The method signature is converted to a call signature and compared with equalsIgnoreReturn, so
   * only the input part of the signature decides the match.
   */
  public static CallSubStart findCallTarget(IProcess process, MethodSignature methodSignature)
  {
    CallSignature callSignature = methodSignature.toBuilder().toCallSignature();

    return (CallSubStart) process.getModel().search().type(CallSubStart.class)
            .and(start -> start.getSignature().equalsIgnoreReturn(callSignature))
            .findOneDeep();
  }
}
