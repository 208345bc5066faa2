/*
 * Server variant whose mode check requires the STANDARD engine mode and a valid standard system
 * licence. Either failing check is rethrown as the unchecked RuntimeLicenceException.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;

import javax.inject.Singleton;

@Singleton
public class StandardServer extends Server
{
  @Override
  protected void verifyServerMode()
  {
    try
    {
      EngineMode.verifyIs(EngineMode.STANDARD);
      SystemLicence.verifyStandard();
    }
    catch (InvalidLicenceException ex)
    {
      throw new RuntimeLicenceException(ex);
    }
  }
}
