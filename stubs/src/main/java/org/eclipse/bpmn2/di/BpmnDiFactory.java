// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.di;

import org.eclipse.emf.ecore.EFactory;

public interface BpmnDiFactory extends EFactory
{
  BpmnDiFactory eINSTANCE = org.eclipse.bpmn2.di.impl.BpmnDiFactoryImpl.init();

  BPMNDiagram createBPMNDiagram();

  BPMNPlane createBPMNPlane();

  BPMNShape createBPMNShape();

  BPMNEdge createBPMNEdge();

  BPMNLabel createBPMNLabel();
}
