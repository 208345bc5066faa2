/*
 * Factory for the Active Directory security system, with fixed answers about how it is used:
 * administration pages use the prefix "ms_ads_", administration is not supported and clear text
 * passwords aren't needed. It also requires a naming and directory reference name and treats user
 * names as not case sensitive.
 */
package ch.veltavan.ivy.security.internal.ads;

import ch.veltavan.ivy.security.IExternalSecuritySystem;
import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;

public class MicrosoftActiveDirectorySecuritySystemProvider implements IExternalSecuritySystemProvider
{
  public MicrosoftActiveDirectorySecuritySystemProvider()
  {
    // Do nothing
  }

  @Override
  public IExternalSecuritySystem createExternalSecuritySystem(IInternalSecuritySystem internalSecuritySystem)
  {
    // Each call returns a new system bound to this provider and to the given internal system.
    return new MicrosoftActiveDirectorySecuritySystem(this, internalSecuritySystem);
  }

  @Override
  public String getAdministrationJspFilesPrefix()
  {
    return "ms_ads_";
  }

  @Override
  public String getProviderName()
  {
    return "Microsoft Active Directory";
  }

  @Override
  public boolean isAdministrationSupported()
  {
    return false;
  }

  @Override
  public boolean isClearTextPasswordNeeded()
  {
    return false;
  }

  @Override
  public boolean isNamingAndDirectoryReferenceNameNeeded()
  {
    return true;
  }

  @Override
  public boolean isUserNameCaseSensitive()
  {
    return false;
  }
}
