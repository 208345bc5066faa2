package ch.veltavan.ivy.webserver.internal.context;

import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.ivy.security.context.EngineCockpitUrlPath;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.IvyTomcat;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;

/**
 * Holds the web application contexts that are created while the web server runs: those of the
 * applications, of the security contexts and further ones (e.g. the Neo designer), keyed by their
 * context path. A context that is created while Tomcat runs is started at once; one created before
 * starts together with Tomcat.
 */
@SuppressWarnings("restriction")
public class ContextRepository {
  private static final Logger LOGGER = Logger.getClassLogger(ContextRepository.class);
  private static final String SYSTEM = "system";

  private final IvyTomcat tomcat;
  private final ClassLoader parentClassLoader;
  private final WebServerConfiguration config;
  private final Map<String, Context> contexts = new ConcurrentHashMap<>();

  public ContextRepository(IvyTomcat tomcat, ClassLoader parentClassLoader, WebServerConfiguration config) {
    this.tomcat = tomcat;
    this.parentClassLoader = parentClassLoader;
    this.config = config;
  }

  /**
   * @return a creator for a new context, which is not kept in this repository
   */
  public ContextCreator create() {
    return new ContextCreator(tomcat, parentClassLoader, config);
  }

  /**
   * Gets the context of the application, creating and starting it (and the contexts of its security
   * context) if it does not exist yet.
   */
  public Context getOrCreateAppContext(String appName, String contextPath, Path contextRootDir, String securityContextName) {
    Context context = createAndStartContext(contextPath, () -> create()
            .context(contextPath, contextRootDir, securityContextName)
            .forApp(securityContextName, appName));
    startSecurityContext(securityContextName);
    return context;
  }

  /**
   * Creates and starts the contexts of the security context if they do not exist yet: the security
   * context itself and the engine cockpit for the system security context, the developer workflow UI
   * for any other.
   */
  public void startSecurityContext(String securityContextName) {
    String path = SecurityContextUrlPath.toPath(securityContextName);
    createAndStartContext(path, () -> create()
            .context(path, securityContextName)
            .forSecurityContext(securityContextName));
    if (SYSTEM.equals(securityContextName)) {
      String cockpitPath = EngineCockpitUrlPath.toPath();
      createAndStartContext(cockpitPath, () -> create()
              .context(cockpitPath, securityContextName)
              .forEngineCockpit(securityContextName));
      return;
    }
    var securityContext = ISecurityContextRepository.instance().get(securityContextName);
    if (securityContext == null) {
      return;
    }
    String devWfUiPath = DevWfUiUrlPath.toPath(securityContext);
    createAndStartContext(devWfUiPath, () -> create()
            .context(devWfUiPath, securityContextName)
            .forDevWfUi(securityContextName));
  }

  /**
   * Gets the context at the path, creating it with the creator and starting it if it does not exist
   * yet.
   */
  public Context createAndStartContext(String contextPath, Supplier<Context> creator) {
    return contexts.computeIfAbsent(contextPath, path -> start(creator.get()));
  }

  /**
   * @return the context at the path or <code>null</code>
   */
  public Context getContext(String contextPath) {
    return contexts.get(contextPath);
  }

  /**
   * Stops the context at the path and removes it from Tomcat and from this repository.
   */
  public void stopAndRemoveContext(String contextPath) {
    Context context = contexts.remove(contextPath);
    if (context == null) {
      return;
    }
    Container parent = context.getParent();
    if (parent != null) {
      // removing the child stops and destroys it
      parent.removeChild(context);
      return;
    }
    try {
      context.stop();
      context.destroy();
    } catch (LifecycleException ex) {
      throw new RuntimeException("Could not stop context '" + context + "'", ex);
    }
  }

  /**
   * Forgets all contexts, e.g. after Tomcat was stopped.
   */
  public void clear() {
    contexts.clear();
  }

  private static Context start(Context context) {
    Container parent = context.getParent();
    if (context.getState().isAvailable() || parent == null || !parent.getState().isAvailable()) {
      // already started, or starts together with Tomcat
      return context;
    }
    long startTime = System.currentTimeMillis();
    try {
      context.start();
      LOGGER.info("Context {0} started [{1,number,#}ms]", context, System.currentTimeMillis() - startTime);
      return context;
    } catch (LifecycleException ex) {
      LOGGER.error("Failed to start context {0}", ex, context);
      throw new RuntimeException("Could not start context '" + context + "'", ex);
    }
  }
}
