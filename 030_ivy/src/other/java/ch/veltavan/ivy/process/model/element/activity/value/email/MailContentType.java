/*
 * Wraps a content-type string for mail bodies, with constants for plain text and HTML. DEFAULT is
 * the same instance as TEXT.
 */
package ch.veltavan.ivy.process.model.element.activity.value.email;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;

public class MailContentType extends SimpleValueObject<String>
{
  public static final MailContentType TEXT = new MailContentType("text/plain");
  public static final MailContentType HTML = new MailContentType("text/html");
  public static final MailContentType DEFAULT = TEXT;

  public MailContentType(String type)
  {
    super(type);
   // The check comes after super because the super call must come first; an empty type still
   // throws.
   API.checkParameterNotEmpty(type, "type");
  }

  @Override
  public String getValue()
  {
    return super.getValue();
  }
}
