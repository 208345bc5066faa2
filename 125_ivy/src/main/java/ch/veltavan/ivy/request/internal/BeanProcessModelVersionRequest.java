/*
 * Builds a process model version request with an empty path and no parameters, run in the system
 * user session of the version's own application.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;

import java.util.Collections;

public class BeanProcessModelVersionRequest extends ProcessModelVersionRequest
{
  public BeanProcessModelVersionRequest(IProcessModelVersion processModelVersion)
  {
    super(processModelVersion, "", Collections.<String, Object>emptyMap(),
            processModelVersion.getApplication().getSecurityContext().sessions().systemUser());
  }
}
