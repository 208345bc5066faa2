/*
 * Turns a BPMN node element into an element of the target process model. getConverterFor returns
 * the first candidate whose canConvert accepts the element. convert then creates the field with
 * the subclass-chosen ZClass and name, copies the BPMN id and description, and lays the field out
 * from its diagram shape. Layout snaps the shape's center to the grid, applies a color style and
 * places the label. Subclasses override type choice, color, label placement or offsets.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.ivy.bpmn2.ivy.util.AutoLineBreaker;
import ch.veltavan.ivy.bpmn2.ivy.util.GraphicsCalculator;
import ch.veltavan.ivy.bpmn2.modeller.BaseElementConverter;
import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.util.GridUtil;
import ch.veltavan.ivy.process.model.NodeType;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.di.BPMNShape;

public abstract class NodeConverter {

  private static List<? extends NodeConverter> converterCandidateList;
  static { // The precedence order of converters is important
    converterCandidateList = Arrays.asList(
      new TextAnnotationConverter(),
      new DataObjectReferenceConverter(),
      new CatchEventFlowNodeConverter(),
      new ProcessLinkFlowNodeConverter(),
      new SubProcessFlowNodeConverter(),
      new BasicFlowNodeConverter(),
      new TaskFlowNodeConverter());
    }
  
  public final static NodeConverter getConverterFor(BaseElement nodeElement, ConverterEnvironment env) {
    for (NodeConverter candidate : converterCandidateList) {
      if (candidate.canConvert(nodeElement, env)) {
        return candidate;
      }
    }
    // Thrown when no candidate accepts the element.
    throw new RuntimeException("No suitable converter found for flow node " + nodeElement.getId());
  }
  
  public abstract boolean canConvert(BaseElement nodeElement, ConverterEnvironment env);

  public ZField convert(BaseElement nodeElement, ConverterEnvironment env) {
    // The ZClass must be known first because createElement needs it. Layout runs last because
    // label placement reads the visible name written before it.
    ZClass elementZClass = determineZClassForFlowNode(nodeElement, env);
    String elementName = determineElementName(nodeElement);
    
    ZField field = env.getProcessBuilder().createElement(env.getProcessZClass(), elementZClass, elementName);
    BaseElementConverter.applyBpmnId(nodeElement, field, env);
    
    ZObject element = PathUtil.findNodeInProcess(env.getProcessZObject(), field.getFieldIdentifier());
    env.getProcessConfigurator().updateElement(element);
    field.getXMLAccessObject().setName(elementName, env.getZFacade());

    BaseElementConverter.applyDescription(nodeElement, field, env);
    // The shape is null when the element has no diagram shape; layout then does nothing.
    BPMNShape shape = env.getBpmnModel().find().shapeFor(nodeElement);
    convertElementPositionAndSize(env, field, shape);
    
    return field;
  }

  protected enum LabelPlacement {
    CENTER_MIDDLE,
    CENTER_SOUTH
  };
  
  protected abstract ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env);

  /**
   * Returns an empty string, never null, for non-flow elements and unnamed flow elements.
   */
  protected String determineElementName(BaseElement nodeElement) {
    if (nodeElement instanceof FlowElement) {
      String elementName = ((FlowElement)nodeElement).getName();
      return StringUtils.defaultString(elementName);
    }
    return ""; // TextAnnotation has no name attribute
  }

  protected void convertElementPositionAndSize(ConverterEnvironment env, ZField modElement, BPMNShape shape) {
    if(shape != null && modElement.getVisualAttr() instanceof NodeVisualAttr) {
      // Sizes are rounded to even numbers so half of them is whole; e.g. a height of 81 gives
      // round(40.5) = 41, times 2 = 82.
      int height = Math.round(shape.getBounds().getHeight() / 2) * 2;
      int width = Math.round(shape.getBounds().getWidth() / 2) * 2;
      int x = Math.round(shape.getBounds().getX());
      int y = Math.round(shape.getBounds().getY());
      Point northWest = new Point(x, y);
      // The center comes from the rounded corner plus half the even size, and each coordinate is
      // then snapped to the grid.
      Point center = new Point(northWest.x + width / 2, northWest.y + height / 2);
      Point centerOnGrid = new Point(
        GridUtil.roundToGrid(center.x, env.getGridSize().width),
        GridUtil.roundToGrid(center.y, env.getGridSize().height));

      NodeVisualAttr visualNodeAttributes = (NodeVisualAttr)modElement.getVisualAttr();

      visualNodeAttributes.setDimension(new Dimension(width, height));
      // The element is positioned by its grid-snapped center, not by its corner.
      visualNodeAttributes.position(centerOnGrid);

      // Color and label are applied only when a shape and a NodeVisualAttr exist.
      setElementColor(visualNodeAttributes);
      determineLabelPosition(env, modElement, visualNodeAttributes);
    }
  }

  protected void setElementColor(NodeVisualAttr visualNodeAttributes) {
    BpmnIconColorStyle whiteColorStyle = ElementStyle.BPMN_STYLING.getColorStyle();
    visualNodeAttributes.setStyle(whiteColorStyle.encode());
  }

  protected void determineLabelPosition(ConverterEnvironment env, ZField modElement, NodeVisualAttr visualNodeAttributes) {
    Dimension shape = visualNodeAttributes.getDimension();
    LabelPlacement placement = determineLabelPlacement(modElement);
    String labelContent = modElement.getVisibleName();

    // For centered labels the name is rewrapped to the element width and stored back, so the
    // stored name carries the line breaks and the bounds are measured on the wrapped text.
    if (placement == LabelPlacement.CENTER_MIDDLE) {
      labelContent = new AutoLineBreaker(labelContent, shape.width).fitToMaxLineLength();
      modElement.getXMLAccessObject().setName(labelContent, env.getZFacade());
    }
    Size labelBounds = GraphicsCalculator.calculateStringBounds(labelContent);
    Point relativeLabelPosition = calculateRelativeLabelPosition(placement, labelBounds, shape);
    visualNodeAttributes.setRelativeLabelPosition(relativeLabelPosition);
  }

  protected LabelPlacement determineLabelPlacement(ZField modElement) {
    NodeType nodeType = NodeType.valueOf(modElement.getZClass());
    // Only TASK node types get centered labels; every other type gets its label below.
    if (nodeType == NodeType.TASK) {
      return LabelPlacement.CENTER_MIDDLE;
    }
    return LabelPlacement.CENTER_SOUTH;
  }

  protected Point calculateRelativeLabelPosition(LabelPlacement placement, Size labelBounds, Dimension shape) {
    int relativeLabelPosY = 0;
    int relativeLabelPosX = 0;

    switch (placement) {
    case CENTER_MIDDLE:
      // Centers the label, then clamps X to no further left than 5 px inside the left edge. E.g. a
      // label 200 wide on a shape 100 wide gives max(-100, -50 + 5) = -45, while a label 40 wide
      // keeps -20.
      relativeLabelPosY = -labelBounds.getHeight() / 2;
      relativeLabelPosX = -labelBounds.getWidth() / 2;
      // ensure that the label is inside of the element
      final int LABEL_PADDING_LEFT = 5; 
      int maxRelativeOffsetInsideTheElement = - (int)Math.round(shape.getWidth()/2.0) + LABEL_PADDING_LEFT;
      relativeLabelPosX = Math.max(relativeLabelPosX, maxRelativeOffsetInsideTheElement);
      return new Point(relativeLabelPosX, relativeLabelPosY);
    case CENTER_SOUTH:
      final int VERTICAL_ELEMENT_TO_LABEL_OFFSET = 5; 
      double elementHeight = shape.getHeight();
      // Y is half the height, by integer division, plus 5; e.g. a height of 60 gives 35, below the
      // element.
      relativeLabelPosY = (int)elementHeight / 2 + VERTICAL_ELEMENT_TO_LABEL_OFFSET;
      relativeLabelPosX = -labelBounds.getWidth() / 2;
      return new Point(relativeLabelPosX, relativeLabelPosY);
    default:
      throw new RuntimeException("Label placement " + placement + " is not supported.");
    }
  }

}
