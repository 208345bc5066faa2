/*
 * A SecureRandom whose engine methods for seeding and for filling byte arrays all draw from one
 * java.util.Random, created per instance.
 */
package ch.veltavan.util.net;

import java.security.SecureRandom;
import java.util.Random;

public class EfficientRandom extends SecureRandom
{
  private final Random randomizer = new java.util.Random();

  protected byte[] engineGenerateSeed(int numBytes)
  {
    // Returns a new array of numBytes bytes from the shared Random; zero gives an empty array.
    var b = new byte[numBytes];
    randomizer.nextBytes(b);
    return b;
  }

  protected void engineNextBytes(byte[] bytes)
  {
    randomizer.nextBytes(bytes);
  }

  protected void engineSetSeed(byte[] seed)
  {
    randomizer.nextBytes(seed);
  }
}
