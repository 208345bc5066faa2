package ch.veltavan.ivy.server.build;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.ServerFactory;

import java.util.List;

/**
 * Runs an engine inside this JVM on an in-memory system database and temporary directories, for
 * tools that deploy projects to build or migrate them. Nothing the engine writes outlives it.
 */
public class InMemoryEngineController {

  private final boolean webServer;
  private IServer server;

  /**
   * @param webServer true to start the web server of the engine too, false to run without one
   */
  public InMemoryEngineController(boolean webServer) {
    this.webServer = webServer;
  }

  /**
   * Creates the engine, with its system database, and starts it.
   */
  public void start() throws Exception {
    var factory = ServerFactory.test();
    if (!webServer) {
      factory.disableWebServer();
    }
    server = factory.toServer();
    server.start();
  }

  /**
   * Stops the engine, which drops its system database, and removes it. Does nothing if the engine
   * was not started.
   */
  public void stop() {
    if (server == null) {
      return;
    }
    try {
      server.stop();
    } finally {
      server = null;
      ServerFactory.destroyServer();
    }
  }

  /**
   * @return the projects of all process model versions deployed on the engine
   */
  public List<IIvyProject> getProjects() {
    return IApplicationRepository.instance().all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .map(IIvyProject::of)
            .toList();
  }
}
