/*
 * Writes an Eclipse runtime section: product details, platform locations, command line and
 * application arguments, then each installed feature with its bundles. All output goes through
 * AbstractDumper's dumpTitle and dumpValue helpers. When no platform is running, only a notice is
 * written.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.util.Arrays;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The eclipse dumper.
 * 
 */
public class EclipseDumper extends AbstractDumper
{

  /**
   * The constructor.
   */
  protected EclipseDumper()
  {
    super( "Eclipse" );
  }

  @Override
  public void dump( PrintWriter pw )
  {
    // The Platform queries below need a running platform, so without one the section ends after a
    // single line.
    if( !Platform.isRunning() )
    {
      pw.println( "No Eclipse platform found!" );
      return;
    }

    // The product block is written only when a product is defined. Without this check the getter
    // chain below would fail.
    if( Platform.getProduct() != null )
    {
      dumpTitle( pw, "Product" );
      dumpValue( pw, "Id", Platform.getProduct().getId() );
      dumpValue( pw, "Name", Platform.getProduct().getName() );
      dumpValue( pw, "Application", Platform.getProduct().getApplication() );
      dumpValue( pw, "Bundle", Platform.getProduct().getDefiningBundle().getSymbolicName() );
    }

    dumpTitle( pw, "Locations" );
    dumpValue( pw, "User", Platform.getUserLocation().getURL() );
    dumpValue( pw, "Install", Platform.getInstallLocation().getURL() );
    dumpValue( pw, "Instance", Platform.getInstanceLocation().getURL() );
    dumpValue( pw, "Location", Platform.getLocation() );
    dumpValue( pw, "Log File", Platform.getLogFileLocation() );
    dumpValue( pw, "Configuration", Platform.getConfigurationLocation().getURL() );

    dumpTitle( pw, "Arguments" );
    dumpValue( pw, "Command Line Args", Arrays.toString( Platform.getCommandLineArgs() ) );
    dumpValue( pw, "Application Args", Arrays.toString( Platform.getApplicationArgs() ) );

    dumpTitle( pw, "Features" );
    // Each feature from each provider gets its own subtitle. Its bundles are printed on the open
    // "Bundles: " line.
    for( IBundleGroupProvider provider : Platform.getBundleGroupProviders() )
    {
      for( IBundleGroup group : provider.getBundleGroups() )
      {
        dumpTitle( pw, group.getIdentifier() );
        dumpValue( pw, "Name", group.getName() );
        dumpValue( pw, "Description", group.getDescription() );
        dumpValue( pw, "Provider", group.getProviderName() );
        dumpValue( pw, "Version", group.getVersion() );

        pw.print( "Bundles: " );
        dumpBundles( pw, group.getBundles() );
      }
    }
  }

  /**
   * Prints bundles as "name (version)", separated by ", ", three to a line. Every line after the
   * first is indented by three spaces. For bundles A to E this gives "A (v), B (v), C (v)", then "
   * D (v), E (v)". The final println runs only if the last line is still open. An empty array
   * prints nothing, which leaves the "Bundles: " line unterminated.
   */
  private void dumpBundles( PrintWriter pw, Bundle[] bundles )
  {
    boolean first = true;
    boolean newLine = false;
    int countPerLine = 0;
    for(Bundle bundle : bundles)
    {
      if (!first) {
        pw.print( ", " );
      }

      if (newLine) {
        pw.print( "   " );
      }

      first = false;
      newLine = false;

      pw.print( bundle.getSymbolicName() );
      pw.print( " (" );
      pw.print( bundle.getVersion() );
      pw.print( ")" );
      
      countPerLine += 1;
      
      // countPerLine is never reset, so the modulo breaks the line after every third bundle.
      if (countPerLine % 3 == 0) {
        pw.println();
        first = true;
        newLine = true;
      }
    }
    if (!first) {
      pw.println();
    }
  }

}
