package ch.veltavan.ivy.deployment.restricted;

/**
 * Represents the severity of an deployment validation issue.
 */
public enum ProjectDeploymentValidationIssueSeverity {
  /**
   * Info severity indicates it is only a hint that does not affect the import.
   */
  INFO,
  /**
   * Warning severity indicates that it could be an issue that can or could prevent a useful execution of the import.
   */
  WARNING,
  /** Error severity indicates that this project cannot can/should be deployed to production. */
  ERROR,
  /** Exception severity indicates that this project cannot can/should be deployed because the executed check throws an exception. */
  EXCEPTION
}
