/*
 * Implements the project scope: scoped instances are stored per project, and code is run inside a
 * given project by making it current through ProjectContext.
 */
package ch.veltavan.ivy.application.di.impl;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;

import java.util.concurrent.Callable;

public class ProjectScopeImpl extends AbstractDiScope
{
  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    Project project = Project.current();
    if (project == null)
    {
      return null;
    }
    // Assumes every Project is a ProjectImpl; any other implementation throws ClassCastException
    // here.
    return ((ProjectImpl) project).dependencyInjectedObjects();
  }

  @Override
  protected <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
  {
    // Null is rejected first so the error message below can call getClass() on the argument.
    API.checkParameterNotNull(scopeEnvironmentObject, "scopeEnvironmentObject");
    if (scopeEnvironmentObject instanceof Project project)
    {
      return new ProjectContext(project).callUncheckedInContext(callable);
    }
    throw new IllegalArgumentException("Argument scopeEnvironmentObject must be of type "
            + Project.class.getName()
            + " but is "
            + scopeEnvironmentObject.getClass().getName());
  }
}
