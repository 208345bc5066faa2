/*
 * Handles only elements whose EClass is exactly StartEvent, turning a start event with at least
 * one event definition into START_EVENT and one without into START_REQUEST.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Package;
import org.eclipse.bpmn2.CatchEvent;

public class CatchEventFlowNodeConverter extends BasicFlowNodeConverter {

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    // A StartEvent is a CatchEvent, so this check holds for every element canConvert accepts.
    if (nodeElement instanceof CatchEvent) {
      if (!((CatchEvent)nodeElement).getEventDefinitions().isEmpty()) {
        return ZClassType.START_EVENT.getZClass();
      }
    }
    return ZClassType.START_REQUEST.getZClass();
  }

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    if (nodeElement.eClass() == Bpmn2Package.Literals.START_EVENT) {
      return true;
    }
    return false;
  }

}
