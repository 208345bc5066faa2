/*
 * Runs one CallSubStart element synchronously and returns its result tuple. Arguments, given by
 * name in a map or by position in an array, are converted and written into a fresh instance of the
 * start's input tuple type. execute then checks that the application is active, builds a process
 * token carrying that tuple and a one-frame call stack, and runs the project's "call" process as
 * system. When no task request is current, the run is wrapped in a newly created task and root
 * request, which is ended on success and destroyed on a runtime failure. Deprecated static helpers
 * list the input and output fields of a start matched by method signature.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.project.Project;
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
import ch.veltavan.ivy.java.JavaRuntime;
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
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.htmldialog.HttpProcessRequestFactory;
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

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class SubProcessCallHelper {

  private final Project project;
  private final CallSubStart callSubStartElement;
  /**
   * Built in the constructor on the project's class loader holder; each stored argument passes
   * through its toCallee conversion first.
   */
  private final ParameterConverter converter;

  /**
   * A new helper is created per call, so calls share no instance state; this overload passes
   * arguments by name.
   */
  public static SubProcessCallResultImpl call(CallSubStartRuntimeTarget callSubStart, Map<String, ?> inputParameter) {
    return new SubProcessCallHelper(callSubStart).call(inputParameter);
  }

  public static SubProcessCallResultImpl call(CallSubStartRuntimeTarget callSubStart, Object[] varArgs) {
    return new SubProcessCallHelper(callSubStart).call(varArgs);
  }

  SubProcessCallHelper(CallSubStartRuntimeTarget callSubStart) {
    this.project = callSubStart.project();
    this.callSubStartElement = callSubStart.startElement();
    this.converter = new ParameterConverter(JavaRuntime.of(project.model()).getClassLoaderHolder());
  }

  private SubProcessCallResultImpl call(Map<String, ?> parameters) {
    Tuple callParams = getInputParametersFromMap(parameters);
    return new SubProcessCallResultImpl(callSubStartElement, converter, execute(callParams));
  }

  private SubProcessCallResultImpl call(Object[] args) {
    Tuple callParams = getInputParametersFromArray(args);
    return new SubProcessCallResultImpl(callSubStartElement, converter, execute(callParams));
  }

  /**
   * Iterates the tuple's member names, not the map keys, so keys without a matching member are
   * ignored, and members with no entry or a null value keep what newInstance gave them. Example:
   * members a and b with the map {a=1, x=2} set only a; x is dropped and b keeps its initial
   * value.
   */
  Tuple getInputParametersFromMap(Map<String, ?> inputParameter) {
    Tuple processParameters = getInputTuple();

    for (String variableName : processParameters.getMemberNames()) {
      Object parameterValue = inputParameter.get(variableName);
      if (parameterValue != null) {
        parameterValue = this.converter.toCallee(parameterValue);
        try {
          // If the tuple rejects the converted value, the exception is replaced by an
          // IllegalArgumentException naming the member, the value's class and the member's Java
          // class.
          processParameters.set(variableName, parameterValue);
        } catch (Exception ex) {
          Class<?> paramType = processParameters.getTupleType().getMemberType(variableName).getJavaClass();
          throw new IllegalArgumentException("Parameter '" + variableName + "' of method '"+ callSubStartElement.getName()
              + "' has wrong type '" + parameterValue.getClass() + "' expected was '" + paramType + "'.");
        }
      }
    }
    return processParameters;
  }

  Tuple getInputParametersFromArray(Object[] args) {
    Tuple processParameters = getInputTuple();

    // Positional calls need exactly one argument per tuple member: two arguments against a
    // three-member tuple throw before anything is set.
    if (processParameters.size() != args.length) {
      throw new IllegalArgumentException("Number of given arguments '"+ args.length + "' not matching the expected number of '"+ processParameters.size() + "'");
    }

    for (int i = 0; i < args.length; i++) {
      Object parameterValue = this.converter.toCallee(args[i]);
      try {
        // Argument i goes to member i, so the array order must follow the member order of the
        // input tuple type.
        processParameters.set(i, parameterValue);
      } catch (Exception ex) {
        Class<?> paramType = processParameters.getTupleType().getMemberType(i).getJavaClass();
        throw new IllegalArgumentException("Parameter '" + i + "' of method '"+ callSubStartElement.getName()
            + "' has wrong type '" + args[i].getClass() + "' expected was '" + paramType + "'.");
      }
    }

    return processParameters;
  }

  private Tuple getInputTuple() {
    try {
      // The input type comes from the start's configurator, and a new tuple instance is created on
      // each call.
      IIvyClass<?> inputType = getInputType(callSubStartElement, project.model());
      return ((Tuple) inputType.newInstance());
    } catch (IvyScriptInitializationException ex) {
      throw new IvyRuntimeException("Could not create Tuple.", ex);
    }
  }

  private Tuple execute(Tuple parameters) {
    // Checked first, so an inactive application fails before the engine is asked for anything.
    checkProjectIsActive();

    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(project);
    // The engine's model service supplies the runtime input of the start element, found by the
    // start's pid; it is passed to the run directly and also provides the start element for the
    // token's call stack.
    ProcessElementInput callStartInput = bpmEngine.getModelService().getCallStartInput(callSubStartElement.getPid());

    Map<String, Object> requestParams = createRequestParams(parameters, callStartInput);
    IProcessToken token = runProcess(requestParams);
    // The finished token holds the sub process result, which is cast to Tuple for the result
    // object.
    return ((Tuple) token.getCallResult());
  }

  private void checkProjectIsActive() {
    // Only ACTIVE passes; any other activity state of the application stops the call with an
    // IllegalStateException.
    if (project.app().state().activityState() != ActivityState.ACTIVE) {
      throw new IllegalStateException("Cannot execute sub process call '"+ callSubStartElement.getName()
          + "' because process model version '"+ this.project + "' is not " + ActivityState.ACTIVE);
    }
  }

  Map<String, Object> createRequestParams(Tuple parameters, ProcessElementInput callStartInput) {
    ProcessToken processToken = createToken(callStartInput.getProcessElement(), parameters);

    // Entries are keyed by fully qualified class names; callProcessSync reads the token back from
    // the run's result map under the same ProcessToken key.
    Map<String, Object> params = new HashMap<>();
    params.put(ProcessElementInput.class.getName(), callStartInput);
    params.put(ProcessToken.class.getName(), processToken);
    return params;
  }

  private IProcessToken runProcess(Map<String, Object> params) {
    // The run is wrapped twice, callProcessSync as a Callable and that inside a Supplier that
    // executes it as system, so both branches below run the same work.
    Callable<IProcessToken> callProcessSync = () -> callProcessSync(params);
    Supplier<IProcessToken> execProcessAsSystem = () -> executeAsSystem(callProcessSync);

    // With a current task request the process runs inside that request; without one,
    // executeInRequestContext first creates a task, a case and a root request for it.
    if (ITaskRequest.current() != null) {
      return execProcessAsSystem.get();
    } else {
      return executeInRequestContext(execProcessAsSystem);
    }
  }

  private IProcessToken callProcessSync(Map<String, Object> params) throws RequestException {
    // Runs the project's process named "call" synchronously with the two entries built by
    // createRequestParams.
    Map<String, Object> result = ProcessRunner.runProcessSync(project, "call", params);
    return (IProcessToken) result.get(ProcessToken.class.getName());
  }

  private static <T> T executeAsSystem(final Callable<T> invokable) {
    try {
      // Any exception from the callable, checked or unchecked, comes back wrapped in
      // IvyRuntimeException.
      return Sudo.<T> call(invokable);
    } catch (Exception e) {
      throw new IvyRuntimeException(e);
    }
  }

  private IProcessToken executeInRequestContext(Supplier<IProcessToken> execProcessAsSystem) {
    IWorkflowSession session = IWorkflowSession.current();
    // Passing null as the servlet request selects the plain root request rather than the HTTP one.
    IProcessRequest request = createTaskAndRootRequest(session, callSubStartElement, null);
    IResponse response = ResponseFactory.createRootResponse();
    try {
      // The response context is entered first and the request context inside it, so the process
      // runs with both in place.
      IProcessToken token = new ResponseContext(response)
          .getInContext(() -> new RequestContext(request)
              .getInContext(execProcessAsSystem));
      finishTask(session, request, token);
      return token;
    } catch (RuntimeException ex) {
      destroyTask(request);
      throw ex;
    }
  }

  IProcessRequest createTaskAndRootRequest(IWorkflowSession session, CallableStartEvent callee,
      HttpServletRequest httpRequest) {
    var requestPath = callee.getRequestPath();
    var processElement = WorkflowProcessElement.create()
        .pid(callee.getPid())
        .name(callee.getName())
        .description(callee.getDescription())
        .toElement();
    var startDefinition = StartElementDefinition.create()
        .element(processElement)
        .requestPath(requestPath.getLinkPath())
        .userFriendlyRequestPath(requestPath.getUserFriendlyRequestPath())
        .toDefinition();

    // The workflow start is looked up by this definition and created only if missing, so repeated
    // calls of the same callee use one start.
    IProcessStart processStart = WorkflowProcessModelVersion
        .of(project)
        .findOrCreateCallableSubProcessStart(startDefinition);
    var newTask = session.createTaskAndCase(processStart);
    // Both variants get the callee's link path and an empty parameter map; only the HTTP variant
    // also uses the servlet request.
    if (httpRequest != null) {
      return HttpProcessRequestFactory
          .createRootHttpProcessRequest(httpRequest, project, requestPath.getLinkPath(), Collections.emptyMap(), newTask,
              session, true);
    }
    return RequestFactory
        .createRootProcessRequest(project, requestPath.getLinkPath(), Collections.emptyMap(), newTask, session);
  }

  private static ProcessToken createToken(ProcessElement callStartEvent, Tuple inputParams) {
    ProcessToken token = new ProcessToken();
    token.setCallParameter(inputParams);
    token.setCallStack(createStackWithoutCallerElement(callStartEvent));
    return token;
  }

  private static CallStack createStackWithoutCallerElement(ProcessElement callStartEvent) {
    CallStack stack = new CallStack();
    // The single frame pairs the start element with a caller made by
    // CallService.createFakeCallerFor and a new DateTime, as no calling process element exists for
    // this call.
    StackFrame stackFrame = new StackFrame(CallService.createFakeCallerFor(callStartEvent), callStartEvent, new DateTime());
    stack.push(stackFrame);
    return stack;
  }

  private void finishTask(IWorkflowSession session, IProcessRequest request, IProcessToken token) {
    // The end element the token reached becomes the workflow end element, with its pid, name and a
    // description looked up in the callee's process.
    ProcessElement end = token.getCallEnd();
    var endWfElement = WorkflowProcessElement.create()
        .pid(end.getId())
        .name(end.getName())
        .description(processElementDescription(end))
        .toElement();
    session.endWorkingTask(request.getTask(), endWfElement, false);
  }

  private void destroyTask(IProcessRequest request) {
    request.getTask().destroy();
  }

  private String processElementDescription(ProcessElement end) {
    // Searches the start's parent process for the element with the end's id; when none is found
    // the description is an empty string rather than null.
    BaseElement endElement = callSubStartElement.getParentProcess().search().pid(end.getId()).findOne();
    if (endElement == null) {
      return "";
    }
    return endElement.getDescription();
  }

  @Deprecated
  static List<IParameter> getInputParameter(Project project, IProcess process, MethodSignature methodSignature) {
    // Returns an empty list when no start matches the signature, otherwise one Parameter per field
    // of the input type, holding the field name and its type name.
    var callTarget = findCallTarget(project, process, methodSignature);
    if (callTarget == null) {
      return List.of();
    }
    IIvyClass<?> inputType = getInputType(callTarget.startElement(), process.getStorage().project());
    List<IIvyField> fields = inputType.getFields();
    return createParameterList(fields);
  }

  private static IIvyClass<?> getInputType(CallSubStart start, ProjectModel project) {
    CallSubStartConfigurator config = new CallSubStartConfigurator(start, ElementConfiguratorContext.of(project));
    return config.getParamVariable().getType();
  }

  @Deprecated
  static List<IParameter> getOutputParameter(Project project, IProcess process, MethodSignature methodSignature) {
    // Same lookup as getInputParameter, but lists the fields of the result variable's type instead
    // of the input type.
    var callTarget = findCallTarget(project, process, methodSignature);
    if (callTarget == null) {
      return List.of();
    }
    IIvyClass<?> outputType = getOutputType(callTarget.startElement(), process.getStorage().project());
    List<IIvyField> fields = outputType.getFields();
    return createParameterList(fields);
  }

  @Deprecated
  private static List<IParameter> createParameterList(List<IIvyField> fields) {
    List<IParameter> parameters = new ArrayList<>();
    for (IIvyField field : fields) {
      IParameter parameter = new Parameter(field.getName(), field.getType().getName());
      parameters.add(parameter);
    }
    return parameters;
  }

  private static IIvyClass<?> getOutputType(CallSubStart start, ProjectModel project) {
    CallSubStartConfigurator config = new CallSubStartConfigurator(start, ElementConfiguratorContext.of(project));
    return config.getResultVariable().getType();
  }

  Project getProcessModelVersion() {
    return project;
  }

  public static CallSubStartRuntimeTarget findCallTarget(Project project, IProcess process,
      MethodSignature methodSignature) {
    // Signatures are compared with equalsIgnoreReturn, so the return type of methodSignature plays
    // no part in the match; no match gives null, which the deprecated helpers turn into an empty
    // list.
    CallSignature callSignature = methodSignature.toBuilder().toCallSignature();
    CallSubStart callSubStart = (CallSubStart) process.getModel().search().type(CallSubStart.class)
        .and(start -> start.getSignature().equalsIgnoreReturn(callSignature)).findOneDeep();
    return callSubStart == null ? null : CallSubStartRuntimeTarget.of(project, process, callSubStart);
  }
}
