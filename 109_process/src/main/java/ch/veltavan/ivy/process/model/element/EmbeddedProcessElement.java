package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.activity.Activity;

/**
 * Embedded Process are element that reference a sub process as embedded in the parent process file.
 */
public interface EmbeddedProcessElement extends Activity
{
  EmbeddedProcess getEmbeddedProcess();

  /**
   * Narrows the inherited shape type so callers get an EmbeddedDiagramShape without casting.
   */
  @Override
  EmbeddedDiagramShape getShape();
}
