/*
 * A process model version request bound to a given session, with an empty request path and an
 * empty parameter map.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Collections;

public class RestRequest extends ProcessModelVersionRequest
{
  public RestRequest(IProcessModelVersion pmv, ISession session)
  {
    super(pmv, "", Collections.<String, Object>emptyMap(), session);
  }
}
