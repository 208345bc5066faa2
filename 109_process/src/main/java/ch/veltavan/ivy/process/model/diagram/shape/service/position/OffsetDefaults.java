package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.activity.Activity;

/**
 * Encapsules defaults offsets for diagram elements
 */
public interface OffsetDefaults {

  /**
   * @param node the element class
   * @param size the size of the element
   * @return the default label offset for the {@code node} or null if no default was
   *         defined
   */
  public static PositionDelta labelOffset(Class<? extends NodeElement> node, Size size) {
    var labelCalc = new LabelCalc(size);
    // Activity and ProcessAnnotation subclasses get null, so callers must handle a missing
    // default. All other nodes get a bottom-centered label.
    if (Activity.class.isAssignableFrom(node) ||
            ProcessAnnotation.class.isAssignableFrom(node)) {
      return null;
    }
    return labelCalc.bottomCenteredLabel();
  }

}
