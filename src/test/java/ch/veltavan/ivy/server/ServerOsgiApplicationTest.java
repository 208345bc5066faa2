/*
 * Runs ServerOsgiApplication as Equinox would. A proxy IApplicationContext answers getArguments
 * with the single application argument start, and start runs on its own thread because it only
 * returns once the application is stopped. The test polls ServerStopperClient until the server
 * reports RUNNING and checks the health endpoint. It then calls stop from the test thread and
 * expects start to return EXIT_OK, isRunning to turn false and the server state to read STOPPED.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.server.ServerState;
import ch.veltavan.server.ServerStopperClient;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.api.Test;

class ServerOsgiApplicationTest
{
  @Test
  void startArgumentRunsTheEngineUntilTheApplicationIsStopped() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    // as Equinox hands them: the command line's application arguments under APPLICATION_ARGS
    var context = (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IApplicationContext.class}, (proxy, method, args) -> method.getName().equals("getArguments")
                    ? Map.of(IApplicationContext.APPLICATION_ARGS, new String[] {"start"}) : null);
    var application = new ServerOsgiApplication();
    // The Future later carries start's return value, the exit code checked after stop.
    Future<Object> result = Executors.newSingleThreadExecutor().submit(() -> application.start(context));

    var stopperClient = new ServerStopperClient();
    // Polls at most 360 times, every 500 ms, for up to three minutes. It ends early if start has
    // already returned or the state reads RUNNING; if startup did not finish, the isRunning
    // assertion below fails.
    for (int i = 0; i < 360 && !result.isDone() && stopperClient.getServerState() != ServerState.RUNNING; i++)
    {
      Thread.sleep(500);
    }
    assertTrue(ServerOsgiApplication.isRunning());
    URI health = URI.create(EngineUriResolver.instance().local() + "/system/health");
    HttpResponse<String> response = HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(health).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals("RUNNING", response.body());

    application.stop();
    // Waits up to two minutes for start to return after stop was called on the other thread.
    assertEquals(IApplication.EXIT_OK, result.get(2, TimeUnit.MINUTES));
    assertFalse(ServerOsgiApplication.isRunning());
    assertEquals(ServerState.STOPPED, stopperClient.getServerState());
  }
}
