package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Check a project for a given aspect
 */
public interface IValidationChecker {

  /**
   * The id of the validator
   */
  String getId();

  /**
   * The name of the validator
   */
  String getName();

  /**
   * The description of the validator
   */
  String getDescription();

  /**
   * Validates the project files.
   * 
   * @param project Java Project to validate
   * @param validationMonitor monitor to get informed about new information
   * @param targetApplication target application that is updated with the incoming update
   * @param targetPmv selected target process model that is updated with the incoming update
   * @return the validation context to query all reported issues
   */
  default IValidationContext validate(IProject project, IProjectDeploymentValidationMonitor validationMonitor,
          IApplication targetApplication, IProcessModelVersion targetPmv, IProgressMonitor monitor) {
    // Each call builds a fresh context and check, so issues from earlier runs are never mixed in.
    // targetPmv may be null; the context then reports no process model. The context is returned so
    // the caller can read the collected issues.
    var context = new ValidationContext(this, validationMonitor, targetApplication, targetPmv);
    validate(project, context, monitor);
    return context;
  }

  /**
   * Validates the project files.
   * 
   * @param project Java Project to validate
   * @param context the context that needs to be checked and is also the target of reported information
   * @param monitor progress to show the progress in the UI
   */
  void validate(IProject project, IValidationContext context, IProgressMonitor monitor);

}
