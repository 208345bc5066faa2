package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project whose process is stored in the pre-schema format 10.0.0 deploys and its process runs after migration. */
class OlderProcessFormatTest
{
  @Test
  void processOfAnOlderFormatIsMigratedOnDeployAndRuns(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("oldformat", tmp);

      // the start's old "callSignature" and the single "connect" objects only work once migrated
      URI start = URI.create(EngineUriResolver.instance().local() + "/oldformat/pro/oldformat/19A0B0C0D0E0F010/start.ivp");
      HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(302, response.statusCode());
      assertTrue(response.headers().firstValue("Location").orElse("").contains("/oldformat/go/end?endedTaskId="));
    }
    finally
    {
      launcher.stop();
    }
  }
}
