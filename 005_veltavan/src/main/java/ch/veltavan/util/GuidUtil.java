package ch.veltavan.util;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Creates and checks GUIDs: identifiers of 16 upper case hexadecimal digits, e.g.
 * <code>0123456789ABCDEF</code>, as used for processes, elements and content objects.
 */
public final class GuidUtil
{
  private static final Pattern GUID = Pattern.compile("[0-9A-F]{16,}");

  /** The last id handed out; ids grow strictly, so one JVM never hands out an id twice. */
  private static final AtomicLong LAST_ID = new AtomicLong();

  private static final SecureRandom RANDOM = new SecureRandom();

  private GuidUtil()
  {
  }

  /**
   * A new GUID: the current time in milliseconds in the upper bits and a random number in the
   * lower 16 bits, written as 16 hexadecimal digits.
   */
  public static String generateID()
  {
    long candidate = (System.currentTimeMillis() << 16) | RANDOM.nextInt(1 << 16);
    long id = LAST_ID.accumulateAndGet(candidate, (last, next) -> Math.max(last + 1, next));
    return String.format("%016X", id);
  }

  /**
   * @return true if the text consists of 16 or more upper case hexadecimal digits
   */
  public static boolean isGuid(String text)
  {
    return text != null && GUID.matcher(text).matches();
  }

  /**
   * Derives an int from a GUID: the hexadecimal digits read as a number (modulo 2^64), its upper
   * and lower 32 bits combined by exclusive or.
   *
   * @throws IllegalArgumentException if the text is no GUID
   */
  public static int guidToInt(String guid)
  {
    if (!isGuid(guid))
    {
      throw new IllegalArgumentException("'" + guid + "' is not a valid GUID");
    }
    long value = 0;
    for (int pos = 0; pos < guid.length(); pos++)
    {
      value = (value << 4) | Character.digit(guid.charAt(pos), 16);
    }
    return (int) (value ^ (value >>> 32));
  }
}
