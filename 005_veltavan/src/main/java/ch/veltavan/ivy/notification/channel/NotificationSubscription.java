package ch.veltavan.ivy.notification.channel;

import ch.veltavan.ivy.notification.subscription.NewNotificationSubscription;
import ch.veltavan.ivy.notification.subscription.impl.NotificationSubscriptionRepository;
import ch.veltavan.ivy.security.ISecurityMember;

/**
 * Checks if a certain user is subscribed to a certain event as kind of notification.
 */
public class NotificationSubscription {

  private final Event event;
  private State state;
  /**
   * Read once at construction, so later changes to the channel's system config are not seen by
   * this instance.
   */
  private final boolean isSubscribedByDefault;

  private final NotificationChannel channel;
  private final ISecurityMember subscriber;
  private final NotificationSubscriptionRepository subscriptions;

  /**
   * A {@link NotificationSubscription} can have three states.
   */
  public enum State {
    /**
     * The default state => the system configuration is used to decide, if this user is subscribed or not.
     */
    USE_DEFAULT,

    /**
     * The user is subscribed to the given event.
     */
    SUBSCRIBED,

    /**
     * The user is not subscribed, even if the system configuration is set differently.
     */
    NOT_SUBSCRIBED;

    /**
     * A stored subscription decides the state; without one the state is USE_DEFAULT.
     */
    private static State of(ISecurityMember subscriber, NotificationChannel channel, String event) {
      var subscription =
          NotificationSubscriptionRepository.instance().find(subscriber, channel, event);
      if (subscription != null) {
        return subscription.subscribed() ? SUBSCRIBED : NOT_SUBSCRIBED;
      }
      return USE_DEFAULT;
    }
  }

  private NotificationSubscription(
      Event event,
      State state,
      boolean isSubscribedByDefault,
      NotificationChannel channel,
      ISecurityMember subsriber) {
    this.event = event;
    this.state = state;
    this.isSubscribedByDefault = isSubscribedByDefault;
    this.channel = channel;
    this.subscriber = subsriber;
    this.subscriptions = NotificationSubscriptionRepository.instance();
  }

  public Event event() {
    return event;
  }

  public State state() {
    return state;
  }

  public void state(State newState) {
    // The field changes before persisting, so if a repository call throws, this object still
    // reports the new state.
    this.state = newState;
    if (State.USE_DEFAULT.equals(state)) {
      // Returning to USE_DEFAULT deletes the stored row so the channel's system default applies
      // again.
      NotificationSubscriptionRepository.instance()
          .delete(this.subscriber, this.channel, this.event.kind());
    } else {
      var isSubscribed = State.SUBSCRIBED.equals(state);
      var subscription =
          subscriptions.find(this.subscriber, this.channel, this.event.kind());
      if (subscription != null) {
        // An existing row is updated in place instead of creating a second row for the same
        // subscriber, channel and kind.
        subscription.subscribed(isSubscribed);
      } else {
        NotificationSubscriptionRepository.instance()
            .create(
                NewNotificationSubscription.create()
                    .channel(channel.id())
                    .kind(event.kind())
                    .subscriber(subscriber)
                    .subscribed(isSubscribed)
                    .toNewNotificationSubscription());
      }
    }
  }

  public boolean isSubscribedByDefault() {
    return isSubscribedByDefault;
  }

  public static NotificationSubscription of(
      ISecurityMember subscriber, NotificationChannel channel, Event event) {
    // State and default are both read once here; each instance is a snapshot.
    return new NotificationSubscription(
        event,
        State.of(subscriber, channel, event.kind()),
        isSubscribedByDefault(channel, event),
        channel,
        subscriber);
  }

  private static boolean isSubscribedByDefault(
      NotificationChannel channel, Event event) {
    return channel.config().enabled(event);
  }

  /**
   * Whether the subscription is active, using the default if the {@link State} is
   * {@link State#USE_DEFAULT}.
   *
   * @return true if the subscription is active
   */
  public boolean isActive() {
    // Example: USE_DEFAULT with the event enabled in the channel config is active, while
    // NOT_SUBSCRIBED is inactive whatever the config says.
    if (State.USE_DEFAULT.equals(state)) {
      return isSubscribedByDefault;
    }
    return State.SUBSCRIBED.equals(state);
  }
}
