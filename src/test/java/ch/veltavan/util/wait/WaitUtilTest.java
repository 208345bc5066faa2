/*
 * Checks that an interrupted wait on a never-true condition ends in a timeout caused by the
 * interruption, and that the interrupt flag stays set.
 */
package ch.veltavan.util.wait;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class WaitUtilTest
{
  @Test
  void interruptEndsTheWaitAndKeepsTheFlag()
  {
    var wait = new WaitUtil(() -> false).timeout(Duration.ofMillis(500)).interval(Duration.ofMillis(50));
    Thread.currentThread().interrupt();
    try
    {
      var ex = assertThrows(TimeoutException.class, wait::start);
      assertInstanceOf(InterruptedException.class, ex.getCause());
      assertTrue(Thread.currentThread().isInterrupted());
    }
    finally
    {
      // Clears the flag again so it does not leak into later tests on this thread.
      Thread.interrupted();
    }
  }
}
