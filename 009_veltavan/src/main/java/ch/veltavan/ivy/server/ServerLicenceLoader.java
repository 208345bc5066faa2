/*
 * Installs the licence; on failure it empties the stack trace of the exception and of each cause
 * before rethrowing, so only the messages remain.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.licence.LicenceInstaller;

class ServerLicenceLoader
{
  static void load() throws Exception
  {
    try
    {
      LicenceInstaller.install();
    }
    catch (Exception ex)
    {
      omitStackTrace(ex);
      throw ex;
    }
  }

  private static void omitStackTrace(Exception ex)
  {
    Throwable t = ex;
    while (t != null)
    {
      t.setStackTrace(new StackTraceElement[] {});
      t = t.getCause();
    }
  }
}
