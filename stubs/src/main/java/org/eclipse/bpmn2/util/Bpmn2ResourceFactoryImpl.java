// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.util;

import org.eclipse.bpmn2.Bpmn2Factory;
import org.eclipse.bpmn2.Definitions;
import org.eclipse.bpmn2.DocumentRoot;
import org.eclipse.bpmn2.impl.Bpmn2Model;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

public class Bpmn2ResourceFactoryImpl extends ResourceFactoryImpl
{
  @Override
  public Resource createResource(URI uri)
  {
    return new Bpmn2ResourceImpl(uri);
  }

  /** A new resource holding a document root with empty definitions. */
  public Definitions createAndInitResource(URI uri)
  {
    Resource resource = createResource(uri);
    DocumentRoot root = (DocumentRoot) Bpmn2Factory.eINSTANCE.create(Bpmn2Model.eClass("DocumentRoot"));
    Definitions definitions = (Definitions) Bpmn2Factory.eINSTANCE.create(Bpmn2Model.eClass("Definitions"));
    Bpmn2Model.set(definitions, "targetNamespace", "http://www.omg.org/bpmn20");
    Bpmn2Model.set(root, "definitions", definitions);
    resource.getContents().add(root);
    return definitions;
  }
}
