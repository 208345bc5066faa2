// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di.impl;

import org.eclipse.bpmn2.di.BPMNDiagram;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.bpmn2.di.BPMNLabel;
import org.eclipse.bpmn2.di.BPMNPlane;
import org.eclipse.bpmn2.di.BPMNShape;
import org.eclipse.bpmn2.di.BpmnDiFactory;
import org.eclipse.bpmn2.impl.Bpmn2Model;

public class BpmnDiFactoryImpl extends Bpmn2Model.Factory implements BpmnDiFactory
{
  public static BpmnDiFactory init()
  {
    // Returns the factory that Bpmn2Model made, whereas the library's init looks in the package
    // registry first.
    return (BpmnDiFactory) Bpmn2Model.BPMNDI.getEFactoryInstance();
  }

  @Override
  public BPMNDiagram createBPMNDiagram() { return (BPMNDiagram) create("BPMNDiagram"); }

  @Override
  public BPMNPlane createBPMNPlane() { return (BPMNPlane) create("BPMNPlane"); }

  @Override
  public BPMNShape createBPMNShape() { return (BPMNShape) create("BPMNShape"); }

  @Override
  public BPMNEdge createBPMNEdge() { return (BPMNEdge) create("BPMNEdge"); }

  @Override
  public BPMNLabel createBPMNLabel() { return (BPMNLabel) create("BPMNLabel"); }
}
