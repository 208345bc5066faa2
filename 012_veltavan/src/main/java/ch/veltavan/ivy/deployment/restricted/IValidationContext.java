package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;

import java.util.Optional;

/**
 * Provides validation specific context information
 */
public interface IValidationContext {

  /**
   * Adds a new validation issue that is directly reported to the user.
   *
   * @param issue the reported issue
   */
  void addAndReportValidationIssue(IProjectDeploymentValidationIssue issue);

  /**
   * Adds a new exception and reports this as validation issue to the user.
   *
   * @param ex the thrown exception
   */
  void addAndReportException(Exception ex);

  /**
   * @return the application that is updated with the new updates
   */
  IApplication getTargetApplication();

  /**
   * 
   * @return the process model that is updated with the new updates, if it is a process model update
   */
  Optional<IProcessModel> getTargetProcessModel();
  
  /**
   *
   * @return the pmv version that is updated with the new updates, if it is a pmv update
   */
  Optional<IProcessModelVersion> getTargetProcessModelVersion();
  
  /** Reports that the check of this context has started. */
  void checkStarted();

  /** Reports that the check of this context has finished. */
  void checkFinished();
}
