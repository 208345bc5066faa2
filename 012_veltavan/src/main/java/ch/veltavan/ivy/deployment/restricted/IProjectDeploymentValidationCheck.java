package ch.veltavan.ivy.deployment.restricted;

import java.util.List;

/**
 * Represents a deployment validation check.
 */
public interface IProjectDeploymentValidationCheck {

  /**
   * Gets the id of this deployment validation check.
   * <p>
   * The id is unique for a check.
   * </p>
   *
   * @return the id of this deployment validation check
   */
  String getId();

  /**
   * Gets the name of this deployment validation check.
   *
   * @return the name of this deployment validation check
   */
  String getName();

  /**
   * Gets the description of this deployment validation check
   *
   * @return the description of this deployment validation check
   */
  String getDescription();

  /**
   * Gets the list of validation issues detected by this deployment validation check.
   *
   * @return the list of validation issues detected by this deployment validation check. Can be empty list but never be
   *         {@code null}.
   */
  List<IProjectDeploymentValidationIssue> getValidationIssues();

  /**
   * Gets the highest validation issue severity detected by this deployment validation check.
   *
   * @return the highest validation issue severity
   */
  ProjectDeploymentValidationIssueSeverity getHighestValidationIssueSeverity();

}
