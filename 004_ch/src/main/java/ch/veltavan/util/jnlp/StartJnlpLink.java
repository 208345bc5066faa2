package ch.veltavan.util.jnlp;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a JNLP file from a server and starts it with the default JNLP application.
 * <p>
 * <b>Requires the java.awt.Desktop class (Java 1.6 or later).</b><br>
 * </p>
 */
public class StartJnlpLink extends AbstractSimpleConsoleApplication
{
  private static final String VERSION = "1.1";

  private String link;

  /**
   * Starts a JNLP file referenced by a web link
   * @param args
   */
  public StartJnlpLink(String[] args)
  {
    super(args, StartJnlpLink.class.getSimpleName() + " Version " + VERSION);
    checkJreVersion();

    debug("Running " + StartJnlpLink.class.getSimpleName() + (isDebug() ? " in debug mode " : " ") + "with " + link + ".");
    URL url = getUrl(link);
    List<String> content = getContent(url);
    debug("Read " + content.size() + " lines of content.");
    checkContent(content);
    removeOldSessionData();
    String[] params = getSessionId(content);
    String appUrl = params == null ? null : params[0];
    String sessionId = params == null ? null : params[1];
    storeSessionId(appUrl, sessionId);
    File jnlpFile = writeFile(content);
    debug("Written content to temporary JNLP file: " + jnlpFile);
    openJnlp(jnlpFile);
    debug("Opening " + jnlpFile + " with default application.");
    debug("Done.");
  }

  @Override
  protected void readArgs(List<String> args)
  {
    super.readArgs(args);
    if (args.isEmpty())
    {
      error("Missing <link> argument! Don't know what to start. Program will exit.");
      printHelpAndExit(true, true);
    }
    link = args.get(0);
  }

  /**
   * Gets the session id of a running RIA application from the JNLP codebase
   * @return first element is the application URL, second element is the session id, or null if not found
   */
  private static String[] getSessionId(List<String> content)
  {
    Pattern pattern = Pattern.compile(".*?codebase=\"(.*?://.*?/ivy/pro/[^/]+/).*;jsessionid=([a-fA-F0-9]+)\".*");

    for (String line : content)
    {
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches())
      {
        return new String[]{ matcher.group(1), matcher.group(2) };
      }
    }
    return null;
  }

  private void checkContent(List<String> content)
  {
    // rudimentary check
    if (content.size() < 2 || !(content.get(0).toLowerCase().contains("jnlp") || content.get(1).toLowerCase().contains("jnlp")))
    {
      debug("Retrieved content does not seem to be a JNLP file (request was probably redirected to existing application). Exiting...");
      printHelpAndExit(false, true);
    }
  }

  private void checkJreVersion()
  {
    try
    {
      Class.forName("java.awt.Desktop");

    } catch (ClassNotFoundException e)
    {
      error("You need at least Java (JRE) 1.6 to run this program.");
      printHelpAndExit(false, true);
    }
  }

  /**
   * Uses the Java 6 API to start up the java web start client
   * @param jnlpFile
   */
  private void openJnlp(File jnlpFile)
  {
    if (!jnlpFile.getName().endsWith(".jnlp"))
    {
      error("Filename must end with '.jnlp', but was '" + jnlpFile.getName() + "'.");
      printHelpAndExit(false, true);
    }

    if (!Desktop.isDesktopSupported())
    {
      error("Desktop class is not supported on this platform.");
      printHelpAndExit(false, true);
    }

    try
    {
      Desktop.getDesktop().open(jnlpFile);
      return;
    }
    catch (UnsupportedOperationException e)
    { error("Desktop.open() is not supported on this platform."); }
    catch (IOException e)
    { error("There is no associated application for file '" + jnlpFile + "'."); }
    catch (SecurityException e)
    { error("Security permissions are not sufficient to start '" + jnlpFile + "' with default application."); }
    catch (Exception e)
    { error("Unexpected error when trying to start '" + jnlpFile + "'."); }

    printHelpAndExit(false, true);

  }

  /**
   * Writes the file to the disk.
   * @param content the content of the file.
   * @return the file
   */
  private File writeFile(List<String> content)
  {
    BufferedWriter w = null;
    File jnlpFile = null;
    try
    {
      jnlpFile = File.createTempFile("temp", ".jnlp");
      w = new BufferedWriter(new FileWriter(jnlpFile));
      for (String line : content) { w.write(line); w.newLine(); }
    }
    catch (IOException ex)
    {
      if (jnlpFile == null)
      { error("Could not create temporary JNLP file."); }
      else
      { error("Could not write to temporary JNLP file '" + jnlpFile + "'."); }
      printHelpAndExit(false, true);
    }
    finally
    {
      try
      { if (w!=null) { w.close(); }}
      catch (IOException e)
      { error(e.toString()); printHelpAndExit(false, true); }
    }
    return jnlpFile;
  }

  private List<String> getContent(URL url)
  {
    List<String> lines = new ArrayList<String>();

    BufferedReader r = null;
    try
    {
      HttpURLConnection.setFollowRedirects(true);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setUseCaches(false);
      
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        error("Connection error (" +  conn.getResponseMessage() + "). Is process engine running and link accessible?");
        printHelpAndExit(false, true);
      }
      Object content = conn.getContent();
      if (content instanceof InputStream)
      {
        debug("Reading content of '" + url + "'...");
        r = new BufferedReader(new InputStreamReader((InputStream)content));
        String line;
        while((line = r.readLine()) != null)
        {
          lines.add(line);
          debug(line);
        }
      }
    }
    catch (UnknownServiceException ex)
    {
      if ("no content-type".equals(ex.getMessage())
          && (url.toExternalForm().contains(";jsessionid=")))
      {
        // the request was successful, but got redirected to an existing application
        debug("Opened a new RIA application in existing session. Exiting...");
      }
      else
      {
        error("Resource at '" + url + "' could not be retrieved or read (" + ex + ").");
      }
      printHelpAndExit(false, true);
    }
    catch (IOException ex)
    {
      error("Resource at '" + url + "' could not be retrieved or read (" + ex + ").");
      printHelpAndExit(false, true);
    }
    finally
    {
      try
      { if (r!=null) { r.close(); }}
      catch (IOException e)
      { error(e.toString()); printHelpAndExit(false, true); }
    }
    return lines;
  }

  /**
   * Extracts the URL from the given web link.
   * <p>
   * If there is a previous valid session for the given URL, then the URL is modified accordingly.
   * </p>
   * @param startLink a web link referencing a JNLP file
   * @return an URL
   */
  private URL getUrl(String startLink)
  {
    String customStartLink = startLink;
    if (!customStartLink.toLowerCase().startsWith("http://"))
    {
      error("<link> must be a HTTP-URL.");
    }

    // check whether there is a session id to be used
    String sessionId = findPreviousSessionId(customStartLink);

    if (sessionId != null)
    {
      // find query args, i.e. after ? 
      int cut = customStartLink.lastIndexOf('?');
      if (cut > 0)
      {
        // insert before
        String url = customStartLink.substring(0, cut);
        String args = customStartLink.substring(cut);
        customStartLink = url + ";jsessionid=" + sessionId + args; 
      }
      else
      {
        customStartLink = customStartLink + ";jsessionid=" + sessionId;
      }
      
      debug("Found previous session id, adjusting link: " + customStartLink); 
    }

    URL url = null;
    try
    {
      url = new URL(customStartLink);
    }
    catch (MalformedURLException ex)
    {
      error("The provided link '" + customStartLink + "' is not a valid URL (" + ex + ").");
      printHelpAndExit(false, true);
    }
    return url;
  }

  /**
   * Checks client preferences whether there is a stored session that matches the given link.
   * @param startLink prefix of an URL (e.g. http://localhost/MyApplication/)
   * @return a (non-expired) session id corresponding to the given startLink
   */
  private String findPreviousSessionId(String startLink)
  {
    return RiaClientPreferences.getValidSessionId(startLink);
  }

  /**
   * Stores the found session information into the client's preferences store.
   * @param appUrl start of the url (e.g. http://localhost/MyApplication/)
   * @param sessionId the corresponding session id (e.g. 12345ABC)
   */
  private void storeSessionId(String appUrl, String sessionId)
  {
    if (appUrl == null || sessionId == null) { return; }
    debug("Storing session information: " + appUrl + " -> jsessionid=" + sessionId + ".");
    RiaClientPreferences.setSessionId(appUrl, sessionId);
  }
  
  private void removeOldSessionData()
  {
    // session data older than 24 hours (= 60x60x24 seconds) is removed
    RiaClientPreferences.clearSessionStore(60 * 60 * 24);
  }

  @Override
  protected void printHelp()
  {
    System.out.println(getClass().getSimpleName() + " Version "+VERSION+"\n"
      + "Usage:\n"
      + "  " + StartJnlpLink.class.getSimpleName() + " [-help] [-debug] [-nogui] <link>\n"
      + "Purpose:\n"
      + "  Retrieves the JNLP file at the given link location and starts it with the system's default application for '.jnlp' files.\n"
      + "Arguments:\n"
      + "  <link> must be a HTTP-URL that points to the contents of a valid JNLP file (e.g. an URL to a ../ivy/pro/../myProcessStart.ivp)\n"
      + "Switches:\n"
      + "  -debug prints some verbose debug output\n"
      + "  -nogui do not show (error) dialogs, only print to console\n"
      + "  -help prints this text"
    );
  }

  public static void main(String[] args)
  {
    new StartJnlpLink(args);
  }

}
