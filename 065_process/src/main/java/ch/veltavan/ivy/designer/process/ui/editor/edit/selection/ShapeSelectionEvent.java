/*
 * Carries the shapes selected in a diagram editor, as a list that callers may inspect whole or as
 * one shape.
 */
package ch.veltavan.ivy.designer.process.ui.editor.edit.selection;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.Arrays;
import java.util.List;

public class ShapeSelectionEvent
{
  private final List<DiagramShape> selected;

  public ShapeSelectionEvent(DiagramShape... selected)
  {
    this(Arrays.asList(selected));
  }

  public ShapeSelectionEvent(List<DiagramShape> selected)
  {
    this.selected = selected;
  }

  public List<DiagramShape> getSelected()
  {
    return selected;
  }

  public DiagramShape getSingleSelection()
  {
    // Null for an empty selection and for two or more shapes.
    if (selected.size() == 1)
    {
      return selected.get(0);
    }
    return null;
  }
}
