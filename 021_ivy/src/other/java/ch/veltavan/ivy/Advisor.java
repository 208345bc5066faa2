package ch.veltavan.ivy;

import ch.veltavan.io.FileUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Version;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;

/**
 * Singleton Class that advises the application of its type and version
 *
 */
public class Advisor
{
  /**
   * These defaults are overwritten by the constructor. They apply only if a bundle value cannot be
   * read. The build date stays at construction time when BuildDate does not parse.
   */
  private boolean isDeveloperMode = false;
  private boolean isReleaseCandidate = false;
  private boolean isServer = false;
  private String applicationShortName;
  private String applicationName;
  private String vendorName;
  private Version version = new Version(4,0,0,0);
  private String copyright = "© 1994-2012 ExampleSoft";
  private String copyrightHtml = "&copy; 1994-2012 <a href=\"http://www.examplesoft.example\">ExampleSoft</a>";
  private Date buildDate = new Date();
  private boolean isTesting = false;
  private static Advisor instance;

  /**
   * Initialization
   */
  static
  {
    // A missing bundle or any missing key throws inside this block. It is logged and instance
    // stays null, so getAdvisor() then returns null.
    try
    {
      ResourceBundle app = ResourceBundle.getBundle("ch/veltavan/ivy/Advisor");
      ResourceBundle patch = ResourceBundle.getBundle("ch/veltavan/ivy/Patch");
      instance = new Advisor(app, patch);
    }
    catch(Throwable th)
    {
      Logger.getClassLogger(Advisor.class).error("Could not read Advisor.properties or Patch.properties file", th);
      // With assertions enabled, a failed load becomes an AssertionError during class
      // initialisation. Without them, initialisation completes with no instance.
      assert false : "Could not read Advisor.properties or Patch.properties file";
    }
  }

  /**
   * Constructor
   * @param app
   * @param patch
   */
  private Advisor(ResourceBundle app, ResourceBundle patch)
  {
    // Boolean.valueOf(String) is true only for "true" in any case. Any other text, including
    // empty, gives false.
    isDeveloperMode = Boolean.valueOf(app.getString("IsDeveloperBuild"));
    isReleaseCandidate = Boolean.valueOf(app.getString("IsReleaseCandidate"));
    applicationShortName = app.getString("ApplicationShortName");
    applicationName = app.getString("ApplicationName");
    vendorName = app.getString("VendorName");
    isServer = Boolean.valueOf(app.getString("IsServer"));
    isTesting = Boolean.valueOf(app.getString("IsTesting"));
    
    String appVersion = app.getString("ApplicationVersion");
    String revisionNumber = patch.getString("RevisionNumber");
    String patchNumber = patch.getString("PatchNumber");
    // Version is built from the application version plus the patch and revision numbers of the
    // separate Patch bundle.
    version = new Version(appVersion, patchNumber, revisionNumber);
    copyright = app.getString("Copyright");
    copyrightHtml = app.getString("CopyrightHtml");
    try
    {
      // Expects "yyyy-MM-dd". Text after a parseable prefix is ignored. A ParseException leaves
      // buildDate at its default.
      buildDate = new SimpleDateFormat("yyyy-MM-dd").parse(patch.getString("BuildDate"));
    }
    catch(ParseException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Checks developer mode
   * @return true if advisor is running in developer mode.
   */
  public boolean isDeveloperMode()
  {
    return isDeveloperMode;
  }

  /**
   * Checks release candidate
   * @return true if advisor is running in a release candidate build.
   */
  public boolean isReleaseCandidate()
  {
    return isReleaseCandidate;
  }
  
  /**
   * Checks server mode
   * @return true if advisor is running in a server.
   */
  public boolean isServer()
  {
    return isServer;
  }
  
  /**
   * Get copyright
   * @return Copyright string
   */
  public String getCopyright()
  {
    return copyright;
  }
  
  public String getCopyrightHtml()
  {
    return copyrightHtml;
  }

  /**
   * Get version
   * @return version
   */
  public Version getVersion()
  {
    return version;
  }

  /**
   * Get build date
   * @return build date
   */
  public Date getBuildDate()
  {
    return buildDate;
  }

  /**
   * Return this instance.
   * @return default instance
   */
  public static Advisor getAdvisor()
  {
   // Null if the static initialiser failed to read either bundle.
   return instance;
  }

  /**
   * Application name
   * @return application name
   */
  public String getApplicationName()
  {
    return applicationName;
  }

  /**
   * Application ShortName used in console message etc.
   * @return Short name
   */
  public String getApplicationShortName()
  {
    return applicationShortName;
  }

  /**
   * Set application name
   * @param _applicationName
   */
  public void setApplicationName(String _applicationName)
  {
    applicationName = _applicationName;
  }

  /**
   * Sets short application name
   * @param _applicationShortName
   */
  public void setApplicationShortName(String _applicationShortName)
  {
    applicationShortName = _applicationShortName;
  }

  /**
   * Returns vendor name
   * @return manufacturer name
   */
  public String getVendorName()
  {
    return vendorName;
  }

  /**
   * Set vendor name
   * @param _vendorName
   */
  public void setVendorName(String _vendorName)
  {
    vendorName = _vendorName;
  }

  /**
   * Set isServer
   * @param _isServer
   */
  public void setServer(boolean _isServer)
  {
    isServer = _isServer;
  }

  /**
   * Set developer mode
   * @param _isDevelop
   */
  public void setDeveloperMode(boolean _isDevelop)
  {
    isDeveloperMode = _isDevelop;
  }

  public void setReleaseCandidate(boolean isReleaseCandidate)
  {
    this.isReleaseCandidate = isReleaseCandidate;
  }
  
  /**
   * Is designer
   * @return if app is designer
   */
  public boolean isDesigner()
  {
    // Designer is defined purely as "not server", so setServer() also changes this result.
    return !isServer();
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
  
  public boolean isTesting()
  {
    return isTesting;
  }

  public void setTesting(boolean isTesting)
  {
    this.isTesting = isTesting;
  }
  
}
