package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Package;

public class ProcessLinkFlowNodeConverter extends BasicFlowNodeConverter {

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    // Every element accepted here becomes CALL_SUB.
    return ZClassType.CALL_SUB.getZClass();
  }

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    if (nodeElement.eClass() == Bpmn2Package.Literals.TASK) {
      if (BicPropertyAccessor.findSubProcessLink(nodeElement) != null) {
        return true;
      }
    }
    return false;
  }

}
