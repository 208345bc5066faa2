/*
 * Shares one headless engine among the tests, started in start and stopped in stop, and drives it
 * over HTTP as user Developer with basic authentication. Each test deploys its own project and
 * fires process starts with get. The resulting open tasks are found in the JSON of
 * /api/workflow/tasks through task, which polls because signals and jobs go on in the background.
 * One test takes every idle connection of the system database's pool to check that the required
 * versions are still evaluated.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** User tasks, signals and the expiry of tasks on a running engine (projects hello and signals). */
class WorkflowTaskTest
{
  private static ServerLauncher launcher;

  @BeforeAll
  static void start() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void userTaskRunsToTheEndOfItsCase(@TempDir Path tmp) throws Exception
  {
    TestProjects.deploy("hello", tmp);
    assertEquals(302, get("/hello/pro/hello/19A0B0C0D0E0F001/start.ivp").statusCode());
    JsonNode task = task("Check");
    String startLink = task.get("fullRequestPath").asText();

    // the task's start link opens the auto dialog, whose close link runs the task on to the process end
    HttpResponse<String> dialog = get(startLink);
    assertTrue(dialog.headers().firstValue("Location").orElse("").contains("/faces/default/auto-dialog.xhtml?elementId="));
    // Swapping the TaskA.iot segment for autoDialogClose.ivp, while keeping the query string,
    // turns the task's start link into the close link of its auto dialog.
    HttpResponse<String> end = get(startLink.replace("/TaskA.iot?", "/autoDialogClose.ivp?"));
    // The redirect to /go/end carries the id of the ended task, which ties the process end to this
    // very task.
    assertTrue(end.headers().firstValue("Location").orElse("").contains("/go/end?endedTaskId=" + task.get("id").asLong()));
    // The case state is read from the workflow context, not from REST, so the test checks what the
    // engine itself holds.
    assertEquals(CaseState.DONE, Sudo.get(() -> findTask(task.get("id").asLong()).getCase().getState()));
  }

  @Test
  void signalGoesOnAndExpiredTaskIsEscalated(@TempDir Path tmp) throws Exception
  {
    TestProjects.deploy("signals", tmp);
    get("/signals/pro/signals/19A0B0C0D0E0F601/start.ivp");
    get("/signals/pro/signals/19A0B0C0D0E0F604/start.ivp");
    long waiting = task("Wait for go").get("id").asLong();
    long expiring = task("Expires").get("id").asLong();

    // the script of Send.p.json sends the signal: the boundary of the waiting task and the signal start go on
    get("/signals/pro/signals/19A0B0C0D0E0F602/send.ivp");
    // After the signal, the REST resource of the waiting task answers 409.
    assertEquals(409, get("/api/workflow/task/" + waiting).statusCode());
    task("Went on");
    task("Signalled");

    // the engine's workflow job escalates the expired task to the expiry priority
    Thread.sleep(2500);
    // executeOnce runs the scheduled workflow job at once instead of waiting for its schedule; the
    // 2.5 s sleep comes first so the job runs after the task's expiry time.
    IJobManager.instance().executeOnce(IJobManager.instance().findScheduledJob("Workflow Background Activity"));
    // Up to 50 rounds at 200 ms for the priority to drop to 0; each round calls task, which may
    // poll as well, and the assertion below checks the final value either way.
    for (int i = 0; i < 50 && task("Expires").get("priority").asInt() != 0; i++)
    {
      Thread.sleep(200);
    }
    assertEquals(0, new ObjectMapper().readTree(get("/api/workflow/task/" + expiring).body()).get("priority").asInt());
  }

  @Test
  void caseDataOfAScriptIsServedOverRest(@TempDir Path tmp) throws Exception
  {
    TestProjects.deploy("casedata", tmp);
    assertEquals(302, get("/casedata/pro/casedata/19A0B0C0D0E0F005/start.ivp").statusCode());

    // the script named the case, wrote a note, two custom fields and a document; the task's name reads them back
    JsonNode caze = task("Review Acme 42 call back").get("case");
    assertEquals("Order 7", caze.get("name").asText());
    String document = caze.get("documents").get(0).get("url").asText();
    assertEquals("the offer", get(document).body());
    // The DELETE goes out with an X-Requested-By header besides basic authentication; the 404 that
    // follows shows the document is gone.
    assertEquals(200, send(HttpRequest.newBuilder(URI.create(document)).DELETE().header("X-Requested-By", "test")).statusCode());
    assertEquals(404, get(document).statusCode());
  }

  @Test
  void systemDatabaseOpensAConnectionWhileTheRequiredVersionsOfTheCurrentOneAreEvaluated(@TempDir Path tmp) throws Exception
  {
    // The project hello is deployed a second time under the application name related, so this test
    // looks up an application of its own.
    TestProjects.deploy("hello", "related", tmp);
    IProcessModelVersion pmv = Sudo.get(() -> IApplicationRepository.instance().findByName("related").orElseThrow()
            .getProcessModelVersions().findAny().orElseThrow());
    // a library change empties the cache of related versions; the idle connections of the system database are taken
    ((ApplicationConfigurationManager) IApplicationConfigurationManager.instance()).notifyApplicationConfigurationEvent(
            ApplicationConfigurationEvent.changed().objectKind(ILibrary.class).toEvent());
    IConnectionPool pool = ISystemDatabasePersistencyService.instance().getConnectionPoolSystem();
    List<IDatabaseConnection> taken = new ArrayList<>();
    // Borrows connections until none stays idle, so any connection needed during the call below
    // has to be newly opened; with no idle connection the loop does not run at all.
    while (pool.getActiveConnections() < pool.getOpenConnections())
    {
      taken.add(pool.getDatabaseConnection());
    }
    // The version is pushed as the current context while its required versions are evaluated; the
    // pop and the return of the taken connections in finally leave the shared engine usable for
    // the other tests.
    ProcessModelVersionContext.push(pmv);
    try
    {
      // The expected list is empty, so the check is that the evaluation returns while the pool has
      // no idle connection.
      assertEquals(List.of(), pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED));
    }
    finally
    {
      ProcessModelVersionContext.pop();
      taken.forEach(pool::giveBackDatabaseConnection);
    }
  }

  private static ITask findTask(long id)
  {
    return IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).findTask(id);
  }

  /** The open task of the name from the REST answer; signals go on in the background, so it waits a little. */
  private static JsonNode task(String name) throws Exception
  {
    // Up to 50 rounds with a 200 ms sleep after each, about 10 seconds; the sleep sits in the loop
    // update, so it also follows the last failed round before the AssertionError.
    for (int i = 0; i < 50; i++, Thread.sleep(200))
    {
      for (JsonNode task : new ObjectMapper().readTree(get("/api/workflow/tasks").body()))
      {
        // Names are compared exactly, and the first task of that name in the answer wins.
        if (task.get("name").asText().equals(name))
        {
          return task;
        }
      }
    }
    throw new AssertionError("no open task " + name);
  }

  private static HttpResponse<String> get(String path) throws Exception
  {
    // Full URLs, such as a task's fullRequestPath or a document url, are taken as they are; plain
    // paths are put after the local engine URI.
    URI uri = URI.create(path.startsWith("http") ? path : EngineUriResolver.instance().local() + path);
    return send(HttpRequest.newBuilder(uri));
  }

  private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
  {
    // Every request goes out as Developer:Developer with basic authentication, on a new HttpClient
    // for each call.
    String auth = "Basic " + Base64.getEncoder().encodeToString("Developer:Developer".getBytes());
    return HttpClient.newHttpClient().send(request.header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
  }
}
