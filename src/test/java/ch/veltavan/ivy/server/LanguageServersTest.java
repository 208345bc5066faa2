package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.exec.Sudo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The language servers of a development engine (-Ddev.mode=true) answer over their websockets on deployed projects. */
class LanguageServersTest
{
  private static final String SCRIPT_URI = "file:///ivyscript/dialogs/dialogs%241/19A0B0C0D0E0F801-f1/output.code";
  private static ServerLauncher launcher;

  @BeforeAll
  static void start(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    System.setProperty("dev.mode", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    deploy("dialogs", tmp);
    deploy("pages", tmp);
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void scriptServerCompletesTheFieldsOfTheProcessData() throws Exception
  {
    try (var lsp = new Lsp("/ivy-script-lsp"))
    {
      assertEquals("IvyScriptLanguageServer", lsp.request("initialize", "{\"capabilities\":{}}").at("/serverInfo/name").asText());
      lsp.notify("textDocument/didOpen", "{\"textDocument\":{\"uri\":\"" + SCRIPT_URI + "\",\"languageId\":\"ivyscript\",\"version\":1,\"text\":\"\"}}");
      assertTrue(completion(lsp, 0).contains("in"));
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
      String context = "{\"app\":\"pages\",\"pmv\":\"pages$1\",\"file\":\"\"}";
      assertTrue(lsp.request("initialize", context).has("capabilities"));
      JsonNode data = lsp.request("data", "{\"context\":" + context + ",\"languageTags\":[\"en\"]}").get("data");
      assertTrue(data.findValuesAsText("uri").contains("/Files/greeting"), data.toString());
    }
  }

  /** A JSON-RPC client over the websocket of one language server: a request waits for the answer with its id. */
  private static class Lsp implements WebSocket.Listener, AutoCloseable
  {
    private final ObjectMapper mapper = new ObjectMapper();
    private final ConcurrentHashMap<Integer, CompletableFuture<JsonNode>> answers = new ConcurrentHashMap<>();
    private final StringBuilder text = new StringBuilder();
    private final WebSocket socket;
    private int id;

    Lsp(String path) throws Exception
    {
      URI uri = URI.create(EngineUriResolver.instance().local().toString().replaceFirst("^http", "ws") + path);
      socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(uri, this).get(10, TimeUnit.SECONDS);
    }

    JsonNode request(String method, String params) throws Exception
    {
      int requestId = ++id;
      var answer = answers.computeIfAbsent(requestId, _ -> new CompletableFuture<>());
      socket.sendText("{\"jsonrpc\":\"2.0\",\"id\":" + requestId + ",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get();
      JsonNode message = answer.get(30, TimeUnit.SECONDS);
      assertTrue(message.has("result"), message.toString());
      return message.get("result");
    }

    void notify(String method, String params) throws Exception
    {
      socket.sendText("{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get();
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last)
    {
      text.append(data);
      if (last)
      {
        try
        {
          JsonNode message = mapper.readTree(text.toString());
          if (message.has("id"))
          {
            answers.computeIfAbsent(message.get("id").asInt(), _ -> new CompletableFuture<>()).complete(message);
          }
        }
        catch (Exception ex)
        {
          throw new IllegalStateException(ex);
        }
        text.setLength(0);
      }
      webSocket.request(1);
      return null;
    }

    @Override
    public void close()
    {
      socket.abort();
    }
  }

  private static void deploy(String project, Path tmp) throws Exception
  {
    Path dir = Path.of(LanguageServersTest.class.getResource("/projects/" + project).toURI());
    Path zip = tmp.resolve(project + ".zip");
    List<Path> files;
    try (var walk = Files.walk(dir))
    {
      files = walk.filter(Files::isRegularFile).toList();
    }
    try (var out = new ZipOutputStream(Files.newOutputStream(zip)))
    {
      for (Path file : files)
      {
        out.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
        Files.copy(file, out);
        out.closeEntry();
      }
    }
    Sudo.run(() -> DeploymentRunner.create().deploy(Deployable.create().appName(project).fileToDeploy(zip).toDeployable()));
  }
}
