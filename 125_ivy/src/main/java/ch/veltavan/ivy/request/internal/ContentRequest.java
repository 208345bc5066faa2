/*
 * A process model version request that passes its path, parameters and session straight to the
 * base class and uses only the request path as its display text.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class ContentRequest extends ProcessModelVersionRequest
{
  public ContentRequest(IProcessModelVersion _processModelVersion, String requestPath, Map<String, Object> parameters, ISession _session)
  {
    super(_processModelVersion, requestPath, parameters, _session);
  }

  @Override
  protected String getDisplayString()
  {
    return getRequestPath();
  }
}
