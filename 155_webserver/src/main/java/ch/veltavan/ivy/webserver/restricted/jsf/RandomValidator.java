/*
 * Tests whether the chosen SecureRandom can deliver bytes quickly. A background thread fills a
 * six-byte buffer while the caller polls that buffer for up to the timeout. If the wait times out,
 * a warning naming the algorithm is logged and the thread is interrupted. The protected
 * constructor and newRandomThread let subclasses change the timeout and the thread used.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.log.Logger;
import ch.veltavan.util.WaitUtil;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RandomValidator {
  public static final Logger LOGGER = Logger.getLogger(RandomValidator.class);
  private int timeoutSeconds;
  
  /**
   * The default wait is 10 seconds.
   */
  public RandomValidator() {
    this(10);
  }
  
  protected RandomValidator(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public void validateMyFacesRandomProvider() {
    SecureRandom random = RandomValidator.getRandomInstance();
    var generatorThread = newRandomThread(random);
    try {
      generatorThread.start();
      // Polls until the thread has replaced the initial buffer of six zero bytes, which makes
      // get() nonzero; after timeoutSeconds the wait ends in TimeoutException.
      WaitUtil.await(() -> generatorThread.get() != 0, timeoutSeconds, TimeUnit.SECONDS);
    } catch (TimeoutException ex) {
      LOGGER.warn("Failed to generate random number within " + timeoutSeconds + " seconds. "
              + "This could slow down the JSF runtime dramatically. "
              + "Please consider installing a secure random provider for '" + random.getAlgorithm() + "'!");
      generatorThread.interrupt();
    }
  }
  
  protected RandomGeneratorThread newRandomThread(SecureRandom random) {
    return new RandomGeneratorThread(random);
  }
  
  protected static class RandomGeneratorThread extends Thread
  {
    /**
     * Volatile so the polling thread sees the new array as soon as run() assigns it; until then
     * get() reads the zero-filled initial array as 0.
     */
    volatile byte[] randomBytes = new byte[6];
    private SecureRandom random;

    public RandomGeneratorThread(SecureRandom random) {
      super();
      this.random = random;
    }

    @Override
    public void run()
    {
      // Fills a separate array and publishes it in a single assignment, so a reader sees either
      // the old array or the complete new one.
      byte[] bytes = new byte[randomBytes.length];
      random.nextBytes(bytes);
      randomBytes = bytes;
    }

    public Long get()
    {
      // Reads the six bytes as a big-endian two's-complement number, which always fits in a long.
      return new BigInteger(randomBytes).longValue();
    }
  }
  
  private static SecureRandom getRandomInstance()
  {
    try
    {
      return SecureRandom.getInstance("SHA1PRNG");
    }
    catch (NoSuchAlgorithmException e)
    {
      return new SecureRandom();
    }
  }
}
