package ch.veltavan.ivy.notification.message.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Parsing of notification message templates into text and placeholders. */
class SimpleMessageTemplateTest
{
  @Test
  void unclosedPlaceholderStaysText()
  {
    var template = new SimpleMessageTemplate("Hello ${receiver.name");
    assertEquals("Hello ${receiver.name", template.expandInSessionContext(null).text());
  }
}
