/*
 * Edits the lane behind a diagram lane: its name, its size, the space before it, its position, and
 * its deletion. Each call looks the lane up again by pid in the process's LaneRepo. Moving the
 * lane and finding its absolute start are handled by LanePositionUtil.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneOperator;
import ch.veltavan.ivy.process.model.diagram.lane.LanePositionUtil;
import ch.veltavan.ivy.process.model.simpl.LaneRepo;
import ch.veltavan.ivy.process.model.simpl.artifact.LaneS;

public class LaneOperatorS implements LaneOperator
{
  private final DiagramLane lane;
  private final BaseProcess process;

  public LaneOperatorS(DiagramLane lane, BaseProcess process)
  {
    this.lane = lane;
    this.process = process;
  }

  @Override
  public void rename(String newName)
  {
    laneS().setName(newName);
  }

  @Override
  public void resize(int newSizeInPx)
  {
    laneS().getSchema().size = newSizeInPx;
  }
  
  @Override
  public void resizeSpaceBefore(int newSpaceBeforeInPx)
  {
    // The space before the lane is stored in the schema's offset field.
    laneS().getSchema().offset = newSpaceBeforeInPx;
  }

  @Override
  public void move(int newAbsolutePositionInPx)
  {
    LanePositionUtil.move(newAbsolutePositionInPx, lane);
  }

  @Override
  public void delete()
  {
    repo().remove(lane.getPid());
  }

  @Override
  public int getAbsoluteStart()
  {
    return LanePositionUtil.getAbsoluteStart(process.getDiagram(), lane);
  }

  private LaneS laneS()
  {
    // orElseThrow throws NoSuchElementException when no lane has this pid, for example after
    // delete.
    return repo().find(lane.getPid()).orElseThrow();
  }

  private LaneRepo repo()
  {
    return LaneRepo.of(process);
  }

}
