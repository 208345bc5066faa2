package ch.veltavan.ivy.configuration.restricted;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Parses the loose, partly quoted config key format. */
class ConfigKeyParserTest
{
  @Test
  void quotedSubKeyStartingWithDot()
  {
    assertEquals("a..b", ConfigKey.parse("a.'.b'").unquoted());
  }
}
