/*
 * Carries a REST client call that hit an OAuth2 redirect error over to the identity provider and
 * back again. A caller raises the error through createOAuth2RedirectError, which stores the
 * authentication URI on it. getOAuth2RedirectError later finds that error in an exception's cause
 * chain. redirect then saves the call stack and the "in" data into the current task's process data
 * for the element and sends the browser to the provider. Legacy URIs, whose query already names
 * auth/callback, are recorded in the session's IdentityRequest registry. Other URIs get a state
 * token from OAuth2StateCache that carries the resume link, application, process model, version
 * and task ids. resume reads back the same process data slot, keyed by the element's raw pid.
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
import ch.veltavan.ivy.rest.client.oauth2.uri.OAuth2CallbackUriBuilder;
import ch.veltavan.ivy.rest.client.restricted.authentication.IdentityRequest;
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
/**
 * Transports data from a initial http request
 * to a oauth2 callback request.
 */
public class RedirectToIdentityProvider
{
  public static final String OAUTH2_ERROR_CODE = ErrorCode.IVY_ERROR_REST_CLIENT.append("oauth2").toString();
  /**
   * Only errors carrying exactly this code count as redirect errors, for example the REST client
   * OAuth2 code followed by ":redirect".
   */
  private static final String OAUTH2_REDIRECT_ERROR_CODE = OAUTH2_ERROR_CODE+":redirect";

  /**
   * Serves both as the error attribute key and as the parameter name reported when the URI is
   * null.
   */
  private static final String AUTHENTICATION_URI = "authenticationUri";

  /**
   * Returns a builder rather than a thrown error, so callers can still add attributes; a null URI
   * is rejected by checkParameterNotNull.
   */
  public static BpmPublicErrorBuilder createOAuth2RedirectError(URI authenticationUri)
  {
    API.checkParameterNotNull(authenticationUri, AUTHENTICATION_URI);
    return BpmError.create(OAUTH2_REDIRECT_ERROR_CODE).withAttribute(AUTHENTICATION_URI, authenticationUri);
  }

  /**
   * Returns null in three cases: no BpmError is in the cause chain, its code differs, or no HTTP
   * response is current.
   */
  public static BpmError getOAuth2RedirectError(Exception ex)
  {
    BpmError error = ExceptionUtil.getCause(ex, BpmError.class);
    if (isOAuth2RedirectError(error))
    {
      return error;
    }
    return null;
  }
  
  private static boolean isOAuth2RedirectError(BpmError error)
  {
    // A current HTTP response is required because redirect sends the browser away through
    // IHttpResponse.current(); without one there is nothing to redirect.
    if (error != null 
            && OAUTH2_REDIRECT_ERROR_CODE.equals(error.getErrorCode()) 
            && IHttpResponse.current() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Expects an error accepted by getOAuth2RedirectError, so that the URI attribute and a current
   * response both exist.
   */
  public static void redirect(BpmError error, IResumableActivityExecutor.ResumableExecutionContext<RestClientCallExecutorConfig> context) throws IOException 
  {
    // State is saved before any redirect is sent, so that the callback can resume from it through
    // resume.
    saveProcessData(context);
    URI authUri = getAuthUri(error);
    var processElement = context.getBpmnContext().getProcessElement();
    if (isLegacyUri(authUri))
    {
      legacyUriRedirect(authUri, processElement);
    }
    else
    {
      var pmv = IProcessModelVersion.current();
      // Map.of throws on any null value, so each id here must be present.
      var payload = Map.<String, Object>of(
              "elementLink", createResumePath(processElement),
              "app", pmv.getApplication().getId(),
              "pm", pmv.getProcessModel().getName(),
              "pmvId", pmv.getId(),
              BpmnAuthenticator.Payload.TASK_ID, ITask.current().getId());
      // The token is bound to the current session and to the "bpmn" auth id; the callback looks up
      // this payload by it.
      String state = OAuth2StateCache.newState(ISession.current(), OAuth2CallbackUriBuilder.AUTH_ID, payload);
      URI auth = UriBuilder.fromUri(authUri).queryParam("state", state).build();
      IHttpResponse.current().sendRedirect(auth.toASCIIString());
    }
  }

  private static boolean isLegacyUri(URI authUri)
  {
    var raw = authUri.getQuery();
    return raw != null && raw.contains("auth/callback");
  }

  /**
   * The URI is sent unchanged, without a state; the registry entry is what lets the legacy
   * callback find the element and task again.
   */
  private static void legacyUriRedirect(URI authUri, IProcessElement processElement)
          throws IOException
  {
    IHttpResponse.current().sendRedirect(authUri.toASCIIString());
    IdentityRequest.add(processElement);
  }
  
  /**
   * Builds the element-relative link to resume.ivp of this element within its top-level process;
   * the same path appears in the state payload and in IdentityRequest.getRequestPath.
   */
  public static String createResumePath(IProcessElement processElement)
  {
    return RequestPath.create()
            .forElement(processElement.getId())
            .withProcessName(ProcessName.fromQualifiedName(processElement.getTopLevelProcess().getFullQualifiedName()))
            .withLinkName("resume.ivp")
            .toElementRelativePath()
            .getLinkPath();
  }

  private static void saveProcessData(IResumableActivityExecutor.ResumableExecutionContext<RestClientCallExecutorConfig> context)
  {
    IProcessData processData = getProcessData(context.getBpmnContext());
    processData.setCallStack(context.getCallStack());
    processData.setValue(IvyScriptProcessVariables.IN.getVariableName(), context.getIn(), false);
  }

  /**
   * Both saving and resuming use this one slot, keyed by the element's raw pid on the current
   * task.
   */
  private static IProcessData getProcessData(IBpmnExecutionContext context)
  {
    ITask task = ITask.current();
    String pid = context.getProcessElement().getId().getRawPid();
    return task.getInternalProcessElementProcessData(pid);
  }

  private static URI getAuthUri(BpmError error)
  {
    return (URI) error.getAttribute(AUTHENTICATION_URI);
  }

  public static ResumeData resume(IBpmnExecutionContext context)
  {
    IProcessData processData = getProcessData(context);
    return new ResumeData(processData.getValue(IvyScriptProcessVariables.IN.getVariableName()), processData.getCallStack());
  }
}
