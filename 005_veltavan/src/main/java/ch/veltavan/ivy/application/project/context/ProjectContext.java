/*
 * Keeps the current Project on a per-thread stack. An instance pushes its project when its
 * execution context is entered and pops it on exit. The static push and pop calls must be paired
 * by callers, and current reads the top of the stack.
 */
package ch.veltavan.ivy.application.project.context;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Set the Project in a Context.
 */
public final class ProjectContext extends AbstractExecutionContext {

  private static final IIvyThreadLocalStack<Project> CURRENT =
          IvyThreadContext.createNewIvyThreadLocalStack("project", true);

  private final Project project;

  public ProjectContext(Project project) {
    this.project = project;
  }

  @Override
  protected void pushContext() {
    push(project);
  }

  @Override
  protected void popContext() {
    pop();
  }

  public static void push(Project project) {
    CURRENT.push(project);
  }

  public static void pop() {
    CURRENT.pop();
  }

  public static Project current() {
    return CURRENT.get();
  }

  public static void remove() {
    CURRENT.remove();
  }
}
