// Stand-in for org.eclipse.lemminx.uriresolver.URIResolverExtensionManager of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.uriresolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Asks the registered resolvers in order; the first answer wins. */
public class URIResolverExtensionManager implements URIResolverExtension
{
  private final List<URIResolverExtension> resolvers = new CopyOnWriteArrayList<>();

  public void registerResolver(URIResolverExtension resolver)
  {
    resolvers.add(resolver);
  }

  public void unregisterResolver(URIResolverExtension resolver)
  {
    resolvers.remove(resolver);
  }

  @Override
  public String resolve(String baseLocation, String publicId, String systemId)
  {
    for (URIResolverExtension resolver : resolvers)
    {
      String location = resolver.resolve(baseLocation, publicId, systemId);
      if (location != null)
      {
        return location;
      }
    }
    return null;
  }
}
