/*
 * Reports how a push channel's delivery went; static factories build the results, with success a
 * shared constant and each failure a new object carrying its exception.
 */
package ch.veltavan.ivy.notification.channel.spi;

import ch.veltavan.ivy.notification.channel.impl.DeliveryResultImpl;

public interface DeliveryResult
{
  public enum State
  {
    SUCCESSFUL,
    CHANNEL_UNAVAILABLE,
    ERROR,
  }

  public static DeliveryResult successful()
  {
    return DeliveryResultImpl.SUCCESS;
  }

  public static DeliveryResult error(Exception error)
  {
    return new DeliveryResultImpl(State.ERROR, error);
  }

  public static DeliveryResult errorChannelUnavailable(Exception error)
  {
    return new DeliveryResultImpl(State.CHANNEL_UNAVAILABLE, error);
  }

  State state();

  Exception error();
}
