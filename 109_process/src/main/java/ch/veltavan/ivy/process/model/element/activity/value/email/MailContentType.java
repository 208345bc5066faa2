/*
 * Record wrapping a MIME content type string, with constants for plain text and HTML and plain
 * text as the default. The compact constructor rejects a type that fails the not-empty check.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;

public record MailContentType(String type) {
  
  public static final MailContentType TEXT = new MailContentType("text/plain");
  public static final MailContentType HTML = new MailContentType("text/html");
  public static final MailContentType DEFAULT = TEXT;
  
  public MailContentType {
    API.checkParameterNotEmpty(type, "type");
  }
}
