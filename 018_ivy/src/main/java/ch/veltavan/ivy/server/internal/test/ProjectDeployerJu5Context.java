/*
 * Deploys the projects that the test runtime lists into newly created applications and gives tests
 * the first deployed process model version, its application, locale and workflow sessions. One
 * instance lives in the extension store, and deployProjectsToTestApplication and
 * deleteTestApplicationDirectory are called in pairs: the first call deploys, later calls only
 * raise a nesting counter, and the temporary directories are deleted only when the counter drops
 * back to zero. Sessions are either collected in a list and destroyed together, or a single scope
 * session is created lazily. Every getter relies on a deployment having happened, since firstPmv
 * and deployments stay null until then.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateEvaluator;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.bpm.exec.client.restricted.IvyTestRuntime;
import ch.veltavan.ivy.bpm.exec.client.restricted.ProjectLocation;
import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.util.debug.Measure;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.extension.ExtensionContext;

public class ProjectDeployerJu5Context {
  /**
   * One entry per deployed application, holding its name, the temporary directory created for it
   * and the deployer that owns its projects.
   */
  public record AppDeployment(String name, Path dir, AppDeployer deployer) {};

  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(ProjectDeployerJu5Context.class);

  /**
   * Stays null until the first deployment, so null doubles as the "not yet deployed" flag checked
   * by deploy and delete.
   */
  private List<AppDeployment> deployments;
  private IProcessModelVersion firstPmv;
  /**
   * Count of open deploy calls minus delete calls; cleanup runs only when it returns to zero.
   */
  private int nested;

  private final List<IWorkflowSession> resolvedSessions = new ArrayList<>();
  private IWorkflowSession sessionForScope;

  private ProjectDeployerJu5Context() {}

  /**
   * The store keeps one instance per namespace and key, so repeated calls with the same extension
   * context get the same deployer state.
   */
  public static ProjectDeployerJu5Context get(ExtensionContext context) {
    ExtensionContext.Store store = context.getStore(NAMESPACE);
    return store.getOrComputeIfAbsent(
            ProjectDeployerJu5Context.class.getName(),
            key -> new ProjectDeployerJu5Context(),
            ProjectDeployerJu5Context.class);
  }

  /**
   * Deployment runs only on the first call, but the counter rises on every call so each call must
   * later be matched by one deleteTestApplicationDirectory.
   */
  public void deployProjectsToTestApplication(boolean debug) throws Exception {
    if (deployments == null) {
      Measure.sysout("Deploying projects", debug)
          .execution(() -> deployProjects(debug));
    }
    nested++;
  }

  private void deployProjects(boolean debug) throws Exception {
    // Old projects must be accepted before deploying, otherwise their state evaluation could keep
    // them from running.
    runOldProjects();

    List<ProjectLocation> projectLocations = IvyTestRuntime.load().getProjectLocations();
    // The list is reversed in place, so the last listed location comes first; with locations A
    // then B in different applications, B's application is deployed first and supplies firstPmv.
    Collections.reverse(projectLocations);
    // distinct keeps first-seen order, so contexts are processed in the reversed order.
    List<String> ctxs = projectLocations.stream().map(ProjectLocation::context).distinct().toList();

    deployments = new ArrayList<>();
    for (var ctx : ctxs) {
      var context = ISecurityContextRepository.instance().getOrCreate(ctx);
      List<String> apps = projectLocations.stream()
              .filter(p -> p.context().equals(ctx))
              .map(ProjectLocation::app).distinct().toList();
      for (var app : apps) {
        // The directory is only recorded in the deployment and is deleted in
        // deleteTestApplicationDirectory.
        var dir = TemporaryDirectory.create().prefix(app).toPath();
        IApplication application = IApplicationRepository.of(context).create(app);
        var appDeployer = new AppDeployer(application);
        var appDeployment = new AppDeployment(app, dir, appDeployer);
        deployments.add(appDeployment);
        List<URI> projects = projectLocations.stream()
                .filter(p -> p.context().equals(ctx))
                .filter(p -> p.app().equals(app))
                .map(ProjectLocation::uri).toList();
        // All project URIs of one context and application are deployed together, yielding one
        // process model version per application.
        IProcessModelVersion pmv = appDeployment.deployer.deployProjects(projects, debug);
        if (firstPmv == null) {
          firstPmv = pmv; // this is the most important pmv in this test case
        }
      }
    }
  }

  private void runOldProjects() {
    var stateEvaluator = ProjectStateEvaluator.instance();
    stateEvaluator.acceptOldProjects(true);
  }

  /**
   * Starts the service behind the process model version of each deployed project; services that
   * are not STOPPED are left as they are.
   */
  public void startEngines() {
    this.getIvyProjects().stream()
        .map(p -> IProcessModelVersion.of(p.project()))
        .map(pmv -> (IProcessModelVersionInternal) pmv)
        .map(IProcessModelVersionInternal::getService)
        .forEach(this::startEngine);
  }

  private void startEngine(IService service) {
    if (service.getServiceState() == ServiceState.STOPPED) {
      service.start();
    }
  }

  public void deleteTestApplicationDirectory() {
    // The counter is lowered before the checks, so each call counts even when nothing was
    // deployed.
    nested--;
    if ((deployments == null) || nested != 0) {
      return;
    }
    for (var deployment : deployments) {
      TemporaryDirectory.deleteOrLogWarning(deployment.dir());
    }
  }

  public IApplication getTestApp() {
    return firstPmv.getApplication();
  }

  public IProcessModelVersion getTestPmv() {
    return firstPmv;
  }

  public List<IIvyProject> getIvyProjects() {
    return deployments.stream()
            .flatMap(d -> d.deployer.getIvyProjects().stream())
            .toList();
  }

  public Locale getTestLocale() {
    // Locale comes from the language configuration of the test application's security context.
    return new LanguageConfigurator(getTestApp().getSecurityContext()).content();
  }

  /**
   * Sessions made here are kept so destroyResolvedSessions can destroy them all at once and empty
   * the list.
   */
  public IWorkflowSession createResolvedSession() {
    var session = createSession();
    resolvedSessions.add(session);
    return session;
  }

  public void destroyResolvedSessions() {
    resolvedSessions.forEach(this::destroySession);
    resolvedSessions.clear();
  }

  public IWorkflowSession getSessionForScope() {
    // Created on first request and reused until destroySessionForScope clears it.
    if (sessionForScope == null) {
      sessionForScope = createSession();
    }
    return sessionForScope;
  }

  public void destroySessionForScope() {
    if (sessionForScope == null) {
      return;
    }
    destroySession(sessionForScope);
    sessionForScope = null;
  }

  private IWorkflowSession createSession() {
    // The session is created under the name "JUNIT"; destroySession passes the same name.
    var session = (ISessionInternal) getTestApp()
            .getSecurityContext()
            .sessions()
            .create("JUNIT");
    return IWorkflowSession.of(session);
  }

  private void destroySession(IWorkflowSession session) {
    var securityContext = getTestApp().getSecurityContext();
    securityContext.sessions().destroy(session.getIdentifier(), "JUNIT");
  }
}
