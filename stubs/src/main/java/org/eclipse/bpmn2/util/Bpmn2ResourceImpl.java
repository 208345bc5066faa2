// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.util;

import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.ElementHandlerImpl;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.xml.sax.helpers.DefaultHandler;

/** A BPMN 2.0 XML document: references by id, elements outside the model kept as unknown content. */
public class Bpmn2ResourceImpl extends XMLResourceImpl
{
  public Bpmn2ResourceImpl(URI uri)
  {
    super(uri);
    XmlExtendedMetadata metadata = new XmlExtendedMetadata();
    getDefaultLoadOptions().put(OPTION_EXTENDED_META_DATA, metadata);
    getDefaultLoadOptions().put(OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
    getDefaultLoadOptions().put(OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
    getDefaultSaveOptions().put(OPTION_EXTENDED_META_DATA, metadata);
    getDefaultSaveOptions().put(OPTION_ENCODING, "UTF-8");
    // writes an element of a substitution group under its own name (bpmn2:task) instead of the group's
    getDefaultSaveOptions().put(OPTION_ELEMENT_HANDLER, new ElementHandlerImpl(false));
  }

  @Override
  protected XMLHelper createXMLHelper()
  {
    return new BpmnXmlHelper(this);
  }

  @Override
  protected XMLLoad createXMLLoad()
  {
    return new XMLLoadImpl(createXMLHelper())
    {
      @Override
      protected DefaultHandler makeDefaultHandler()
      {
        return new BpmnXmlHandler(resource, helper, options);
      }
    };
  }

  public static class BpmnXmlHandler extends SAXXMLHandler
  {
    public BpmnXmlHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options)
    {
      super(xmiResource, helper, options);
    }
  }

  public static class BpmnXmlHelper extends XMLHelperImpl
  {
    public BpmnXmlHelper(Bpmn2ResourceImpl resource)
    {
      super(resource);
    }
  }
}
