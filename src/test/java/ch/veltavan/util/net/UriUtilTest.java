/*
 * Checks that appending a relative path to a base URI cannot leave the base.
 */
package ch.veltavan.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;

import org.junit.jupiter.api.Test;

class UriUtilTest
{
  @Test
  void refusesSiblingThatSharesTheBaseNamePrefix()
  {
    URI base = URI.create("file:/projects/web");
    assertEquals(URI.create("file:/projects/web/page.html"), UriUtil.append(base, "page.html"));
    // The result /projects/webSecret starts with the base text but lies outside its folder.
    assertThrows(RuntimeException.class, () -> UriUtil.append(base, "../webSecret/page.html"));
  }
}
