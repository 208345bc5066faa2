package ch.veltavan.ivy.deployment.restricted;

/**
 * Listens on the deployment validation events.
 */
public interface IProjectDeploymentValidationMonitor {

  /**
   * Called if a deployment validation check is started.
   * <p>
   * REMARK: Needs to be thread safe.
   * </p>
   *
   * @param check the started deployment validation check
   */
  void checkStarted(IProjectDeploymentValidationCheck check);

  /**
   * Called if a validation issue is reported.
   * <p>
   * REMARK: Needs to be thread safe.
   * </p>
   *
   * @param check the check that reported the issue
   * @param validationIssue the validation issue that was reported
   */
  void reportIssue(IProjectDeploymentValidationCheck check, IProjectDeploymentValidationIssue validationIssue);

  /**
   * Called if a deployment validation check is finished.
   * <p>
   * REMARK: Needs to be thread safe.
   * </p>
   *
   * @param check the finished deployment validation check
   */
  void checkFinished(IProjectDeploymentValidationCheck check);

}
