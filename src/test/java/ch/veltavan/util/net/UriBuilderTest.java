/*
 * Checks that a query value built into a URI is percent-encoded exactly once.
 */
package ch.veltavan.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UriBuilderTest
{
  @Test
  void encodesQueryValueOnce()
  {
    var uri = UriBuilder.create().scheme("http").authority("host").path("login")
            .queryParam("originalUrl", "/app/start?a=1&b=2")
            .toUri();
    // A second encoding pass would turn each % into %25.
    assertEquals("http://host/login?originalUrl=%2Fapp%2Fstart%3Fa%3D1%26b%3D2", uri.toString());
  }
}
