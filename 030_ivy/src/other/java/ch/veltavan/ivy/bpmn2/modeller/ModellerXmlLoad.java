/*
 * Swaps in ModellerXmlHandler as the SAX handler, passing itself so the handler reaches
 * resourceImpl's isIllegalIO check through this loader.
 */
package ch.veltavan.ivy.bpmn2.modeller;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Optimised XMlLoader that skips unsupported handling structures. 
 */
class ModellerXmlLoad extends XMLLoadImpl {
  final ModellerProcessFileReader.ModellerResourceImpl resourceImpl;

  ModellerXmlLoad(ModellerProcessFileReader.ModellerResourceImpl impl, XMLHelper helper) {
    super(helper);
    this.resourceImpl = impl;
  }
  
  @Override
  protected DefaultHandler makeDefaultHandler() {
    return new ModellerXmlHandler(this, resource, helper, options);
  }

}
