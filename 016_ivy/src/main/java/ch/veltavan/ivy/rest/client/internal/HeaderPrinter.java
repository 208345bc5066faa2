package ch.veltavan.ivy.rest.client.internal;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Writes HTTP headers to a text, one line per header value: <code>Name: value</code>.
 */
class HeaderPrinter
{
  private final StringBuilder builder;

  HeaderPrinter(StringBuilder builder)
  {
    this.builder = builder;
  }

  void print(MultivaluedMap<String, String> headers)
  {
    for (Map.Entry<String, List<String>> header : headers.entrySet())
    {
      for (String value : header.getValue())
      {
        builder.append(header.getKey()).append(": ").append(value).append('\n');
      }
    }
  }
}
