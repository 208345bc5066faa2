package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;

/**
 * access to the email headers of a mail element
 */
public class EmailHeaderAccess extends ValueObjectAccess<Headers> {

  /**
   * Reads and writes the headers through the mail element's own getter and setter.
   */
  public EmailHeaderAccess(EMail mail) {
    super(mail::getHeaders, mail::setHeaders);
  }
}
