/*
 * Maps BPMN element metaclasses to target element types through one static lookup table.
 * canConvert accepts an element only when its exact EClass has an entry, so subclasses of a mapped
 * class are not matched. determineZClassForFlowNode then resolves that same entry.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Package;
import org.eclipse.emf.ecore.EClass;

public class BasicFlowNodeConverter extends NodeConverter {


  /**
   * Keyed by exact EClass; several BPMN kinds share a target, e.g. all three gateway kinds map to
   * TASK_SWITCH.
   */
  private static Map<EClass, ZClassType> bpmnClassToZClassMapping;

  static {
    bpmnClassToZClassMapping = new HashMap<>();

    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.END_EVENT, ZClassType.END_TASK);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.INTERMEDIATE_CATCH_EVENT, ZClassType.INTERMEDIATE_EVENT);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.INTERMEDIATE_THROW_EVENT, ZClassType.INTERMEDIATE_EVENT);

    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.EXCLUSIVE_GATEWAY, ZClassType.ALTERNATIVE);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.CALL_ACTIVITY, ZClassType.CALL_SUB);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.PARALLEL_GATEWAY, ZClassType.TASK_SWITCH);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.EVENT_BASED_GATEWAY, ZClassType.TASK_SWITCH);
    bpmnClassToZClassMapping.put(Bpmn2Package.Literals.INCLUSIVE_GATEWAY, ZClassType.TASK_SWITCH);

  }

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    EClass bpmnClass = nodeElement.eClass();
    // Precondition: canConvert returned true for this element, so the lookup finds an entry.
    ZClassType mappedClassType = bpmnClassToZClassMapping.get(bpmnClass);
    return mappedClassType.getZClass();
  }

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    EClass bpmnClass = nodeElement.eClass();
    boolean mappingExists = (bpmnClassToZClassMapping.get(bpmnClass) != null);
    return mappingExists;
  }

}
