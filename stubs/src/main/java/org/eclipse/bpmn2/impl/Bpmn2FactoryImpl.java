// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2.impl;

import org.eclipse.bpmn2.Bpmn2Factory;
import org.eclipse.bpmn2.Error;
import org.eclipse.bpmn2.ErrorEventDefinition;
import org.eclipse.bpmn2.ExtensionAttributeValue;
import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.Process;
import org.eclipse.bpmn2.ScriptTask;
import org.eclipse.bpmn2.SequenceFlow;

public class Bpmn2FactoryImpl extends Bpmn2Model.Factory implements Bpmn2Factory
{
  public static Bpmn2Factory init()
  {
    // Unlike the library's init, which looks in the package registry first, this returns the
    // factory that Bpmn2Model made for its BPMN2 package.
    return (Bpmn2Factory) Bpmn2Model.BPMN2.getEFactoryInstance();
  }

  @Override
  public ExtensionAttributeValue createExtensionAttributeValue() { return (ExtensionAttributeValue) create("ExtensionAttributeValue"); }

  @Override
  public Process createProcess() { return (Process) create("Process"); }

  @Override
  public LaneSet createLaneSet() { return (LaneSet) create("LaneSet"); }

  @Override
  public Lane createLane() { return (Lane) create("Lane"); }

  @Override
  public SequenceFlow createSequenceFlow() { return (SequenceFlow) create("SequenceFlow"); }

  @Override
  public ScriptTask createScriptTask() { return (ScriptTask) create("ScriptTask"); }

  @Override
  public Error createError() { return (Error) create("Error"); }

  @Override
  public ErrorEventDefinition createErrorEventDefinition() { return (ErrorEventDefinition) create("ErrorEventDefinition"); }
}
