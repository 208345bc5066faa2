/*
 * Extends the BPMN XML handler so that, once the document has been parsed, pending
 * incoming/outgoing references whose target is not a SequenceFlow are dropped before the
 * superclass resolves forward references.
 */
package ch.veltavan.ivy.bpmn2.modeller;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.bpmn2.util.Bpmn2ResourceImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLHandler;

/**
 * Optimised XmlHandler, skips unsupported handling. 
 */
class ModellerXmlHandler extends Bpmn2ResourceImpl.BpmnXmlHandler {
  final ModellerXmlLoad loader;
  
  ModellerXmlHandler(ModellerXmlLoad loader, XMLResource resource, XMLHelper helper, Map options) {
    super(resource, helper, options);
    this.loader = loader;
  }

  @Override
  protected void handleForwardReferences(boolean isEndDocument) {
    // Only at document end are all ids known, so targets can be looked up.
    if (isEndDocument) {
      this.removeUnhandledIOReferences();
    }
    super.handleForwardReferences(isEndDocument);
  }

  private void removeUnhandledIOReferences() {
    Iterator<XMLHandler.SingleReference> referenceIterator = forwardSingleReferences.iterator();
    while (referenceIterator.hasNext()) {
      XMLHandler.SingleReference reference = referenceIterator.next();
      // An unknown id yields null here, which counts as illegal for an incoming/outgoing feature,
      // so that reference is removed too.
      EObject value = xmlResource.getEObject((String) reference.getValue());
      if (loader.resourceImpl.isIllegalIO(reference.getFeature(), value)) {
        referenceIterator.remove();
      }
    }
  }

}
