/*
 * A process-model-version request with a session, built fresh for each async task so that task
 * gets its own request context.
 */
package ch.veltavan.ivy.request.async.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

public class AsyncRequest extends ProcessModelVersionRequest {

  public AsyncRequest(IProcessModelVersion pmv, ISession session) {
    super(pmv, session);
  }

}
