/*
 * Starts the shared test server before a test class, deploys its projects and pushes an
 * application fixture, then undoes these steps after the class. beforeAll also points the bundled
 * search engine's data path at a new temporary directory, and afterAll clears that property last.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.bpm.exec.client.IvyProcessTest;
import ch.veltavan.ivy.environment.IvyTest;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.platform.commons.support.AnnotationSupport;

public class StartedEngineDeployAppJu5Ext implements BeforeAllCallback, AfterAllCallback {

  @Override
  public void beforeAll(ExtensionContext context) throws Exception {
    System.setProperty("ivy.SearchEngine.BundledServer.DataPath", TemporaryDirectory.create()
            .prefix("es-test-data").cleanAndDeleteOnExit().toPath().toString());

    // Boolean.getBoolean is true only if the system property "ivy.debug.test" equals "true",
    // ignoring case.
    var debug = Boolean.getBoolean("ivy.debug.test");
    var enableWebServer = isWebServerEnabled(context);
    TstServerJu5Context.get(context).start(debug, enableWebServer);
    var projectDeployer = ProjectDeployerJu5Context.get(context);
    projectDeployer.deployProjectsToTestApplication(debug);
    AppFixtureJu5Context.get(context).createAndPushFixture(projectDeployer.getTestApp());
  }

  /**
   * The web server stays on unless an IvyTest or IvyProcessTest annotation on the test class turns
   * it off; IvyTest is checked first and wins when both are present.
   */
  private boolean isWebServerEnabled(ExtensionContext context) {
    Class<?> testClass = context.getTestClass().orElse(null);
    if (testClass == null) {
      return true;
    }
    IvyTest ivyTest = AnnotationSupport.findAnnotation(testClass, IvyTest.class).orElse(null);
    if (ivyTest != null) {
      return ivyTest.enableWebServer();
    }
    IvyProcessTest ivyProcessTest =
        AnnotationSupport.findAnnotation(testClass, IvyProcessTest.class).orElse(null);
    if (ivyProcessTest != null) {
      return ivyProcessTest.enableWebServer();
    }
    return true;
  }

  @Override
  public void afterAll(ExtensionContext context) throws Exception {
    AppFixtureJu5Context.get(context).popAndRollbackFixture();
    var deployContext = ProjectDeployerJu5Context.get(context);
    // The scope session is destroyed while the server still runs, because destroying it goes
    // through the test application's security context.
    deployContext.destroySessionForScope();
    TstServerJu5Context.get(context).stop();
    deployContext.deleteTestApplicationDirectory();
    System.clearProperty("ivy.SearchEngine.BundledServer.DataPath");
  }
}
