// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * XML resource that holds a JSF metadata model; callers tune helper and saver by overriding the XMLResourceImpl hooks.
 * It is also the resource handler that callers pass in the load and save options; its hooks change nothing.
 */
public class MetadataResourceImpl extends XMLResourceImpl implements XMLResource.ResourceHandler
{
  public MetadataResourceImpl(URI uri)
  {
    super(uri);
  }

  @Override
  public void preLoad(XMLResource resource, InputStream inputStream, Map<?, ?> options)
  {
  }

  @Override
  public void postLoad(XMLResource resource, InputStream inputStream, Map<?, ?> options)
  {
  }

  @Override
  public void preSave(XMLResource resource, OutputStream outputStream, Map<?, ?> options)
  {
  }

  @Override
  public void postSave(XMLResource resource, OutputStream outputStream, Map<?, ?> options)
  {
  }
}
