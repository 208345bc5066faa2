package ch.veltavan.ivy.process.schema.root;

import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.List;

/**
 * Functions required to read/write elements
 * and the visual layout
 */
public interface ElementContainer {

  /**
   * Implementations may hand out their live list; ProcessSchema returns its field directly.
   */
  List<NodeSchema> getElements();
  void setElements(List<NodeSchema> elements);

  LayoutSchema getLayout();
  void setLayout(LayoutSchema layout);

}
