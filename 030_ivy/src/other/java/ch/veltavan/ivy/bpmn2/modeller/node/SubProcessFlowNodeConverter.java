/*
 * Converts SubProcess elements into a freshly built subnet class. Layout wraps the base steps: an
 * expanded shape makes the element transparent first, and the subnet's view frame is set to the
 * shape size afterwards. Transparency then drives label placement, below for transparent elements
 * and centered otherwise.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import ch.veltavan.ivy.bpmn2.modeller.ConverterEnvironment;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildSubnetClassCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.ZFIntViewFrameCommand;
import ch.veltavan.ivy.components.visual.ZFTransparencyCommand;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.SubProcess;
import org.eclipse.bpmn2.di.BPMNShape;

public class SubProcessFlowNodeConverter extends NodeConverter {

  @Override
  public boolean canConvert(BaseElement nodeElement, ConverterEnvironment env) {
    return (nodeElement instanceof SubProcess);
  }

  @Override
  protected ZClass determineZClassForFlowNode(BaseElement nodeElement, ConverterEnvironment env) {
    // Each call builds a new subnet class from the shared subnet template, under the template's
    // name, and returns the class the command produced.
    ZClass mappedZClass = ClassFinderAssistant.getInstance().subnetZClass;
    ZFBuildSubnetClassCommand classCommand = new ZFBuildSubnetClassCommand(env.getMod(), mappedZClass, mappedZClass.getName(), env.getZFacade());
    classCommand.execute();
    return classCommand.getZClass();
  }

  @Override
  protected void convertElementPositionAndSize(ConverterEnvironment env, ZField modElement, BPMNShape shape) {
    // Without a shape nothing is done, as in the base class. Transparency must be set before
    // the base call, because determineLabelPlacement reads isTransparent during label layout.
    if (shape == null) {
      return;
    }
    setTransparencyIfRequired(env, modElement, shape);
    super.convertElementPositionAndSize(env, modElement, shape);
    // The view frame uses the shape bounds rounded individually, not to even numbers as the base
    // dimension is; e.g. a width of 81 stays 81 here but becomes 82 there.
    setViewFrameWidth(env, modElement, shape);
  }

  protected void setViewFrameWidth(ConverterEnvironment env, ZField modElement, BPMNShape shape) {
    int width = Math.round(shape.getBounds().getWidth());
    int height = Math.round(shape.getBounds().getHeight());
    ZFIntViewFrameCommand viewFrameCommand = new ZFIntViewFrameCommand(modElement.getZClass(), width, height, env.getZFacade());
    viewFrameCommand.execute();
  }

  protected void setTransparencyIfRequired(ConverterEnvironment env, ZField modElement, BPMNShape shape) {
    // Collapsed shapes leave transparency untouched.
    boolean enableTransparency = shape.isIsExpanded();
    if (enableTransparency) {
      new ZFTransparencyCommand(modElement, 1, env.getZFacade()).execute();
    }
  }

  @Override
  protected LabelPlacement determineLabelPlacement(ZField modElement) {
    // The cast holds because the base class calls this only inside its NodeVisualAttr check.
    boolean isTransparencyEnabled = ((NodeVisualAttr)modElement.getVisualAttr()).isTransparent();
    if (isTransparencyEnabled) {
      return LabelPlacement.CENTER_SOUTH;
    }
    else {
      return LabelPlacement.CENTER_MIDDLE;
    }
  }

}
