/*
 * Starts one engine, deploys the pages test project, and calls its process starts, page, file and
 * content downloads, and case map over HTTP as the Developer user. Results are checked through the
 * workflow REST API and the workflow context. Every request goes through get(), which sends Basic
 * credentials on the one shared, cookie-keeping client, so a session one start opens carries into
 * later requests of any test.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A page of a task end, a file and a content object downloaded, a case map and its side step (project pages). */
class PagesFilesCaseMapTest
{
  /**
   * Case map of the pages project; its test calls it plain to start the first step and with side
   * step parameters to start a side step.
   */
  private static final String CASE_MAP = "/pages/casemap/pages/0f1e2d3c-4b5a-4968-8776-a5b4c3d2e1f0.icm";
  private static ServerLauncher launcher;
  /** keeps the session cookie: the case map servlet takes the user of the session that a process start logged in */
  private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

  @BeforeAll
  static void start(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    TestProjects.deploy("pages", tmp);
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void pageShowsProcessDataAndGoesOnOnItsLink() throws Exception
  {
    // Java's HttpClient does not follow redirects by default, so the start's 302 is seen, and its
    // Location is the page of the new task.
    String page = get("/pages/pro/pages/19A0B0C0D0E0F701/start.ivp").headers().firstValue("Location").orElseThrow();
    assertTrue(page.startsWith("/pages/page/pages$1/page.html?taskId="), page);
    String html = get(page).body();
    assertTrue(html.contains("Note: shown"), html);
    // The greedy leading .* makes this capture the last href on the page; with no href at all
    // nothing matches, and the whole html would come back unchanged.
    String link = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
    assertEquals(302, get(link).statusCode());
    task("Went on from the page");
  }

  @Test
  void fileOfTheProcessAndContentObjectAreDownloaded() throws Exception
  {
    get("/pages/pro/pages/19A0B0C0D0E0F703/write.ivp");
    // After the write start has run, the file download must return exactly the text the process
    // wrote.
    assertEquals("written by the process", get("/pages/file/application/note.txt").body());
    HttpResponse<String> co = get("/pages/cm/pages/Files/greeting.txt");
    assertEquals("content object of the pages project\n", co.body());
    // startsWith allows a charset to follow the media type.
    assertTrue(co.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
  }

  @Test
  void caseMapStartsItsFirstStepAndASideStep() throws Exception
  {
    get("/pages/pro/pages/19A0B0C0D0E0F702/next.ivp"); // logs the session in
    assertEquals(302, get(CASE_MAP).statusCode());
    // The step's task id leads to its case and that case's business case; the side step started
    // with this business case id must land in the same business case.
    long step = task("Case map step").get("id").asLong();
    long businessCase = Sudo.get(() -> findCaseOf(step).getBusinessCase().getId());
    assertEquals(302, get(CASE_MAP + "?sideStepProcessId=x1&businessCaseId=" + businessCase).statusCode());
    long side = task("Side step").get("id").asLong();
    assertEquals(businessCase, (long) Sudo.get(() -> findCaseOf(side).getBusinessCase().getId()));
  }

  private static ch.veltavan.ivy.workflow.ICase findCaseOf(long taskId)
  {
    return IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).findTask(taskId).getCase();
  }

  private static JsonNode task(String name) throws Exception
  {
    // Returns the first open task listed by the REST API whose name matches; with none, the test
    // fails naming the task.
    for (JsonNode task : new ObjectMapper().readTree(get("/api/workflow/tasks").body()))
    {
      if (task.get("name").asText().equals(name))
      {
        return task;
      }
    }
    throw new AssertionError("no open task " + name);
  }

  private static HttpResponse<String> get(String path) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    // Basic credentials go on every request, even when the session cookie already identifies the
    // user.
    String auth = "Basic " + Base64.getEncoder().encodeToString("Developer:Developer".getBytes());
    return CLIENT.send(HttpRequest.newBuilder(uri).header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
  }
}
