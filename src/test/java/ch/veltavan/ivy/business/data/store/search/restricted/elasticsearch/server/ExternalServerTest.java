/*
 * Starts an external Elasticsearch server connection against a local HTTP stub that accepts only
 * the basic credentials es:right. The configuration file first holds the wrong password. A second
 * thread writes the right password after one second and reloads the configuration while start is
 * still waiting. The client handed to the sanity check is expected to be the server's final
 * client.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.SanityChecker;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import com.sun.net.httpserver.HttpServer;

import io.searchbox.client.JestClient;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalServerTest
{
  @Test
  void passwordCorrectedWhileStartWaitsIsUsed(@TempDir Path tmp) throws Exception
  {
    // The stub compares the whole Authorization header. Only these credentials get 200 and a
    // version body; anything else gets 401 with an empty object and an authentication challenge.
    String auth = "Basic " + Base64.getEncoder().encodeToString("es:right".getBytes());
    HttpServer es = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    es.createContext("/", exchange -> {
      boolean ok = auth.equals(exchange.getRequestHeaders().getFirst("Authorization"));
      byte[] body = (ok ? "{\"version\":{\"number\":\"7.17.0\"}}" : "{}").getBytes();
      exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"es\"");
      exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    es.start();
    // The %s placeholder is filled first with the wrong password and later with the right one.
    String yaml = "Elasticsearch:\n  ExternalServer:\n    Url: http://localhost:" + es.getAddress().getPort()
            + "\n    UserName: es\n    Password: %s\n    BootTimeout: 5\n  Client:\n    ConnectTimeout: 2\n    ReadTimeout: 2\n";
    Path file = Files.writeString(tmp.resolve("ivy.yaml"), yaml.formatted("wrong"));
    var config = IConfiguration.createSystem().configSource(file).toConfiguration();
    // Resets the global injector and binds this configuration, so that ExternalServer is built
    // with it. The finally block resets the injector again.
    DiCore.reset();
    DiCore.installModules(binder -> binder.bind(IConfiguration.class).toInstance(config));
    var server = DiCore.getGlobalInjector().getInstance(ExternalServer.class);
    var checked = new AtomicReference<JestClient>();
    var correction = new Thread(() -> {
      try
      {
        Thread.sleep(1000);
        Files.writeString(file, yaml.formatted("right"));
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
      config.reload();
    });
    try
    {
      correction.start();
      server.start(new SanityChecker(null, null)
        {
          @Override
          public void check(JestClient client, String indexPrefix)
          {
            checked.set(client);
          }
        }, false);
      assertSame(server.getClient(), checked.get());
    }
    finally
    {
      // Joining first makes sure the correction thread is done before the server and the stub
      // stop.
      correction.join();
      server.stop();
      es.stop(0);
      DiCore.reset();
    }
  }
}
