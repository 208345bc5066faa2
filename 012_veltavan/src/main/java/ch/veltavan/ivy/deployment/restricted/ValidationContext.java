/*
 * Ties one validation checker run to a check that collects its issues and to a monitor that is
 * told when the check starts, of each reported issue and when it finishes. Each issue is stored in
 * the check before the monitor hears of it. An exception takes the same path as an EXCEPTION
 * issue. The target application and an optional process model version are held for checkers to
 * query.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.log.Logger;

import java.util.Optional;

/**
 * Provides validation specific context information
 */
public class ValidationContext implements IValidationContext {

  private static final Logger LOGGER = Logger.getLogger(ValidationContext.class);

  private final ProjectDeploymentValidationCheck check;
  private final IProjectDeploymentValidationMonitor validationMonitor;
  private final IApplication application;
  private final IProcessModelVersion pmv;

  public ValidationContext(IValidationChecker checker, IProjectDeploymentValidationMonitor validationMonitor,
          IApplication application, IProcessModelVersion pmv) {
    // Wraps the checker in a fresh check, so each context collects its own issues.
    this(createCheck(checker), validationMonitor, application, pmv);
  }
  
  private static ProjectDeploymentValidationCheck createCheck(IValidationChecker checker) {
    return new ProjectDeploymentValidationCheck(checker);
  }

  private ValidationContext(ProjectDeploymentValidationCheck check,
          IProjectDeploymentValidationMonitor validationMonitor, IApplication application, IProcessModelVersion pmv) {

    this.check = check;
    this.validationMonitor = validationMonitor;
    this.application = application;
    this.pmv = pmv;
  }

  @Override
  public IApplication getTargetApplication() {
    return application;
  }

  @Override
  public Optional<IProcessModel> getTargetProcessModel() {
    // Empty when no process model version was given.
    return getTargetProcessModelVersion()
            .map(p -> p.getProcessModel());
  }
  
  @Override
  public Optional<IProcessModelVersion> getTargetProcessModelVersion() {
    return Optional.ofNullable(pmv);
  }

  @Override
  public void addAndReportValidationIssue(IProjectDeploymentValidationIssue issue) {
    // Adding first lets the monitor already find the issue in the check's issue list.
    this.check.addIssue(issue);
    this.validationMonitor.reportIssue(this.check, issue);
  }

  @Override
  public void addAndReportException(Exception ex) {
    LOGGER.error("Failed to validate deployment", ex);
    // The exception is the only argument and fills {0} in the message and description; the
    // how-to-fix text is empty.
    addAndReportValidationIssue(new ValidationIssue("exception.thrown", "Could not execute the check because ''{0}'' was thrown.",
            "Because the exception ''{0}'' was thrown, the check was not executed", "",
            ProjectDeploymentValidationIssueSeverity.EXCEPTION, ex));
  }

  @Override
  public void checkStarted() {
    this.validationMonitor.checkStarted(check);
  }

  @Override
  public void checkFinished() {
    this.validationMonitor.checkFinished(check);
  }

  /**
   * @return the check used in this context
   */
  public IProjectDeploymentValidationCheck getCheck() {
    return this.check;
  }
}
