package ch.veltavan.ivy.richdialog.client;

import com.jgoodies.plaf.LookUtils;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.theme.SkyBlue;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class UIManagerHelper {

  private static final Logger LOGGER = LogManager.getLogger(UIManagerHelper.class.getName());

  private UIManagerHelper() {
    // empty constructor
  }

  public static boolean isWindowsOS() {
    // Case-insensitive substring match, so any os.name containing "windows" counts. The property
    // is read again on every call.
    String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
    return os.indexOf("windows") > -1; //$NON-NLS-1$
  }

  /**
   * Any exception from UIManager is logged and turned into false, so callers only ever see the
   * boolean.
   */
  static boolean setLookAndFeel(final LookAndFeel lookAndFeel) {
    //WARNING: UIManager static methods must be invoked on the AWT Event Dispatch Thread (EDT)

    try {
      UIManager.setLookAndFeel(lookAndFeel);
      return true;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Cannot set Look and Feel", e);  //$NON-NLS-1$
    }
    return false;
  }


  /**
   * Sets the {@link javax.swing.LookAndFeel} with the specified className.
   *
   * @param lfClassName full class name for the LookAndFeel
   * @return false if the LookAndFeel could not be set.
   */
  public static boolean setLookAndFeel(final String lfClassName) {
    // Runs on every call, before the dispatch below. This puts the licence entries in UIManager
    // before any Synthetica class is instantiated, including the AlbeVan one.
    SyntheticaHelper.installSyntheticaLicence();
    //WARNING: UIManager static methods must be invoked on the AWT Event Dispatch Thread (EDT)

    if (lfClassName.startsWith("de.javasoft.plaf.synthetica.")) { //$NON-NLS-1$
      return SyntheticaHelper.setSyntheticaLookAndFeel(lfClassName);
    }
    // Exact match, not a prefix. This name goes through the Synthetica install steps with window
    // decoration turned off.
    if (lfClassName.equals("ch.albevan.plaf.AlbeVanStandardLookAndFeel")) { //$NON-NLS-1$
      return AlbeVanHelper.setAlbeVanLookAndFeel(lfClassName);
    }

    if (lfClassName.startsWith("com.jgoodies.looks") || lfClassName.startsWith("com.jgoodies.plaf.")) { //$NON-NLS-1$ //$NON-NLS-2$
      // Off Windows, JGoodies names are refused without even loading the class.
      if (isWindowsOS()) {
        return JGoodiesHelper.setJGoodiesLookAndFeel(lfClassName);
      }
      LOGGER.log(Level.SEVERE, "Cannot install JGoodies LF on non-windows OS"); //$NON-NLS-1$
      return false;
    }

    LookAndFeel lookAndFeel = createLfInstance(lfClassName);
    if (lookAndFeel == null) {
      return false;
    }
    return setLookAndFeel(lookAndFeel);
  }

  /**
   * Sets the {@link javax.swing.LookAndFeel} with the java default.
   *
   * @return false if the LookAndFeel could not be set.
   */
  public static boolean setSystemLookAndFeel() {
    //WARNING: UIManager static methods must be invoked on the AWT Event Dispatch Thread (EDT)

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      return true;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Cannot set LookAndFeel", e);  //$NON-NLS-1$
    }
    return false;
  }

  /**
   * Returns null when the class is missing, cannot be instantiated or is not accessible, and logs
   * each case. Other exceptions are not caught here. The class needs an accessible no-argument
   * constructor.
   */
  static LookAndFeel createLfInstance(final String lfClassName) {
    try {
      Class<?> lfClass;
      lfClass = Class.forName(lfClassName);

      return (LookAndFeel) lfClass.newInstance();
    } catch (ClassNotFoundException ex) {
      LOGGER.log(Level.SEVERE, "Cannot create Look&Feel instance of " + lfClassName, ex); //$NON-NLS-1$
    } catch (InstantiationException ex) {
      LOGGER.log(Level.SEVERE, "Cannot create Look&Feel instance of " + lfClassName, ex); //$NON-NLS-1$
    } catch (IllegalAccessException ex) {
      LOGGER.log(Level.SEVERE, "Cannot create Look&Feel instance of " + lfClassName, ex); //$NON-NLS-1$
    }
    return null;
  }

  private static class JGoodiesHelper {
    static boolean setJGoodiesLookAndFeel(final String lfClassName) {
      if (!lfClassName.startsWith("com.jgoodies.looks.") && !lfClassName.startsWith("com.jgoodies.plaf.")) { //$NON-NLS-1$ //$NON-NLS-2$
        LOGGER.log(Level.WARNING, "<"+lfClassName+"> is not a JGoodies LF, I am not installing it"); //$NON-NLS-1$ //$NON-NLS-2$
        return false;
      }

      LookAndFeel jgoodiesLF = createLfInstance(lfClassName);
      if (jgoodiesLF == null) {
        return false;
      }
      // Theme and defaults are put before setLookAndFeel so they are in place while the Plastic LF
      // installs.
      if (jgoodiesLF.getClass().getSimpleName().startsWith("Plastic")) { //$NON-NLS-1$
        PlasticLookAndFeel.setMyCurrentTheme(new SkyBlue());
        UIManager.put("Application.useSystemFontSettings", Boolean.TRUE); //$NON-NLS-1$
        // Swing's UIDefaults loads UI delegate classes through the "ClassLoader" entry, here the
        // JGoodies one.
        UIManager.put("ClassLoader", LookUtils.class.getClassLoader()); //$NON-NLS-1$
      }

      return setLookAndFeel(jgoodiesLF);
    }
  }

  private static class SyntheticaHelper {
    /**
     * Only writes UIManager entries, so repeated calls overwrite the same keys with the same
     * values.
     */
    protected static void installSyntheticaLicence() {
      // Registers the licences for Synthetica and SyntheticaAddons
      String[] li = { "Licensee=Example Licensee", "LicenseRegistrationNumber=<REGISTRATION_NUMBER>", "Product=Synthetica", "LicenseType=Enterprise Site License", "ExpireDate=--.--.----", "MaxVersion=2.999.999" };
      UIManager.put("Synthetica.license.info", li); //$NON-NLS-1$
      UIManager.put("Synthetica.license.key", "<SYNTHETICA_LICENSE_KEY>"); //$NON-NLS-1$ //$NON-NLS-2$
      String[] li2 = { "Licensee=Example Licensee", "LicenseRegistrationNumber=<ADDONS_REGISTRATION_NUMBER>", "Product=SyntheticaAddons", "LicenseType=Enterprise Site License", "ExpireDate=--.--.----", "MaxVersion=1.999.999" };
      UIManager.put("SyntheticaAddons.license.info", li2); //$NON-NLS-1$
      UIManager.put("SyntheticaAddons.license.key", "<SYNTHETICA_ADDONS_LICENSE_KEY>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static boolean setSyntheticaLookAndFeel(final String lfClassName) {
      if (!lfClassName.startsWith("de.javasoft.plaf.synthetica.")) { //$NON-NLS-1$
        LOGGER.log(Level.WARNING, "<"+lfClassName+"> is not a Synthetica LF, I am not installing it"); //$NON-NLS-1$ //$NON-NLS-2$
        return false;
      }

      return installLookAndFeel(lfClassName);
    }

    /**
     * Shared by the Synthetica and AlbeVan paths. The defaults are set only after instantiation
     * succeeds, so a missing class leaves them untouched.
     */
    protected static boolean installLookAndFeel(String lfClassName) {
      LookAndFeel syntheticaLF = createLfInstance(lfClassName);
      if (syntheticaLF == null) {
        return false;
      }
      SyntheticaLookAndFeel.setAntiAliasEnabled(true);
      UIManager.put("Synthetica.tabbedPane.keepOpacity", true); //$NON-NLS-1$

      return setLookAndFeel(syntheticaLF);
    }
  }

  private static class AlbeVanHelper extends SyntheticaHelper {
    private AlbeVanHelper() {
    // empty private
    }

    static boolean setAlbeVanLookAndFeel(final String lfClassName) {
      // Put before installLookAndFeel so it is present when the LF installs.
      UIManager.put("Synthetica.window.decoration", false); //$NON-NLS-1$
      return installLookAndFeel(lfClassName);
    }
  }
}
