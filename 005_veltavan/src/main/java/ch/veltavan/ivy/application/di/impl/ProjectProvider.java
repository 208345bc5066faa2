/*
 * Supplies the project of the current context to injection; the singleton holds no state, reading
 * ProjectContext on each get(), and fails with OutOfScopeException when none is set.
 */
package ch.veltavan.ivy.application.di.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class ProjectProvider implements Provider<Project>
{
  @Override
  public Project get()
  {
    Project project = ProjectContext.current();
    if(project == null) {
      throw new OutOfScopeException("No project available in the current scope/context");
    }
    return project;
  }
}
