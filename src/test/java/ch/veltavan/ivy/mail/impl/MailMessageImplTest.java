/*
 * Builds a message, goes on using the same builder with another recipient, and expects the first
 * message's recipients to stay as they were when it was built.
 */
package ch.veltavan.ivy.mail.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.mail.MailMessage;

import java.util.List;

import org.junit.jupiter.api.Test;

class MailMessageImplTest
{
  @Test
  void builtMessageKeepsItsRecipientsWhenTheBuilderIsReused()
  {
    MailMessage.Builder builder = MailMessage.create().to("kim@example.com").subject("Report");
    MailMessage first = builder.toMailMessage();

    // This adds lee to the builder; if the built message shared the builder's recipient list,
    // first.to() would show lee as well.
    builder.to("lee@example.com").toMailMessage();

    assertEquals(List.of("kim@example.com"), first.to());
  }
}
