package ch.veltavan.util.date;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Provides current timestamps similar to the default
 * java methods to create Date, System.currentTimeXY().
 * <p>
 * This Utility allows to change the returned timestamp.
 * Typically its done in unit-tests to mock time in an easy way.
 */
public final class Now
{
  private static final NowSupplier CURRENT_TIME = new CurrentTime();
  private static NowSupplier nowSupplier = CURRENT_TIME;

  /**
   * Returns the current time converted to an instance of {@link LocalDateTime}.
   * @return current time
   */
  public static LocalDateTime asLocalDateTime()
  {
    return nowSupplier.asLocalDateTime(null);
  }

  /**
   * Returns the current time converted to an instance of {@link Date}.
   * @return current time
   */
  public static Date asDate()
  {
    return asDate(null);
  }

  /**
   * Returns the current time converted to an instance of {@link Date}.
   * @param id hint passed to the {@link NowSupplier}
   * @return current time
   */
  public static Date asDate(String id)
  {
    return nowSupplier.asDate(id);
  }

  /**
   * Returns the current time converted to an instance of {@link Instant}.
   * @return current time
   */
  public static Instant asInstant()
  {
    return nowSupplier.asInstant(null);
  }

  /**
   * Returns the current time as milliseconds.
   * @return current time
   */
  public static long asMillis()
  {
    return nowSupplier.asMillis(null);
  }

  /**
   * Sets the {@link NowSupplier} which provides the returned
   * timestamps for the {@link Now} utility.
   * @param nowSupplier current time
   */
  public static void set(NowSupplier nowSupplier)
  {
    Now.nowSupplier = nowSupplier;
  }

  /**
   * Sets the current time to return for timestamp requests.
   * @param datetime which shall be returned
   */
  public static void set(LocalDateTime datetime)
  {
    set(datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  /**
   * Sets the current time to return for timestamp requests.
   * @param millis timestamp in millis since epoch
   */
  public static void set(long millis)
  {
    nowSupplier = new ConstantTime(millis);
  }

  /**
   * Sets the current time to return for timestamp requests.
   * @param delta time to subtract from current time
   */
  public static void setBackInTime(Duration delta)
  {
    nowSupplier = new BackInTime(delta);
  }

  /**
   * Disables a manipulated time to return to the default system time behaviour
   */
  public static void reset()
  {
    nowSupplier = CURRENT_TIME;
  }

  public interface NowSupplier
  {
    Instant asInstant(String id);

    default long asMillis(String id)
    {
      return asInstant(id).toEpochMilli();
    }

    default Date asDate(String id)
    {
      return Date.from(asInstant(id));
    }

    default LocalDateTime asLocalDateTime(String id)
    {
      return LocalDateTime.ofInstant(asInstant(id), ZoneId.systemDefault());
    }
  }

  private static final class CurrentTime implements NowSupplier
  {
    @Override
    public Instant asInstant(String id)
    {
      return Instant.now();
    }

    @Override
    public long asMillis(String id)
    {
      return System.currentTimeMillis();
    }

    @Override
    public Date asDate(String id)
    {
      return new Date();
    }

    @Override
    public LocalDateTime asLocalDateTime(String id)
    {
      return LocalDateTime.now();
    }
  }

  private static final class ConstantTime implements NowSupplier
  {
    private final long millis;

    public ConstantTime(long millis)
    {
      this.millis = millis;
    }

    @Override
    public Instant asInstant(String id)
    {
      return Instant.ofEpochMilli(millis);
    }

    @Override
    public long asMillis(String id)
    {
      return millis;
    }

    @Override
    public Date asDate(String id)
    {
      return new Date(millis);
    }

    @Override
    public LocalDateTime asLocalDateTime(String id)
    {
      return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }
  }

  private static final class BackInTime implements NowSupplier
  {
    private final Duration delta;

    public BackInTime(Duration delta)
    {
      this.delta = delta;
    }

    @Override
    public Instant asInstant(String id)
    {
      return Instant.now().minus(delta);
    }

    @Override
    public long asMillis(String id)
    {
      return System.currentTimeMillis() - delta.toMillis();
    }

    @Override
    public Date asDate(String id)
    {
      return new Date(new Date().getTime() - delta.toMillis());
    }

    @Override
    public LocalDateTime asLocalDateTime(String id)
    {
      return LocalDateTime.now().minus(delta);
    }
  }
}
