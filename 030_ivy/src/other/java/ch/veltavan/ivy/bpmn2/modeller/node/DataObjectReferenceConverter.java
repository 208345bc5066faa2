/*
 * Converts data object references into info-button elements, giving them a light-gray style and
 * label offsets of their own instead of the base class's.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.awtExt.bpmnIcons.DefaultBpmnIconColorStyles;
import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Dimension;
import java.awt.Point;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.DataObjectReference;

public class DataObjectReferenceConverter extends BasicFlowNodeConverter {

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    return (nodeElement instanceof DataObjectReference);
  }

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    // The target type is fixed and does not depend on the element.
    return ZClassType.INFO_BUTTON.getZClass();
  }

  @Override
  protected void setElementColor(NodeVisualAttr visualNodeAttributes) {
    BpmnIconColorStyle whiteColorStyle = DefaultBpmnIconColorStyles.LIGHT_GRAY; // TODO single source of truth BpmnStyle
    visualNodeAttributes.setStyle(whiteColorStyle.encode());
  }

  @Override
  protected Point calculateRelativeLabelPosition(LabelPlacement placement, Size labelBounds, Dimension shape) {
    // Unlike the base class, X is plus half the label width; e.g. a 60x20 label gives (30, 10) for
    // CENTER_MIDDLE, and with a shape 30 high gives round(15 + 5) = 20, so (30, 20), for
    // CENTER_SOUTH.
    int relativeLabelPosY = 0;
    int relativeLabelPosX = labelBounds.getWidth() / 2;

    switch (placement) {
    case CENTER_MIDDLE:
      relativeLabelPosY = labelBounds.getHeight() / 2;
      return new Point(relativeLabelPosX, relativeLabelPosY);
    case CENTER_SOUTH:
      final int VERTICAL_ELEMENT_TO_LABEL_OFFSET = 5; 
      double elementHeight = shape.getHeight();
      relativeLabelPosY = (int)Math.round(elementHeight / 2.0 + VERTICAL_ELEMENT_TO_LABEL_OFFSET);
      return new Point(relativeLabelPosX, relativeLabelPosY);
    // Reached only for a LabelPlacement constant without a case here.
    default:
      throw new RuntimeException("Label placement " + placement + " is not supported.");
    }
  }

}
