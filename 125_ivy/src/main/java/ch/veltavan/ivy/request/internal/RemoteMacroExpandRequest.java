/*
 * A process model version request type that passes its version, path, parameters and session to
 * the base class unchanged and adds no behaviour beyond declaring IProcessModelVersionRequest.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class RemoteMacroExpandRequest extends ProcessModelVersionRequest implements IProcessModelVersionRequest
{
  public RemoteMacroExpandRequest(IProcessModelVersion processModelVersion, String requestPath, Map<String, Object> parameters, ISession session)
  {
    super(processModelVersion, requestPath, parameters, session);
  }
}
