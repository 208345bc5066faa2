/*
 * Identifies the endpoint of a span by the span name plus the scheme, host and port of the URI
 * that SpanUri derives from the span attributes. create returns null when no URI can be derived,
 * and callers skip such spans. Equality and hashing cover all four fields, so spans with the same
 * name and endpoint share one channel.
 */
package ch.veltavan.ivy.trace.internal.system.overview;

import ch.veltavan.ivy.trace.SpanUri;
import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import java.net.URI;
import java.util.Objects;

final class SystemLinkImpl implements SystemOverview.SystemLink {

  private final String name;
  private final String protocol;
  private final String host;
  private final int port;

  private SystemLinkImpl(String name, URI uri) {
    this.name = name;
    this.protocol = uri.getScheme();
    // A URI without a host becomes "localhost".
    this.host = uri.getHost() == null ? "localhost" : uri.getHost();
    // URI.getPort gives -1 when the URI has no port.
    this.port = uri.getPort();
  }

  static SystemOverview.SystemLink create(TraceSpanData span) {
    return SpanUri.of(span.attributes())
            .map(uri -> new SystemLinkImpl(span.name(), uri))
            .orElse(null);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String protocol() {
    return protocol;
  }

  @Override
  public int port() {
    return port;
  }

  @Override
  public String host() {
    return host;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Exact class comparison, so other SystemLink implementations never compare equal.
    if (obj == null || !obj.getClass().equals(SystemLinkImpl.class)) {
      return false;
    }
    SystemLinkImpl other = (SystemLinkImpl) obj;
    return Objects.equals(host, other.host)
            && Objects.equals(name, other.name)
            && Objects.equals(protocol, other.protocol)
            && Objects.equals(port, other.port);

  }

  @Override
  public int hashCode() {
    return Objects.hash(host, name, protocol, port);
  }

  @Override
  public String toString() {
    // The ":port" suffix is left out when the port is -1.
    return "SystemLink [" + name + " " + protocol + "://" + host
            + (port >= 0 ? ":" + port : "") + "]";
  }

}
