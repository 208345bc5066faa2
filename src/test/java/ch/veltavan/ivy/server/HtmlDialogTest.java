/*
 * Drives an HTML dialog of the dialogs project over plain HTTP, the way a browser would. The
 * cookie-keeping client carries the session from the process start through the view, the form post
 * and the task query, and every request sends the same basic authentication. The first test
 * follows the redirect to the dialog view, takes the form action and the JSF view state from the
 * HTML, posts the form, and reads the next task from the workflow REST API. The second test reads
 * the dialog descriptor of a second deployment.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptorManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.exec.Sudo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An HTML dialog (project dialogs): its view shows the dialog's data, its button ends it and the process goes on. */
class HtmlDialogTest
{
  private static ServerLauncher launcher;
  /**
   * An instance field, so JUnit gives each test a new client and cookie store while all tests
   * share the static engine.
   */
  private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();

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
  void dialogMethodChangesTheDataAndTheProcessGoesOn(@TempDir Path tmp) throws Exception
  {
    TestProjects.deploy("dialogs", tmp);
    // the dialog call element opens the dialog Edit: a redirect to its view of the dialog instance
    String view = send(get("/dialogs/pro/dialogs/19A0B0C0D0E0F801/start.ivp")).headers().firstValue("Location").orElseThrow();
    // The regex fixes the whole view path except the dialog instance id, which must be uppercase
    // hex.
    assertTrue(view.matches("/dialogs/faces/instances/dialogs\\$1/[0-9A-F]+/dialogs\\.Edit/Edit\\.xhtml"), view);
    String page = send(get(view)).body();
    assertTrue(page.contains("<span id=\"form:note\">hello</span>"), page);

    // the button calls the dialog method done(): it changes the data and ends the dialog
    String form = "form:input=edited&form:done=Done&form_SUBMIT=1&javax.faces.ViewState="
            + URLEncoder.encode(find(page, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]*)\""), StandardCharsets.UTF_8);
    // The post goes to the action URL declared in the form tag, not to the view path.
    HttpResponse<String> done = send(request(find(page, "<form id=\"form\"[^>]* action=\"([^\"]*)\""))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
    assertEquals(302, done.statusCode());

    // the process goes on with the changed data: the next task is named after it
    JsonNode tasks = new ObjectMapper().readTree(send(get("/api/workflow/tasks")).body());
    assertEquals("Next edited changed", tasks.get(0).get("name").asText());
  }

  @Test
  void dialogInterfaceHasTheMethodsOfTheDialogProcess(@TempDir Path tmp) throws Exception
  {
    // After deploying, the test looks up the application dialogiface and takes any one of its
    // process model versions.
    TestProjects.deploy("dialogs", "dialogiface", tmp);
    IProcessModelVersion pmv = Sudo.get(() -> IApplicationRepository.instance().findByName("dialogiface").orElseThrow()
            .getProcessModelVersions().findAny().orElseThrow());
    // the descriptor that the user dialog interface editor shows: its methods are the starts of the dialog's process
    IUserDialogDescriptor descriptor = Sudo.get(() -> IUserDialogDescriptorManager.instance().getProjectDataModelFor(pmv)
            .getDataModelFor(pmv.getProject().getFile("src_hd/dialogs/Edit/Edit.rddescriptor")));
    assertEquals("JSF", descriptor.getViewTechnology());
    // Only the first start method and the first method are checked, so with more entries the
    // iteration order decides which ones are compared.
    assertEquals("start", descriptor.getStartMethods().iterator().next().getName());
    assertEquals("done", descriptor.getMethods().iterator().next().getName());
  }

  /**
   * Returns group 1 of the first match. A missing match fails the test with the regex as its
   * message, instead of the IllegalStateException that group would throw.
   */
  private static String find(String text, String regex)
  {
    Matcher matcher = Pattern.compile(regex).matcher(text);
    assertTrue(matcher.find(), regex);
    return matcher.group(1);
  }

  private static HttpRequest.Builder get(String path)
  {
    return request(path).GET();
  }

  private static HttpRequest.Builder request(String path)
  {
    // getBytes uses the platform default charset, which is enough for these ASCII credentials.
    String auth = "Basic " + Base64.getEncoder().encodeToString("Developer:Developer".getBytes());
    return HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local() + path)).header("Authorization", auth);
  }

  private HttpResponse<String> send(HttpRequest.Builder request) throws Exception
  {
    return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }
}
