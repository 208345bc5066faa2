/*
 * Starts the rich client. main reads "key=value" launch arguments through getArgument, which
 * removes each entry it consumes, then passes the remaining array to DefaultJnlpLauncher.main.
 * Before that hand-off it sets up the cookie handler, display info, native interface, look and
 * feel, splash screen, tooltips, logging, session cookie and several system properties. Afterwards
 * it installs file and message services, starts a keep-alive thread and runs the native event
 * pump. The static fields sessionCookie and ulcServletUri are written only by
 * configureSessionCookie and read by installCookies, getServerBaseUri, getSessionCokie and
 * isLaunched, so those depend on main having reached that step.
 */
package ch.veltavan.ivy.richdialog.client;

import ch.veltavan.ivy.ulc.shared.AllPermissionsFileService2;
import ch.veltavan.util.jnlp.RiaClientPreferences;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.solvozo.base.client.ClientEnvironmentAdapter;
import com.solvozo.base.client.IMessageService;
import com.solvozo.base.client.launcher.LauncherUtilities;
import com.solvozo.base.shared.IClientConfiguration;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;
import com.solvozo.base.shared.logging.SimpleLogManager;
import com.solvozo.environment.jnlp.client.DefaultJnlpLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.lang.math.NumberUtils;

public class RichApplicationLauncher extends DefaultJnlpLauncher
{
  /**
   * Used by setupLogging, which may redirect the log stream itself, so its own messages go through
   * this logger.
   */
  private static final Logger ANONYMOUS_LOGGER = Logger.getAnonymousLogger();
  private static final String TRUE = Boolean.toString(true);
  private static final String FALSE = Boolean.toString(false);
  private static final Logger RIA_LOGGER = LogManager.getLogger("RichApplicationLauncher");
  private static final String LOG_WARNING_MSG = "Could not install session cookie because:";
  /**
   * Holds "JSESSIONID=" plus the session id, set in configureSessionCookie only when a cookie
   * handler exists and the URL parsed; it stays null otherwise, and isLaunched tests exactly that.
   */
  private static String sessionCookie;
  /**
   * The URL from the launch arguments as a URI; every cookie installed by installCookies is stored
   * against it, and getServerBaseUri derives the server root from it.
   */
  private static URI ulcServletUri;

  /**
   * Disables the native interface for a later start of the main method.
   */
  public static void prepareStartInServerVm()
  {
    // main reads this property when deciding whether to open the native interface, so it only has
    // an effect if set before main runs.
    System.setProperty("ch.veltavan.ivy.ulc.client.DisableNativeInterface", TRUE);
  }

  public RichApplicationLauncher(IClientConfiguration config)
  {
    super(config);
  }

  public static void main(String[] customArgs)
  {
    // The instanceof test keeps an already installed NewCookieManager from being wrapped a second
    // time; the previous default handler is passed into the new one.
    if (MacUtil.isRunningInJava7JreOrLaterOnMac() && !(CookieHandler.getDefault() instanceof NewCookieManager))
    {
      CookieManager handler = new NewCookieManager(CookieHandler.getDefault());
      handler.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
      CookieHandler.setDefault(handler);
    }
    // Runs before any argument is parsed; it depends only on the screens.
    analyzeGraphicsEnvironment();
    // The same flag is later passed to runNativeInterfaceEventPump, so the event pump is only run
    // when the interface was opened here.
    boolean isNativeInterfaceDisabled = TRUE.equals(System.getProperty("ch.veltavan.ivy.ulc.client.DisableNativeInterface"));
    if (MacUtil.isRunningInJava7JreOrLaterOnMac()) {
      isNativeInterfaceDisabled = true;
    }
    startNativeInterface(isNativeInterfaceDisabled);

    // Change to ArrayList so we can remove values from the list
    List<String> argsList = new ArrayList<String>(Arrays.asList(customArgs));

    // getArgument removes the look-and-feel entry, so it is not forwarded to the base launcher.
    String lfClassName = getArgument(argsList, "look-and-feel", "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel");
    installLookAndFeel(lfClassName);
    // SplashArgs consumes all splash-screen entries from argsList while it is built; a non-numeric
    // border, progress or max-show value throws out of main here.
    showSplashScreen(new SplashArgs(argsList));
    configureToolTips(argsList);
    setupLogging(argsList);
    // The array handed on is taken at this point: entries consumed above are gone from it, while
    // those read below (URL, session id, extra cookie, 64-bit, timeout, remember-directory) are
    // still in the array.
    customArgs = argsList.toArray(new String[argsList.size()]);
    String urlString = getArgument(argsList, LauncherUtilities.URL_STRING_KEY, "");
    String sessionId = getArgument(argsList, "http-session-id", null);
    // Must run before setAdditionalCookie, because installCookies stores cookies against the
    // ulcServletUri set here.
    configureSessionCookie(urlString, sessionId);

    String cookieName = getArgument(argsList, "additional-cookie-name", null);
    String cookieValue = getArgument(argsList, "additional-cookie-value", null);
    // Both halves are required; for example name "a" and value "b" install the cookie string
    // "a=b".
    if (cookieName != null && cookieValue != null)
    {
      setAdditionalCookie(cookieName + "=" + cookieValue);
    }

    warnWhenRunningOn64BitClient(argsList);
    // Can throw NumberFormatException for a bad timeout value, which ends main before the base
    // launcher starts.
    setSessionTimeOut(argsList);
    setRememberLastDirectory(argsList);
    DefaultJnlpLauncher.main(customArgs);

    ClientEnvironmentAdapter.setFileService(new AllPermissionsFileService2());
    // Routes client messages to MessageService.handleMessage.
    ClientEnvironmentAdapter.setMessageService(new IMessageService()
    {
      public void handleMessage(String msg)
      {
        MessageService.handleMessage(msg);
      }
    });
    startAliveMarkerThread(sessionId);
    // Called last, after the base launcher returned and the services are registered.
    runNativeInterfaceEventPump(isNativeInterfaceDisabled);
  }

  private static void setSessionTimeOut(List<String> applicationArguments)
  {
    String notSet = "notSet";
    // "notSet" marks an absent or empty argument, since getArgument returns the default in both
    // cases.
    String sessionTimeout = getArgument(applicationArguments, "session-timeout-time",notSet);
    String timeoutDescription = getArgument(applicationArguments, "session-timeout-description", "notSetDescription");
    String alternativeWay = getArgument(applicationArguments, "session-timeout-alternative", "notAlternative");
    // The description and alternative entries have already been consumed above, even when no
    // timeout is given.
    if (notSet.equals(sessionTimeout))
    {
      return;
    }
    // isNumber accepts decimals but toLong yields 0 when the text is not a whole number, so "30"
    // passes while "1.5", "0" or "abc" reach the exception.
    if (NumberUtils.isNumber(sessionTimeout) && NumberUtils.toLong(sessionTimeout) > 0)
    {
     if ("notSetDescription".equals(timeoutDescription))
     {
       timeoutDescription = "The application(s) is closed automatically because of the session time out. The session user was already logged out";
     }
     if("notAlternative".equals(alternativeWay))
     {
       alternativeWay = FALSE;
     }
     System.setProperty("session-timeout-time", sessionTimeout);
     System.setProperty("session-timeout-description", timeoutDescription);
     System.setProperty("session-timeout-alternative", alternativeWay);
    }
    else
    {
      // Not caught here, so it propagates out of main.
      throw new NumberFormatException("The session-timeout-time should be a positive number");
    }
  }

  private static void setRememberLastDirectory(List<String> applicationArguments)
  {
    String rememberLastDirectoryAsString = getArgument(applicationArguments, "remember-last-directory", TRUE);
    boolean rememberLastDirectory = true;
    // Only "false" in any letter case turns the option off; any other text, including a
    // misspelling, keeps it on.
    if (FALSE.equalsIgnoreCase(rememberLastDirectoryAsString))
    {
      rememberLastDirectory = false;
    }

    UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", rememberLastDirectory);
  }

  private static void analyzeGraphicsEnvironment()
  {
    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
    // Records each screen's first configuration bounds as "x,y,width,height"; with two screens
    // this yields display.0, display.1 and display.number "2".
    for (int i = 0; i < devices.length; i++)
    {
      Rectangle bound = devices[i].getConfigurations()[0].getBounds();
      ClientEnvironmentAdapter
              .getClientInfo()
              .getSystemProperties()
              .put("ivy.config.display." + i,
                      bound.x + "," + bound.y + "," + bound.width + "," + bound.height);
    }
    ClientEnvironmentAdapter
            .getClientInfo()
            .getSystemProperties()
            .put("ivy.config.display.number",
                    String.valueOf(devices.length));
  }

  private static void warnWhenRunningOn64BitClient(List<String> applicationArguments)
  {
    String showWarningArgument = getArgument(applicationArguments, "client-operating-system-64-bit-show-warning", FALSE);
    // Boolean.valueOf is true only for "true" in any case, so the default "false" or any other
    // text disables the warning.
    boolean doWarnIfRunningOn64BitOs = Boolean.valueOf(showWarningArgument);
    String architecture = System.getProperty("os.arch");
    // Any architecture name containing "64", such as "amd64", counts as a 64-bit JRE; a missing
    // property counts as not 64-bit.
    boolean isRunningWith64bitJre = (architecture != null) ? architecture.contains("64") : false;
    if (isRunningWith64bitJre && doWarnIfRunningOn64BitOs)
    {
      // Title and message are read, and so removed from the list, only when the dialog is shown.
      String warnTitle = getArgument(applicationArguments, "client-operating-system-64-bit-warn-title", "64 bit client detected");
      String warnMessage = getArgument(applicationArguments, "client-operating-system-64-bit-warn-message",
              "You are running this application with a 64 bit client, some parts of the application may not behave as expected.");
      JOptionPane.showMessageDialog(null, warnMessage, warnTitle, JOptionPane.WARNING_MESSAGE);
    }
  }

  private static void startNativeInterface(boolean isNativeInterfaceDisabled)
  {
    if (!isNativeInterfaceDisabled)
    {
      // Set before NativeInterface.open so it is in place when the native interface starts.
      System.setProperty("sun.awt.disableMixing", TRUE);
      try
      {
        NativeInterface.open();
      }
      catch (Exception ex)
      {
        // Failure is only logged, so the launch goes on without native components.
        RIA_LOGGER.log(Level.SEVERE, "Can't start native interface.", ex);
      }
    }
  }

  private static void runNativeInterfaceEventPump(boolean isNativeInterfaceDisabled)
  {
    if (!isNativeInterfaceDisabled)
    {
      try
      {
        // Exceptions from the pump are logged rather than thrown out of main.
        NativeInterface.runEventPump();
      }
      catch (Exception ex)
      {
        RIA_LOGGER.log(Level.SEVERE, "Can't run the native event pump.", ex);
      }
    }
  }

  private static void startAliveMarkerThread(final String sessionId)
  {
    Thread markerThread = new Thread("Alive Marker Thread")
    {
      public void run()
      {
        // Writes the last-usage mark for the session about once per second; sessionId may be null
        // when no http-session-id was given.
        do
        {
          RiaClientPreferences.setLastUsage(sessionId);
          try
          {
            // An interrupt only cuts one sleep short; the loop has no exit.
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            // Safe to ignore
          }
        }
        while (true);
      }
    };
    // As a daemon the endless loop does not keep the JVM running.
    markerThread.setDaemon(true);
    markerThread.start();
  }

  protected static void setupLogging(List<String> argsList)
  {
    // Both entries are consumed whether or not logging to file applies; the suffix is only used
    // for the temporary fallback file.
    String logFile = getArgument(argsList, "log-to-file", null);
    String logFileSuffix = getArgument(argsList, "log-to-file-suffix", "");
    // Redirection needs SimpleLogManager because setLogStream is called on it.
    if (logFile != null && LogManager.getLogManager() instanceof SimpleLogManager)
    {
      try
      {
        if (UlcClientSideUtils.isRelative(logFile))
        {
          ANONYMOUS_LOGGER.log(Level.FINE, "File is relative: " + logFile);
          // A relative name is placed under java.io.tmpdir, so "client.log" ends up in the system
          // temp directory.
          logFile = UlcClientSideUtils.concatPathAndFile(System.getProperty("java.io.tmpdir"), logFile);
        }

        File file = new File(logFile);
        // Missing parent directories are created so that opening the PrintStream does not fail for
        // that reason.
        if (!file.getParentFile().exists())
        {
          file.getParentFile().mkdirs();
          ANONYMOUS_LOGGER.log(Level.FINE, "File parents were created: " + logFile);
        }

        PrintStream logStream = new PrintStream(file);
        ANONYMOUS_LOGGER.log(Level.INFO, "Writing to log file: " + logFile);
        ((SimpleLogManager) LogManager.getLogManager()).setLogStream(logStream);
      }
      catch (FileNotFoundException ex)
      {
        ANONYMOUS_LOGGER.log(Level.WARNING, "Cannot create/write configured log file: " + logFile, ex);
        try
        {
          // Fallback when the configured file cannot be opened: a new temp file named with the
          // prefix plus the suffix and ending in ".log".
          File tempFile = File.createTempFile("axonivy_ulc_client" + logFileSuffix, ".log");
          PrintStream logStream = new PrintStream(tempFile);
          ANONYMOUS_LOGGER.log(Level.WARNING, "Created default log file: " + tempFile.getCanonicalPath());

          ((SimpleLogManager) LogManager.getLogManager()).setLogStream(logStream);
        }
        catch (Exception ex2)
        {
          // If even the temp file fails, the log manager keeps its current stream.
          ANONYMOUS_LOGGER.log(Level.WARNING, "Can not create/write default log file either, writing to console.", ex2);
        }
      }
    }
  }

  private static String findCookie(String searchString, List<String> cookies)
  {
    // Returns the first cookie string that contains searchString anywhere, or null when the list
    // is null or none matches.
    String cookieFound = null;
    if (cookies != null)
    {
      for (String cookie : cookies)
      {
        if (cookie.indexOf(searchString) >= 0)
        {
          cookieFound = cookie;
          break;
        }
      }
    }
    return cookieFound;
  }

  private static void configureSessionCookie(String url, String sessionId)
  {
    String cookieFound = null;
    // Starts empty; cookieHandler.get returns the headers the handler would send to the URI.
    Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
    CookieHandler cookieHandler = CookieHandler.getDefault();
    if (cookieHandler != null)
    {
      try
      {
        // A bad URL throws here, before sessionCookie is assigned, so sessionCookie and isLaunched
        // stay unset.
        ulcServletUri = new URI(url);
        // With a null sessionId string concatenation produces "JSESSIONID=null".
        sessionCookie = "JSESSIONID=" + sessionId;
        requestHeaders = cookieHandler.get(ulcServletUri, requestHeaders);
        List<String> cookies = requestHeaders.get("Cookie");
        cookieFound = findCookie("JSESSIONID", cookies);
        if (cookieFound == null)
        {
          // Falls back to the Cookie2 header when no JSESSIONID appears in the Cookie header.
          cookies = requestHeaders.get("Cookie2");
          cookieFound = findCookie("JSESSIONID", cookies);
        }

        // Four cases: a cookie present with no id is kept; a present cookie equal to the wanted
        // one is kept; a different one is overwritten; no cookie and an id installs it; no cookie
        // and no id only warns.
        if (cookieFound != null)
        {
          if (sessionId == null)
          {
            RIA_LOGGER.finer("No http-session-id parameter provided, but session cookie is already installed: " + cookieFound);
          }
          else
          {
            // Compared as whole strings, so the header entry must be exactly "JSESSIONID=<id>" to
            // count as correct.
            if (cookieFound.equals(sessionCookie))
            {
              RIA_LOGGER.finer("Session cookie is already installed: " + cookieFound);
            }
            else
            {
              RIA_LOGGER.warning("Wrong session cookie is installed: " + cookieFound + " it should be: " + sessionCookie + ".");
              RIA_LOGGER.warning("Overwrite wrong session cookie with correct session cookie: " + sessionCookie);
              installCookies(cookieHandler, Arrays.asList(sessionCookie));
            }
          }
        }
        else
        {
          if (sessionId == null)
          {
            RIA_LOGGER.warning("No http-session-id parameter provided. ULC client will run in a new http session!");
          }
          else
          {
            RIA_LOGGER.finer("Install session cookie: " + sessionCookie);
            installCookies(cookieHandler, Arrays.asList(sessionCookie));
          }
        }
      }
      catch (IOException ex)
      {
        RIA_LOGGER.log(Level.SEVERE, LOG_WARNING_MSG, ex);
      }
      catch (URISyntaxException ex)
      {
        RIA_LOGGER.log(Level.SEVERE, LOG_WARNING_MSG, ex);
      }
    }
    else
    {
      logForUnsuccessCookieInstallation();
    }
  }

  private static void logForUnsuccessCookieInstallation()
  {
    RIA_LOGGER.log(Level.WARNING, "Could not install session cookie because no cookie handler is installed!");
  }

  private static void installCookies(CookieHandler cookieHandler, List<String> cookieList) throws IOException
  {
    // Presents the cookies as a Set-Cookie response header from ulcServletUri, so the handler
    // stores them as if the server had sent them.
    Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
    responseHeaders.put("Set-Cookie", cookieList);
    cookieHandler.put(ulcServletUri, responseHeaders);
  }

  private static void setAdditionalCookie(String cookie)
  {
    CookieHandler cookieHandler = CookieHandler.getDefault();
    if (cookieHandler != null)
    {
      try
      {
        installCookies(cookieHandler, Arrays.asList(cookie));
      }
      catch (IOException ex)
      {
        RIA_LOGGER.log(Level.SEVERE, LOG_WARNING_MSG, ex);
      }
    }
    else
    {
      logForUnsuccessCookieInstallation();
    }
  }

  private static void configureToolTips(List<String> argsList)
  {
    // Each delay is optional and taken as milliseconds by ToolTipManager.
    String initialDelay = getArgument(argsList, "tool-tip-initial-delay", null);
    String dismissDelay = getArgument(argsList, "tool-tip-dismiss-delay", null);
    String reshowDelay = getArgument(argsList, "tool-tip-reshow-delay", null);

    if (initialDelay != null)
    {
      try
      {
        // A non-integer value throws here and is ignored below, leaving the current delay
        // unchanged.
        int delay = Integer.parseInt(initialDelay);
        ToolTipManager.sharedInstance().setInitialDelay(delay);
      }
      catch (Exception e)
      {
        // Safe to ignore
      }
    }
    if (dismissDelay != null)
    {
      try
      {
        int delay = Integer.parseInt(dismissDelay);
        ToolTipManager.sharedInstance().setDismissDelay(delay);
      }
      catch (Exception e)
      {
        // Safe to ignore
      }
    }
    if (reshowDelay != null)
    {
      try
      {
        int delay = Integer.parseInt(reshowDelay);
        ToolTipManager.sharedInstance().setReshowDelay(delay);
      }
      catch (Exception e)
      {
        // Safe to ignore
      }
    }
  }

  private static Color getColor(String colorString)
  {
    // Accepts three comma-separated numbers of one to three digits with optional spaces, such as "
    // 12, 34,56 ".
    Pattern pattern = Pattern.compile("\\s*([0-9]{1,3})\\s*,\\s*([0-9]{1,3})\\s*,\\s*([0-9]{1,3})\\s*");
    Matcher matcher = pattern.matcher(colorString);
    // Each component must also be at most 255, so "300,0,0" falls through to black, as does any
    // text that does not match, such as "#fff".
    if (matcher.matches() && Integer.parseInt(matcher.group(1)) <= 255 && Integer.parseInt(matcher.group(2)) <= 255
            && Integer.parseInt(matcher.group(3)) <= 255)
    {
      return new Color(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
              Integer.parseInt(matcher.group(3)));
    }
    else
    {
      return Color.BLACK;
    }
  }

  /**
   * Extract and remove an optional argument.
   * 
   * @param argsList
   *          arguments list
   * @param key
   *          the key name in the list
   * @param defaultValue
   *          returned if the key does not exist or its value is empty
   * @return the argument value, or the default value if it does not exist or is empty; a found key-value pair is
   *         removed from the list
   */
  private static String getArgument(List<String> argsList, String key, String defaultValue)
  {
    // Appending "=" makes the key match only a whole name, so "show" does not match
    // "show-splash-screen=true".
    key += "=";
    Iterator<String> iter = argsList.iterator();
    while (iter.hasNext())
    {
      String arg = iter.next();
      // Only the first matching entry is removed; a repeated key stays in the list for a later
      // call.
      if (arg.startsWith(key))
      {
        String value = arg.substring(key.length()).trim();
        iter.remove();
        // An entry like "url=" is still removed but yields the default.
        return value.length() == 0 ? defaultValue : value;
      }
    }
    return defaultValue;
  }

  private static void showSplashScreen(SplashArgs args)
  {
    ImageIcon image = null;
    // No window is created when show-splash-screen is anything but "true", or when no image loads.
    if (!args.show)
    {
      return;
    }
    image = loadSplashScreenImage(args.imageUrl);
    if (image == null)
    {
      return;
    }

    SplashScreen splash = new SplashScreen(image, args);
    // The closer thread hides the splash once the application shows a frame or the time limit
    // passes.
    SplashScreenCloser splashScreenCloser = new SplashScreenCloser(splash, args.maxShowSeconds);
    splashScreenCloser.start();
  }

  private static ImageIcon loadSplashScreenImage(String splashScreenUrl)
  {
    ImageIcon image = null;
    // A blank or missing URL skips straight to the bundled image.
    if (splashScreenUrl != null && splashScreenUrl.trim().length() > 0)
    {
      try
      {
        image = new ImageIcon(new URL(splashScreenUrl));
        // ImageIcon loads the image before returning, so anything other than COMPLETE means the
        // URL gave no usable image.
        if (image.getImageLoadStatus() != MediaTracker.COMPLETE)
        {
          image = null;
        }
      }
      catch (MalformedURLException ex)
      {
        RIA_LOGGER.warning("Splash screen url is malformed " + ex);
      }
    }
    if (image == null)
    {
      // Falls back to the ivySplash.png resource next to this class; null is returned if that does
      // not load either.
      image = new ImageIcon(RichApplicationLauncher.class.getResource("ivySplash.png"));
      if (image.getImageLoadStatus() != MediaTracker.COMPLETE)
      {
        image = null;
      }
    }
    return image;
  }

  private static String installLookAndFeel(String lfToInstall)
  {
    String installedLf = null;

    RIA_LOGGER.info("Installing <" + lfToInstall + "> on client...");
    // Tries the requested class first, then the fixed default; the result is null when both fail,
    // and main does not use it.
    if (UIManagerHelper.setLookAndFeel(lfToInstall))
    {
      installedLf = lfToInstall;
    }
    else
    {
      String DEFAULT_LOOK_AND_FEEL = "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel";

      RIA_LOGGER.warning(new StringBuilder().append("Could not install requested LF <").
                         append(lfToInstall).
                         append(">, installing default LF instead (").
                         append(DEFAULT_LOOK_AND_FEEL).append(")").toString());
      if (UIManagerHelper.setLookAndFeel(DEFAULT_LOOK_AND_FEEL))
      {
       installedLf = DEFAULT_LOOK_AND_FEEL;
      }
    }
    return installedLf;
  }

  /**
   * Values for the splash window, parsed from the launch arguments and removed from them as they
   * are read.
   */
  static class SplashArgs
  {
    /**
     * True only for "true" in any case; the default is true.
     */
    private boolean show;
    private String imageUrl;
    private Color bgColor;
    private Color fgColor;

    private int borderWidth;
    private String msg;
    /**
     * Zero means no progress bar, a negative value an indeterminate bar, a positive value the
     * seconds until the bar is full.
     */
    private int progressSeconds;

    /**
     * Zero or less means no time limit, see SplashScreenCloser.
     */
    private int maxShowSeconds;

    public SplashArgs(List<String> jnlpArgs)
    {
      show = Boolean.parseBoolean(getArgument(jnlpArgs, "show-splash-screen", TRUE));
      imageUrl = getArgument(jnlpArgs, "splash-screen-url", null);
      bgColor = getColor(getArgument(jnlpArgs, "splash-screen-bg-color", "0,0,0"));
      fgColor = getColor(getArgument(jnlpArgs, "splash-screen-fg-color", "255,255,255"));
      // Integer.parseInt throws on non-numeric text here and in the two other numeric arguments.
      borderWidth = Integer.parseInt(getArgument(jnlpArgs, "splash-screen-border-width", "3"));
      msg = getArgument(jnlpArgs, "splash-screen-msg", "");
      progressSeconds = Integer.parseInt(getArgument(jnlpArgs, "splash-screen-progress", "7"));
      maxShowSeconds = Integer.parseInt(getArgument(jnlpArgs, "splash-screen-max-show", "0"));
    }

    public Color getBgColor()
    {
      return bgColor;
    }

    public Color getFgColor()
    {
      return fgColor;
    }

    public int getBorderWidth()
    {
      return borderWidth;
    }

    public int getProgressSeconds()
    {
      return progressSeconds;
    }
  }

  static class SplashScreen extends JWindow
  {
    private JProgressBar fProgressBar;

    public SplashScreen(ImageIcon image, SplashArgs args)
    {
      // Registered before the window is shown so that its windowOpened event is caught.
      fixIssue24322Jre7Update25JnlpClassLoaderBug();
      int borderWidth = args.getBorderWidth();
      // The border width is also the vertical gap between image and bottom component.
      JPanel content = new JPanel(new BorderLayout(0, borderWidth));
      content.setBackground(args.getBgColor());
      content.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
      content.add(new JLabel(image), BorderLayout.CENTER);

      int progressSeconds = args.getProgressSeconds();
      if (progressSeconds != 0)
      {
        fProgressBar = new JProgressBar();
        // A negative setting shows an indeterminate bar.
        if (progressSeconds < 0)
        {
          fProgressBar.setIndeterminate(true);
        }
        else
        {
          // For example 7 seconds gives a maximum of 14, matching the half-second values the
          // closer sends.
          fProgressBar.setMaximum(progressSeconds * 2); // progress is counted in half seconds
        }
        fProgressBar.setStringPainted(true);
        // The message is painted inside the bar, so with a bar there is no separate label and the
        // foreground color is not used.
        fProgressBar.setString(args.msg);
        content.add(fProgressBar, BorderLayout.SOUTH);
      }
      else if (args.msg != null && args.msg.length() > 0)
      {
        // Without a progress bar the message, if not empty, appears as a centered label in the
        // foreground color.
        JLabel label = new JLabel(args.msg);
        label.setBackground(args.getBgColor());
        label.setForeground(args.getFgColor());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        content.add(label, BorderLayout.SOUTH);
      }
      setContentPane(content);
      pack();
      // A null reference centers the window on the screen.
      setLocationRelativeTo(null);
      setVisible(true);
      this.toFront();
    }

    private void fixIssue24322Jre7Update25JnlpClassLoaderBug()
    {
      addWindowListener(new WindowAdapter()
        {
          @Override
          public void windowOpened(WindowEvent e)
          {
            // windowOpened runs on the event dispatch thread, so this gives that thread the
            // launcher's class loader as its context class loader.
            Thread.currentThread().setContextClassLoader(RichApplicationLauncher.class.getClassLoader());
          }
        });
    }

    public void setProgress(int value)
    {
      // No-op when the splash was built without a progress bar.
      if (fProgressBar != null)
      {
        fProgressBar.setValue(value);
      }
    }
  }

  static class SplashScreenCloser extends Thread
  {
    private SplashScreen fSplashScreen;
    private int fMaxShowSeconds;

    public SplashScreenCloser(SplashScreen splashScreen, int maxShowSeconds)
    {
      super("SplashScreenCloser");
      fSplashScreen = splashScreen;
      // Integer.MAX_VALUE stands for no limit, so the splash then stays until a frame becomes
      // visible.
      fMaxShowSeconds = (maxShowSeconds <= 0 ? Integer.MAX_VALUE : maxShowSeconds);
      setDaemon(true);
    }

    @Override
    public void run()
    {
      // A one-element array lets the Runnable below set the flag the loop reads.
      final boolean[] doClose = { false };
      try
      {
        final long begin = System.currentTimeMillis();
        while (!doClose[0])
        {

          // The check runs on the event dispatch thread and invokeAndWait blocks until it is done,
          // so doClose is updated before the loop tests it again.
          SwingUtilities.invokeAndWait(new Runnable()
            {
              public void run()
              {
                int open = 0;
                // The splash is a JWindow, not a Frame, so only the application's own visible
                // frames are counted.
                for (Frame window : Frame.getFrames())
                {
                  if (window.isVisible())
                  {
                    ++open;
                  }
                }
                // Elapsed time is truncated to whole seconds, so with a limit of 5 the splash
                // closes once 6000 ms have passed.
                if (open > 0 || (System.currentTimeMillis() - begin) / (1000) > fMaxShowSeconds)
                {
                  doClose[0] = true;
                }
                else
                {
                  // Elapsed milliseconds in half seconds, for example 3200 ms gives 6.
                  int halfSeconds = (int) (System.currentTimeMillis() - begin) / 500;
                  fSplashScreen.setProgress(halfSeconds);
                }
              }
            });
          // Polls about every 50 ms.
          Thread.sleep(50);
        }
        // Also reached when the limit ends the loop; the window is hidden and released here.
        if (fSplashScreen.isVisible())
        {
          fSplashScreen.setVisible(false);
          fSplashScreen.dispose();
        }
      }
      catch (Exception ex)
      {
        // Any failure, including an interrupt of the sleep, ends the loop and leaves the splash as
        // it is.
        RIA_LOGGER.log(Level.SEVERE, "Error in splash screen closer thread ", ex);
      }
    }
  }
  
  /**
   * Identifies the uri of the server as used to connect to the server it self.
   */
  public static URI getServerBaseUri()
  {
    String serverBaseUri = ulcServletUri.toASCIIString();
    serverBaseUri = removeLastPathSegment(serverBaseUri);
    serverBaseUri = removeLastPathSegment(serverBaseUri);
    serverBaseUri = removeLastPathSegment(serverBaseUri);
    try
    {
      return new URI(serverBaseUri);
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalStateException("Ulc servlet uri '"+ulcServletUri.toASCIIString()+"' has wrong format", ex);
    }
  }
  
  private static String removeLastPathSegment(String uri)
  {
    // Cuts at the last slash, so a trailing slash as in ".../d/" removes only the empty segment
    // after it.
    int pos = uri.lastIndexOf('/');
    if (pos < 0)
    {
      throw new IllegalStateException("Cannot remove last path segment on '"+uri+"' because there is none");
    }
    return uri.substring(0, pos);
  }

  public static String getSessionCokie()
  {
    // Returns "JSESSIONID=<id>", or null until configureSessionCookie has assigned it.
    return sessionCookie;
  }

  public static boolean isLaunched()
  {
    // True once configureSessionCookie has set the cookie string, which happens whenever a cookie
    // handler exists and the URL parses, even without a session id.
    return sessionCookie != null;
  }
}
