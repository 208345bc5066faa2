/*
 * Factory for the built-in ivy security system, with fixed answers about it: an empty
 * administration page prefix, administration supported and no clear text password. It needs no
 * naming and directory reference name and treats user names as not case sensitive.
 */
package ch.veltavan.ivy.security.internal.ivy;

import ch.veltavan.ivy.security.IExternalSecuritySystem;
import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;

public class IvySecuritySystemProvider implements IExternalSecuritySystemProvider
{
  public IvySecuritySystemProvider()
  {
    // Do nothing
  }

  @Override
  public IExternalSecuritySystem createExternalSecuritySystem(IInternalSecuritySystem internalSecuritySystem)
  {
    // Each call makes a new IvySecuritySystem bound to this provider and to the given internal
    // system.
    return new IvySecuritySystem(this, internalSecuritySystem);
  }

  @Override
  public String getProviderName()
  {
    return "ivy Security System";
  }

  @Override
  public String getAdministrationJspFilesPrefix()
  {
    // Unlike the Active Directory provider's "ms_ads_", no prefix is put before the administration
    // page names.
    return "";
  }

  @Override
  public boolean isClearTextPasswordNeeded()
  {
    return false;
  }

  @Override
  public boolean isNamingAndDirectoryReferenceNameNeeded()
  {
    return false;
  }

  @Override
  public boolean isAdministrationSupported()
  {
    return true;
  }

  @Override
  public boolean isUserNameCaseSensitive()
  {
    return false;
  }
}
