/*
 * Maps the ivy component namespace and composite namespaces to generated schema files. resolve
 * turns the base document URI into a path and asks the shared lifecycle participant for the cached
 * or newly generated XSD. resolveEntity sends Xerces entity requests through the same lookup.
 * getExternalGrammarLocation binds the ivy component schema to any .xhtml document, even one that
 * has no schemaLocation.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.Map;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.eclipse.lemminx.uriresolver.IExternalGrammarLocationProvider;
import org.eclipse.lemminx.uriresolver.URIResolverExtension;

public class ComponentUriResolver implements URIResolverExtension, IExternalGrammarLocationProvider
{
  private final ComponentDocumentLifecycleParticipant lifecycleParticipant;

  public ComponentUriResolver(ComponentDocumentLifecycleParticipant lifecycleParticipant)
  {
    this.lifecycleParticipant = lifecycleParticipant;
  }

  @Override
  public String resolve(String baseLocation, String publicId, String systemId)
  {
    // The namespace arrives as publicId and systemId is not consulted; any other namespace returns
    // null and is left to other resolution.
    if (ComponentUtil.isIvyComponentNamepace(publicId))
    {
      return lifecycleParticipant.projectXsdPath(uriToPath(baseLocation));
    }
    else if(ComponentUtil.isJsfComponentNamepace(publicId))
    {
      return lifecycleParticipant.projectXsdPath(uriToPath(baseLocation), publicId);
    }

    return null;
  }

  private static String uriToPath(String baseLocation)
  {
    try
    {
      return Path.of(new URI(baseLocation)).toString();
    }
    catch (Exception ex)
    {
      return baseLocation;
    }
  }

  @Override
  public XMLInputSource resolveEntity(XMLResourceIdentifier rid) throws XNIException, IOException
  {
    // Schema imports may carry only a namespace, so the namespace is used when the public id is
    // missing.
    String id = rid.getPublicId();
    if (id == null)
    {
      id = rid.getNamespace();
    }

    String location = null;
    if( id != null || rid.getLiteralSystemId()!=null)
    {
      location = resolve(rid.getBaseSystemId(), id, rid.getLiteralSystemId());
    }
    if (location != null)
    {
      // The resolved path serves as both the literal and the base system id of the input source.
      return new XMLInputSource(rid.getPublicId(), location, location);
    }

    return null;
  }

  @Override
  public Map<String, String> getExternalGrammarLocation(URI fileURI)
  {
    if (fileURI != null && fileURI.getPath() != null && fileURI.getPath().endsWith(".xhtml"))
    {
      // Returns null, so no extra grammar, when the document lies outside any user dialog; the
      // value is set as the Xerces external-schemaLocation property.
      var icXsd = lifecycleParticipant.projectXsdPath(fileURI.getPath());
      if (icXsd == null)
      {
        return null;
      }

      return Map.of("http://apache.org/xml/properties/schema/external-schemaLocation", icXsd);
    }
    return null;
  }

}
