// Stand-in for org.eclipse.lemminx.uriresolver.URIResolverExtension of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.uriresolver;

import java.io.IOException;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;

/** Resolves a grammar location for a public id (namespace) or system id; null lets other resolvers answer. */
public interface URIResolverExtension extends XMLEntityResolver
{
  default String resolve(String baseLocation, String publicId, String systemId)
  {
    return null;
  }

  @Override
  default XMLInputSource resolveEntity(XMLResourceIdentifier rid) throws XNIException, IOException
  {
    String location = resolve(rid.getBaseSystemId(), rid.getPublicId(), rid.getLiteralSystemId());
    return location == null ? null : new XMLInputSource(rid.getPublicId(), location, location);
  }
}
