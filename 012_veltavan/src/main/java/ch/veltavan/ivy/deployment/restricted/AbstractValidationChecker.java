package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.api.API;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base for checkers with fixed, non-null id, name and description. Subclasses implement only
 * execute.
 */
public abstract class AbstractValidationChecker implements IValidationChecker {

  private final String description;
  private final String id;
  private final String name;

  /**
   * Create an abstract validator check that can be used as {@link IValidationChecker} instance.
   *
   * @param id id of the validation check
   * @param name name of the validation check
   * @param description description of the validation check
   */
  protected AbstractValidationChecker(String id, String name, String description) {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(description, "description");

    this.id = id;
    this.name = name;
    this.description = description;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Reports the start, runs the check, and always reports the finish in finally, even when execute
   * throws. Any exception, including one from checkStarted, is turned into an EXCEPTION issue
   * instead of propagating. The method is final so subclasses cannot skip this bracketing.
   */
  @Override
  public final void validate(IProject project, IValidationContext context, IProgressMonitor monitor) {
    try {
      context.checkStarted();
      execute(project, context, monitor);
    } catch (Exception ex) {
      context.addAndReportException(ex);
    } finally {
      context.checkFinished();
    }
  }

  /**
   * Execute the validation.
   *
   * @param project java project to verify
   * @param context context to report found issues
   * @param monitor monitor for cancellation support
   *
   * @throws Exception during the execution of a validation check
   */
  protected abstract void execute(IProject project, IValidationContext context, IProgressMonitor monitor) throws Exception;

}
