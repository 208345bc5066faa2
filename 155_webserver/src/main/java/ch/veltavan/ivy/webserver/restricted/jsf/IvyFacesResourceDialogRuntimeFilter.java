package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * Adds the runtime of a JSF view to the request, in case that of course the
 * dialog instance id is set in the query.
 */
public class IvyFacesResourceDialogRuntimeFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var dialogInstanceId = requestContext.query()
            .parameter("ch.veltavan.dialog_instance_id").asUnsafeStringOrNull();
    // Without the query parameter the request passes on unchanged.
    if (dialogInstanceId != null)
    {
      var dialogRuntime = IvyJsfIntegrationHelper.getDialogRuntime(dialogInstanceId);
      requestContext.set(DialogRuntime.class, dialogRuntime);
      // The runtime is exposed both as a typed request-context value and as a servlet request
      // attribute.
      requestContext.request().setAttribute("ch.veltavan.dialog_runtime", dialogRuntime);
    }

    chain.next();
  }
}
