package ch.veltavan.ivy.bpm.exec.client.restricted;

import java.net.URI;

/**
 * The location of an ivy project together with the context and app it belongs to
 */
public record ProjectLocation(String context, String app, URI uri)
{
  public ProjectLocation(URI uri)
  {
    this(IvyTestRuntime.Defaults.DEFAULT_CONTEXT, IvyTestRuntime.Defaults.DEFAULT_APP, uri);
  }
  
  public static ProjectLocation toLocation(String value)
  {
    // Format is context$app$uri, or a bare uri that gets the default context "default" and app
    // "test". Example: "ctx$demo$file:/p" gives context "ctx", app "demo". A '$' inside the URI
    // adds parts.
    var values = value.split("\\$");
    if (values.length == 1)
    {
      return new ProjectLocation(URI.create(values[0]));
    }
    return new ProjectLocation(values[0], values[1], URI.create(values[2]));
  }

  public String asString()
  {
    // Always writes all three parts, so toLocation reads it back unchanged.
    return this.context + "$" + this.app + "$" + uri.toASCIIString();
  }

}
