package ch.veltavan.ivy.cm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Looks up the content object mime types by name. */
@SuppressWarnings("removal")
class CoMimeTypeTest
{
  @Test
  void standardXhtmlTypeIsText()
  {
    assertTrue(CoMimeType.getValueFor("application/xhtml+xml").isTextMimeType());
  }
}
