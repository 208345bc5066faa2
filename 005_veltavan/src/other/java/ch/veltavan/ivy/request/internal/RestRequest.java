/*
 * A project request for REST calls, with an empty path, no parameters and the session the caller
 * passes in.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.security.ISession;

import java.util.Collections;

public class RestRequest extends ProjectRequestImpl
{
  public RestRequest(Project project, ISession session)
  {
    super(project, "", Collections.emptyMap(), session);
  }
}
