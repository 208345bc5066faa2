/*
 * Named editor action returning a result; the Editor callback lets a command select shapes.
 */
package ch.veltavan.ivy.process.edit.command;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.Collection;

public interface Command<T>
{
  String getName();
  
  T execute(Editor editor);
  
  interface Editor
  {
    void select(Collection<DiagramShape> shapes);
  }
  
}
