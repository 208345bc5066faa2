/*
 * Sends sub-process calls to a BPM engine by wrapping the target input and the process token in a
 * process request and passing it to that engine's request handling. getProcessCallTarget turns a
 * call target id into an engine and its call start input. call then sends a request on the "call"
 * path and reads the resulting token back from the response. After an interrupt,
 * continueAtCallerAfterInterrupt sends the token to the caller's return input on the "returnCall"
 * path, or stores it on the outermost response when there is no return input. Static helpers mark
 * requests as test calls and build a FakeCaller element for a call start.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.bpm.engine.internal.callstack.acl.CallStackConverter;
import ch.veltavan.ivy.bpm.engine.internal.callstack.acl.WorkflowClassStackConverter;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.ICallService;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessCallTarget;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.workflow.ICallStack;

import java.util.HashMap;
import java.util.Map;

public class CallService implements ICallService
{
  public static final String CALL_REQUEST_PATH = "call";
  static final String CONTINUE_CALL_AFTER_INTERRUPT_REQUEST_PATH = "returnCall";

  /**
   * Parameter key for test calls. markAsTestCall stores the string "true" under it. isTestCall
   * checks only that a local parameter with this key is non-null, not what its value is.
   */
  private static final String TEST_CALL = "sub.process.test.call";

  /**
   * Finds the engine that owns a caller's execution model, and is handed to both call stack
   * converters.
   */
  private final IEngineExecutionModelAdapter bpmEngine;

  public CallService(IEngineExecutionModelAdapter bpmEngine)
  {
    this.bpmEngine = bpmEngine;
  }

  /**
   * @see ch.veltavan.ivy.bpm.engine.internal.core.ICallService#getProcessCallTarget
   */
  @Override
  public ProcessCallTarget getProcessCallTarget(ProcessCallTargetId callTarget)
  {
    // The engine comes from the id's engine. The call start input is then looked up by id in that
    // engine's execution model. A null lookup is reported as a BPM system error that carries the
    // id as the "callTarget" attribute.
    BpmEngine targetEngine = BpmEngine.toBpmEngine(callTarget.getBpmEngine());
    ExecutionModel targetModel = targetEngine.getExecutionModel();
    ProcessElementInput targetInput = targetModel.getCallStartInput(callTarget.getCallStartId());
    if (targetInput == null) {
      throw BpmSystemErrorBuilder.create()
              .withMessage("Call target ''{0}'' not defined.")
              .withAttribute("callTarget", callTarget).build();
    }
    return new ProcessCallTarget(targetEngine, targetInput);
  }

  /**
   * @see ch.veltavan.ivy.bpm.engine.internal.core.ICallService#call
   */
  @Override
  public ProcessToken call(ProcessCallTarget callTarget, ProcessToken processToken)
  {
    IBpmEngine targetEngine = callTarget.getBpmEngine();
    ProcessElementInput targetInput = callTarget.getCallStartInput();
    // The token is read back from the response parameter keyed by the ProcessToken class name.
    // This is the same key callTarget uses to pass the token in.
    IResponse response = callTarget(targetEngine, targetInput, processToken, CALL_REQUEST_PATH);
    return (ProcessToken) response.getParameter(ProcessToken.class.getName());
  }

  /**
   * @see ch.veltavan.ivy.bpm.engine.internal.core.ICallService#continueAtCallerAfterInterrupt
   */
  @Override
  public void continueAtCallerAfterInterrupt(ProcessToken processToken)
  {
    // The return input depends on how the call ended: a non-null call result means a normal
    // return, and anything else means an error return.
    ProcessElementInput returnInput = getReturnInput(processToken);
    if (returnInput == null) {
      // With no return input there is no caller to continue at, so the token is stored as the
      // result on the outermost response.
      setResult(processToken);
      return;
    }
    // The caller's engine is found through the execution model of the process that owns the return
    // element. The continuation request therefore goes to the engine of that element, not to this
    // service's own engine.
    ExecutionModel executionModel = returnInput.getProcessElement().getProcess().getExecutionModel();
    IBpmEngine callerEngine = bpmEngine.getEngineOf(executionModel);

    callTarget(callerEngine, returnInput, processToken, CONTINUE_CALL_AFTER_INTERRUPT_REQUEST_PATH);
  }

  private static ProcessElementInput getReturnInput(ProcessToken processToken)
  {
    ProcessElementInput returnInput;
    if (processToken.getCallResult() != null) {
      returnInput = processToken.getCallStack().peekCallReturnInput();
    } else {
      returnInput = processToken.getCallStack().peekErrorReturnInput();
    }
    return returnInput;
  }

  private static void setResult(ProcessToken processToken)
  {
    IResponse response = IResponse.current();
    // Walks up to the root response. For example, with nested responses C, then parent B, then
    // parent A, the token is set on A.
    while (response.getParentResponse() != null) {
      response = response.getParentResponse();
    }
    response.setParameter(ProcessToken.class.getName(), processToken);
  }

  private static IResponse callTarget(IBpmEngine targetEngine, ProcessElementInput targetInput, ProcessToken processToken,
          String requestPath)
  {
    // The input and the token are passed under their class names as keys. The request is created
    // for the target engine's process model version with the given path, and a fresh response
    // collects what the engine sets.
    Map<String, Object> parameters = new HashMap<>();
    parameters.put(ProcessElementInput.class.getName(), targetInput);
    parameters.put(ProcessToken.class.getName(), processToken);
    IProcessRequest processRequest = RequestFactory.createProcessRequest(targetEngine.getProcessModelVersion(),
            requestPath, parameters);
    IResponse response = ResponseFactory.createResponse();
    handleRequest(targetEngine, processRequest, response);
    return response;
  }

  private static void handleRequest(IBpmEngine targetEngine, IProcessRequest processRequest, IResponse response)
  {
    // A BpmError is rethrown as it is. Any other RequestException is wrapped as the cause of a BPM
    // system error.
    try {
      targetEngine.handleRequest(processRequest, response);
    } catch (BpmError ex) {
      throw ex;
    } catch (RequestException ex) {
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  @Override
  public CallStack toEngineCallStack(ICallStack workflowCallStack)
  {
    // Each conversion creates a new converter bound to the adapter, so no converter state is kept
    // between calls.
    return new WorkflowClassStackConverter(bpmEngine).toEngineCallStack(workflowCallStack);
  }

  @Override
  public ICallStack toWorkflowCallStack(CallStack engineCallStack)
  {
    return new CallStackConverter(bpmEngine).toWorkflowCallStack(engineCallStack);
  }

  public static boolean isTestCall(IRequest request)
  {
    if (request.getLocalParameter(TEST_CALL) != null) {
      return true;
    }
    return false;
  }

  public static IProcessRequest markAsTestCall(IProcessRequest request)
  {
    request.setParameter(TEST_CALL, "true");
    return request;
  }

  public static ProcessElement createFakeCallerFor(IProcessElement callStart)
  {
    // The id is the call start's raw pid with "fake" appended, so a raw pid "15A3-f5" gives
    // "15A3-f5fake".
    var callerId = PID.of(callStart.getId().getRawPid()+"fake");
    // An element already in the process with that id is returned in place of a new FakeCaller.
    // Both casts require callStart and any found element to be ProcessElement instances.
    var knownFakeCaller = (ProcessElement) callStart.getProcess().getProcessElementWithId(callerId);
    if (knownFakeCaller != null) {
      return knownFakeCaller;
    }
    return new FakeCaller(callerId, (ProcessElement)callStart);
  }

  /**
   * Process element in the call start's process, named "Fake Caller for " plus the start's name,
   * that shares the start's executor adapter. Both its call return inputs and its error inputs are
   * NULL_INPUTS.
   */
  private static final class FakeCaller extends ProcessElement
  {
    private static final ConnectorPoints<ProcessElementInput, InputName> NULL_INPUTS;
    static
    {
      // A HashMap is used because it accepts a null value. The default call return name is the
      // only entry, and it maps to no input.
      Map<InputName, ProcessElementInput> points = new HashMap<>();
      points.put(InputName.CALL_RETURN_DEFAULT, null);
      NULL_INPUTS = ConnectorPoints.createConnectorPoints(points);
    }

    private FakeCaller(PID id, ProcessElement callStart)
    {
      super(callStart.getProcess(), new ProcessElementInfo(id, "Fake Caller for "+callStart.getName(), "FakeCaller"),
              callStart.getExecutorAdapter());
    }

    @Override
    public ConnectorPoints<ProcessElementInput, InputName> getCallReturnInputs()
    {
      return NULL_INPUTS;
    }

    @Override
    public ConnectorPoints<ProcessElementInput, InputName> getErrorInputs()
    {
      // Error inputs reuse the same map, so for errors too only CALL_RETURN_DEFAULT is registered,
      // with null.
      return NULL_INPUTS;
    }
  }
}
