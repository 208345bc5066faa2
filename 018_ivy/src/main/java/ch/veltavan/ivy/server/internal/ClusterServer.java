/*
 * Refuses a cluster engine unless the engine mode is ENTERPRISE and the system licence is
 * enterprise; an InvalidLicenceException is rethrown wrapped in RuntimeLicenceException.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;

import javax.inject.Singleton;

/**
 * Provides an ivy Engine cluster installation.
 */
@Singleton
public class ClusterServer extends Server
{
  @Override
  protected void verifyServerMode()
  {
    try
    {
      EngineMode.verifyIs(EngineMode.ENTERPRISE);
      SystemLicence.verifyEnterprise();
    }
    catch (InvalidLicenceException ex)
    {
      throw new RuntimeLicenceException(ex);
    }
  }
}
