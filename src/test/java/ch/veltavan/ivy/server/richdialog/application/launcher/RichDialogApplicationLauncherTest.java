package ch.veltavan.ivy.server.richdialog.application.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.server.IServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher starts its server on an in-memory system database, deploys the projects of its application directory
 * (process model folder with the version folder 1) and hands the bound port to its UI; the project's start then opens
 * the rich dialog (a redirect to the JNLP file of its client).
 */
class RichDialogApplicationLauncherTest
{
  @Test
  void startsServerAndDeploysTheApplicationDirectory(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    Path appDir = tmp.resolve("rdapp");
    FileUtils.copyDirectory(Path.of(getClass().getResource("/projects/richdialog").toURI()).toFile(),
            appDir.resolve("richdialog").resolve("1").toFile());
    int[] port = {-1};
    Throwable[] error = {null};
    var ui = new IRichDialogApplicationLauncherUI()
    {
      @Override
      public void setProgress(int amountProgressed, String description)
      {
      }

      @Override
      public void open()
      {
      }

      @Override
      public void close()
      {
      }

      @Override
      public boolean shouldStartApplicationAutomatically(int httpPort, String processStartUri)
      {
        port[0] = httpPort;
        return false;
      }

      @Override
      public void showError(Throwable th)
      {
        error[0] = th;
      }
    };
    try
    {
      new RichDialogApplicationLauncher(appDir.toFile(), "richdialog/19A0B0C0D0E0F904/start.ivp", ui).start();
      assertNull(error[0]);
      assertTrue(port[0] > 0);
      HttpResponse<Void> start = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port[0]
              + "/rdapp/pro/richdialog/19A0B0C0D0E0F904/start.ivp")).build(), HttpResponse.BodyHandlers.discarding());
      assertEquals(302, start.statusCode());
      assertTrue(start.headers().firstValue("Location").orElseThrow().matches("/rdjnlp/rdapp/richdialog/\\w+\\.jws\\.jnlp.*"));
    }
    finally
    {
      DiCore.getGlobalInjector().getInstance(IServer.class).stop();
    }
  }
}
