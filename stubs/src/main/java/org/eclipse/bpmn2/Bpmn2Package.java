// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
package org.eclipse.bpmn2;

import org.eclipse.bpmn2.impl.Bpmn2Model;
import org.eclipse.emf.ecore.EClass;

/**
 * Unlike the library's interface, this one does not extend EPackage; its Literals are looked up by
 * name in the package that Bpmn2Model builds.
 */
public interface Bpmn2Package
{
  interface Literals
  {
    EClass TASK = Bpmn2Model.eClass("Task");
    EClass USER_TASK = Bpmn2Model.eClass("UserTask");
    EClass MANUAL_TASK = Bpmn2Model.eClass("ManualTask");
    EClass SCRIPT_TASK = Bpmn2Model.eClass("ScriptTask");
    EClass SERVICE_TASK = Bpmn2Model.eClass("ServiceTask");
    EClass SEND_TASK = Bpmn2Model.eClass("SendTask");
    EClass RECEIVE_TASK = Bpmn2Model.eClass("ReceiveTask");
    EClass BUSINESS_RULE_TASK = Bpmn2Model.eClass("BusinessRuleTask");
    EClass CALL_ACTIVITY = Bpmn2Model.eClass("CallActivity");
    EClass SUB_PROCESS = Bpmn2Model.eClass("SubProcess");
    EClass START_EVENT = Bpmn2Model.eClass("StartEvent");
    EClass END_EVENT = Bpmn2Model.eClass("EndEvent");
    EClass INTERMEDIATE_CATCH_EVENT = Bpmn2Model.eClass("IntermediateCatchEvent");
    EClass BOUNDARY_EVENT = Bpmn2Model.eClass("BoundaryEvent");
    EClass EXCLUSIVE_GATEWAY = Bpmn2Model.eClass("ExclusiveGateway");
    EClass INCLUSIVE_GATEWAY = Bpmn2Model.eClass("InclusiveGateway");
    EClass PARALLEL_GATEWAY = Bpmn2Model.eClass("ParallelGateway");
    EClass EVENT_BASED_GATEWAY = Bpmn2Model.eClass("EventBasedGateway");
    EClass TEXT_ANNOTATION = Bpmn2Model.eClass("TextAnnotation");
  }
}
