/*
 * Ties a REST client call that needs OAuth2 login to the browser flow. The call raises a BpmError
 * from createOAuth2RedirectError that carries the authorization URI, and getOAuth2RedirectError
 * recognizes it only while an HTTP response is current. redirect saves the element's in-data and
 * call stack into the task's element process data, and registers a state under "bpmn" holding the
 * payload BpmnAuthenticator reads. It then sends the browser to the identity provider with that
 * state. After the callback reaches the element's resume link, resume returns the saved data.
 */
package ch.veltavan.ivy.rest.client.internal.oauth2;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmPublicErrorBuilder;
import ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall.RestClientCallExecutorConfig;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.ExceptionUtil;

import com.google.inject.servlet.SessionScoped;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

@SessionScoped
public class RedirectToIdentityProvider
{
  /**
   * The public code is the REST client error code with "oauth2" appended; the redirect code below
   * adds ":redirect" to it.
   */
  public static final String OAUTH2_ERROR_CODE = ErrorCode.IVY_ERROR_REST_CLIENT.append("oauth2").toString();

  private static final String OAUTH2_REDIRECT_ERROR_CODE = OAUTH2_ERROR_CODE + ":redirect";
  /**
   * This serves as both the error attribute key and the name reported by the null check.
   */
  private static final String AUTHENTICATION_URI = "authenticationUri";

  public static BpmPublicErrorBuilder createOAuth2RedirectError(URI authenticationUri)
  {
    API.checkParameterNotNull(authenticationUri, AUTHENTICATION_URI);

    return BpmError.create(OAUTH2_REDIRECT_ERROR_CODE)
            .withAttribute(AUTHENTICATION_URI, authenticationUri);
  }

  public static BpmError getOAuth2RedirectError(Exception ex)
  {
    BpmError error = ExceptionUtil.getCause(ex, BpmError.class);
    if (isOAuth2RedirectError(error))
    {
      return error;
    }
    else
    {
      return null;
    }
  }

  private static boolean isOAuth2RedirectError(BpmError error)
  {
    // A current HTTP response is required because redirect sends through it; without one the error
    // is not treated as a redirect and null is returned. A null error also yields false.
    if (error != null && OAUTH2_REDIRECT_ERROR_CODE.equals(error.getErrorCode()) && IHttpResponse.current() != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static void redirect(BpmError error, IResumableActivityExecutor.ResumableExecutionContext<RestClientCallExecutorConfig> context) throws IOException
  {
    // Saving must happen before the redirect so resume finds the in-data and call stack when the
    // callback returns.
    saveProcessData(context);
    var authUri = getAuthUri(error);

    IProcessElement processElement = context.getBpmnContext().getProcessElement();
    var pmv = IProcessModelVersion.current();
    // Map.of rejects null values, so every entry must exist. BpmnAuthenticator casts PMV_ID and
    // TASK_ID to long and APPLICATION_ID to Long, so the values put here must keep those types.
    Map<String, Object> payload = Map.of(
            BpmnAuthenticator.Payload.BPMN_ELEMENT_LINK, createResumePath(processElement),
            BpmnAuthenticator.Payload.APPLICATION_ID, pmv.getApplication().getId(),
            BpmnAuthenticator.Payload.PM_NAME, pmv.getProcessModel().getName(),
            BpmnAuthenticator.Payload.PMV_ID, pmv.getId(),
            BpmnAuthenticator.Payload.TASK_ID, ITask.current().getId());

    // "bpmn" matches the id returned by BpmnAuthenticator, the provider that later handles this
    // state's callback.
    String state = OAuth2StateCache.newState(ISession.current(), "bpmn", payload);
    var auth = UriBuilder.fromUri(authUri).queryParam("state", state).build();
    IHttpResponse.current().sendRedirect(auth.toASCIIString());
  }

  /**
   * Builds the element-relative "resume.ivp" link for this element within its top-level process.
   * BpmnAuthenticator appends it after /pro/<versionName>.
   */
  public static String createResumePath(IProcessElement processElement)
  {
    var resumeLink = RequestPath.create()
            .forElement(processElement.getId())
            .withProcessName(ProcessName.fromQualifiedName(processElement.getTopLevelProcess().getFullQualifiedName()))
            .withLinkName("resume.ivp");

    return resumeLink.toElementRelativePath().getLinkPath();
  }

  private static void saveProcessData(IResumableActivityExecutor.ResumableExecutionContext<RestClientCallExecutorConfig> context)
  {
    IProcessData processData = getProcessData(context.getBpmnContext());
    processData.setCallStack(context.getCallStack());
    processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), context.getIn(), false);
  }

  private static IProcessData getProcessData(IBpmnExecutionContext context)
  {
    ITask task = ITask.current();
    // Process data is keyed by the element's raw pid; saveProcessData and resume both use this
    // method, so they read and write the same slot.
    String pid = context.getProcessElement().getId().getRawPid();
    return task.getInternalProcessElementProcessData(pid);
  }

  private static URI getAuthUri(BpmError error)
  {
    return (URI) error.getAttribute(AUTHENTICATION_URI);
  }

  /**
   * This must run in the same task that redirect saved into; it returns the stored in-data and
   * call stack.
   */
  public static ResumeData resume(IBpmnExecutionContext context)
  {
    IProcessData processData = getProcessData(context);
    return new ResumeData(processData.getValue(IvyScriptProcessVariables.IN.getVariableName()), processData.getCallStack());
  }
}
