package ch.veltavan.util.date;

import java.util.Date;

import com.google.inject.ImplementedBy;

/**
 * Provides the current date and time; by default the one of {@link Now}, which tests can change.
 */
@ImplementedBy(IDateTimeProvider.NowDateTimeProvider.class)
public interface IDateTimeProvider
{
  Date getCurrentDateTime();

  /**
   * Gives the current date and time of {@link Now}.
   */
  final class NowDateTimeProvider implements IDateTimeProvider
  {
    @Override
    public Date getCurrentDateTime()
    {
      return Now.asDate();
    }
  }
}
