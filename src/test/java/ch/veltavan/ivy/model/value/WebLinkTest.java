/*
 * Checks that a WebLink's relative URI keeps the encoded characters of a query value, and that a
 * link built with a base-URI supplier can be serialized and read back equal.
 */
package ch.veltavan.ivy.model.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

import org.junit.jupiter.api.Test;

class WebLinkTest
{
  @Test
  void relativeUriKeepsTheEncodedCharactersOfAQueryValue()
  {
    WebLink link = WebLink.of("http://localhost:8080/app/page").queryParam("q", "a&b=c");

    // The & and = inside the value stay as %26 and %3D; decoded, q=a&b=c would read as two
    // parameters.
    assertEquals("/app/page?q=a%26b%3Dc", link.toRelativeUri().toString());
  }

  @Test
  void aLinkWithABaseUriSupplierIsStoredAndReadBack() throws Exception
  {
    // The base URI comes from a lambda, so writing the link must work with a supplier in it.
    WebLink link = WebLink.of(URI.create("/app/page"), () -> URI.create("http://localhost:8080/"));
    var bytes = new ByteArrayOutputStream();
    try (var out = new ObjectOutputStream(bytes))
    {
      out.writeObject(link);
    }
    try (var in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
    {
      // The read-back object must equal the original, not just be readable.
      assertEquals(link, in.readObject());
    }
  }
}
