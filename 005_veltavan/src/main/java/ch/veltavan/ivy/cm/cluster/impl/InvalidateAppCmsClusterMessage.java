package ch.veltavan.ivy.cm.cluster.impl;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

import java.util.Locale;

/**
 * Tells the other cluster nodes to invalidate the cache of an application's content management
 * system: all of it, its files only, or one string value.
 */
public record InvalidateAppCmsClusterMessage(String app, InvalidateAppCmsPayload payload) implements ClusterMessage
{
  private static final long serialVersionUID = 1L;

  public static InvalidateAppCmsClusterMessage full(String app)
  {
    return new InvalidateAppCmsClusterMessage(app, new InvalidateAppCmsPayloadFull());
  }

  public static InvalidateAppCmsClusterMessage files(String app)
  {
    return new InvalidateAppCmsClusterMessage(app, new InvalidateAppCmsPayloadFiles());
  }

  public static InvalidateAppCmsClusterMessage string(String app, String uri, Locale locale, String value)
  {
    return new InvalidateAppCmsClusterMessage(app, new InvalidateAppCmsPayloadString(uri, locale, value));
  }
}
