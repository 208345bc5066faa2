// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.util;

import org.eclipse.emf.ecore.util.BasicExtendedMetaData;

/** The XML names of the BPMN model, read from the annotations of its packages. */
public class XmlExtendedMetadata extends BasicExtendedMetaData
{
  public XmlExtendedMetadata()
  {
    // registers the model's packages, which this metadata looks up by namespace
    org.eclipse.bpmn2.impl.Bpmn2Model.BPMN2.getNsURI();
  }
}
