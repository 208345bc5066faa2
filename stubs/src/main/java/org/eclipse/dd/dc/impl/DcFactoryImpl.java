// Stand-in for the Eclipse BPMN2 diagram model (org.eclipse.dd.dc/di of the BPMN2 bundles, not served by Maven Central): only what the callers use.
package org.eclipse.dd.dc.impl;

import org.eclipse.bpmn2.impl.Bpmn2Model;
import org.eclipse.dd.dc.Bounds;
import org.eclipse.dd.dc.DcFactory;
import org.eclipse.dd.dc.Point;

public class DcFactoryImpl extends Bpmn2Model.Factory implements DcFactory
{
  public static DcFactory init()
  {
    return (DcFactory) Bpmn2Model.DC.getEFactoryInstance();
  }

  @Override
  public Bounds createBounds() { return (Bounds) create("Bounds"); }

  @Override
  public Point createPoint() { return (Point) create("Point"); }
}
