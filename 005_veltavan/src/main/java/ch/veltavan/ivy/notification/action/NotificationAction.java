package ch.veltavan.ivy.notification.action;

import ch.veltavan.ivy.model.value.WebLink;

/**
 * Action which a user can trigger from a notification to gain further information or interact with
 * the system.
 *
 * <p>Think about a magic link: A link which sends the user to a predefined interface with a
 * predefined task.
 */
public record NotificationAction(
        WebLink link,
        String title) {

  /** An action which depends on a notification, but has not yet been saved to a notification. */
  public record Unresolved(WebLink link, Unresolved.Type type) {
    /** What the link represents. */
    public enum Type {
      /**
       * Each type carries a fixed title key for the action's title rather than the title text
       * itself.
       */
      DETAILS("Details"),
      START("Start");

      private final String titleKey;

      Type(String titleKey) {
        this.titleKey = titleKey;
      }

      public String titleKey() {
        return this.titleKey;
      }
    }
  }

  /**
   * An action which leads to the details of a notification.
   *
   * @param link to the details.
   * @return an unresolved details action.
   * @see #createStart(WebLink)
   */
  public static Unresolved createDetails(WebLink link) {
    // Details and start actions differ only in their type; the link is stored as given, null
    // included.
    return new Unresolved(link, Unresolved.Type.DETAILS);
  }

  /**
   * An action which starts something via the given link.
   *
   * @param link to start.
   * @return an unresolved start action.
   * @see #createDetails(WebLink)
   */
  public static Unresolved createStart(WebLink link) {
    return new Unresolved(link, Unresolved.Type.START);
  }
}
