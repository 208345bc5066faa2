package ch.veltavan.ivy.richdialog.client;

public final class MacUtil {

  private static final int MAJOR_VERSION = 7;
  private static final int MINOR_VERSION = 0;
  
  private MacUtil() {
  }
  
  public static boolean isRunningInJava7JreOrLaterOnMac() {

    String osName = System.getProperty("os.name");
    if (osName == null) {
      return false;
    }

    String javaVersion = System.getProperty("java.version");
    if (javaVersion == null) {
      return false;
    }

    boolean isMacOSX = osName.equals("Mac OS X");
    boolean runningOnJava7Jre = isRunningOnJava7JreOrLater(javaVersion);
    return isMacOSX && runningOnJava7Jre;
  }

  /**
   * Example: "1.7.0_45-b18" becomes "1.7.0_45", the major version after "1." is 7 and the update 45 is at
   * least 0, so true. "1.6.0_65" gives false. Any parse failure also gives false.
   */
  static boolean isRunningOnJava7JreOrLater(String javaVersion) {
    try {
      String version = javaVersion;
      String[] parts = version.split("-");
      version = parts[0];
      
      // handles the "1.x.y_z" version scheme and the "x.y.z" scheme of Java 9 and later
      String[] numbers = version.split("[._+]");
      int sysMajorVersion = Integer.parseInt(numbers[0]);
      if (sysMajorVersion == 1) {
        sysMajorVersion = Integer.parseInt(numbers[1]);
      }
      if (sysMajorVersion < MAJOR_VERSION) {
        return false;
      }

      if (sysMajorVersion > MAJOR_VERSION) {
        return true;
      }

      int underscorePos = version.lastIndexOf('_');
      int sysMinorVersion = Integer.parseInt(version.substring(underscorePos + 1));

      return sysMinorVersion >= MINOR_VERSION;
    } catch (Exception e) {
      return false;
    }
  }
}
