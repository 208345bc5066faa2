/*
 * Creates and starts one test server per store entry and stops it only when every start has been
 * matched by a stop, using a nesting counter. The server gets a web server configuration on free
 * HTTP ports, has background jobs turned off and receives file access through a Guice module.
 * After starting, the current thread is made to run as the system session.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.bpm.exec.client.restricted.IvyTestRuntime;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.config.restricted.TstFileAccess;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.server.ConsoleLogServerListener;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.ServerFactory;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.util.debug.Measure;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import org.junit.jupiter.api.extension.ExtensionContext;

public class TstServerJu5Context {

  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(TstServerJu5Context.class);
  private IServer server;
  private int nested;

  private TstServerJu5Context() {}

  public static TstServerJu5Context get(ExtensionContext context) {
    ExtensionContext.Store store = context.getStore(NAMESPACE);
    return store.getOrComputeIfAbsent(
            TstServerJu5Context.class.getName(),
            key -> new TstServerJu5Context(),
            TstServerJu5Context.class);
  }

  public void start(boolean debug, boolean enableWebServer) {
    // Only the first call builds and starts the server; later calls just raise the counter, so
    // start and stop must be paired.
    if (server == null) {
      server = Measure.sysout("Creating Server", debug).supplier(() -> {
        var config = WebServerConfiguration.create()
                .enable(enableWebServer)
                .enableHttp()
                .searchFreePorts()
                .toWebServerConfiguration();
        return ServerFactory.test()
                .disableBackgroundJobs()
                .webServerConfig(config)
                .fileAccessModule(new Module())
                .toServer();
      });
      if (debug) {
        server.addServerListener(new ConsoleLogServerListener());
      }
      server.start();
      var securityManager = ISecurityManager.instance();
      // Runs after server.start so the security manager instance is ready.
      impersonateCurrentThreadAsSystem(securityManager);
    }
    nested++;
  }

  /**
  * Lets the test thread run in the execution context of the system session.
  */
  private static void impersonateCurrentThreadAsSystem(ISecurityManager securityManager) {
    var internal = (ch.veltavan.ivy.security.internal.SecurityManager) securityManager;
    internal.setCurrentExecutionContextForTesting(internal.getSystemSession());
  }

  public void stop() throws Exception {
    nested--;
    // The counter is lowered before the check, so an unmatched stop still counts.
    if (server == null || nested != 0) {
      return;
    }
    server.stop();
    // Cleared so a later start builds a new server.
    server = null;
    ServerFactory.destroyServer();
  }

  private static final class Module extends AbstractModule {
    /**
     * Rooted at the product root directory from the test runtime, created once per module
     * instance.
     */
    private final TstFileAccess fileAccess = new TstFileAccess(IvyTestRuntime.load().getProductRootDir());

    public Module() {}

    @Provides
    public IFileAccess fileAccess() {
      return this.fileAccess;
    }
  }
}
