// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.emf.ecore.EFactory;

public interface Bpmn2Factory extends EFactory
{
  Bpmn2Factory eINSTANCE = org.eclipse.bpmn2.impl.Bpmn2FactoryImpl.init();

  ExtensionAttributeValue createExtensionAttributeValue();

  Process createProcess();

  LaneSet createLaneSet();

  Lane createLane();

  SequenceFlow createSequenceFlow();

  ScriptTask createScriptTask();

  Error createError();

  ErrorEventDefinition createErrorEventDefinition();
}
