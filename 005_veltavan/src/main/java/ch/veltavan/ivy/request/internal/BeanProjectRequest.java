/*
 * A project request with an empty path and no parameters, run under the system user session of the
 * project's application.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;

import java.util.Collections;

public class BeanProjectRequest extends ProjectRequestImpl
{
  public BeanProjectRequest(Project project)
  {
    super(project, "", Collections.emptyMap(), project.app().securityContext().sessions().systemUser());
  }
}
