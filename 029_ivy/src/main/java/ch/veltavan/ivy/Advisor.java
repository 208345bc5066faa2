package ch.veltavan.ivy;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;

/**
 * The application advisor should be used to get some informations about the
 * concrete Engine or Process Modeler (Designer) instance.
 */
public class Advisor
{
  /**
   * Single shared instance, built once when the class initializes. Every getter reads values fixed
   * at that point.
   */
  private static final Advisor instance;
  static
  {
    // The resource name is relative, so build.properties is looked up in this class's package. If
    // it is absent the stream is null and the properties stay empty, so every key falls back to
    // its default or to null. A read failure becomes IllegalStateException, and with it the class
    // fails to initialize.
    try (InputStream in = Advisor.class.getResourceAsStream("build.properties")) {
      Properties properties = new Properties();
      if (in != null) {
        properties.load(in);
      }
      instance = new Advisor(properties);
    }
    catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
  }

  private final String vendorName;
  private final String vendorUrl;
  private final int vendorYear;
  private final String productName;
  private final Version version;
  private final Date buildDate;
  private final String buildType;
  private final String docBaseUrl;

  private boolean isTesting;

  private Advisor(Properties properties)
  {
    vendorName = properties.getProperty("VendorName");
    vendorUrl = properties.getProperty("VendorUrl");
    // A non-numeric VendorYear throws NumberFormatException here, and that also fails class
    // initialization.
    vendorYear = Integer.parseInt(properties.getProperty("VendorYear", "2001"));
    productName = properties.getProperty("ProductName");

    // The fourth version segment doubles as the build timestamp. It must be ten digits in
    // yyMMddHHmm form, or parseBuildDate throws.
    String versionString = replaceBuildDateTimeInDevDesigner(properties.getProperty("Version", "0.0.0.2001100000")); // revision number = build date
    version = Version.parse(versionString);
    var revisionNumber = version.getRevisionNumber();
    buildDate = parseBuildDate(revisionNumber);

    buildType = properties.getProperty("BuildType");
    docBaseUrl = properties.getProperty("DocBaseUrl");
    isTesting = false;
  }

  /**
   * In a development Designer the version still holds the ${build-datetime} placeholder. It is
   * replaced with the current time in yyMMddHHmm form, so Version.parse and parseBuildDate get
   * plain digits.
   */
  private static String replaceBuildDateTimeInDevDesigner(String version)
  {
    String dateTimeVar = "${build-datetime}";
    if (version.contains(dateTimeVar))
    {
      return version.replace(dateTimeVar, formatter().format(new Date()));
    }
    return version;
  }

  public static Advisor instance()
  {
    return Advisor.instance;
  }

  /**
   * @return the vendor name
   */
  public String getVendorName()
  {
    return this.vendorName;
  }

  /**
   * @return the product name
   */
  public String getProductName()
  {
    return this.productName;
  }

  /**
   * @return the product name followed by 'Engine' or 'Designer'
   */
  public String getApplicationName()
  {
    // This flag is set only through designer() and engine(). It is independent of EngineMode, so
    // it can disagree with isDesigner().
    String app = designer ? "Designer" : "Engine";
    return productName + " " + app;
  }

  public boolean isReleaseCandidate()
  {
    // Every buildType except exactly "official" counts as a release candidate, including null when
    // the property is absent.
    return !"official".equals(this.buildType);
  }

  /**
   * @return the copyright part of the about dialog: vendor year, current year and vendor name
   */
  public String getCopyright()
  {
    // The year is read on every call, so the range moves forward at year change. A missing vendor
    // name prints as "null".
    return "(c) " + vendorYear +
            "-" + currentYear() +
            " " + vendorName;
  }

  /**
   * Returns Html formatted text containing Vendor Year - Current Year and Vendor Name with a link to the
   * vendor URL
   *
   * @return Html formatted Version text
   */
  public String getCopyrightHtml()
  {
    return "&copy; " + vendorYear +
            "-" + currentYear() +
            " <a href=" + vendorUrl + ">" + vendorName + "</a>";
  }

  /**
   * @return the current installed version
   */
  public Version getVersion()
  {
    return this.version;
  }

  public Date getBuildDate()
  {
    return this.buildDate;
  }

  public String getDocBaseUrl()
  {
    return docBaseUrl;
  }

  /**
   * @return the url to the market
   */
  public String marketUrl()
  {
    // The system property is read on every call and overrides the default whenever it is set.
    return System.getProperty("ch.veltavan.ivy.market.url", "https://market.vendor.example");
  }

  /**
   * @return the url to the developers page
   */
  public String devUrl()
  {
    return "https://developer.vendor.example";
  }
  
  /**
   * @return the url to the public api class javadoc
   */
  public String publicApiUrl()
  {
    // A missing DocBaseUrl yields "null/public-api".
    return this.docBaseUrl + "/public-api";
  }

  /**
   * @return the url to the designer's user guide
   */
  public String designerGuideUrl()
  {
    return this.docBaseUrl + "/designer-guide/";
  }

  private static Date parseBuildDate(long revisionNumber)
  {
    try
    {
      // The revision number is printed as digits and parsed with the yyMMddHHmm pattern in the
      // default time zone.
      return formatter().parse(String.valueOf(revisionNumber));
    }
    catch (ParseException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private static SimpleDateFormat formatter()
  {
    // A new formatter is created per call because SimpleDateFormat holds mutable state and must
    // not be shared between threads.
    return new SimpleDateFormat("yyMMddHHmm");
  }

  private static int currentYear()
  {
    return Year.now().getValue();
  }

  private boolean designer = false;

  /**
   * @return the global application Advisor
   */
  public static Advisor getAdvisor()
  {
    return Advisor.instance();
  }

  /**
   * switches the current context to the engine.
   */
  public void engine()
  {
    designer = false;
  }

  /**
   * switches the current context to the designer.
   */
  public void designer()
  {
    designer = true;
  }

  /**
   * Returns the installation directory if we know it
   * @return installation directory
   */
  public File getInstallationDirectory()
  {
    File file = FileUtil.getWorkingDirectory();
    // Outside developer mode, an existing working directory is returned as is. Otherwise the
    // working directory must sit directly inside a folder named "workspace", in any case.
    if (isDeveloperMode() || !file.exists())
    {
      String workspaceName =
              FilenameUtils.getName(file.getParent());
      // getParent() is null for a filesystem root, and then the name is null too.
      if (workspaceName != null && workspaceName.equalsIgnoreCase("workspace"))
      {
        File workspaceInstallationDirectory = file.getParentFile();
        if (isServer())
        {
          // Example: working dir /w/workspace/proj gives /w/workspace/Server, or
          // /w/workspace/Designer when not a server.
          file = new File(workspaceInstallationDirectory, "Server");
        }
        else
        {
          file = new File(workspaceInstallationDirectory, "Designer");
        }
        if (!file.exists())
        {
          throw new RuntimeException("installation directory not found");
        }
      }
      else
      {
        throw new RuntimeException("installation directory not found");
      }
    }
    return file;
  }

  /**
   * tells you if the Advisor was configured for testing
   *
   * @return true, if it was configured for testing, false if it was configured for running against deployed engine
   */
  public boolean isTesting()
  {
    return this.isTesting;
  }

  /**
   * Configure the Advisor for testing
   *
   * @param isTesting true, if it should be configured for testing, or false if it should be configured in the way
   *          for running against deployed engine
   */
  public void setTesting(boolean isTesting)
  {
    this.isTesting = isTesting;
  }

  /**
   * @return the application short name, which is the product name
   */
  @Deprecated(since = "9.1", forRemoval = true)
  public String getApplicationShortName()
  {
    return this.productName;
  }

  /**
   * Returns false
   *
   * @return false
   * @Deprecated always false
   */
  @Deprecated(since = "9.1", forRemoval = true)
  public boolean isDeveloperMode()
  {
    return false;
  }

  /**
   * @return true if the running context is the Server
   * @Deprecated() use {@link EngineMode#isRawEngine()} instead
   */
  @Deprecated(forRemoval = true, since="8.0")
  public boolean isServer()
  {
    // This follows EngineMode, not the designer flag set through designer() and engine().
    return !isDesigner();
  }

  /**
   * @return true if the running context is the Process Modeler (Designer)
   * @Deprecated use {@link EngineMode#isEmbeddedInDesigner()} instead
   */
  @Deprecated(forRemoval = true, since = "8.0")
  public boolean isDesigner()
  {
    return EngineMode.isEmbeddedInDesigner();
  }

  /**
   * @return <code>true</code> if the engine runs in {@link EngineMode#DEMO} mode.
   */
  public boolean isNeoActive()
  {
    // True only in DEMO mode. STANDARD and ENTERPRISE both give false.
    return EngineMode.is(EngineMode.DEMO);
  }
}
