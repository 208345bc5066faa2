/*
 * Manager that owns the licence expiry check job and the violation email job, and starts and stops
 * them with the server. It runs only on standard and cluster servers, and starts after the
 * workflow manager. The email job always starts, while the expiry check starts only when the
 * licence has an end date.
 */
package ch.veltavan.ivy.system.licence.impl;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.licence.SystemLicence;

import jakarta.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
@StartAfter(IWorkflowManager.class)
public class LicenceViolationManager extends AbstractManager implements IManager {

  private final LicenceExpiryChecker licenceExpiryCheckJob;
  private final LicenceViolationEmailSender licenceViolationNotificationJob;

  public LicenceViolationManager() {
    this.licenceExpiryCheckJob = new LicenceExpiryChecker();
    this.licenceViolationNotificationJob = new LicenceViolationEmailSender();
  }

  @Override
  public String getName() {
    return "Licence Violation Notification Manager";
  }

  @Override
  public boolean shouldStart(ServerType type) {
    // Any other server type returns false, so neither job is scheduled there.
    return (ServerType.STANDARD == type) || (ServerType.CLUSTER == type);
  }

  @Override
  public void doStart() {
    licenceViolationNotificationJob.start();
    // the expiry check only makes sense for licences with an end date
    if (!StringUtils.isBlank(SystemLicence.getParam("licence.valid.until"))) {
      licenceExpiryCheckJob.start();
    }
  }

  @Override
  public void doStop() {
    licenceViolationNotificationJob.stop();
    // Both jobs are cancelled, even when the expiry check was never started because the licence
    // has no end date.
    licenceExpiryCheckJob.stop();
  }

}
