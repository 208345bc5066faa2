/*
 * Sets up the application and project context for code run through the inherited execution-context
 * mechanism: the constructor captures the project and its application, pushContext pushes
 * application then project, and popContext undoes both.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.context.ApplicationContext;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.util.context.AbstractExecutionContext;

public class ProjectExecutionContext extends AbstractExecutionContext
{
  private final Project project;
  private final Application app;


  public ProjectExecutionContext(Project project)
  {
    this.project = project;
    this.app = project.app();
  }


  @Override
  protected void pushContext()
  {
    ApplicationContext.push(app);
    ProjectContext.push(project);
  }

  @Override
  protected void popContext()
  {
    // Pops in the reverse order of pushContext, so the project entry pushed last comes off first
    // and both stacks return to their prior state.
    ProjectContext.pop();
    ApplicationContext.pop();
  }

}
