/*
 * A node that is also an element container, so it holds its own list of child nodes and its own
 * layout.
 */
package ch.veltavan.ivy.process.schema.element;

import ch.veltavan.ivy.process.schema.root.ElementContainer;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedNodeSchema extends NodeSchema implements ElementContainer
{
  /**
   * These fields are separate from NodeSchema's private fields of the same names, so NodeSchema's
   * equals and hashCode never see them.
   */
  private List<NodeSchema> elements = new ArrayList<>();
  private LayoutSchema layout = new LayoutSchema();

  @Override
  public List<NodeSchema> getElements()
  {
    return elements;
  }

  @Override
  public void setElements(List<NodeSchema> newElements)
  {
    // The list is copied so that later changes to the caller's list do not reach this node; a null
    // argument throws a NullPointerException.
    elements = new ArrayList<>(newElements);
  }

  @Override
  public LayoutSchema getLayout()
  {
    return layout;
  }

  @Override
  public void setLayout(LayoutSchema layout)
  {
    this.layout = layout;
  }

}
