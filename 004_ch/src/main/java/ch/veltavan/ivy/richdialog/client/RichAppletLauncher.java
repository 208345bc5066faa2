/*
 * Applet launcher that runs default initialization first. It then installs the look and feel named
 * by the "look-and-feel" applet parameter if one is given, falling back to a fixed Synthetica look
 * and feel. Last, it registers an all-permissions file service for the client environment.
 */
package ch.veltavan.ivy.richdialog.client;

import ch.veltavan.ivy.ulc.shared.AllPermissionsFileService2;

import com.solvozo.base.client.ClientEnvironmentAdapter;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;
import com.solvozo.environment.applet.client.DefaultAppletLauncher;

public class RichAppletLauncher extends DefaultAppletLauncher {

  private static final long serialVersionUID = -7560254822564287885L;
  private static final Logger LOGGER = LogManager.getLogger("RichAppletLauncher");

  @Override
  public void init() {
    super.init();
    String lookAndFeel = getParameter("look-and-feel");
    if (lookAndFeel != null) {
      installLookAndFeel(lookAndFeel);
    }
    // The file service is set whether or not a look and feel was requested or installed.
    ClientEnvironmentAdapter.setFileService(new AllPermissionsFileService2());
  }

  private static String installLookAndFeel(String lfToInstall) {
    String installedLf = null;

    LOGGER.info("Installing <" + lfToInstall + "> on client...");

    if (UIManagerHelper.setLookAndFeel(lfToInstall)) {
      installedLf = lfToInstall;
    } else {
      LOGGER.warning("Could not install requested LF <" + lfToInstall + ">, installing default LF instead (" +
            "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel" + ")");

      // If all else fails, install default Look and Feel
      if (UIManagerHelper.setLookAndFeel("de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel")) {
        installedLf = "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel";
      }
    }

    // This is null when both the requested and the fallback look and feel fail; init ignores the
    // result.
    return installedLf;
  }
}
