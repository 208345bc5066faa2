/*
 * Finishes the OAuth2 login for a REST call made inside a process element. When the identity
 * provider calls back, it reads the payload that RedirectToIdentityProvider.redirect stored with
 * the state: application id, process model name, version id, task id and element link. It then
 * finds the matching process model version and redirects the browser to that element's resume
 * link. If sending the redirect fails, the IOException is logged and not rethrown.
 */
package ch.veltavan.ivy.rest.client.internal.oauth2;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.UriBuilder;

import java.io.IOException;
import java.util.Optional;

public class BpmnAuthenticator implements OAuth2FlowProvider
{
  private static final Logger LOGGER = Logger.getLogger(BpmnAuthenticator.class);

  @Override
  public String id()
  {
    return "bpmn";
  }

  @Override
  public void callback(CallbackContext context)
  {
    var pmv = getPmv(context);
    var processURI = createProcessRequest(context, pmv);
    try
    {
      context.response().sendRedirect(processURI);
    }
    catch (IOException ex)
    {
      LOGGER.error("Process callback failed", ex);
    }
  }

  private static String createProcessRequest(CallbackContext context, IProcessModelVersion pmv)
  {
    // TASK_ID and PMV_ID are stored as boxed longs, so these unboxing casts need the payload
    // entries to be present.
    var taskId = (long) context.get(Payload.TASK_ID);
    var elementResume = (String) context.get(Payload.BPMN_ELEMENT_LINK);
    var code = context.request().getParameter("code");
    // Builds a URI like <contextPath>/pro/<versionName>/<elementLink>?<task-id
    // parameter>=<taskId>&code=<code>, which passes the authorization code on to the resumed
    // element.
    return UriBuilder.create().path(pmv.getApplication().getContextPath()).path("pro").path(pmv.getVersionName())
            .path(elementResume)
            .queryParam(ReservedRequestParameter.TASK_ID.getParameter(), taskId)
            .queryParam("code", code)
            .toUri()
            .toString();
  }

  private static IProcessModelVersion getPmv(CallbackContext context)
  {
    // Calls get() on the lookup result without checking it, so this assumes the application with
    // the stored id still exists.
    var app = IApplicationRepository.instance().findById((Long) context.get(Payload.APPLICATION_ID));
    var pm = app.get().findProcessModel((String) context.get(Payload.PM_NAME));
    return pm.findProcessModelVersionByIdentifier((long) context.get(Payload.PMV_ID));
  }

  /**
   * These are the payload keys. RedirectToIdentityProvider fills them and this class reads them,
   * so renaming a key or changing a value type breaks the callback.
   */
  public interface Payload
  {
    String BPMN_ELEMENT_LINK = "elementLink";
    String APPLICATION_ID = "app";
    String PM_NAME = "pm";
    String PMV_ID = "pmvId";
    String TASK_ID = ReservedRequestParameter.TASK_ID.name();

  }

}
