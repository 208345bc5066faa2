/*
 * Holds, in final fields, the email content settings and the error settings that EMailFactory
 * builds and EMailBackgroundOperation reads when it is created.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;

class EMailExecutorConfig
{
  private final EMailConfig eMailConfig;
  private final ErrorConfig error;

  public EMailExecutorConfig(EMailConfig eMailConfig, ErrorConfig error)
  {
    this.eMailConfig = eMailConfig;
    this.error = error;
  }

  public EMailConfig getEMailConfig()
  {
    return eMailConfig;
  }

  public ErrorConfig getError()
  {
    return error;
  }

}
