package ch.veltavan.ivy.trace;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SpanUri
{
  /**
   * Returns any one attribute that parses as a URI, not necessarily the first. The result is empty
   * when none qualifies.
   */
  public static Optional<URI> of(List<Attribute> attributes)
  {
    return attributes.stream()
            .map(SpanUri::toUri)
            .filter(Objects::nonNull)
            .findAny();
  }

  private static final URI toUri(Attribute attribute)
  {
    // semantic convention: name of the attribute should contain "url" to indicate that it is pointing to some resource/description
    // with the <scheme>:// of the uri
    if (!attribute.name().contains("url"))
    {
      return null;
    }
    var url = attribute.value();
    // a resource URI must start with a scheme
    if (!url.contains(":"))
    {
      return null;
    }
    try
    {
      return new URI(attribute.value());
    }
    catch (URISyntaxException ex)
    {
      return null;
    }
  }
}
