/*
 * Starts one engine for all tests and deploys the calls project once. Each test starts a process
 * over HTTP, expects a 302 answer, and then counts the tasks whose name matches the value the
 * process computed from its input. The tests share the engine and its workflow data, so an
 * expected count of 1 holds only if no other test creates a task with the same name.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * REST client call, program and rule activities, sub-processes, gateways, trigger and error boundary of the
 * project calls, each started over HTTP; the user task that ends each process is named after its data.
 */
class CallElementsTest
{
  private static ServerLauncher launcher;

  /**
   * Runs once before all tests; the shared launcher field lets stopEngine stop the same engine
   * after the last test.
   */
  @BeforeAll
  static void startEngine(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    TestProjects.deploy("calls", tmp);
  }

  @AfterAll
  static void stopEngine() throws Exception
  {
    launcher.stop();
  }

  @Test
  void restClientCallMapsEngineInfoIntoProcessData() throws Exception
  {
    assertEquals(302, start("19A0B0C0D0E0F201", "").statusCode());
    assertEquals(1, tasksNamed("Engine 0.0.0.2001100000"));
  }

  @Test
  void programAndRuleActivitiesRunProjectCodeAndRules() throws Exception
  {
    // Two starts with different amounts take different rule outcomes: amount 42 leads to discount
    // 10 and amount 7 to discount 0, as the expected task names show.
    assertEquals(302, start("19A0B0C0D0E0F202", "name=Ann&amount=42").statusCode());
    assertEquals(302, start("19A0B0C0D0E0F202", "name=Ben&amount=7").statusCode());
    assertEquals(1, tasksNamed("Hello Ann discount 10"));
    assertEquals(1, tasksNamed("Hello Ben discount 0"));
  }

  @Test
  void subProcessesGatewaysTriggerAndErrorBoundary() throws Exception
  {
    assertEquals(302, start("19A0B0C0D0E0F203", "name=Bea&amount=42").statusCode());
    assertEquals(302, start("19A0B0C0D0E0F203", "name=Cid&amount=3").statusCode());
    // Amounts 42 and 3 take different gateway branches, which show up as big and small in the task
    // names. Both runs also pass the error boundary. The trigger is only checked for Bea's run.
    assertEquals(1, tasksNamed("Flow Hi Bea embedded LR big caught calls:failed"));
    assertEquals(1, tasksNamed("Flow Hi Cid embedded LR small caught calls:failed"));
    assertEquals(1, tasksNamed("Triggered for Bea"));
  }

  /**
   * Counts the tasks with exactly this name in the default security context. The query runs inside
   * Sudo.
   */
  private static int tasksNamed(String name)
  {
    return Sudo.get(() -> IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).getTaskQueryExecutor()
            .getResults(TaskQuery.create().where().name().isEqual(name))).size();
  }

  /**
   * The query is always appended after '?', so an empty query gives a URL that ends in start.ivp?.
   */
  private static HttpResponse<String> start(String processId, String query) throws Exception
  {
    URI start = URI.create(EngineUriResolver.instance().local() + "/calls/pro/calls/" + processId + "/start.ivp?" + query);
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
  }

}
