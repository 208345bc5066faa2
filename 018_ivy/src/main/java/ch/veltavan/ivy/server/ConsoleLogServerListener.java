/*
 * Reports engine start-up on standard output, printing each progress description and, once
 * start-up ends, the milliseconds elapsed since starting was reported.
 */
package ch.veltavan.ivy.server;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

public class ConsoleLogServerListener implements IServerListener {

  private final StopWatch stopWatch = new StopWatch();

  @Override
  public void serverStarting(int amountToStart) {
    // Commons StopWatch refuses a second start, so one listener instance times one start-up.
    stopWatch.start();
    System.out.println("Starting embedded Axon Ivy Engine");
  }

  @Override
  public void serverProgress(int amountProgressed, String description) {
    System.out.println(description);
  }

  @Override
  public void serverStarted() {
    System.out.println("Axon Ivy Engine was started in "
            + stopWatch.getTime(TimeUnit.MILLISECONDS) + " [ms].");
  }

}
