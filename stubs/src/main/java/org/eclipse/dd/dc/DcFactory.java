// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.dc;

import org.eclipse.emf.ecore.EFactory;

public interface DcFactory extends EFactory
{
  DcFactory eINSTANCE = org.eclipse.dd.dc.impl.DcFactoryImpl.init();

  Bounds createBounds();

  Point createPoint();
}
