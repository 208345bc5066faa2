/*
 * Gives a DeliveryResult as a record of state and exception, with a shared SUCCESS constant whose
 * error is null.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.spi.DeliveryResult;

public record DeliveryResultImpl(DeliveryResult.State state, Exception error) implements DeliveryResult {

  public static final DeliveryResultImpl SUCCESS = new DeliveryResultImpl(DeliveryResult.State.SUCCESSFUL, null);

}
