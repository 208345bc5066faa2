/*
 * Holds a subscription's channel, kind, subscribed flag and subscriber as a record, with a fluent
 * builder that collects those four values and produces it.
 */
package ch.veltavan.ivy.notification.subscription;

import ch.veltavan.ivy.security.ISecurityMember;

/**
 * Creates a new notification subscription.
 */
public record NewNotificationSubscription(String channel, String kind, boolean subscribed,
        ISecurityMember subscriber) {

  public static Builder create() {
    return new Builder();
  }

  /**
   * Each setter returns the same builder for chaining; unset fields stay null and subscribed stays
   * false.
   */
  public static final class Builder {

    private String channel;
    private String kind;
    private boolean subscribed;
    private ISecurityMember subscriber;

    public Builder channel(String channel) {
      this.channel = channel;
      return this;
    }

    public Builder kind(String kind) {
      this.kind = kind;
      return this;
    }

    public Builder subscribed(boolean subscribed) {
      this.subscribed = subscribed;
      return this;
    }

    public Builder subscriber(ISecurityMember subscriber) {
      this.subscriber = subscriber;
      return this;
    }

    /**
     * Each call builds a new record from the current fields without validation, so it can be
     * called again after further changes.
     */
    public NewNotificationSubscription toNewNotificationSubscription() {
      return new NewNotificationSubscription(channel, kind, subscribed, subscriber);
    }
  }

}
