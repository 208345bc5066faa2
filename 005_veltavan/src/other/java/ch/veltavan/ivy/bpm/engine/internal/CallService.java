/*
 * Runs sub-process calls by putting a call-start input and a process token into a new process
 * request for the target engine, then reading the result token back from that request's response.
 * getProcessCallTarget resolves a target id to an engine and its call-start input, and call sends
 * the request on the "call" path. continueAtCallerAfterInterrupt sends the request on the
 * "returnCall" path to the caller's engine, or stores the token on the root response when the call
 * stack has no return input. Static helpers mark and detect test calls through a request parameter
 * and build a caller element whose return and error inputs resolve to null.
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
  private final IEngineExecutionModelAdapter bpmEngine;

  public CallService(IEngineExecutionModelAdapter bpmEngine)
  {
    this.bpmEngine = bpmEngine;
  }

  @Override
  public ProcessCallTarget getProcessCallTarget(ProcessCallTargetId callTarget)
  {
    BpmEngine targetEngine = BpmEngine.toBpmEngine( callTarget.getBpmEngine());

    // The call start is looked up in the target engine's own execution model, not in the model of
    // the engine this service was built with.
    ProcessElementInput callStartInput = targetEngine.getExecutionModel().
            getCallStartInput(callTarget.getCallStartId());

    // A null input means the target engine has no call start with that id, so a system error
    // carrying the target as an attribute is raised instead of returning a target without an
    // input.
    if (callStartInput == null)
    {
      throw BpmSystemErrorBuilder.create().
        withMessage("Call target ''{0}'' not defined.").
        withAttribute("callTarget", callTarget).build();
    }

    return new ProcessCallTarget( targetEngine, callStartInput );
  }


  @Override
  public ProcessToken call(ProcessCallTarget callTarget, ProcessToken processToken)
  {
    IBpmEngine targetEngine = callTarget.getBpmEngine();
    ProcessElementInput targetInput = callTarget.getCallStartInput();

    IResponse response = callTarget( targetEngine, targetInput, processToken, CALL_REQUEST_PATH);
    // The result token is read under the same key, the ProcessToken class name, that callTarget
    // uses to pass the input token in.
    return (ProcessToken) response.getParameter( ProcessToken.class.getName() );
  }

  @Override
  public void continueAtCallerAfterInterrupt( ProcessToken processToken )
  {
    ProcessElementInput returnInput = getReturnInput( processToken );
    // No return input means there is no caller element to resume, so the token becomes the result
    // of the whole request instead.
    if (returnInput == null)
    {
      setResult( processToken );
      return;
    }

    ExecutionModel executionModel = returnInput.getProcessElement().getProcess().getExecutionModel();
    // The engine is taken from the execution model that owns the return input's process, so the
    // request goes to the caller's engine, which may differ from the callee's.
    IBpmEngine callerEngine = bpmEngine.getEngineOf( executionModel );

    callTarget( callerEngine, returnInput, processToken, CONTINUE_CALL_AFTER_INTERRUPT_REQUEST_PATH);
  }

  private static ProcessElementInput getReturnInput(ProcessToken processToken)
  {
    ProcessElementInput returnInput;
    // A non-null call result selects the normal return input; otherwise the call is treated as
    // ended by an error and the error return input is used. Both are peeked, so the call stack is
    // left unchanged here.
    if (processToken.getCallResult() != null)
    {
      returnInput = processToken.getCallStack().peekCallReturnInput();
    }
    else
    {
      returnInput = processToken.getCallStack().peekErrorReturnInput();
    }
    return returnInput;
  }

  private static void setResult(ProcessToken processToken)
  {
    //set call result on root response as if main of a request was executed
    IResponse response = IResponse.current();
    // Walks up the parent chain to the outermost response, so the token is visible to whoever
    // handles the top-level request.
    while (response.getParentResponse() != null)
    {
      response = response.getParentResponse();
    }
    response.setParameter( ProcessToken.class.getName(), processToken );
  }

  private static IResponse callTarget( IBpmEngine targetEngine,
          ProcessElementInput targetInput, ProcessToken processToken, String requestPath )
  {
    // Both values are keyed by class name, and the request path tells the target engine whether to
    // start a call or continue a return.
    Map<String, Object> parameters = new HashMap<>();
    parameters.put(ProcessElementInput.class.getName(), targetInput);
    parameters.put(ProcessToken.class.getName(), processToken);
    IProcessRequest processRequest = RequestFactory.createProcessRequest( targetEngine.project(), requestPath, parameters );
    IResponse response = ResponseFactory.createResponse();

    handleRequest( targetEngine, processRequest, response );

    return response;
  }

  private static void handleRequest( IBpmEngine targetEngine,
          IProcessRequest processRequest,
          IResponse response ) {
    // A BpmError propagates unchanged, while a RequestException is wrapped into a BPM system error
    // with the original as its cause.
    try
    {
      targetEngine.handleRequest(processRequest, response);
    }
    catch (BpmError ex)
    {
      throw ex;
    }
    catch (RequestException ex)
    {
      throw BpmSystemErrorBuilder.create().withCause( ex ).build();
    }
  }

  @Override
  public CallStack toEngineCallStack( ICallStack workflowCallStack )
  {
    // A new converter is built on every call, each given the engine adapter this service holds.
    return new WorkflowClassStackConverter( bpmEngine ).toEngineCallStack( workflowCallStack );
  }

  @Override
  public ICallStack toWorkflowCallStack( CallStack engineCallStack )
  {
    return new CallStackConverter(bpmEngine).toWorkflowCallStack( engineCallStack );
  }

  /**
   * Detects if this is call request execution is a test call.
   * Information is stored in a parameter attached to the request.
   *
   * @param request the request to check
   * @return True if this execution is a test call.
   */
  public static boolean isTestCall(IRequest request)
  {
    // Only the presence of the parameter counts, so any non-null value, not just "true", marks a
    // test call.
    if (request.getLocalParameter( TEST_CALL ) != null)
    {
      return true;
    }
    return false;
  }

  private static final String TEST_CALL = "sub.process.test.call";

  /**
   * When a call request is executed as a test call, this method can be can
   * mark this call request.
   * The information is attached as a parameter to the request.
   *
   * @param request The request to mark as an test call
   * @return The same request with additional test call mark
   */
  public static IProcessRequest markAsTestCall(IProcessRequest request)
  {
    // Stored as a request parameter under TEST_CALL; isTestCall tests only that the value is
    // non-null.
    request.setParameter( TEST_CALL, "true" );
    return request;
  }

  /**
   * Creates a fake caller process element for the start element of a sub process call.
   * An already existing element with the fake caller id is reused.
   */
  public static ProcessElement createFakeCallerFor(IProcessElement callStart)
  {
    // The caller id is the call start's raw pid with "fake" appended, for example "ABC" becomes
    // "ABCfake", so each call start maps to exactly one caller id.
    PID callerId = PID.of(callStart.getId().getRawPid()+"fake");
    // The lookup runs in the call start's own process, and an element already registered under
    // that id is returned instead of a new one.
    ProcessElement fakeCaller =  (ProcessElement) callStart.getProcess().
            getProcessElementWithId( callerId );
    if (fakeCaller != null)
    {
      return fakeCaller;
    }

    return new FakeCaller(callerId, (ProcessElement)callStart);
  }

  /**
   * Shares the call start's process and executor adapter; it overrides only the return and error
   * inputs so that both resolve to no element.
   */
  private static final class FakeCaller extends ProcessElement
  {
    private static final ConnectorPoints<ProcessElementInput, InputName> NULL_INPUTS;

    static {
      // A single entry maps CALL_RETURN_DEFAULT to null, so looking up the default return or error
      // input on this caller yields no element.
      Map<InputName, ProcessElementInput> points = new HashMap<>();
      points.put(InputName.CALL_RETURN_DEFAULT, null);
      NULL_INPUTS = ConnectorPoints.createConnectorPoints(points);
    }

    private FakeCaller(PID id, ProcessElement callStart)
    {
      super(callStart.getProcess(),
              new ProcessElementInfo(id, "Fake Caller for "+callStart.getName(), "FakeCaller"),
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
      return NULL_INPUTS;
    }
  }
}
