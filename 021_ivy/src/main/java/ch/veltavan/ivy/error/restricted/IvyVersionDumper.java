/*
 * Reports the application name, version string and build date, all taken from the Advisor
 * singleton, as three name/value lines.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.ivy.Advisor;

import java.io.PrintWriter;

/**
 * Dump <code>system version</code>
 * 
 */
public class IvyVersionDumper extends AbstractDumper
{

  /**
   * The constructor.
   */
  protected IvyVersionDumper()
  {
    super( "Version" );
  }

  @Override
  public void dump( PrintWriter pw )
  {
    dumpValue( pw, "Name", Advisor.instance().getApplicationName() );
    dumpValue( pw, "Version", Advisor.instance().getVersion().getVersionString(3,3));
    dumpValue( pw, "Build Date", Advisor.instance().getBuildDate());
  }

}
