/*
 * Deletes a set of diagram lanes from the highest index to the lowest. An embedded lane whose
 * parent pool is in the same set is skipped, so only the parent is deleted directly.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DeleteLaneCommand extends AbstractCommand<Void>
{

  private final List<DiagramLane> lanes;
  
  public DeleteLaneCommand(DiagramLane... lanes)
  {
    // Arrays.asList wraps the varargs array without copying it.
    this(Arrays.asList(lanes));
  }

  public DeleteLaneCommand(List<DiagramLane> lanes)
  {
    super("Delete Lane(s)");
    this.lanes = lanes;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    // Indexes are gathered up front, and parents are matched by index rather than by identity.
    List<Integer> laneIndexes = lanes.stream()
              .map(DiagramLane::getIndex)
              .collect(Collectors.toList());
    
    List<DiagramLane> lanesToDelete = lanes.stream()
          .filter(lane -> !isParentPoolInList(lane, laneIndexes))
          .collect(Collectors.toList());
    
    // sort lanes reversly by index to delete them one-by-one,
    // as its index will always be stable, if those with a greater index are removed
    Collections.sort(lanesToDelete, Collections.reverseOrder((l1,l2) -> Integer.compare(l1.getIndex(), l2.getIndex())));
    // Example: lanes with indexes [1, 3, 2] are deleted as 3, 2, 1.
    lanesToDelete.forEach(DiagramLane::delete);
    return null;
  }

  private static boolean isParentPoolInList(DiagramLane lane, List<Integer> laneIndexes)
  {
    // Only embedded lanes have a parent pool, so any other lane is always kept for deletion.
    if (lane instanceof EmbeddedDiagramLane)
    {
      return laneIndexes.contains(((EmbeddedDiagramLane)lane).getParent().getIndex()); 
    }
    return false;
  }
  
}
