/*
 * Fills one Tomcat Context with filters, servlets, listeners and servlet-context attributes,
 * choosing the set by the kind of context: the root base context, the faces-only engine-cockpit
 * and dev-workflow-ui contexts, a security context, or an application. All registration goes
 * through a WebApplicationConfigurator built on the same context, and each entry method returns
 * that context. The entry methods share a filter sequence: globalDefaultFilters first, then the
 * engine-unavailable, maintenance, exception and licence filters as the case requires, then
 * security and application filters, and the order of the addFilter calls is the order of
 * registration. Security-context and application names are put on the servlet context under the
 * two public keys before anything else is added.
 */
package ch.veltavan.ivy.webserver.internal.context;

import static ch.veltavan.ivy.server.restricted.EngineMode.ENTERPRISE;
import static ch.veltavan.ivy.server.restricted.EngineMode.MAINTENANCE;
import static ch.veltavan.ivy.server.restricted.EngineMode.STANDARD;
import static ch.veltavan.ivy.server.restricted.EngineMode.is;
import static ch.veltavan.ivy.server.restricted.EngineMode.isAnyOf;

import ch.veltavan.di.restricted.DiServletConfig;
import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.SystemAppApiCorsFilter;
import ch.veltavan.ivy.webserver.internal.IvyErrorReportServlet;
import ch.veltavan.ivy.webserver.internal.IvyFilter;
import ch.veltavan.ivy.webserver.internal.IvyRichDialogJnlpServlet;
import ch.veltavan.ivy.webserver.internal.IvyRichDialogLibServlet;
import ch.veltavan.ivy.webserver.internal.IvyRichDialogServlet;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.exception.ExceptionFilter;
import ch.veltavan.ivy.webserver.internal.extension.IvyExtensionServletContainerInitializer;
import ch.veltavan.ivy.webserver.internal.filter.AlwaysSecureFilter;
import ch.veltavan.ivy.webserver.internal.filter.ApplicationFilter;
import ch.veltavan.ivy.webserver.internal.filter.IvyCurrentHttpRequestFilter;
import ch.veltavan.ivy.webserver.internal.filter.IvyExecuteAsSystemFilter;
import ch.veltavan.ivy.webserver.internal.filter.LicenceFilter;
import ch.veltavan.ivy.webserver.internal.filter.MaintenanceModeFilter;
import ch.veltavan.ivy.webserver.internal.filter.RemoteClientFilter;
import ch.veltavan.ivy.webserver.internal.filter.SecurityContextFilter;
import ch.veltavan.ivy.webserver.internal.health.HealthServlet;
import ch.veltavan.ivy.webserver.internal.jaxws.IvyWebServiceServlet;
import ch.veltavan.ivy.webserver.internal.process.IvyProcessServlet;
import ch.veltavan.ivy.webserver.internal.reverse.ReverseProxySetup;
import ch.veltavan.ivy.webserver.internal.security.ContentSecurityPolicySetup;
import ch.veltavan.ivy.webserver.internal.security.GenericHttpFilterSetup;
import ch.veltavan.ivy.webserver.internal.servlet.IvyCaseMapServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyContentManagementSystemServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyContentServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyFileServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyMailServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyPageServlet;
import ch.veltavan.ivy.webserver.internal.servlet.apibrowser.ApiBrowserConfigServlet;
import ch.veltavan.ivy.webserver.internal.servlet.oauth2.OAuth2CallbackServlet;
import ch.veltavan.ivy.webserver.internal.servlet.oauth2.OAuth2InitServlet;
import ch.veltavan.ivy.webserver.internal.servlet.preview.IvyPreviewServlet;
import ch.veltavan.ivy.webserver.internal.servlet.rest.RestResourceConfigurator;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultCaseDetailServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultEndServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultHomeServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultLoginServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultLogoutServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultStartsServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultTaskDetailServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultTasksServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultUserNotificationSettingsServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.webserver.internal.session.SessionManager;
import ch.veltavan.ivy.webserver.internal.startup.IvyEngineUnavailableFilter;
import ch.veltavan.ivy.webserver.internal.system.RedirectToDevWfUiServlet;
import ch.veltavan.ivy.webserver.internal.system.RedirectToEngineCockpit;
import ch.veltavan.ivy.webserver.internal.system.RedirectToEngineInfoPage;
import ch.veltavan.ivy.webserver.internal.trace.PerformanceLogFilter;
import ch.veltavan.ivy.webserver.restricted.jsf.IvyFacesConfig;
import ch.veltavan.ivy.webserver.restricted.jsf.IvyRootFacesConfig;

import com.google.inject.servlet.GuiceFilter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.Set;

import javax.servlet.DispatcherType;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;

@SuppressWarnings("restriction")
public class ContextConfigurator {

  public static final String IVY_APP_NAME_KEY = "ch.veltavan.ivy.application.IApplication.Name";
  public static final String IVY_SECURITY_CONTEXT_NAME_KEY = "ch.veltavan.ivy.security.ISecurityContext.Name";
  /**
   * Dispatcher set for filters that must also run when the container dispatches to an error page,
   * not only on plain requests.
   */
  private static final Set<DispatcherType> REQUEST_AND_ERROR= EnumSet.of(DispatcherType.REQUEST, DispatcherType.ERROR);

  private final Context context;
  private final WebApplicationConfigurator cfg;

  public ContextConfigurator(Context context) {
    this.context = context;
    this.cfg = new WebApplicationConfigurator(context);
  }

  /**
   * Root context with an empty security context name. It and a security context served at the
   * root path are the contexts that can add the maintenance mode filter.
   */
  public Context forBase() {
    // rootContext=true lets globalFilters add the maintenance filter in MAINTENANCE mode; the
    // empty name means the licence filter is added in STANDARD and ENTERPRISE modes. No
    // security-context attribute is set here.
    globalFilters(true, "");

    if (EngineMode.isRawEngine()) {
      RedirectToEngineInfoPage.configure(cfg);
    } else {
      RedirectToDevWfUiServlet.configure(cfg);
    }

    IvyRootFacesConfig.configure(cfg, "");
    OAuth2CallbackServlet.configure(cfg);
    return context;
  }

  /**
   * Servlets of the request layer whose jobs no other servlet does. IvyFilter puts the IvyRequest
   * on each of their requests; they find the server under the context attribute "ivyServer".
   */
  private void ivyRequestServlets() {
    // Set before the servlets are registered, under the attribute name they look up.
    cfg.setServletContextAttribute("ivyServer", IServerLimited.instance());
    cfg.addServletWithPath(IvyErrorReportServlet.class, RequestPrefixPath.ERROR_REPORT.getPrefixPath()).withFilter(IvyFilter.class);
    // Rich dialog and JNLP requests also get SessionFilter, attached ahead of IvyFilter in the
    // withFilter calls; the error report and lib servlets get IvyFilter alone.
    cfg.addServletWithPath(IvyRichDialogServlet.class, RequestPrefixPath.RICH_DIALOG.getPrefixPath()).withFilter(SessionFilter.class).withFilter(IvyFilter.class);
    cfg.addServletWithPath(IvyRichDialogLibServlet.class, RequestPrefixPath.RICH_DIALOG_LIB.getPrefixPath()).withFilter(IvyFilter.class);
    cfg.addServletWithPath(IvyRichDialogJnlpServlet.class, RequestPrefixPath.RICH_DIALOG_JNLP.getPrefixPath()).withFilter(SessionFilter.class).withFilter(IvyFilter.class);
  }

  Context forEngineCockpit(String securityContextName) {
    // Serves the faces content from the "engine-cockpit" webapps folder, then adds the Ivy content
    // security policy and the cockpit redirect.
    var ctx = facesOnlyContext(securityContextName, "engine-cockpit");
    ContentSecurityPolicySetup.configureIvy(cfg, securityContextName);
    RedirectToEngineCockpit.configure(cfg);
    return ctx;
  }

  Context forDevWfUi(String securityContextName) {
    var ctx = facesOnlyContext(securityContextName, "dev-workflow-ui");
    ContentSecurityPolicySetup.configureIvy(cfg, securityContextName);
    RedirectToDevWfUiServlet.configure(cfg);
    return ctx;
  }

  public Context facesOnlyContext(String securityContextName, String folderWithJar) {
    setSecurityContext(securityContextName);
    // If the folder is missing, addFolderWithJar does nothing and the context still gets its
    // filters and faces setup.
    addFolderWithJar(WebServerDirectoryHelper.getWebappsPath(folderWithJar));
    globalDefaultFilters(securityContextName);
    cfg.addFilter(IvyEngineUnavailableFilter.class).addGlobalMapping();
    cfg.addFilter(ExceptionFilter.class).addGlobalMapping();
    // Left out in the "system" security context and in any mode other than STANDARD or ENTERPRISE.
    if (useLicenceFilter(securityContextName)) {
      cfg.addFilter(LicenceFilter.class).addGlobalMapping();
    }
    // SecurityContextFilter comes after the licence filter and also runs on error dispatches.
    cfg.addFilter(SecurityContextFilter.class).addGlobalMapping(REQUEST_AND_ERROR);
    IvyRootFacesConfig.configure(cfg, securityContextName);
    ivySessionManager();
    return context;
  }

  Context forSecurityContext(String securityContextName) {
    setSecurityContext(securityContextName);
    // Registered with an empty set of handled classes, so the initializer receives no scanned
    // types.
    context.addServletContainerInitializer(new IvyExtensionServletContainerInitializer(), Set.of());
    globalDefaultFilters(securityContextName);
    cfg.addFilter(IvyEngineUnavailableFilter.class).addGlobalMapping();
    // A security context served at the root path is the root context: it takes the maintenance filter.
    if (context.getPath().isEmpty() && is(MAINTENANCE)) {
      cfg.addFilter(MaintenanceModeFilter.class).addGlobalMapping();
    }
    cfg.addFilter(ExceptionFilter.class).addGlobalMapping();
    if (useLicenceFilter(securityContextName)) {
      cfg.addFilter(LicenceFilter.class).addGlobalMapping();
    }
    cfg.addFilter(SecurityContextFilter.class).addGlobalMapping(REQUEST_AND_ERROR);
    // The core REST resources come before the servlet choices below, for every security context.
    RestResourceConfigurator.configureCore(cfg);
    // Only the "system" security context gets the API browser, CORS filter and health servlet; for
    // the others the redirect depends on the engine mode and path.
    if ("system".equals(securityContextName)) {
      addSwaggerUi();
      RedirectToEngineInfoPage.configure(cfg);
      SystemAppApiCorsFilter.configure(cfg);
      HealthServlet.configure(cfg);
    } // non system security context
    else if (EngineMode.isRawEngine() && context.getPath().isEmpty()) {
      RedirectToEngineInfoPage.configure(cfg);
    } else {
      RedirectToDevWfUiServlet.configure(cfg);
    }
    // The default pages are registered in their security-context form; forApp registers the same
    // servlets with configureApp.
    DefaultHomeServlet.configureSecurityContext(cfg);
    DefaultEndServlet.configureSecurityContext(cfg);
    DefaultStartsServlet.configureSecurityContext(cfg);
    DefaultTasksServlet.configureSecurityContext(cfg);
    DefaultTaskDetailServlet.configureSecurityContext(cfg);
    DefaultCaseDetailServlet.configureSecurityContext(cfg);
    DefaultUserNotificationSettingsServlet.configureSecurityContext(cfg);
    DefaultLoginServlet.configureSecurityContext(cfg);
    DefaultLogoutServlet.configureSecurityContext(cfg);
    OAuth2CallbackServlet.configure(cfg);
    OAuth2InitServlet.configure(cfg);
    // Only security contexts get the request-layer servlets; faces-only and application contexts
    // do not.
    ivyRequestServlets();
    // the content of the new-task and daily mails (webapps/ivy/mail) that the mail jobs fetch
    IvyMailServlet.configure(cfg);
    IvyRootFacesConfig.configure(cfg, securityContextName);
    // The session listener is added last in each entry method that ends with it; forBase does not
    // add it.
    ivySessionManager();
    return context;
  }

  private void addSwaggerUi() {
    ApiBrowserConfigServlet.configureServlet(cfg);
    // The folder and its jar are mounted only when the api-browser webapps folder exists.
    addFolderWithJar(WebServerDirectoryHelper.getWebappsPath("api-browser"));
  }

  Context forApp(String securityContextName, String appName) {
    setSecurityContext(securityContextName);
    setApp(appName);
    context.addServletContainerInitializer(new IvyExtensionServletContainerInitializer(), Set.of());
    // rootContext=false keeps the maintenance filter out of application contexts, and the licence
    // check uses the empty name, so in STANDARD and ENTERPRISE the licence filter is added
    // whatever securityContextName is.
    globalFilters(false, securityContextName);
    // Unlike the REQUEST_AND_ERROR mappings of other contexts, these two filters are mapped for
    // every dispatcher type.
    cfg.addFilter(ApplicationFilter.class).addGlobalMappingForAllDispatcher();
    cfg.addFilter(SecurityContextFilter.class).addGlobalMappingForAllDispatcher();
    IvyContentServlet.configure(cfg);
    IvyPageServlet.configure(cfg);
    IvyProcessServlet.configure(cfg);
    IvyFileServlet.configure(cfg);
    IvyCaseMapServlet.configure(cfg);
    RestResourceConfigurator.configureApp(cfg);
    // Preview and content management servlets exist only when the security context is in designer
    // or dev mode.
    if (ISecurityContextInternal.isDesignerOrDevMode(securityContextName)) {
      IvyPreviewServlet.configure(cfg);
      IvyContentManagementSystemServlet.configure(cfg);
    }
    IvyWebServiceServlet.configure(cfg);
    DefaultHomeServlet.configureApp(cfg);
    DefaultEndServlet.configureApp(cfg);
    DefaultStartsServlet.configureApp(cfg);
    DefaultTasksServlet.configureApp(cfg);
    DefaultTaskDetailServlet.configureApp(cfg);
    DefaultCaseDetailServlet.configureApp(cfg);
    DefaultUserNotificationSettingsServlet.configureApp(cfg);
    DefaultLoginServlet.configureApp(cfg);
    DefaultLogoutServlet.configureApp(cfg);
    IvyFacesConfig.configure(cfg, securityContextName);
    // Applications use configure, while the faces-only contexts use configureIvy with the security
    // context name.
    ContentSecurityPolicySetup.configure(cfg);
    ivySessionManager();
    return context;
  }

  private void globalDefaultFilters(String securityContextName) {
    // Runs first in every context, so the generic HTTP, Guice, reverse-proxy and tracing filters
    // precede the engine-unavailable and exception filters added after it.
    new GenericHttpFilterSetup(cfg, securityContextName).add();
    cfg.addFilter(GuiceFilter.class).addGlobalMapping();
    cfg.addApplicationListener(DiServletConfig.class);
    new ReverseProxySetup(cfg).add();
    boolean isVsCodeDevMode = ISecurityContextInternal.isVsCodeDevMode(securityContextName);
    // AlwaysSecureFilter is added only when the security context is in VS Code dev mode.
    if (isVsCodeDevMode) {
      cfg.addFilter(AlwaysSecureFilter.class).addGlobalMapping();
    }
    cfg.addFilter(PerformanceLogFilter.class).addGlobalMapping();
    // These two also run on error dispatches; the other global filters here use addGlobalMapping
    // without a dispatcher set.
    cfg.addFilter(IvyExecuteAsSystemFilter.class).addGlobalMapping(REQUEST_AND_ERROR);
    cfg.addFilter(IvyCurrentHttpRequestFilter.class).addGlobalMapping(REQUEST_AND_ERROR);
    cfg.addFilter(RemoteClientFilter.class).addGlobalMapping();
  }

  private void globalFilters(boolean rootContext, String securityContextName) {
    globalDefaultFilters(securityContextName);
    // The engine-unavailable filter follows the defaults; MaintenanceModeFilter, when added, sits
    // between it and ExceptionFilter.
    cfg.addFilter(IvyEngineUnavailableFilter.class).addGlobalMapping();
    if (rootContext && is(MAINTENANCE)) {
      cfg.addFilter(MaintenanceModeFilter.class).addGlobalMapping();
    }
    cfg.addFilter(ExceptionFilter.class).addGlobalMapping();
    if (useLicenceFilter("")) {
      cfg.addFilter(LicenceFilter.class).addGlobalMapping();
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void ivySessionManager() {
    // The cast through the raw Class lets SessionManager.class be passed as a Class<? extends
    // EventListener> without a compile-time type check; the annotation suppresses the resulting
    // warnings.
    cfg.addApplicationListener((Class<? extends EventListener>) (Class) SessionManager.class);
  }

  private void setApp(String appName) {
    context.getServletContext().setAttribute(IVY_APP_NAME_KEY, appName);
  }

  private void setSecurityContext(String securityContextName) {
    context.getServletContext().setAttribute(IVY_SECURITY_CONTEXT_NAME_KEY, securityContextName);
  }

  /**
   * Mounts the folder as a PRE resource set at /WEB-INF/lib, so its jars are seen as the webapp's
   * libraries and take precedence over the context's main resources; a null or nonexistent path
   * returns without changes.
   */
  private ContextConfigurator addFolderWithJar(Path path) {
    if (path == null || !Files.exists(path)) {
      return this;
    }
    try {
      String webAppMount = "/WEB-INF/lib";
      URL url = path.toUri().toURL();
      Path jar = findJar(path);
      if (jar != null) {
        // Exposes the absolute path of the matching jar under "IVY_JAR_PATH"; without a match the
        // attribute stays unset but the folder is still mounted.
        context.getServletContext().setAttribute("IVY_JAR_PATH", jar.toAbsolutePath());
      }
      context.getResources().createWebResourceSet(
              WebResourceRoot.ResourceSetType.PRE, webAppMount,
              url, "/");
    } catch (MalformedURLException ex) {
      // The URL comes from Path.toUri, and a conversion failure stops context setup with an
      // unchecked exception naming the path.
      throw new RuntimeException("could not register web resources for '"+path+"'", ex);
    }
    return this;
  }

  // finds a jar in the folder whose file name starts with the folder's name
  private Path findJar(Path path) {
    // Lists only the folder's direct entries, closed by try-with-resources; with folder
    // "engine-cockpit", "engine-cockpit-1.jar" matches and "lib.jar" does not, and with several
    // matches findAny returns any one of them.
    try (var files = Files.list(path)) {
      return files.filter(f
              -> {
        var parentName = f.getParent().getFileName().toString();
        if (f.toString().endsWith(".jar") && f.getFileName().toString().startsWith(parentName)) {
          return true;
        }
        return false;
      })
              .findAny()
              .orElse(null);
    } catch (IOException ex) {
      // A listing failure is rethrown unchecked and aborts the context setup.
      throw new RuntimeException(ex);
    }
  }

  private boolean useLicenceFilter(String securityContextName) {
    // Example: ENTERPRISE with "" gives true, ENTERPRISE with "system" gives false, and
    // MAINTENANCE gives false for any name.
    if (isAnyOf(STANDARD, ENTERPRISE) && !"system".equals(securityContextName)) {
      return true;
    }
    return false;
  }
}
