/*
 * Converts a BPMN text annotation into an info button element. The annotation's text becomes the
 * element name, the label is centred and the node is given the white colour style. canConvert
 * accepts only TextAnnotation instances, and the later cast depends on that check.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.awtExt.bpmnIcons.DefaultBpmnIconColorStyles;
import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.TextAnnotation;

public class TextAnnotationConverter extends NodeConverter {

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    return nodeElement instanceof TextAnnotation;
  }

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement,
          ConverterEnvironment env) {
      // Every annotation maps to the same existing class, and no subnet class is built.
      return ZClassType.INFO_BUTTON.getZClass();
  }

  @Override
  protected String determineElementName(BaseElement nodeElement) {
    // The cast is valid only for elements that passed canConvert.
    String text = ((TextAnnotation) nodeElement).getText();
    return text;
  }

  @Override
  protected LabelPlacement determineLabelPlacement(ZField modElement) {
    return NodeConverter.LabelPlacement.CENTER_MIDDLE;
  }

  @Override
  protected void setElementColor(NodeVisualAttr visualNodeAttributes) {
    BpmnIconColorStyle whiteColorStyle = DefaultBpmnIconColorStyles.WHITE;
    // The style is stored in its encoded form from the colour style's encode method.
    visualNodeAttributes.setStyle(whiteColorStyle.encode());
  }

}
