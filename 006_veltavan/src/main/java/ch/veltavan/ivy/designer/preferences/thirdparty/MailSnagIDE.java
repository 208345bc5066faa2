package ch.veltavan.ivy.designer.preferences.thirdparty;

import ch.veltavan.ivy.mail.impl.MailsnagPreferences;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.NetworkUtil;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Configure the Mailsnag email pop bundle for use in an Axon Ivy IDE.
 * 
 * As mailsnag is third party OSGi bundle it can/must be customized by external code here.
 * The configuration is skipped if the 'com.foosbar.mailsnag' bundle is not available.
 */
public class MailSnagIDE
{
  private static final Logger LOGGER = Logger.getLogger(MailSnagIDE.class);
  public static final String EMAIL_VIEW_ID = "com.foosbar.mailsnag.views.MessagesView";

  public static void configure()
  {
    Bundle bundle = Platform.getBundle("com.foosbar.mailsnag");
    // The bundle is optional. Without it nothing is written to the mailsnag preferences.
    if (bundle == null)
    {
      LOGGER.info("Skipping mailsnag configuration as bundle 'com.foosbar.mailsnag' is not accessible.");
      return;
    }
    var preferences = new MailsnagPreferences();
    // The search starts at 2525. If it fails with an IOException, 2525 is used even though it may
    // already be taken.
    preferences.setPort(findFreePort(2525));
    preferences.runOnStartup(true);
    // Nothing is persisted until this call.
    preferences.save();
  }

  private static int findFreePort(int defaultPort)
  {
    try
    {
      return NetworkUtil.findFreePort(defaultPort, 75);
    }
    catch (IOException ex)
    {
      return defaultPort; // fallback
    }
  }
}
