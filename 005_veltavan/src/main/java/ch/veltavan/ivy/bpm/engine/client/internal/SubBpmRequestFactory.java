/*
 * Builds the two requests needed to run a sub process element from test state. The root request
 * carries the workflow session and, when HTTP is enabled, a simulated servlet request. The sub
 * request targets the element with the caller's parameters and is marked as a test call.
 * BpmExecutorFactory creates the root request up front and the sub request later, inside the root
 * request's context.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.internal.element.AbstractBpmElement;
import ch.veltavan.ivy.bpm.engine.client.restricted.SubProcessRequestFactory;
import ch.veltavan.ivy.bpm.engine.internal.CallService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SubBpmRequestFactory
{
  private final ExecContext execContext;
  private final SubBpmRequest state;

  public SubBpmRequestFactory(ExecContext execContext, SubBpmRequest state)
  {
    this.execContext = execContext;
    this.state = state;
  }

  public IProcessRequest createRequest()
  {
    var processElement = getProcessElement();
    var params = getParams();
    var request = SubProcessRequestFactory.instance().createSubRequest(processElement, params);
    return CallService.markAsTestCall(request);
  }

  public IProcessRequest createRootRequest()
  {
    var session = getSession();
    var processElement = getProcessElement();
    var httpRequest = getHttpRequest(session);
    return SubProcessRequestFactory.instance().createRootRequest(session, processElement, httpRequest);
  }

  private IWorkflowSession getSession()
  {
    // Uses the shared session logic, so a missing session is replaced by a new "TEST" session with
    // the context's default locales.
    return BpmRequestFactory.getSession(state.session, execContext);
  }

  private IProcessElement getProcessElement()
  {
    // The cast requires subStart to be an AbstractBpmElement. Any other implementation fails here
    // with ClassCastException.
    return ((AbstractBpmElement)state.subStart).toProcessElement();
  }

  private Map<String, Object> getParams()
  {
    return state.params;
  }

  private HttpServletRequest getHttpRequest(ISession session)
  {
    // With HTTP disabled, the root request is given a null servlet request.
    if (state.http.enable)
    {
      return BpmRequestFactory.createHttpRequest(session, state.http.method);
    }
    return null;
  }

}
