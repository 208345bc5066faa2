/*
 * Wraps an exception raised while preparing validation in a checker, so that running it reports
 * that exception into the validation context instead of performing a check.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class PreparationExceptionCheck extends AbstractValidationChecker
{
  private Exception fException;

  public PreparationExceptionCheck(Exception ex)
  {
    super("validation.preparation.exception", "Validation Preparation", "Steps necessary to prepare the validation");
    assert ex != null : "Parameter ex must not be null";
    fException = ex;
  }

  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor)
  {
    // The project and the monitor are ignored; only the stored exception is reported.
    context.addAndReportException(fException);
  }
}
