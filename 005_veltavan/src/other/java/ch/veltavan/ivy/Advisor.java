package ch.veltavan.ivy;

import ch.veltavan.util.Version;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Date;
import java.util.Properties;

/**
 * Utility class to get information about the currently running engine (version).
 * 
 */
public class Advisor {

  private static Advisor instance;
  private final String vendorName;
  private final String vendorUrl;
  private final int vendorYear;
  private final String productName;
  private final Version version;
  private final Date buildDate;
  private final String buildType;
  private final String docBaseUrl;
  /**
   * The only mutable field, set on the shared instance.
   */
  private boolean isTesting;

  static {
    // Runs once on class load; any exception here ends as ExceptionInInitializerError and the
    // class is unusable.
    try {
      var properties = new Properties();
      try (var in = Advisor.class.getResourceAsStream("build.properties")) {
        // A missing build.properties is allowed: defaults apply and the other getters return null.
        if (in != null) {
          properties.load(in);
        }
      }
      instance = new Advisor(properties);
    }
    catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
  }

  private Advisor(Properties properties) {
    vendorName = properties.getProperty("VendorName");
    vendorUrl = properties.getProperty("VendorUrl");
    vendorYear = Integer.parseInt(properties.getProperty("VendorYear", "2001"));
    productName = properties.getProperty("ProductName");
    // Default revision 2001100000 is read as yyMMddHHmm: year 20, month 01, day 10, 00:00.
    var v = replaceBuildDateTimeInDevDesigner(properties.getProperty("Version", "0.0.0.2001100000"));
    version = Version.parse(v);
    var revisionNumber = version.getRevisionNumber();
    buildDate = parseBuildDate(revisionNumber);
    buildType = properties.getProperty("BuildType");
    docBaseUrl = properties.getProperty("DocBaseUrl");
    isTesting = false;
  }

  /**
   * Replace {@code ${build-datetime}} in the version with the current time.
   */
  private static String replaceBuildDateTimeInDevDesigner(String version) {
    // Dev designer builds carry this placeholder; it is filled with the current time in the same
    // yyMMddHHmm format so parseBuildDate can read it back.
    var dateTimeVar = "${build-datetime}";
    if (version.contains(dateTimeVar)) {
      return version.replace(dateTimeVar, formatter().format(new Date()) );
    }
    return version;
  }

  /**
   * @return The instance
   */
  public static Advisor instance() {
    return instance;
  }

  /**
   * The name of the vendor of this engine version
   */
  public String getVendorName() {
    return vendorName;
  }

  /**
   * The url of the vendor website
   */
  public String getVendorUrl() {
    return vendorUrl;
  }

  /**
   * The year of foundation of the engine vendor
   */
  public int getVendorYear() {
    return vendorYear;
  }

  /**
   * @return the current year
   */
  public int getCurrentYear() {
    return Year.now().getValue();
  }

  /**
   * The name of this ivy version
   */
  public String getProductName() {
    return productName;
  }

  /**
   * The name of this ivy application
   */
  public String getApplicationName() {
    return productName + " Engine";
  }

  /**
   * Returns whether this version is not an official release (build type is not "official").
   */
  public boolean isReleaseCandidate() {
    // A missing BuildType also counts as release candidate.
    return !"official".equals(buildType);
  }

  /**
   * The standard copyright string like {@code (c) <vendorYear>-<currentYear> <vendorName>}. To display the copyright on HTML pages consider using
   * {@link #getCopyrightHtml()}
   */
  public String getCopyright() {
    return "(c) " + vendorYear + "-" + getCurrentYear() + " " + vendorName;
  }

  /**
   * The copyright string with a link to the vendors website
   */
  public String getCopyrightHtml() {
    return "&copy; " + vendorYear + "-"
            + getCurrentYear() + " <a href="
            + vendorUrl + ">"
            + vendorName + "</a>";
  }

  /**
   * The version of this Engine
   */
  public Version getVersion() {
    return version;
  }

  /**
   * Date of build
   */
  public Date getBuildDate() {
    return buildDate;
  }

  /**
   * The doc base url defined in the build properties
   */
  public String getDocBaseUrl() {
    return docBaseUrl;
  }

  /**
   * The url of the market.
   * <p>
   * Can be changed using the {@code ch.veltavan.ivy.market.url} system property
   *
   * @return the url
   */
  public String marketUrl() {
    return System.getProperty("ch.veltavan.ivy.market.url", "https://market.vendor.example");
  }

  /**
   * Get the developer-portal URL
   */
  public String devUrl() {
    return "https://developer.vendor.example";
  }

  /**
   * Get the URL to the public-api documentation website
   */
  public String publicApiUrl() {
    return docBaseUrl + "/public-api";
  }

  /**
   * Get the URL of the reference documentation
   */
  public String docReferenceUrl() {
    return docBaseUrl + "/reference/";
  }

  /**
   * parses the build date
   * 
   * @param encodedBuildDate the build date
   * @return the build date
   */
  private static Date parseBuildDate(long encodedBuildDate) {
    try {
      return formatter().parse(String.valueOf(encodedBuildDate));
    }
    catch (ParseException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * SimpleDateFormat is not thread-safe, so each call gets its own instance.
   */
  private static SimpleDateFormat formatter() {
    return new SimpleDateFormat("yyMMddHHmm");
  }

  /**
   * @return an common advisor instance
   */
  public static Advisor getAdvisor() {
    return instance();
  }

  /**
   * If {@link #setTesting(boolean)} was called to 'true', this method will return true
   */
  public boolean isTesting() {
    return isTesting;
  }

  /**
   * Use this to hint, that you are in a unit-testing environment.
   * 
   * @param isTesting true if running in a unit-testing environment
   */
  public void setTesting(boolean isTesting) {
    this.isTesting = isTesting;
  }
}
