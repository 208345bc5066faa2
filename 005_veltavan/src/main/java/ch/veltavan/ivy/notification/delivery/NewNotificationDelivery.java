/*
 * Pairs a channel with a receiver, built step by step through the fluent builder.
 */
package ch.veltavan.ivy.notification.delivery;

import ch.veltavan.ivy.security.ISecurityMember;

public record NewNotificationDelivery(String channel, ISecurityMember receiver)
{
  public static Builder create()
  {
    return new Builder();
  }

  public static final class Builder
  {
    private String channel;
    private ISecurityMember receiver;

    public Builder channel(String channel)
    {
      this.channel = channel;
      return this;
    }

    public Builder receiver(ISecurityMember receiver)
    {
      this.receiver = receiver;
      return this;
    }

    /**
     * Unset fields stay null in the record; each call builds a new record from the builder's
     * current values.
     */
    public NewNotificationDelivery toNewNotificationDelivery()
    {
      return new NewNotificationDelivery(channel, receiver);
    }
  }
}
