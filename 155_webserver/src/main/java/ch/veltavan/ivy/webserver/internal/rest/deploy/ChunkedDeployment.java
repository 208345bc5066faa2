/*
 * Streams a deployment's log to the HTTP client while the deployment is still running. The caller
 * gets a 201 response whose entity is a Jersey chunked output. A shared background thread runs the
 * deployer, sends every log line as its own chunk and writes a final success or failure marker. It
 * then closes the output, which ends the response.
 */
package ch.veltavan.ivy.webserver.internal.rest.deploy;

import ch.veltavan.ivy.deployment.restricted.DeploymentService;
import ch.veltavan.util.threadcontext.IvyAsyncRunner;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ChunkedOutput;

class ChunkedDeployment
{
  public interface ChunkedResult
  {
    String HEADER = "X-tail-log";
    String SUCCESS = "--- SUCCESS ---";
    String FAILED = "--- FAILED ---";
  }

  /**
   * Static and single-threaded, so chunked deployments from all requests share one worker and run
   * one after another.
   */
  private static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
  private DeploymentService.FluentDeploy deployer;

  ChunkedDeployment(DeploymentService.FluentDeploy deployer)
  {
    this.deployer = deployer;
  }

  Response deployResponsive()
  {
    return Response.status(Response.Status.CREATED)
            .entity(deployChunked())
            .build();
  }

  private ChunkedOutput<String> deployChunked()
  {
    ChunkedOutput<String> output = new ChunkedOutput<>(String.class);
    var asyncRunner = new IvyAsyncRunner();
    Consumer<String> writer = line -> appendChunk(output, line);

    var logger = new DeployLog(writer);
    Runnable deploy = () -> deployAsync(output, logger);
    asyncExecutor.execute(() -> asyncRunner.run(deploy));
    // Returned before the deployment starts or finishes; Jersey sends the chunks as they are
    // written and completes the response when the output is closed.
    return output;
  }

  private static void appendChunk(ChunkedOutput<String> output, String line)
  {
    try
    {
      // A failed write is logged and not rethrown, so the deployment keeps running even if the
      // client can no longer receive lines.
      output.write(line);
    }
    catch (IOException ex)
    {
      DeployResource.LOGGER.error("Failed to write chunked output to client", ex);
    }
  }

  private void deployAsync(ChunkedOutput<String> output, DeployLog logger)
  {
    // Try-with-resources closes the output after the final marker, and also when run throws, so
    // the chunked response always terminates.
    try (output)
    {
      boolean success = deployer.run(logger);
      // The marker goes through the logger, so it carries the same time and "Info" prefix as every
      // other line.
      logger.info(toFinalChunk(success));
    }
    catch (IOException ex)
    {
      DeployResource.LOGGER.error("Failed to deploy", ex);
    }
  }

  private static String toFinalChunk(boolean success)
  {
    if (success)
    {
      return ChunkedResult.SUCCESS;
    }
    return ChunkedResult.FAILED;
  }
}
