/*
 * A project request built from a given project and session, used as the request behind each
 * asynchronously run task.
 */
package ch.veltavan.ivy.request.async.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.security.ISession;

public class AsyncRequest extends ProjectRequestImpl {

  public AsyncRequest(Project p, ISession session) {
    super(p, session);
  }
  
}
