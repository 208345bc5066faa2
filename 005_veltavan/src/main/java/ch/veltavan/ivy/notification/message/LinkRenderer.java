/*
 * Converts a deep link string into the form a message shows.
 */
package ch.veltavan.ivy.notification.message;

public interface LinkRenderer
{
  String render(String deepLink);
}
