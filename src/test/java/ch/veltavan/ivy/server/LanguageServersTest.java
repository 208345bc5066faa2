/*
 * Starts one development-mode engine for the whole class and deploys two test projects. It then
 * recreates a web IDE workspace over the REST API, copies the webide resources into the
 * workspace's project and deploys that project. Each test opens one language server websocket
 * through the Lsp client and checks its answers; the file-based servers are reached under the
 * workspace's path prefix. rest and http carry every REST call with fixed basic credentials and
 * fail on any status of 300 or more. The Lsp client matches answers to requests by id and server
 * notifications by method; the workspace is deleted and the engine stopped once, after all tests.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The language servers of a development engine (-Ddev.mode=true) answer over their websockets on deployed projects;
 * the file-based ones on the project of a web IDE workspace, which the web IDE REST API creates.
 */
class LanguageServersTest
{
  /**
   * Both completion requests of the script test address this one document, so the text set by
   * didOpen and didChange is what they complete on.
   */
  private static final String SCRIPT_URI = "file:///ivyscript/dialogs/dialogs%241/19A0B0C0D0E0F801-f1/output.code";
  /**
   * Path prefix of the workspace's own context: its REST API and the file-based language servers
   * answer under it, while the workspace list and export answer at the engine root.
   */
  private static final String IDE = "/~Developer-ide";
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Shared by every test: started once in start and stopped once in stop.
   */
  private static ServerLauncher launcher;
  /**
   * Set in start from the REST answer and read by fileContext, the page URI and the form paths of
   * the preview test.
   */
  private static Path ideDir;

  @BeforeAll
  static void start(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    System.setProperty("dev.mode", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    TestProjects.deploy("dialogs", tmp);
    TestProjects.deploy("pages", tmp);
    // Removes any existing directory of the workspace, so creating "ide" starts from an empty
    // directory.
    FileUtils.deleteDirectory(new File("data/workspaces/Developer/ide"));
    rest("POST", "/api/web-ide/workspace", "{\"name\":\"ide\"}");
    // The new workspace lists its project first; that project's projectDirectory becomes ideDir,
    // the place where the resources are copied and later files are read.
    ideDir = Path.of(rest("GET", IDE + "/api/web-ide/projects", null).get(0).get("projectDirectory").asText());
    // The copy happens before the deploy call below, so the deployed project contains the copied
    // resources.
    FileUtils.copyDirectory(new File(LanguageServersTest.class.getResource("/webide").toURI()), ideDir.toFile());
    // The body is a JSON array holding the single project path.
    rest("POST", IDE + "/api/web-ide/projects/deploy", MAPPER.writeValueAsString(List.of(ideDir.toString())));
  }

  @AfterAll
  static void stop() throws Exception
  {
    // Runs before the engine stops, because the delete goes through the running engine's REST API.
    rest("DELETE", "/api/web-ide/workspace/ide", null);
    launcher.stop();
  }

  @Test
  void webIdeApiCreatesAProjectListsAndExportsTheWorkspace() throws Exception
  {
    // findValuesAsText collects every "id" field anywhere in the answer tree, so the check does
    // not depend on how the entries are nested.
    assertTrue(rest("GET", "/api/web-ide/workspaces", null).findValuesAsText("id").contains("ide"));
    rest("POST", IDE + "/api/web-ide/project/new", "{\"name\":\"demo\",\"groupId\":\"ide\",\"projectId\":\"demo\",\"defaultNamespace\":\"demo\"}");
    // Both the workspace's first project and the one just created must be listed.
    assertTrue(rest("GET", IDE + "/api/web-ide/projects", null).findValuesAsText("pmv").containsAll(List.of("ide", "demo")));
    List<String> entries = new ArrayList<>();
    // The export answers a zip, so the raw bytes from http are read here; rest would try to parse
    // them as JSON.
    try (var zip = new ZipInputStream(new ByteArrayInputStream(http("GET", "/api/web-ide/workspace/ide", null).body())))
    {
      // getNextEntry returns null after the last entry, which ends the loop.
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
      {
        entries.add(entry.getName());
      }
    }
    assertTrue(entries.containsAll(List.of("ide.iar", "demo.iar")), entries.toString());
  }

  @Test
  void scriptServerCompletesTheFieldsOfTheProcessData() throws Exception
  {
    // try-with-resources aborts the websocket even when an assertion fails.
    try (var lsp = new Lsp("/ivy-script-lsp"))
    {
      assertEquals("IvyScriptLanguageServer", lsp.request("initialize", "{\"capabilities\":{}}").at("/serverInfo/name").asText());
      lsp.notify("textDocument/didOpen", "{\"textDocument\":{\"uri\":\"" + SCRIPT_URI + "\",\"languageId\":\"ivyscript\",\"version\":1,\"text\":\"\"}}");
      // At character 0 of the empty text, the completions include the process input "in".
      assertTrue(completion(lsp, 0).contains("in"));
      // The change carries no range, so it replaces the whole text with "in."; character 3 in the
      // next request is the position just after the dot.
      lsp.notify("textDocument/didChange", "{\"textDocument\":{\"uri\":\"" + SCRIPT_URI + "\",\"version\":2},\"contentChanges\":[{\"text\":\"in.\"}]}");
      assertTrue(completion(lsp, 3).contains("note"));
    }
  }

  private static List<String> completion(Lsp lsp, int character) throws Exception
  {
    return lsp.request("textDocument/completion", "{\"textDocument\":{\"uri\":\"" + SCRIPT_URI + "\"},\"position\":{\"line\":0,\"character\":" + character + "}}")
            .get("items").findValuesAsText("label");
  }

  @Test
  void inscriptionServerReadsTheElementOfTheProcess() throws Exception
  {
    try (var lsp = new Lsp("/ivy-inscription-lsp"))
    {
      // This server answers initialize with a plain boolean, not with a capabilities object.
      assertTrue(lsp.request("initialize", "{}").asBoolean());
      JsonNode data = lsp.request("data", "{\"app\":\"dialogs\",\"pmv\":\"dialogs$1\",\"pid\":\"19A0B0C0D0E0F801-f1\"}");
      assertEquals("DialogCall", data.at("/type/id").asText());
      assertEquals("dialogs.Edit:start(String)", data.at("/data/config/dialog").asText());
    }
  }

  @Test
  void cmsServerListsTheContentOfTheProject() throws Exception
  {
    try (var lsp = new Lsp("/ivy-cms-lsp"))
    {
      // The empty file name leaves only the application and version to select the project's
      // content.
      String context = "{\"app\":\"pages\",\"pmv\":\"pages$1\",\"file\":\"\"}";
      assertTrue(lsp.request("initialize", context).has("capabilities"));
      JsonNode data = lsp.request("data", "{\"context\":" + context + ",\"languageTags\":[\"en\"]}").get("data");
      assertTrue(data.findValuesAsText("uri").contains("/Files/greeting"), data.toString());
    }
  }

  @Test
  void variablesServerReadsAndValidatesTheVariablesFile() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-variables-lsp"))
    {
      String context = fileContext("config/variables.yaml");
      // call, not request, because the answer holds an error: -32601 is the JSON-RPC code for an
      // unknown method, so this server works without initialize.
      assertEquals(-32601, lsp.call("initialize", "{}").at("/error/code").asInt());
      // With empty app and pmv in the context, the absolute file path is the only thing that
      // points the server at the workspace project.
      assertTrue(lsp.request("data", context).get("data").asText().contains("greeting"));
      assertTrue(lsp.request("validate", context).toString().contains("Variable 'greeting' has no value."));
    }
  }

  @Test
  void dataClassServerReadsTheDataClassThatTheWebIdeCreated() throws Exception
  {
    // The data class is created first through the REST API; the server then reads the file that
    // this call wrote under dataclasses.
    rest("POST", IDE + "/api/web-ide/dataclass", "{\"name\":\"ide.Person\",\"project\":{\"app\":\"Developer-ide\",\"pmv\":\"ide\"}}");
    try (var lsp = new Lsp(IDE + "/ivy-data-class-lsp"))
    {
      JsonNode data = lsp.request("data", fileContext("dataclasses/ide/Person.d.json"));
      assertEquals("Person", data.at("/data/simpleName").asText());
      assertEquals("Developer-ide", data.at("/context/app").asText());
      // Only the shape of the validation answer is checked: an array, possibly empty.
      assertTrue(lsp.request("validate", fileContext("dataclasses/ide/Person.d.json")).isArray());
    }
  }

  @Test
  void databaseServerListsTheDatabasesAndTheirTables() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-database-lsp"))
    {
      // has checks for a field named "ide" inside databaseNames.
      assertTrue(lsp.request("data", fileContext("config/databases.yaml")).get("databaseNames").has("ide"));
      JsonNode tables = lsp.request("meta/databaseTableNames",
              "{\"app\":\"Developer-ide\",\"pmv\":\"ide\",\"file\":\"config/databases.yaml\",\"databaseName\":\"IvySystemDatabase\"}");
      // convertValue turns the JSON array into a List, so contains can look for one table name.
      assertTrue(MAPPER.convertValue(tables.get("tables"), List.class).contains("IWA_TASK"), tables.toString());
    }
  }

  @Test
  void formServerReadsTheFormAndTheFieldsOfItsData() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-form-lsp"))
    {
      String context = "{\"app\":\"Developer-ide\",\"pmv\":\"ide\",\"file\":\"src_hd/ide/PersonForm/PersonForm.f.json\"}";
      assertEquals("FORM", lsp.request("data", context).at("/data/config/type").asText());
      // An empty dataClassField asks for the attributes of the root variable "data" itself; the
      // answer is keyed by the data's type name.
      JsonNode attributes = lsp.request("meta/data/attributes", "{\"context\":" + context + ",\"rootVariable\":\"data\",\"dataClassField\":\"\"}");
      assertEquals("name", attributes.at("/types/ide.PersonForm.PersonFormData/0/attribute").asText());
    }
  }

  @Test
  void xhtmlServerChecksAndCompletesElExpressions() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-xhtml-lsp"))
    {
      // A file URI inside ideDir, so the server relates the page to the workspace project.
      String uri = ideDir.resolve("webContent/page.xhtml").toUri().toString();
      String text = "<html xmlns:h=\"http://xmlns.jcp.org/jsf/html\"><h:outputText value=\"#{d}\"/></html>";
      assertTrue(lsp.request("initialize", "{\"capabilities\":{}}").at("/capabilities/completionProvider").has("triggerCharacters"));
      // writeValueAsString quotes and escapes the markup so it can stand as a JSON string value.
      lsp.notify("textDocument/didOpen", "{\"textDocument\":{\"uri\":\"" + uri + "\",\"languageId\":\"xhtml\",\"version\":1,\"text\":" + MAPPER.writeValueAsString(text) + "}}");
      // Diagnostics arrive as a server notification and not as an answer, so the test waits on
      // notification.
      assertEquals("Unknown el expression: d", lsp.notification("textDocument/publishDiagnostics").at("/params/diagnostics/0/message").asText());
      // indexOf finds the start of "#{d"; adding 3 puts the cursor just after the "d" inside the
      // expression.
      JsonNode items = lsp.request("textDocument/completion", "{\"textDocument\":{\"uri\":\"" + uri + "\"},\"position\":{\"line\":0,\"character\":" + (text.indexOf("#{d") + 3) + "}}");
      assertEquals(List.of("data"), items.get("items").findValuesAsText("label"));
    }
  }

  @Test
  void webIdeServerConnectsToTheWorkspace() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-web-ide-lsp"))
    {
      // A notification has no id, so only the send completes; no answer is awaited.
      lsp.notify("animationSettings", "{\"animate\":true,\"speed\":50}");
      assertEquals(-32601, lsp.call("initialize", "{}").at("/error/code").asInt());
    }
  }

  @Test
  void hdPreviewServerRefreshesTheClientWhenTheFormViewIsBuiltAgain() throws Exception
  {
    Path form = ideDir.resolve("src_hd/ide/PersonForm/PersonForm.f.json");
    Path view = ideDir.resolve("target/src_hd/ide/PersonForm/PersonForm.xhtml");
    String json = Files.readString(form);
    // Writing the unchanged content back marks the form as changed, and the view is built again
    // from it.
    Files.writeString(form, json);
    // The first build must be finished before listening starts, so that the title change below is
    // what causes the refresh.
    awaitView(view, "<h:form");
    try (var lsp = new Lsp(IDE + "/ivy-hd-preview-lsp"))
    {
      // The params are a single JSON string: the page URL whose rebuilds the client wants to hear
      // about.
      lsp.notify("listenTo", "\"http://localhost/Developer-ide/faces/instances/ide/1/ide.PersonForm/PersonForm.xhtml\"");
      assertEquals(-32601, lsp.call("initialize", "{}").at("/error/code").asInt());
      // The title is inserted by text replacement, which relies on the form file containing
      // exactly "\"config\" : {".
      Files.writeString(form, json.replace("\"config\" : {", "\"config\" : {\n    \"title\" : \"Person\","));
      // The result is ignored; what is checked is that a refresh notification arrives within 30
      // seconds.
      lsp.notification("refresh");
      awaitView(view, "<title>Person</title>");
    }
  }

  /**
   * Polls every 100 ms for at most 300 rounds, about 30 seconds, until the file exists and holds
   * the text. A single assertion follows so a failure shows the file's content, and a missing file
   * makes readString throw instead.
   */
  private static void awaitView(Path view, String text) throws Exception
  {
    for (int i = 0; i < 300 && !(Files.exists(view) && Files.readString(view).contains(text)); i++)
    {
      Thread.sleep(100);
    }
    assertTrue(Files.readString(view).contains(text), Files.readString(view));
  }

  @Test
  void runtimeLogServerAnswersItsEntries() throws Exception
  {
    try (var lsp = new Lsp(IDE + "/ivy-runtime-log-lsp"))
    {
      // The params are the JSON literal null.
      assertTrue(lsp.request("data", "null").isArray());
    }
  }

  private static String fileContext(String file)
  {
    // For example, "config/variables.yaml" becomes the absolute path of that file below ideDir,
    // with app and pmv left empty.
    return "{\"app\":\"\",\"pmv\":\"\",\"file\":\"" + ideDir.resolve(file) + "\"}";
  }

  /**
   * Parses the body as JSON, so it suits every call except the zip export.
   */
  private static JsonNode rest(String method, String path, String json) throws Exception
  {
    return MAPPER.readTree(http(method, path, json).body());
  }

  private static HttpResponse<byte[]> http(String method, String path, String json) throws Exception
  {
    // Targets the engine's local base URI plus the path; a null json sends the request without a
    // body.
    var request = HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local() + path))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Developer:Developer".getBytes()))
            .header("X-Requested-By", "test").header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build();
    var response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    // Any status of 300 or more fails the calling test, with method, path, status and body in the
    // message.
    assertTrue(response.statusCode() < 300, method + " " + path + ": " + response.statusCode() + " " + new String(response.body()));
    return response;
  }

  /** A JSON-RPC client over the websocket of one language server: a request waits for the answer with its id. */
  private static class Lsp implements WebSocket.Listener, AutoCloseable
  {
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Answers by request id. call and onText may each create the future first, and computeIfAbsent
     * makes both reach the same one, so an early answer is kept.
     */
    private final ConcurrentHashMap<Integer, CompletableFuture<JsonNode>> answers = new ConcurrentHashMap<>();
    /**
     * Notifications by method. Only the first notification of each method completes the future;
     * later ones of that method find it already done and are dropped.
     */
    private final ConcurrentHashMap<String, CompletableFuture<JsonNode>> notifications = new ConcurrentHashMap<>();
    /**
     * Collects the fragments of one text message until its last part arrives.
     */
    private final StringBuilder text = new StringBuilder();
    private final WebSocket socket;
    /**
     * Request ids count up from 1 per connection; the counter is not synchronised, so calls come
     * from one thread.
     */
    private int id;

    Lsp(String path) throws Exception
    {
      // Replaces the leading "http" with "ws" (https becomes wss) and keeps host and port.
      URI uri = URI.create(EngineUriResolver.instance().local().toString().replaceFirst("^http", "ws") + path);
      // Waits at most 10 seconds for the handshake; this object listens to every incoming message.
      socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(uri, this).get(10, TimeUnit.SECONDS);
    }

    JsonNode request(String method, String params) throws Exception
    {
      JsonNode message = call(method, params);
      // Returns only the result, so an error answer fails the test with the whole message.
      assertTrue(message.has("result"), message.toString());
      return message.get("result");
    }

    JsonNode call(String method, String params) throws Exception
    {
      int requestId = ++id;
      // Registered before sending, so an answer that comes in before get is waiting is not lost.
      var answer = answers.computeIfAbsent(requestId, _ -> new CompletableFuture<>());
      socket.sendText("{\"jsonrpc\":\"2.0\",\"id\":" + requestId + ",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get();
      // Returns the whole message, result or error. After 30 seconds a TimeoutException fails the
      // test.
      return answer.get(30, TimeUnit.SECONDS);
    }

    JsonNode notification(String method) throws Exception
    {
      // If onText already completed this future, the call returns at once.
      return notifications.computeIfAbsent(method, _ -> new CompletableFuture<>()).get(30, TimeUnit.SECONDS);
    }

    void notify(String method, String params) throws Exception
    {
      socket.sendText("{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get();
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last)
    {
      // The text is buffered until last is true, because one message can arrive in several parts.
      text.append(data);
      if (last)
      {
        try
        {
          JsonNode message = mapper.readTree(text.toString());
          // Messages with an id complete a waiting call; messages with a method but no id are
          // notifications.
          if (message.has("id"))
          {
            answers.computeIfAbsent(message.get("id").asInt(), _ -> new CompletableFuture<>()).complete(message);
          }
          else if (message.has("method"))
          {
            notifications.computeIfAbsent(message.get("method").asText(), _ -> new CompletableFuture<>()).complete(message);
          }
        }
        catch (Exception ex)
        {
          // onText cannot throw checked exceptions, so a parse failure is rethrown unchecked.
          throw new IllegalStateException(ex);
        }
        // The buffer is cleared only after a complete message, ready for the next one.
        text.setLength(0);
      }
      // The WebSocket delivers the next message only after this request.
      webSocket.request(1);
      // Null tells the WebSocket that the received text may be reclaimed at once.
      return null;
    }

    @Override
    public void close()
    {
      // abort closes the connection immediately, without a closing handshake.
      socket.abort();
    }
  }
}
