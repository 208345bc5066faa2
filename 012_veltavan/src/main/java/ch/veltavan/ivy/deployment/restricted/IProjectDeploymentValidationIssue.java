package ch.veltavan.ivy.deployment.restricted;

/**
 * Represents an issue detected by a deployment validation check.
 */
public interface IProjectDeploymentValidationIssue {

  /**
   * Gets the id of the issue.
   * <p>
   * The id is unique for a issue within its check.
   * </p>
   *
   * @return the id of this deployment validation issue
   */
  String getId();

  /**
   * Gets the short message of the issue.
   * <p>
   * The short message describes the issue so that the user knows directly the effect of the issue.
   * </p>
   *
   * @return the message of this deployment validation issue
   */
  String getMessage();

  /**
   * Gets some additional arguments that describes the issue.
   * <p>
   * The additional arguments can be used as additional arguments together with the message and description to define
   * the issue in a dialog.
   * </p>
   *
   * @return the additional arguments of the issue
   */
  Object[] getAdditionalInformation();

  /**
   * Gets a detailed description of the issue.
   * <p>
   * The description describes the issue in a detailed way so that the user knows the effect of the issue on the
   * project.
   * </p>
   *
   * @return the description of this deployment validation issue
   */
  String getDescription();

  /**
   * Gets some instructions how to fix the issue.
   * <p>
   * Its a step by step description to fix the validation issue and to get a valid deployment.
   * </p>
   *
   * @return the how to fix description of this deployment validation issue
   */
  String getHowToFixDescription();

  /**
   * Gets the severity of the issue.
   * <p>
   * The severity must be used to define the issue as more information, warning or error.
   * </p>
   *
   * @return the severity of the issue
   */
  ProjectDeploymentValidationIssueSeverity getSeverity();

}
