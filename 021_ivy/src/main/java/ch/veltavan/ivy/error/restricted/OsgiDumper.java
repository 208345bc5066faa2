/*
 * Lists every bundle known to the OSGi framework, each under its symbolic name, with name,
 * version, state, vendor and location. The bundle list is taken from the context of the
 * "org.eclipse.osgi" bundle found through the Eclipse Platform. If that bundle is not found, one
 * notice line is printed instead.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class OsgiDumper extends AbstractDumper
{
  protected OsgiDumper()
  {
    super("OSGi");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    var osgiBundle = Platform.getBundle("org.eclipse.osgi");
    if (osgiBundle == null)
    {
      pw.println("No OSGi framework found!");
      return;
    }
    // The list comes from that bundle's context, so the output depends on it having a context at
    // the time of the dump.
    Bundle[] bundles = osgiBundle.getBundleContext().getBundles();
    for (Bundle bundle : bundles)
    {
      dumpTitle(pw, bundle.getSymbolicName());
      // Name and vendor come from the manifest headers and are passed on as is, including null
      // when a header is absent.
      dumpValue(pw, "Name", bundle.getHeaders().get(Constants.BUNDLE_NAME));  
      dumpValue(pw, "Version", bundle.getVersion());      
      dumpValue(pw, "State", getState(bundle.getState()));
      dumpValue(pw, "Vendor", bundle.getHeaders().get(Constants.BUNDLE_VENDOR));
      dumpValue(pw, "Location", bundle.getLocation());
    }
  }

  /**
   * Maps the Bundle state constant to a word; any other value, such as 0, prints as "Unknown (0)",
   * so unexpected states still show their number.
   */
  private String getState(int state)
  {
    String s;
    switch (state)
    {
      case Bundle.UNINSTALLED:
        s = "Uninstalled";
        break;
      case Bundle.INSTALLED:
        s = "Installed";
        break;
      case Bundle.RESOLVED:
        s = "Resolved";
        break;
      case Bundle.STARTING:
        s = "Starting";
        break;
      case Bundle.STOPPING:
        s = "Stopping";
        break;
      case Bundle.ACTIVE:
        s = "Active";
        break;
      default:
        s = "Unknown (" + state + ")";
        break;
    }
    return s;
  }
}
