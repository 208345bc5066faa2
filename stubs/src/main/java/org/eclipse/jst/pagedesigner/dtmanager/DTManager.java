// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jst.pagedesigner.converter.DefaultUnknownTagConverter;
import org.eclipse.jst.pagedesigner.converter.IConverterFactory;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.TransformOperationFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;

/**
 * Finds the converter for a source element: the one that a registered factory for the element's
 * namespace makes, else the converter for unknown tags.
 */
public final class DTManager
{
  private static final DTManager INSTANCE = new DTManager();
  private final List<IConverterFactory> factories = new CopyOnWriteArrayList<>();
  private boolean extensionsRead;

  private DTManager()
  {
  }

  public static DTManager getInstance()
  {
    return INSTANCE;
  }

  /** a converter for the element that builds its result in the destination document */
  public ITagConverter getTagConverter(Element element, int mode, IDOMDocument destDocument)
  {
    readExtensions();
    ITagConverter converter = null;
    String uri = element.getNamespaceURI();
    for (IConverterFactory factory : factories)
    {
      if (uri != null && uri.equals(factory.getSupportedURI()))
      {
        converter = factory.createConverter(element, mode);
        if (converter != null)
        {
          break;
        }
      }
    }
    if (converter == null)
    {
      converter = new DefaultUnknownTagConverter(element, mode);
    }
    converter.setDestinationDocument(destDocument);
    return converter;
  }

  private synchronized void readExtensions()
  {
    if (extensionsRead)
    {
      return;
    }
    extensionsRead = true;
    IExtensionRegistry registry = RegistryFactory.getRegistry();
    if (registry == null)
    {
      return;
    }
    for (IConfigurationElement element : registry.getConfigurationElementsFor(TransformOperationFactory.EXTENSION_POINT))
    {
      if ("tagConverterFactory".equals(element.getName()))
      {
        try
        {
          factories.add((IConverterFactory) element.createExecutableExtension("class"));
        }
        catch (CoreException | ClassCastException ex)
        {
          // a factory that can't be made is left out
        }
      }
    }
  }
}
