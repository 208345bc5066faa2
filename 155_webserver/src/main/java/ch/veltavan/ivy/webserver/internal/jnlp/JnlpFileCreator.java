/*
 * Builds Java Web Start (JNLP) XML descriptors as strings for rich dialog clients: a main
 * descriptor for each launch request, and a component descriptor for each ULC extension it
 * references. The public entry points first derive absolute URIs from the servlet request (context
 * path, servlet path, path info and query string). They then pass these to content builders that
 * append the sections into one StringBuilder in a fixed order: information, resources, per-OS
 * native resources, security, and finally the application, applet or component description. Values
 * come from JnlpConfiguration (user settings falling back to its defaults), an optional
 * ulcconfig.any file, the library lists of IvyUlcLibraries, and request or session data. A
 * forApplet flag, detected from the request URI suffix, decides whether arguments become
 * <argument> entries or applet <param> entries. The same flag decides whether the session id is
 * put into the descriptor's own href.
 */
package ch.veltavan.ivy.webserver.internal.jnlp;

import ch.veltavan.anything.Anything;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.JnlpRequestExtension;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.richdialog.client.ConnectionFailureStrategyProvider;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.richdialog.exec.restricted.application.UlcLogConfiguration;
import ch.veltavan.ivy.richdialog.exec.restricted.config.JnlpConfiguration;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.ulc.IvyUlcLibraries;
import ch.veltavan.ivy.ulc.IvyUlcLibraryValidator;
import ch.veltavan.ivy.ulc.UlcExtension;
import ch.veltavan.ivy.ulc.client.coders.IvyClientCoderRegistryProvider;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.log.Logger;

import com.solvozo.base.shared.IClientConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("restriction")
public class JnlpFileCreator
{
  /**
   * Path-parameter marker ";<session parameter>=" that is appended before the servlet session id
   * in the descriptor's own href. It is also the text searched for, case-insensitively, so that
   * the id is not added twice.
   */
  private static final String JSESSIONID =
          new StringBuilder(";").append(ReservedRequestParameter.SESSION_ID.getParameter()).append("=").toString();

  /**
   * Plain LF line separator used for every generated line, whatever the server platform.
   */
  private static final String NEWLINE = "\n".intern();

  /**
   * Optional configuration file resolved through FILE_ACCESS; its top-level key/value pairs become
   * additional client arguments after the user-defined ones.
   */
  private static final String DEFAULT_ULC_CONFIG_RESOURCE = "ulcconfig.any";

  /**
   * Argument names that a pass-through entry under "arguments" may not set. The configured key is
   * lower-cased before this lookup, so an entry here only blocks keys that match it in lower case.
   */
  private static final List<String> PROTECTED_ARGS = Collections.unmodifiableList(Arrays.asList(new String[] {
          "url-string", "init", IClientConfiguration.CLIENT_CODER_PROPERTY_KEY, "look-and-feel",
          IClientConfiguration.CONNECTOR_COMMAND_FAILURE_STRATEGY_PROVIDER_PROPERTY_KEY }));

  /**
   * Arguments every application descriptor should carry. Any that the user configuration does not
   * supply are filled from the default configuration at the end of addUserDefinedArgumentTags.
   */
  private static final List<String> REQUIRED_ARGS = Collections.unmodifiableList(Arrays.asList(new String[] {
          IClientConfiguration.KEEP_ALIVE_INTERVAL_PROPERTY_KEY, IClientConfiguration.LOG_LEVEL_PROPERTY_KEY }));

  /**
   * Client argument names filled from the "splash-screen" config block. The slot read is the name
   * without its "splash-screen-" prefix, so "splash-screen-msg" reads slot "msg".
   */
  private static final String[] SPLASH_SCREEN_ARGS =
          { "splash-screen-bg-color", "splash-screen-fg-color", "splash-screen-border-width", "splash-screen-msg",
              "splash-screen-progress", "splash-screen-max-show" };

  /**
   * Same scheme for the "tool-tip" block: "tool-tip-initial-delay" reads slot "initial-delay".
   */
  private static final String[] TOOL_TIP_ARGS =
          { "tool-tip-initial-delay", "tool-tip-dismiss-delay", "tool-tip-reshow-delay" };

  private static final Logger LOGGER = Logger.getClassLogger(JnlpFileCreator.class);

  /**
   * Path segment below the rich dialog library prefix under which each extension's jars are
   * addressed, as <prefix>/extensions/<name>/.
   */
  public static final String EXTENSIONS_PATH = "extensions/";

  /**
   * Resolved once when the class is loaded, so the global injector must be set up before this
   * class is first touched.
   */
  private static final IFileAccess FILE_ACCESS = DiCore.getGlobalInjector().getInstance(IFileAccess.class);

  /**
   * Create a jnlp file based on the information of the ivy request.
   * 
   * @param request The ivy request object
   * @return the jnlp file content as string
   */
  public static String createJnlpFile(IvyRequest request) throws PersistencyException {
    // The ULC library set is validated only in designer mode, and before any URI is built; an
    // exception from the validator stops generation.
    if (Advisor.getAdvisor().isDesigner()) {
      IvyUlcLibraryValidator.validate();
    }

    HttpServletRequest httpReq = request.getHttpRequest();
    String baseUri = request.getHttpRequest().getContextPath();
    String absoluteBaseUri = HttpUtil.getAbsoluteBaseUri(request.getHttpRequest(), baseUri);
    // The descriptor's own URI is rebuilt from its parts. For example, base B, servlet path /ria
    // and path info /app/Start.jnlp give B/ria/app/Start.jnlp.
    String jnlpRequestUri = absoluteBaseUri + httpReq.getServletPath() + httpReq.getPathInfo();
    // A non-empty query string is reattached so the href matches the request exactly;
    // extractCodeBase and extractInitializer cut it off again.
    if ((request.getHttpRequest().getQueryString() != null) && (request.getHttpRequest().getQueryString().length() > 0))
      jnlpRequestUri = jnlpRequestUri + "?" + request.getHttpRequest().getQueryString();
    // URI the launched client will connect to for this process model; it is passed to the client
    // as the "url-string" argument.
    String targetRequestUri = HttpUtil.createTargetRequestUri(request.getProcessModel(), absoluteBaseUri);
    // Ends with "/" so library file names can be appended directly, and so the OS resource builder
    // adds no separator of its own.
    String rdLibraryUri = absoluteBaseUri + "/" + RequestPrefixPath.RICH_DIALOG_LIB.getPrefixPath() + "/";

    return createFileContent(absoluteBaseUri, jnlpRequestUri, targetRequestUri, rdLibraryUri, request);
  }

  /**
   * Assembles the main descriptor from precomputed URIs. The order of the generate calls below
   * fixes the element order in the output XML.
   */
  static String createFileContent(String absoluteBaseUri, String jnlpRequestUri, String targetRequestUri, String rdLibUri, IvyRequest ivyRequest)
  {
    StringBuilder jnlpFileBuilder = new StringBuilder(1024);
    // The codebase is the request path without its last segment or query, e.g. B/ria/app for
    // B/ria/app/Start.jnlp?x=1.
    String codeBase = extractCodeBase(jnlpRequestUri);
    JnlpConfiguration jnlpConfig = JnlpConfiguration.read();
    // Null when ulcconfig.any is missing or unreadable; addUlcArgumentTags then adds nothing.
    Anything ulcConfig = getUlcConfiguration();

    String jnlpOwnHref = jnlpRequestUri;
    // Applet mode is chosen only by the request URI suffix. It switches the output to
    // applet-desc/param and keeps the session id out of the href.
    boolean forApplet = ivyRequest.getHttpRequest().getRequestURI().endsWith(JnlpRequestExtension.FOR_APPLET.getExtension());
    if (!forApplet) {
      // Web Start descriptors get the session id as a path parameter, so that the href addresses
      // the descriptor within the same servlet session.
      jnlpOwnHref = addSessionIdToHref(ivyRequest, jnlpOwnHref);
    }
    jnlpFileBuilder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    jnlpFileBuilder.append(NEWLINE);
    // Both attributes are XML-escaped because the href can carry a query string whose "&" would
    // otherwise break the XML.
    jnlpFileBuilder.append("<jnlp spec=\"1.0+\" codebase=\"").append(StringEscapeUtils.escapeXml(codeBase)).append("\" xmlns:jfx=\"http://javafx.com\" href=\"").append(StringEscapeUtils.escapeXml(jnlpOwnHref)).append("\">");
    jnlpFileBuilder.append(NEWLINE);
    generateInformationTag(jnlpFileBuilder, jnlpConfig, absoluteBaseUri);
    generateResourcesTag(jnlpFileBuilder, jnlpConfig, rdLibUri, absoluteBaseUri);
    // Each OS type yields one resources block per architecture name and alias. A null extension
    // selects the main native libraries rather than those of an extension.
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.WINDOWS_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.WINDOWS_64);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.LINUX_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.LINUX_64);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.MAC_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, null, IvyConstants.OS_SYSTEM_TYPE.MAC_64);
    generateSecurityTag(jnlpFileBuilder);
    // Receives the plain request URI, not the href with the session id, because the initializer id
    // is cut from its last path segment.
    generateApplicationDescTag(jnlpFileBuilder, jnlpConfig, ulcConfig, ivyRequest, jnlpRequestUri, targetRequestUri, absoluteBaseUri, forApplet);

    jnlpFileBuilder.append("</jnlp>");
    jnlpFileBuilder.append(NEWLINE);
    return jnlpFileBuilder.toString();
  }

  /**
   * Inserts ";<param>=<id>" between path and query unless the marker is already present. For
   * example, P?a=1 becomes P;<param>=ID?a=1, and P without a query becomes P;<param>=ID.
   * getSession() comes from the servlet API, which creates a session if none exists.
   */
  private static String addSessionIdToHref(IvyRequest ivyRequest, String jnlpOwnHref)
  {
    if (!StringUtils.containsIgnoreCase(jnlpOwnHref, JSESSIONID)) {
      // the session id goes between the path and the query string
      String queryString = StringUtils.substringAfter(jnlpOwnHref, "?");
      jnlpOwnHref = StringUtils.substringBefore(jnlpOwnHref, "?");
      jnlpOwnHref = jnlpOwnHref + JSESSIONID + ivyRequest.getHttpRequest().getSession().getId();
      if (!StringUtils.isEmpty(queryString)) {
        jnlpOwnHref = jnlpOwnHref + "?" + queryString;
      }
    }
    return jnlpOwnHref;
  }

  private static void generateInformationTag(StringBuilder jnlpFileBuilder, JnlpConfiguration jnlpConfig, String baseUri)
  {
    // Absence of a key is tested with isNull on the value safeGet returns; the code never checks
    // that value for a Java null.
    Anything infoConfig = jnlpConfig.safeGet("information");
    generateInformationTag(jnlpFileBuilder, infoConfig, baseUri);
  }

  /**
   * Shared by the main and extension descriptors. Title and vendor fall back to "Unknown", while
   * homepage, descriptions and icons are written only when configured.
   */
  private static void generateInformationTag(StringBuilder jnlpFileBuilder, Anything infoConfig,
          String baseUri)
  {
    jnlpFileBuilder.append("  <information>");
    jnlpFileBuilder.append(NEWLINE);
    jnlpFileBuilder.append("    <title>");
    Anything val = infoConfig.safeGet("title");
    jnlpFileBuilder.append(val.asString("Unknown"));
    jnlpFileBuilder.append("</title>");
    jnlpFileBuilder.append(NEWLINE);
    jnlpFileBuilder.append("    <vendor>");
    val = infoConfig.safeGet("vendor");
    jnlpFileBuilder.append(val.asString("Unknown"));
    jnlpFileBuilder.append("</vendor>");
    jnlpFileBuilder.append(NEWLINE);
    val = infoConfig.safeGet("homepage");
    if (!val.isNull()) {
      jnlpFileBuilder.append("    <homepage href=\"").append(val.asString("")).append("\"/>");
      jnlpFileBuilder.append(NEWLINE);
    }
    val = infoConfig.safeGet("descriptions");
    addDescriptions(jnlpFileBuilder, val);
    val = infoConfig.safeGet("icons");
    addIcons(jnlpFileBuilder, val, baseUri);
    jnlpFileBuilder.append("  </information>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Writes one description element per key, in the order keys() returns. The key "default" (any
   * case) produces a description without a kind; any other key becomes the kind, e.g. "short"
   * gives <description kind="short">.
   */
  private static void addDescriptions(StringBuilder jnlpFileBuilder, Anything descriptionsConfig)
  {
    if (descriptionsConfig.isNull()) {
      return;
    }
    for (String key : descriptionsConfig.keys()) {
      if ("default".equalsIgnoreCase(key)) {
        jnlpFileBuilder.append("    <description>");
      } else {
        jnlpFileBuilder.append("    <description kind=\"").append(key).append("\">");
      }
      jnlpFileBuilder.append(descriptionsConfig.safeGet(key).asString(""));
      jnlpFileBuilder.append("</description>");
      jnlpFileBuilder.append(NEWLINE);
    }
  }

  /**
   * Skips icon entries without an href. The key "splash" (any case) adds kind="splash". The href
   * is prefixed with the entry's own base-uri, or else the application base URI: base B and href
   * /img/i.png give B/img/i.png. Width and height are written only when the entry sets them, since
   * no defaults are passed.
   */
  private static void addIcons(StringBuilder jnlpFileBuilder, Anything iconConfig, String baseUri)
  {
    if (iconConfig.isNull()) {
      return;
    }
    for (String key : iconConfig.keys()) {
      Anything icon = iconConfig.safeGet(key);
      if (!icon.safeGet("href").isNull()) {
        jnlpFileBuilder.append("    <icon ");
        if ("splash".equalsIgnoreCase(key)) {
          jnlpFileBuilder.append("kind=\"splash\" ");
        }
        String href = icon.safeGet("href").asString("");
        if (icon.safeGet("base-uri").isNull()) {
          href = baseUri + href;
        } else {
          href = icon.safeGet("base-uri").asString("") + href;
        }
        jnlpFileBuilder.append("href=\"").append(href).append("\" ");
        addAttribute("width", jnlpFileBuilder, icon, null);
        addAttribute("height", jnlpFileBuilder, icon, null);
        jnlpFileBuilder.append("/>");
        jnlpFileBuilder.append(NEWLINE);
      }
    }
  }

  private static void generateResourcesTag(StringBuilder jnlpFileBuilder, JnlpConfiguration jnlpConfig,
          String rdLibUri, String absolutePathUri)
  {
    Anything javaConfig = jnlpConfig.safeGet("java");

    jnlpFileBuilder.append("  <resources>");
    jnlpFileBuilder.append(NEWLINE);

    generateJ2seTag(jnlpFileBuilder, javaConfig);

    // Lazy download is off unless the user's java block sets it; it affects only non-main jars.
    boolean doLazyDownloadJars = javaConfig.safeGet("lazy-download-jars").asBoolean(false);

    // A null extension lists the main libraries; jars whose names start with "ivyUlcExtension-"
    // are marked as the main jar.
    generateJarTags(jnlpFileBuilder, rdLibUri, "ivyUlcExtension-", null, doLazyDownloadJars);

    // Extension references sit inside the same resources element as the main jars, so this call
    // must come before the closing tag.
    generateExtensionTags(jnlpFileBuilder, absolutePathUri);

    jnlpFileBuilder.append("  </resources>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Each j2se attribute comes from the user's java block and falls back to the default java block.
   * Every attribute ends with a space, so the tag closes as "... />".
   */
  private static void generateJ2seTag(StringBuilder jnlpFileBuilder, Anything javaConfig) {
    Anything defaultJavaConfig = JnlpConfiguration.getDefault().safeGet("java");
    jnlpFileBuilder.append("    <j2se ");

    // addAttribute returns null when neither block defines a version, and the warning is then
    // logged with "null".
    String javaVersion = addAttribute("version", jnlpFileBuilder, javaConfig, defaultJavaConfig);
    if (!"1.8".equals(javaVersion)) {
      LOGGER.warn("WebStart Java version is '" + javaVersion
              + "' but the only environment recommended by Oracle is '1.8'. ");
    }
    addAttribute("href", jnlpFileBuilder, javaConfig, defaultJavaConfig);
    addAttribute("initial-heap-size", jnlpFileBuilder, javaConfig, defaultJavaConfig);
    addAttribute("max-heap-size", jnlpFileBuilder, javaConfig, defaultJavaConfig);
    // java-vm-args is written only for a non-empty block; all entries are joined into this one
    // attribute value.
    Anything vmArgs = javaConfig.safeGet("java-vm-args");
    if (!vmArgs.isNull()) {
      if (vmArgs.size() > 0) {
        jnlpFileBuilder.append("java-vm-args=\"");
        addJavaVmArgs(jnlpFileBuilder, vmArgs);
        jnlpFileBuilder.append("\"");
      }
    }
    jnlpFileBuilder.append("/>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Each library whose name starts with mainLibraryPrefix gets main="true" and is never lazy; all
   * others get the download mode. The list comes from IvyUlcLibraries for the given extension, or
   * for the main set when it is null.
   */
  private static void generateJarTags(StringBuilder jnlpFileBuilder, String rdLibUri, String mainLibraryPrefix,
          String extension, boolean lazyDownload)
  {
    // Empty for eager download, which leaves <jar href="..." /> with a blank where the attribute
    // would go.
    String downloadMode = lazyDownload ? "download=\"lazy\"" : "";
    for (String javaLibrary : IvyUlcLibraries.getLibraries(extension)) {
      if (javaLibrary.startsWith(mainLibraryPrefix)) {
        jnlpFileBuilder.append("    <jar href=\"").append(rdLibUri).append(javaLibrary).append("\" main=\"true\"/>");
      } else {
        jnlpFileBuilder.append("    <jar href=\"").append(rdLibUri).append(javaLibrary).append("\" ")
                .append(downloadMode).append("/>");
      }
      jnlpFileBuilder.append(NEWLINE);
    }
  }

  /**
   * Jar resources of one extension. The main-jar prefix is "<main jar name>-", so "foo-" matches
   * "foo-1.2.jar". JnlpConfiguration is read again here only to get the lazy-download flag.
   */
  private static void generateResourcesTagForExtension(StringBuilder jnlpFileBuilder, String rdLibUri, UlcExtension extension)
  {
    jnlpFileBuilder.append("  <resources>");
    jnlpFileBuilder.append(NEWLINE);
    String mainJar = extension.getMainJarWithoutExtension() + "-";
    JnlpConfiguration jnlpConfig = JnlpConfiguration.read();
    Anything javaConfig = jnlpConfig.safeGet("java");
    boolean doLazyDownloadJars = javaConfig.safeGet("lazy-download-jars").asBoolean(false);
    generateJarTags(jnlpFileBuilder, rdLibUri, mainJar, extension.getName(), doLazyDownloadJars);
    jnlpFileBuilder.append("  </resources>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Each installed extension is referenced by "<name>-<version>" and a descriptor URI <base>/<jnlp
   * prefix>/<name>-<version>.jnlp. createExtensionJnlpFile answers such a URI by taking the name
   * between the last "/" and the last "-".
   */
  private static void generateExtensionTags(StringBuilder jnlpFileBuilder, String absolutePathUri)
  {
    for (UlcExtension extension : IvyUlcLibraries.getExtensions()) {
      String extensionNameAndVersion = extension.getName() + "-" + extension.getVersion();
      StringBuilder extensionUri = new StringBuilder(512);
      extensionUri.append(absolutePathUri);
      extensionUri.append("/");
      extensionUri.append(RequestPrefixPath.RICH_DIALOG_JNLP.getPrefixPath());
      extensionUri.append("/");
      extensionUri.append(extensionNameAndVersion);
      extensionUri.append(".jnlp");
      jnlpFileBuilder.append("     <extension name=\"").append(extensionNameAndVersion).append("\" href=\"").append(extensionUri).append("\"/>");
    }
  }

  /**
   * Writes key="value" followed by a space and returns the value. When the key is missing in
   * userConfig and also in defaultConfig, nothing is written and null is returned. A null
   * defaultConfig means there is no fallback.
   */
  private static String addAttribute(String key, StringBuilder jnlpFileBuilder, Anything userConfig,
          Anything defaultConfig)
  {
    Anything argVal = userConfig.safeGet(key);
    if (argVal.isNull()) {
      if (defaultConfig == null) {
        return null;
      }
      argVal = defaultConfig.safeGet(key);
      if (argVal.isNull()) {
        return null;
      }
    }
    jnlpFileBuilder.append(key);
    jnlpFileBuilder.append("=\"");
    String value = argVal.asString("");
    jnlpFileBuilder.append(value);
    jnlpFileBuilder.append("\" ");
    return value;
  }

  /**
   * Each entry becomes "-key=value ", or "-key " when the value is null or cannot be read as a
   * string. For example, {foo: bar, baz: null} gives "-foo=bar -baz ", keeping the trailing space
   * inside the attribute.
   */
  private static void addJavaVmArgs(StringBuilder jnlpFileBuilder, Anything vmArgs)
  {
    for (String key: vmArgs.keys()) {
      jnlpFileBuilder.append("-").append(key);
      Anything argVal = vmArgs.safeGet(key);
      if (!argVal.isNull()) {
        if (argVal.asString(null) != null) {
          jnlpFileBuilder.append("=").append(argVal.asString(""));
        }
      }
      jnlpFileBuilder.append(" ");
    }
  }

  /**
   * Generate all jnlp tags for all native libraries of a specific operating system (e.g. Windows-32)
   *
   * @param jnlpFileBuilder The string builder for the jnlp file
   * @param osLibUri The path to the jnlp libraries
   * @param extension The name of the ULC extension, or null for the main libraries
   * @param osType The domain class with all needed information to generate the jnlp tags for each library
   */
  private static void generateResourcetagForOs(StringBuilder jnlpFileBuilder, String osLibUri, String extension, IvyConstants.OS_SYSTEM_TYPE osType)
  {
    // The primary architecture and every alias each get a full resources block, so the same native
    // jars are listed once per architecture name.
    generateResourcetagForOsAndArchitecture(jnlpFileBuilder, osLibUri, extension, osType, osType.getOsArchitecture());
    for (String osArchitectureAlias : osType.getOsArchitectureAliases()) {
      generateResourcetagForOsAndArchitecture(jnlpFileBuilder, osLibUri, extension, osType, osArchitectureAlias);
    }
  }

  private static void generateResourcetagForOsAndArchitecture(StringBuilder jnlpFileBuilder, String osLibUri, String extension, IvyConstants.OS_SYSTEM_TYPE osType, String osArchitecture)
  {
    jnlpFileBuilder.append("  <resources os=\"")
            .append(osType.getOsName())
            .append("\" arch=\"")
            .append(osArchitecture)
            .append("\">");
    jnlpFileBuilder.append(NEWLINE);
    // Only the Mac blocks also request the JavaFX runtime.
    if (IvyConstants.OS_SYSTEM_TYPE.MAC_32.equals(osType) || IvyConstants.OS_SYSTEM_TYPE.MAC_64.equals(osType)) {
      generateJfxTag(jnlpFileBuilder);
    }
    // Adds a "/" only when the library URI lacks one, to avoid a double slash; the callers here
    // pass URIs that already end with "/".
    String separator = "";
    if ((osLibUri != null) && (!osLibUri.endsWith("/"))) {
      separator = "/";
    }
    for (String nativeLibrary : IvyUlcLibraries.getNativeLibrariesForOS(extension, osType)) {
      String nativeJarUri = osLibUri + separator + IvyUlcLibraries.getPathAdditionForOSSystemType(osType) + "/" + nativeLibrary;
      generateNativeLibTag(jnlpFileBuilder, nativeJarUri);
      generateJarTag(jnlpFileBuilder, nativeJarUri);
    }
    jnlpFileBuilder.append("  </resources>");
    jnlpFileBuilder.append(NEWLINE);
  }

  private static void generateJfxTag(StringBuilder jnlpFileBuilder)
  {
    jnlpFileBuilder.append("    <jfx:javafx-runtime version=\"2.2+\" />");
    jnlpFileBuilder.append(NEWLINE);
  }

  private static void generateJarTag(StringBuilder jnlpFileBuilder, String jarUri)
  {
    generateTagWithHrefAttribute(jnlpFileBuilder, "jar", jarUri);
  }

  private static void generateNativeLibTag(StringBuilder jnlpFileBuilder, String nativeJarUri)
  {
    generateTagWithHrefAttribute(jnlpFileBuilder, "nativelib", nativeJarUri);
  }

  private static void generateTagWithHrefAttribute(StringBuilder jnlpFileBuilder, String tag, String uri)
  {
    jnlpFileBuilder.append("    <").append(tag).append(" href=\"").append(uri).append("\"/>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Every generated descriptor, main or extension, requests all-permissions.
   */
  private static void generateSecurityTag(StringBuilder jnlpFileBuilder)
  {
    jnlpFileBuilder.append("  <security>");
    jnlpFileBuilder.append(NEWLINE);
    jnlpFileBuilder.append("    <all-permissions/>");
    jnlpFileBuilder.append(NEWLINE);
    jnlpFileBuilder.append("  </security>");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Argument groups are written in a fixed order: system arguments, user-defined ones,
   * ulcconfig.any entries, security-forwarding cookies, then the applet-only parameter list. An
   * argument name supplied by two sources appears twice.
   */
  private static void generateApplicationDescTag(StringBuilder jnlpFileBuilder, JnlpConfiguration jnlpConfig,
          Anything ulcConfig, IvyRequest ivyRequest, String requestUri, String targetRequestUri,
          String baseUri, boolean forApplet)
  {
    // The initializer id is the last path segment up to its first dot, without "-trusted"; it is
    // passed as "init" and as the log configuration id.
    String richDialogInitializerId = extractInitializer(requestUri);
    Anything appConfig = jnlpConfig.safeGet("application-desc");

    openApplicationDescTag(jnlpFileBuilder, forApplet, appConfig);
    addSystemArguments(jnlpFileBuilder, forApplet, ivyRequest, targetRequestUri, richDialogInitializerId);
    addUserDefinedArgumentTags(jnlpFileBuilder, forApplet, baseUri, richDialogInitializerId, appConfig);
    addUlcArgumentTags(jnlpFileBuilder, forApplet, ulcConfig);
    addSecurityForwardingArgumentTag(jnlpFileBuilder, forApplet, jnlpConfig, ivyRequest);
    if (forApplet)
    {
      // Only applets get this parameter, which names "init" as the user parameter.
      addArgument(jnlpFileBuilder, "user-parameter-names", "init", forApplet);
    }
    closeApplicationDescTag(jnlpFileBuilder, forApplet);
  }

  /**
   * Opens applet-desc with a fixed 100x100 size and the application short name, or opens
   * application-desc. In both cases the main class comes from the user config, else from the
   * defaults. The asserts document that the defaults must define these classes and are checked
   * only when assertions are enabled.
   */
  private static void openApplicationDescTag(StringBuilder jnlpFileBuilder, boolean forApplet,
          Anything appConfig)
  {
    if (forApplet) {
      Anything defaultAppletMainClass = JnlpConfiguration.getDefault().lookup("application-desc/applet-main-class");
      assert defaultAppletMainClass != null : "Applet main class must be defined as default";
      jnlpFileBuilder.append("<applet-desc main-class=\"");
      jnlpFileBuilder.append(appConfig.safeGet("applet-main-class").asString(
              defaultAppletMainClass.asString("")));
      jnlpFileBuilder.append("\" name=\"");
      jnlpFileBuilder.append(Advisor.getAdvisor().getApplicationShortName());
      jnlpFileBuilder.append("\" width=\"100");
      jnlpFileBuilder.append("\" height=\"100");
    } else {
      Anything defaultMainClass = JnlpConfiguration.getDefault().lookup("application-desc/main-class");
      assert defaultMainClass != null : "Application main class must be defined as default";
      jnlpFileBuilder.append("<application-desc main-class=\"");
      jnlpFileBuilder.append(appConfig.safeGet("main-class").asString(defaultMainClass.asString("")));
    }
    // Both branches leave the last attribute value open, and this closes it together with the
    // start tag.
    jnlpFileBuilder.append("\">");
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * Fixed client arguments taken from the request, session and built-in provider classes; they
   * come first in the description element.
   */
  private static void addSystemArguments(StringBuilder jnlpFileBuilder, boolean forApplet,
          IvyRequest ivyRequest, String targetRequestUri, String richDialogInitializerId)
  {
    addArgument(jnlpFileBuilder, "url-string", targetRequestUri, forApplet);
    addArgument(jnlpFileBuilder, "http-session-id", ivyRequest.getHttpRequest().getSession().getId(), forApplet);
    addArgument(jnlpFileBuilder, "init", richDialogInitializerId, forApplet);
    addArgument(jnlpFileBuilder, "look-and-feel", getLookAndFeel(ivyRequest), forApplet);
    addArgument(jnlpFileBuilder, IClientConfiguration.CODER_REGISTRY_PROVIDER_PROPERTY_KEY,
            IvyClientCoderRegistryProvider.class.getName(), forApplet);
    addArgument(jnlpFileBuilder, IClientConfiguration.CONNECTOR_COMMAND_FAILURE_STRATEGY_PROVIDER_PROPERTY_KEY,
            ConnectionFailureStrategyProvider.class.getName(), forApplet);
  }

  /**
   * Walks the user "arguments" block. Known group keys expand into several flat client arguments,
   * and any other key not in PROTECTED_ARGS passes through unchanged. requiredArgsToAdd tracks
   * which REQUIRED_ARGS still need defaults.
   */
  private static void addUserDefinedArgumentTags(StringBuilder jnlpFileBuilder, boolean forApplet,
          String baseUri, String richDialogInitializerId, Anything appConfig)
  {
    List<String> requiredArgsToAdd = new ArrayList<>(REQUIRED_ARGS);
    Anything args = appConfig.safeGet("arguments");

    for (String key : args.keys())
    {
      if ("splash-screen".equals(key))
      {
        Anything splashConfig = args.safeGet(key);
        if (!splashConfig.safeGet("show").isNull())
        {
          addArgument(jnlpFileBuilder, "show-splash-screen", splashConfig.safeGet("show").asString("true"),
                  forApplet);
        }
        // A base-uri in the splash block replaces the base for the rest of this method. For
        // example, base-uri X and href /s.png give splash-screen-url X/s.png.
        baseUri = splashConfig.safeGet("base-uri").asString(baseUri);
        if (!splashConfig.safeGet("href").isNull())
        {
          addArgument(jnlpFileBuilder, "splash-screen-url",
                  baseUri + splashConfig.safeGet("href").asString(""), forApplet);
        }
        for (String argName : SPLASH_SCREEN_ARGS)
        {
          String slotName = argName.substring("splash-screen-".length());
          if (!splashConfig.safeGet(slotName).isNull()) {
            addArgument(jnlpFileBuilder, argName, splashConfig.safeGet(slotName).asString(""), forApplet);
          }
        }
        requiredArgsToAdd.remove(key);
      }
      else if ("tool-tip".equals(key))
      {
        Anything toolTipConfig = args.safeGet(key);
        for (String argName : TOOL_TIP_ARGS)
        {
          String slotName = argName.substring("tool-tip-".length());
          if (!toolTipConfig.safeGet(slotName).isNull())
          {
            addArgument(jnlpFileBuilder, argName, toolTipConfig.safeGet(slotName).asString(""), forApplet);
          }
        }
      }
      else if (IClientConfiguration.LOG_LEVEL_PROPERTY_KEY.equals(key))
      {
        // The log-level block is expanded by setLogConfig and counts as the required log-level
        // argument, so no default is added later.
        setLogConfig(jnlpFileBuilder, args.safeGet(key), richDialogInitializerId, forApplet);
        requiredArgsToAdd.remove(key);
      }
      else if ("client-operating-system-64-bit".equals(key))
      {
        // All three 64-bit arguments are written whenever the block exists: show-warning defaults
        // to false, and title and message default to "".
        Anything clientWith64BitOs = args.safeGet(key);
        boolean warnIfRunningOn32Bit = clientWith64BitOs.safeGet("show-warning").asBoolean(false);
        addArgument(jnlpFileBuilder, "client-operating-system-64-bit-show-warning", String.valueOf(warnIfRunningOn32Bit), forApplet);

        String warnTitle = clientWith64BitOs.safeGet("warn-title").asString("");
        addArgument(jnlpFileBuilder, "client-operating-system-64-bit-warn-title", warnTitle, forApplet);

        String warnMessage = clientWith64BitOs.safeGet("warn-message").asString("");
        addArgument(jnlpFileBuilder, "client-operating-system-64-bit-warn-message", warnMessage, forApplet);
      }
      else if ("session-timeout".equals(key))
      {
        // All three timeout arguments are written whenever the block exists, with "" for missing
        // slots; view-message-in-browser is passed as session-timeout-alternative.
        Anything sessionTimeout = args.safeGet(key);
        String time = sessionTimeout.safeGet("time").asString("");
        String description = sessionTimeout.safeGet("description").asString("");
        String viewInBrowser = sessionTimeout.safeGet("view-message-in-browser").asString("");
        addArgument(jnlpFileBuilder, "session-timeout-time", time, forApplet);
        addArgument(jnlpFileBuilder, "session-timeout-description", description, forApplet);
        addArgument(jnlpFileBuilder, "session-timeout-alternative", viewInBrowser, forApplet);
      }
      else if ("file-chooser".equals(key))
      {
        Anything fileChooser = args.safeGet(key);
        String rememberLastDirectory = fileChooser.safeGet("remember-last-directory").asString("");
        addArgument(jnlpFileBuilder, "remember-last-directory", rememberLastDirectory, forApplet);
      }
      else if (!PROTECTED_ARGS.contains(key.toLowerCase()))
      {
        // A value that is absent or not readable as a string becomes null, so only the bare name
        // is written: key foo with value bar gives "foo=bar", while a null value gives just "foo".
        Anything argVal = args.safeGet(key);
        String val = null;
        if (!argVal.isNull()) {
          if (argVal.asString(null) != null) {
            val = argVal.asString("");
          }
        }
        addArgument(jnlpFileBuilder, key, val, forApplet);
        // A pass-through key equal to a required argument counts as supplied, and its default is
        // skipped.
        requiredArgsToAdd.remove(key);
      }
    }
    // Add the default values of required arguments that were not configured
    Anything defaultArgs = JnlpConfiguration.getDefault().lookup("/application-desc/arguments");

    assert defaultArgs != null : "Default JNLP app-desc arguments must not be null";

    // Remaining required arguments are added in REQUIRED_ARGS order from the defaults. If the
    // config sets only the log level, for example, the keep-alive interval default is added here.
    while (!requiredArgsToAdd.isEmpty())
    {
      String key = requiredArgsToAdd.remove(0);
      assert defaultArgs.isDefined(key) : "Required argument " + key + " must have a default";
      Anything argVal = defaultArgs.safeGet(key);
      String val = null;
      if (!argVal.isNull()) {
        if (argVal.asString(null) != null) {
          val = argVal.asString("");
        }
      }
      addArgument(jnlpFileBuilder, key, val, forApplet);
    }
  }

  /**
   * Entries of ulcconfig.any are added after the user-defined arguments. A null config adds
   * nothing, and values that are null or not readable as strings are skipped.
   */
  private static void addUlcArgumentTags(StringBuilder jnlpFileBuilder, boolean forApplet, Anything ulcConfig)
  {
    if (ulcConfig != null)
    {
      for (String anyKey : ulcConfig.keys()) {
        Anything value = ulcConfig.safeGet(anyKey);
        if ((!value.isNull()) && (value.asString(null) != null)) {
          addArgument(jnlpFileBuilder, anyKey, value.asString(""), forApplet);
        }
      }
    }
  }

  /**
   * Cookie arguments are written only when the forwarder is active and finds a cookie value; both
   * the name and the value are sent.
   */
  private static void addSecurityForwardingArgumentTag(StringBuilder jnlpFileBuilder, boolean forApplet,
          JnlpConfiguration jnlpConfig, IvyRequest ivyRequest)
  {
    SecurityForwarder securityForwarder = new SecurityForwarder(ivyRequest.getHttpRequest(), jnlpConfig, forApplet);
    if (!securityForwarder.isActive()) {
      return;
    }
    String cookieValue = securityForwarder.getCookieValue();
    if (cookieValue == null) {
      return;
    }

    addArgument(jnlpFileBuilder, "additional-cookie-name", securityForwarder.getCookieName(),
            forApplet);
    addArgument(jnlpFileBuilder, "additional-cookie-value", cookieValue, forApplet);
  }

  private static void closeApplicationDescTag(StringBuilder jnlpFileBuilder, boolean forApplet)
  {
    if (forApplet) {
      jnlpFileBuilder.append("  </applet-desc>");
    } else {
      jnlpFileBuilder.append("  </application-desc>");
    }
    jnlpFileBuilder.append(NEWLINE);
  }

  /**
   * log-level is always written. The file arguments are written only when file logging is enabled.
   */
  private static void setLogConfig(StringBuilder jnlpFileBuilder, Anything logConfigAny, String id, boolean forApplet)
  {
    UlcLogConfiguration logConfig = new UlcLogConfiguration(logConfigAny, id);
    addArgument(jnlpFileBuilder, "log-level", logConfig.getLogLevel().getName(), forApplet);
    if (logConfig.isFileLoggingEnabled()) {
      String logfileName = logConfig.getLogFile();
  
      // Single backslashes are doubled when the first one is not at index 0 and no "\\" already
      // occurs, e.g. C:\logs\c.log becomes C:\\logs\\c.log. A path starting with a backslash is
      // left unchanged.
      if ((logfileName.indexOf("\\") > 0) && (logfileName.indexOf("\\\\") < 0)) {
        logfileName = logfileName.replace("\\", "\\\\");
      }
  
      addArgument(jnlpFileBuilder, "log-to-file", logfileName, forApplet);
      addArgument(jnlpFileBuilder, "log-to-file-suffix", logConfig.getLogFileSuffix(), forApplet);
    }
  }

  /**
   * Applets get <param name=".." value=".."/>, and applications get
   * <argument>name=value</argument>. A null value drops the value part, and both name and value
   * are XML-escaped.
   */
  private static void addArgument(StringBuilder builder, String argName, String argVal, boolean forApplet)
  {
    if (forApplet) {
      builder.append("    <param name=\"");
      builder.append(StringEscapeUtils.escapeXml(argName));
      if (argVal != null) {
        builder.append("\" value=\"");
        builder.append(StringEscapeUtils.escapeXml(argVal));
      }
      builder.append("\"/>");
      builder.append(NEWLINE);
    } else {
      builder.append("    <argument>");
      builder.append(StringEscapeUtils.escapeXml(argName));
      if (argVal != null) {
        builder.append("=");
        builder.append(StringEscapeUtils.escapeXml(argVal));
      }
      builder.append("</argument>");
      builder.append(NEWLINE);
    }
  }

  /**
   * For example, B/ria/app/Start-trusted.jnlp?x=1 gives "Start". A last segment without a dot
   * makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
   */
  private static String extractInitializer(String requestUri)
  {
    // the last path segment up to its first dot, without a "-trusted" suffix
    String path = StringUtils.substringBefore(requestUri, "?");
    String result = path.substring(path.lastIndexOf('/') + 1, path.length());
    result = result.substring(0, result.indexOf('.'));
    if (result.contains("-trusted")) {
      result = result.substring(0, result.indexOf("-trusted"));
    }
    return result;
  }

  /**
   * Used as the codebase attribute. A URI without any "/" makes lastIndexOf return -1, and
   * substring then throws StringIndexOutOfBoundsException.
   */
  private static String extractCodeBase(String requestUri)
  {
    // everything before the last path segment
    String path = StringUtils.substringBefore(requestUri, "?");
    return path.substring(0, path.lastIndexOf('/'));
  }

  /**
   * Returns the parsed ulcconfig.any. The result is null when the file does not exist, or when
   * reading it throws IOException, which is logged as a warning.
   */
  private static Anything getUlcConfiguration()
  {
    File configFile = FILE_ACCESS.getConfigurationFile(DEFAULT_ULC_CONFIG_RESOURCE);
    if (!configFile.exists()) {
      return null;
    }

    try {
      return Anything.read(configFile);
    } catch (IOException ex) {
      LOGGER.warn("Could not load user ULC config file from {0}, fallback to default JNLP config", ex,
              DEFAULT_ULC_CONFIG_RESOURCE);
    }
    return null;
  }

  /**
   * Designer mode uses the simulation look and feel. Otherwise the application's ria.lookandfeel
   * property is used, falling back to the built-in class name when the property is missing or
   * cannot be read.
   */
  private static String getLookAndFeel(IvyRequest request)
  {
    if (Advisor.getAdvisor().isDesigner()) {
      return RichDialogExecEnvironment.getInstance().getLookAndFeelForSimulation();
    }
    try {
      IApplication app = request.getApplication();
      IProperty property = app.getConfigurationProperty("ria.lookandfeel");

      return property == null ? "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel" : property.getValue();
    } catch (PersistencyException ex) {
      LOGGER.error("Could not access application property <{0}>, returning default value: {1}", ex, new Object[] {
          "ria.lookandfeel", "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel" });

    }
    return "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel";
  }

  @SuppressWarnings("unused")
  private static String createTrustedFileContent(String requestUri, String richDialogPath, String additionalPath, IvyRequest ivyRequest)
  {
    throw new UnsupportedOperationException("Trusted JNLP files are not yet implemented");
  }

  /**
   * Serves the URIs built by generateExtensionTags. The extension name is the path info between
   * the last "/" and the last "-": /x/my-ext-1.0.jnlp gives "my-ext". A hyphen inside the version
   * would leave part of the version in the name.
   */
  public static String createExtensionJnlpFile(IvyRequest request) throws RequestException {
    HttpServletRequest httpReq = request.getHttpRequest();
    String baseUri = request.getHttpRequest().getContextPath();
    String absoluteBaseUri = HttpUtil.getAbsoluteBaseUri(request.getHttpRequest(), baseUri);
    String jnlpRequestUri = absoluteBaseUri + httpReq.getServletPath() + httpReq.getPathInfo();
    if ((request.getHttpRequest().getQueryString() != null) && (request.getHttpRequest().getQueryString().length() > 0)) {
      jnlpRequestUri = jnlpRequestUri + "?" + request.getHttpRequest().getQueryString();
    }
    String extension = StringUtils.substringBeforeLast(httpReq.getPathInfo(), "-");
    extension = StringUtils.substringAfterLast(extension, "/");
    // Extension jars are addressed under <lib prefix>/extensions/<name>/, separate from the main
    // libraries.
    String rdLibraryUri = absoluteBaseUri + "/" + RequestPrefixPath.RICH_DIALOG_LIB.getPrefixPath() + "/" + EXTENSIONS_PATH + extension + "/";
    return createExtensionFileContent(extension, absoluteBaseUri, jnlpRequestUri, rdLibraryUri, request);
  }

  /**
   * Component descriptor for one extension: information from the extension's own configuration,
   * its jars and native libraries, all-permissions, and an empty component-desc.
   */
  private static String createExtensionFileContent(String extensionName, String absoluteBaseUri, String jnlpRequestUri, String rdLibUri, IvyRequest ivyRequest)
          throws RequestException {
    StringBuilder jnlpFileBuilder = new StringBuilder(1024);
    String codeBase = extractCodeBase(jnlpRequestUri);
    String jnlpOwnHref = jnlpRequestUri;
    boolean forApplet = ivyRequest.getHttpRequest().getRequestURI().endsWith(JnlpRequestExtension.FOR_APPLET.getExtension());
    if (!forApplet) {
      // Here the session id is appended to the very end of the href, after any query string,
      // without checking whether it is already present.
      jnlpOwnHref = jnlpOwnHref + JSESSIONID + ivyRequest.getHttpRequest().getSession().getId();
    }
    jnlpFileBuilder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    jnlpFileBuilder.append(NEWLINE);
    jnlpFileBuilder.append("<jnlp spec=\"1.0+\" codebase=\"").append(StringEscapeUtils.escapeXml(codeBase))
            .append("\" xmlns:jfx=\"http://javafx.com\" href=\"").append(StringEscapeUtils.escapeXml(jnlpOwnHref)).append("\">");
    jnlpFileBuilder.append(NEWLINE);
    UlcExtension extension;
    try {
      // A failure to load the extension becomes a not-found RequestException naming the extension,
      // so no partial descriptor is returned.
      extension = IvyUlcLibraries.getExtension(extensionName);
      Anything infoConfig = extension.getConfiguration().safeGet("information");
      generateInformationTag(jnlpFileBuilder, infoConfig, absoluteBaseUri);
      generateResourcesTagForExtension(jnlpFileBuilder, rdLibUri, extension);
    } catch (IOException ex) {
      throw RequestException.notFound().withCause(ex).withMessage("Failed to load ULC extension ''{0}''.")
              .withArgument(extensionName).build();
    }
    // Native libraries are looked up for this extension name, and their URIs are built on the
    // extension's library URI.
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.WINDOWS_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.WINDOWS_64);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.LINUX_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.LINUX_64);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.MAC_32);
    generateResourcetagForOs(jnlpFileBuilder, rdLibUri, extensionName, IvyConstants.OS_SYSTEM_TYPE.MAC_64);
    generateSecurityTag(jnlpFileBuilder);
    // component-desc marks this descriptor as a library component without its own main class; it
    // is loaded through the main descriptor's extension elements.
    generateComponentDescTag(jnlpFileBuilder);
    jnlpFileBuilder.append("</jnlp>");
    jnlpFileBuilder.append(NEWLINE);
    return jnlpFileBuilder.toString();
  }

  private static void generateComponentDescTag(StringBuilder jnlpFileBuilder)
  {
    jnlpFileBuilder.append("  <component-desc/>");
    jnlpFileBuilder.append(NEWLINE);
  }

}
