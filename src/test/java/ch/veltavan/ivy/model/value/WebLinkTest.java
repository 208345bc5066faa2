package ch.veltavan.ivy.model.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WebLinkTest
{
  @Test
  void relativeUriKeepsTheEncodedCharactersOfAQueryValue()
  {
    WebLink link = WebLink.of("http://localhost:8080/app/page").queryParam("q", "a&b=c");

    assertEquals("/app/page?q=a%26b%3Dc", link.toRelativeUri().toString());
  }
}
