/*
 * Builds the JSF (MyFaces and PrimeFaces) setup of the web application on a
 * WebApplicationConfigurator. configure registers the faces servlet, then the filters and their
 * URL mappings, then application parameters, and finally JVM-wide EL parser system properties.
 * Filters are first registered with addFilter and only later fetched with getFilter to receive
 * mappings, so each mapping helper depends on that earlier registration. When offline dialogs are
 * enabled, a view state secret is derived from a system property or the system database id and
 * used for both encryption and MAC.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyFaceletsResourceResolver;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyServletContextListener;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.AccessControlAllowOriginAllowAllFilter;
import ch.veltavan.ivy.webserver.internal.filter.AutoDialogTaskFilter;
import ch.veltavan.ivy.webserver.internal.filter.IvyFacesNoChacheHeaderFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.session.ErrorSessionFilter;
import ch.veltavan.ivy.webserver.internal.session.OptionalSessionFilter;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;

import javax.faces.application.ProjectStage;
import javax.servlet.DispatcherType;

public class IvyFacesConfig
{
  /**
   * Dispatcher set used for the error-dispatch mapping of ErrorSessionFilter, so it applies when
   * the container forwards to an error page.
   */
  private static final EnumSet<DispatcherType> ERROR = EnumSet.of(DispatcherType.ERROR);
  private static final String INSTANCE_PATTERN = "/faces/instances/*";
  private static final String OFFLINE_PATTERN = "/faces/offline/*";
  private static final String RESOURCE_PATTERN = "/faces/javax.faces.resource/*";
  private static final String STATIC_VIEW_PATTERN = "/faces/view/*";
  private static final String AUTO_DIALOG_PATTERN= "/faces/default/auto-dialog.xhtml";
  /**
   * Package-visible because it is also the servlet mapping and the global session filter mapping.
   */
  static final String GLOBAL_PATTERN = "/faces/*";

  private static final Logger LOGGER = Logger.getClassLogger(IvyFacesConfig.class);
  
  /**
   * The order matters here: servlet and filters are set up before the parameters, and the EL
   * system properties are set last.
   */
  public static void configure(WebApplicationConfigurator cfg, String securityContextName)
  {
    configureFacesServlet(cfg);
    configureFiltersApp(cfg, securityContextName);

    cfg.addApplicationParameter("org.apache.myfaces.SERIALIZE_STATE_IN_SESSION", "false");
    cfg.addApplicationParameter("javax.faces.FACELETS_RESOURCE_RESOLVER",
            IvyFaceletsResourceResolver.class.getName());

    cfg.addApplicationParameter("javax.faces.VALIDATE_EMPTY_FIELDS", Boolean.TRUE.toString());
    cfg.addApplicationParameter("javax.faces.INTERPRET_EMPTY_STRING_SUBMITTED_VALUES_AS_NULL", Boolean.TRUE.toString());
  
    // The secret is read only when offline dialogs are enabled; otherwise no SECRET or MAC_SECRET
    // parameter is added, while the algorithm parameters below are always added.
    if(getMobileOfflineDialogEnabled()) {
      var viewStateSecret = getViewStateSecret();
      cfg.addApplicationParameter("org.apache.myfaces.SECRET", viewStateSecret);
      cfg.addApplicationParameter("org.apache.myfaces.MAC_SECRET", viewStateSecret);
    }

    cfg.addApplicationParameter("org.apache.myfaces.ALGORITHM", "AES");
    cfg.addApplicationParameter("org.apache.myfaces.ALGORITHM.PARAMETERS", "ECB/PKCS5Padding");
    cfg.addApplicationParameter("org.apache.myfaces.MAC_ALGORITHM", "HmacSHA256");
    
    // Designer-embedded mode switches to the Development stage, turns off MyFaces error handling
    // and uses a refresh period of 0.
    if(EngineMode.isEmbeddedInDesigner())
    {
      cfg.addApplicationParameter("javax.faces.PROJECT_STAGE", ProjectStage.Development.name());
      cfg.addApplicationParameter("org.apache.myfaces.ERROR_HANDLING", Boolean.FALSE.toString());
      cfg.addApplicationParameter("javax.faces.FACELETS_REFRESH_PERIOD", "0");
    }
    configurePrimeFaces(cfg);
    configureElExpressionParser();
  }

  static void configureFacesServlet(WebApplicationConfigurator cfg)
  {
    cfg.addServletWithName(IvyFacesServlet.class, "Faces Servlet", GLOBAL_PATTERN);
    cfg.setServletContextAttribute("org.apache.myfaces.DYNAMICALLY_ADDED_FACES_SERVLET", Boolean.TRUE);
    cfg.addApplicationParameter("org.apache.myfaces.INITIALIZE_ALWAYS_STANDALONE", "true");
    
    cfg.addApplicationListener(IvyServletContextListener.class);
    cfg.addApplicationParameter("org.apache.myfaces.SUPPORT_JSP_AND_FACES_EL", Boolean.FALSE.toString());
    cfg.addApplicationParameter("org.apache.myfaces.EXPRESSION_FACTORY", "org.apache.el.ExpressionFactoryImpl");
    cfg.addApplicationParameter("javax.faces.FACELETS_SKIP_COMMENTS", Boolean.TRUE.toString());
  }

  /**
   * Each filter registered here must stay registered before the mapping helpers below run, because
   * they look filters up with getFilter.
   */
  private static void configureFiltersApp(WebApplicationConfigurator cfg, String securityContextName)
  {
    cfg.addFilter(IvyFacesNoChacheHeaderFilter.class);
    cfg.addFilter(IvyFacesInstanceFilter.class);
    cfg.addFilter(IvyFacesOfflineDialogFilter.class);
    cfg.addFilter(IvyFacesOfflineTaskFilter.class);
    cfg.addFilter(IvyFacesResourcePmvFilter.class);
    cfg.addFilter(IvyFacesResourceDialogRuntimeFilter.class);
    cfg.addFilter(IvyFacesResourceFilter.class);
    cfg.addFilter(IvyRestServiceFilter.class);
    cfg.addFilter(SessionFilter.class);
    cfg.addFilter(OptionalSessionFilter.class);
    cfg.addFilter(ErrorSessionFilter.class);
    cfg.addFilter(ProcessModelVersionFilter.class);
    cfg.addFilter(ConsumeNextPathFilter.class);
    cfg.addFilter(IvyFacesStaticViewFilter.class);

    configureGlobalFilterMappings(cfg);
    addAccessControlAllowOriginAllowAllFilter(cfg, securityContextName);
    configureFilterMappingsForHtmlDialogs(cfg);
    configureFilterMappingsForOfflineDialogs(cfg);
    configureFilterMappingsForStaticViews(cfg);
    configureFilterMappingsForResources(cfg);
  }

  /**
   * Adds the allow-all origin filter only in the VS Code dev mode of the given security context,
   * mapped to JSF resources and the two webjar icon paths.
   */
  private static void addAccessControlAllowOriginAllowAllFilter(WebApplicationConfigurator cfg,
      String securityContextName)
  {
    if (ISecurityContextInternal.isVsCodeDevMode(securityContextName))
    {
      cfg.addFilter(AccessControlAllowOriginAllowAllFilter.class)
        .addMapping(RESOURCE_PATTERN)
        .addMapping("/webjars/font-awesome/*")
        .addMapping("/webjars/streamline-icons/*");
    }
  }

  /**
   * Reduced variant of configureFiltersApp that registers only the cache header and the three
   * session filters, plus the global mappings and the dev-mode origin filter.
   */
  static void configureFiltersBase(WebApplicationConfigurator cfg, String securityContextName)
  {
    cfg.addFilter(IvyFacesNoChacheHeaderFilter.class);
    cfg.addFilter(SessionFilter.class);
    cfg.addFilter(OptionalSessionFilter.class);
    cfg.addFilter(ErrorSessionFilter.class);
    configureGlobalFilterMappings(cfg);
    addAccessControlAllowOriginAllowAllFilter(cfg, securityContextName);
  }

  /**
   * Requires SessionFilter and ErrorSessionFilter to be registered already; AutoDialogTaskFilter
   * is registered here itself.
   */
  private static void configureGlobalFilterMappings(WebApplicationConfigurator cfg)
  {
    cfg.getFilter(SessionFilter.class).addMapping(GLOBAL_PATTERN);
    cfg.getFilter(ErrorSessionFilter.class).addMapping(GLOBAL_PATTERN, ERROR);
    cfg.addFilter(AutoDialogTaskFilter.class).addMapping(AUTO_DIALOG_PATTERN);
  }

  /**
   * Instance, offline and static-view paths all map ConsumeNextPathFilter, so one extra path part
   * is dropped for each of them.
   */
  private static void configureFilterMappingsForHtmlDialogs(WebApplicationConfigurator cfg)
  {
    cfg.getFilter(ConsumeNextPathFilter.class).addMapping(INSTANCE_PATTERN);
    cfg.getFilter(IvyFacesNoChacheHeaderFilter.class).addMapping(INSTANCE_PATTERN);
    cfg.getFilter(ProcessModelVersionFilter.class).addMapping(INSTANCE_PATTERN);
    cfg.getFilter(IvyFacesInstanceFilter.class).addMapping(INSTANCE_PATTERN);
    cfg.getFilter(IvyRestServiceFilter.class).addMapping(INSTANCE_PATTERN);
  }
  
  private static void configureFilterMappingsForOfflineDialogs(WebApplicationConfigurator cfg)
  {
    cfg.getFilter(ConsumeNextPathFilter.class).addMapping(OFFLINE_PATTERN);
    cfg.getFilter(IvyFacesOfflineTaskFilter.class).addMapping(OFFLINE_PATTERN);
    cfg.getFilter(IvyFacesOfflineDialogFilter.class).addMapping(OFFLINE_PATTERN);
  }

  private static void configureFilterMappingsForStaticViews(WebApplicationConfigurator cfg)
  {
    cfg.getFilter(ConsumeNextPathFilter.class).addMapping(STATIC_VIEW_PATTERN);
    cfg.getFilter(ProcessModelVersionFilter.class).addMapping(STATIC_VIEW_PATTERN);
    cfg.getFilter(IvyFacesStaticViewFilter.class).addMapping(STATIC_VIEW_PATTERN);
  }

  private static void configureFilterMappingsForResources(WebApplicationConfigurator cfg)
  {
    cfg.getFilter(IvyFacesResourceDialogRuntimeFilter.class).addMapping(RESOURCE_PATTERN);
    cfg.getFilter(IvyFacesResourcePmvFilter.class).addMapping(RESOURCE_PATTERN);
    cfg.getFilter(OptionalSessionFilter.class).addMapping(RESOURCE_PATTERN);
    cfg.getFilter(IvyFacesResourceFilter.class).addMapping(RESOURCE_PATTERN);
  }
  
  /**
   * Reads OfflineDialog.Enabled from the configuration, falling back to its default when unset.
   */
  public static boolean getMobileOfflineDialogEnabled()
  {
    return IConfiguration.instance().getOrDefault("OfflineDialog.Enabled", boolean.class);
  }
  
  static void configurePrimeFaces(WebApplicationConfigurator cfg)
  {
    cfg.addApplicationParameter("primefaces.THEME", "#{ivyPrimefacesThemeResolver.getTheme('freya-ivy-light')}");
    cfg.addApplicationParameter("primefaces.FONT_AWESOME", Boolean.TRUE.toString());
    cfg.addApplicationParameter("primefaces.CLIENT_SIDE_VALIDATION", Boolean.TRUE.toString());
  }

  /**
   * Sets system properties, so the effect is JVM-wide. SKIP_IDENTIFIER_CHECK is always
   * overwritten, while COERCE_TO_ZERO is only set when not already defined, so a value given at
   * startup is kept.
   */
  static void configureElExpressionParser()
  {
    System.setProperty("org.apache.el.parser.SKIP_IDENTIFIER_CHECK", String.valueOf(true));
    if (System.getProperty("org.apache.el.parser.COERCE_TO_ZERO") == null)
    {
      System.setProperty("org.apache.el.parser.COERCE_TO_ZERO", Boolean.TRUE.toString());
    }
  }

  /**
   * The test system property takes precedence over the database id. Any failure, including one
   * from reading the id, is wrapped into an IllegalStateException, so configure aborts.
   */
  private static String getViewStateSecret() {
    try {
      var value =  System.getProperty("ch.veltavan.ivy.jsf.internal.test.VIEW_STATE_SECRET");
      if(value == null) {
        return addPaddingAndEncode(dbId());
      }
      return addPaddingAndEncode(value);
    } catch(Exception ex) {
      throw new IllegalStateException("Could not generate a ViewState Secret", ex);
    }
  }

  private static String dbId() {
    var systemDatabase = ISystemDatabasePersistencyService.instance();
    // The cast requires the system database service to be a DatabasePersistencyService; otherwise
    // the ClassCastException ends up in the wrapper above.
    return String.valueOf(((DatabasePersistencyService) systemDatabase).getId());
  }
  
  /**
   * Turns the text into exactly 16 bytes, then Base64. Inputs under 8 UTF-8 bytes are only logged,
   * not rejected.
   */
  private static String addPaddingAndEncode(String dbId) throws Exception {
    byte[] dbIdRaw = dbId.getBytes("UTF-8");
    if(dbIdRaw.length < 8) {
      LOGGER.error("Unusual short encryption secret for ViewState, might compromise ViewState encryption of offline dialogs.");
    }
    // Arrays.copyOf pads with zero bytes or truncates: an id "42" gives 2 bytes followed by 14
    // zeros, and a 20-byte value keeps its first 16 bytes. Encoding 16 bytes always yields a
    // 24-character Base64 string.
    byte[] limitedBytes = Arrays.copyOf(dbIdRaw, 16);    
    return Base64.getEncoder().encodeToString(limitedBytes);
  }
}
