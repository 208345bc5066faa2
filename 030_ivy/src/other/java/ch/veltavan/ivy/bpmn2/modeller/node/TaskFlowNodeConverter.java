/*
 * Converts a BPMN task element into a component class. The element's exact EClass is looked up in
 * a fixed table of task kinds, with the generic BPMN task as the fallback. A subnet class is then
 * built from the mapped class by executing a build command in the converter environment's module
 * and facade. canConvert accepts every element, and labels are centred.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFBuildSubnetClassCommand;
import ch.veltavan.ivy.components.ZField;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Package;
import org.eclipse.emf.ecore.EClass;

public class TaskFlowNodeConverter extends NodeConverter {

  /**
   * The lookup uses the EClass as an exact key, so any EClass that is not one of these eight
   * entries falls back to BPMN_TASK.
   */
  private static Map<EClass, ZClassType> bpmnClassToZClassMapping = new HashMap<EClass, ZClassType>();

  static {
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.USER_TASK, ZClassType.BPMN_USER_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.MANUAL_TASK, ZClassType.BPMN_MANUAL_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.SCRIPT_TASK, ZClassType.BPMN_SCRIPT_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.RECEIVE_TASK, ZClassType.BPMN_RECEIVE_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.BUSINESS_RULE_TASK, ZClassType.BPMN_BUSINESS_RULE_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.SEND_TASK, ZClassType.BPMN_SEND_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.SERVICE_TASK, ZClassType.BPMN_SERVICE_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.TASK, ZClassType.BPMN_TASK);
  }

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    // Returns true for any element, including elements that are not tasks; these end up as generic
    // BPMN tasks.
    return true;
  }

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    ZClass mappedZClass = determineTypeForBuildingSubnet(nodeElement);
    // The new subnet class takes the mapped class's name. execute must run before getZClass, which
    // returns the class the command built.
    ZFBuildSubnetClassCommand classCommand = new ZFBuildSubnetClassCommand(env.getMod(),
            mappedZClass, mappedZClass.getName(), env.getZFacade());
    classCommand.execute();
    return classCommand.getZClass();
  }

  protected ZClass determineTypeForBuildingSubnet(BaseElement nodeElement) {
    EClass bpmnClass = nodeElement.eClass();
    ZClassType mappedClassType = bpmnClassToZClassMapping.get(bpmnClass);
    if (mappedClassType == null) {
      mappedClassType = ZClassType.BPMN_TASK;
    }
    ZClass mappedZClass = mappedClassType.getZClass();
    return mappedZClass;
  }

  @Override
  protected LabelPlacement determineLabelPlacement(ZField modElement) {
    return NodeConverter.LabelPlacement.CENTER_MIDDLE;
  }
}
