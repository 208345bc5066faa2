/*
 * Factory and capability description for the directory security system above.
 * createExternalSecuritySystem builds a new NovellDirectoryServiceSecuritySystem bound to this
 * provider and the given internal system, and the remaining methods each return a constant.
 */
package ch.veltavan.ivy.security.internal.nds;

import ch.veltavan.ivy.security.IExternalSecuritySystem;
import ch.veltavan.ivy.security.IExternalSecuritySystemProvider;
import ch.veltavan.ivy.security.IInternalSecuritySystem;

public class NovellDirectoryServiceSecuritySystemProvider implements IExternalSecuritySystemProvider
{

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#getAdministrationJspFilesPrefix()
   */
  @Override
  public String getAdministrationJspFilesPrefix()
  {
    return "novell_";
  }

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#isUserNameCaseSensitive()
   */
  @Override
  public boolean isUserNameCaseSensitive()
  {
    return true;
  }

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#createExternalSecuritySystem(ch.veltavan.ivy.security.IInternalSecuritySystem)
   */
  @Override
  public IExternalSecuritySystem createExternalSecuritySystem(IInternalSecuritySystem internalSecuritySystem)
  {
    // Each call creates a fresh instance with nothing cached; passing this lets the system reach
    // back to its provider.
    return new NovellDirectoryServiceSecuritySystem(this, internalSecuritySystem);
  }

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#getProviderName()
   */
  @Override
  public String getProviderName()
  {
    return "Novell eDirectory";
  }

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#isAdministrationSupported()
   */
  @Override
  public boolean isAdministrationSupported()
  {
    // Fixed false, even though the provider still supplies a JSP file prefix.
    return false;
  }

  /**
   * @see ch.veltavan.ivy.security.IExternalSecuritySystemProvider#isClearTextPasswordNeeded()
   */
  @Override
  public boolean isClearTextPasswordNeeded()
  {
    // Fixed true, like the case-sensitivity answer above.
    return true;
  }

  @Override
  public boolean isNamingAndDirectoryReferenceNameNeeded()
  {
    return true;
  }

}
