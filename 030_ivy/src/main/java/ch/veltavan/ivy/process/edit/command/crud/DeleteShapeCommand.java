/*
 * Removes the given shapes together with the boundary events attached to them. It also records the
 * shapes linked to them by edges that survive the deletion. execute returns the removed set, and
 * getAffectedNeighbors exposes the neighbours afterwards.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeleteShapeCommand extends AbstractCommand<Collection<DiagramShape>>
{

  private final List<DiagramShape> shapes;

  /**
   * Accumulates over every execute call and is never cleared; insertion order is kept.
   */
  private final Set<DiagramShape> affectedNeighbors = new LinkedHashSet<>();

  public DeleteShapeCommand(DiagramShape... shapes)
  {
    this(Arrays.asList(shapes));
  }

  public DeleteShapeCommand(List<DiagramShape> shapes)
  {
    super("Delete Element(s)");
    this.shapes = shapes;
  }

  @Override
  public Collection<DiagramShape> execute(Command.Editor editor)
  {
    Collection<DiagramShape> shapesToRemove = collectShapesToDelete();

    // Neighbours are collected before any shape is removed, while the edges still link them.
    this.affectedNeighbors.addAll(collectNeighbors(shapesToRemove));

    for (DiagramShape shape : shapesToRemove)
    {
      shape.remove();
    }
    return shapesToRemove;
  }

  public Set<DiagramShape> getAffectedNeighbors()
  {
    // Returns a copy, so callers cannot change the recorded set.
    return new LinkedHashSet<>(affectedNeighbors);
  }

  private Set<DiagramShape> collectShapesToDelete()
  {
    Set<DiagramShape> shapesToMove = new LinkedHashSet<>();
    shapesToMove.addAll(shapes);
    for (DiagramShape shape : shapes)
    {
      // The set drops duplicates, for example a boundary event that is also listed in shapes.
      shapesToMove.addAll(shape.boundary().events());
    }
    return shapesToMove;
  }

  private static Set<DiagramShape> collectNeighbors(Collection<DiagramShape> shapesToRemove)
  {
    Set<DiagramShape> neighbors = new LinkedHashSet<>();
    for (DiagramShape shape : shapesToRemove)
    {
      neighbors.addAll(shape.edges().getNeighbors());
    }
    // Removes the shapes being deleted, so a neighbour that is itself deleted is not reported.
    neighbors.removeAll(shapesToRemove);
    return neighbors;
  }

}
