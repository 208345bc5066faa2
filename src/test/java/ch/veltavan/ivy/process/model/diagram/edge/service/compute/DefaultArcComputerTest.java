/*
 * Builds a DefaultArcComputer from four suppliers: the arc, a false flag, the source and the
 * target. It checks that repositionArc gives the same waypoints as flaten when the arc bends once
 * inside the source.
 */
package ch.veltavan.ivy.process.model.diagram.edge.service.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer.NeighborInfo;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import org.junit.jupiter.api.Test;

class DefaultArcComputerTest
{
  @Test
  void arcWhoseOnlyBendLiesInsideSourceBecomesDirect()
  {
    var source = new NeighborInfo(new Bounds(0, 0, 100, 100), NeighborInfo.FALLBACK_SYMBOL);
    var target = new NeighborInfo(new Bounds(300, 150, 100, 100), NeighborInfo.FALLBACK_SYMBOL);
    // The bend at (90,10) lies inside the source bounds, which span 0 to 100 on both axes. The end
    // at (350,200) is the middle of a 100-wide target that starts at (300,150).
    var arc = new Waypoints(new Position(50, 50), new Position(90, 10), new Position(350, 200));
    var computer = new DefaultArcComputer(() -> arc, () -> false, () -> source, () -> target);

    Waypoints repositioned = computer.repositionArc();
    Waypoints direct = computer.flaten();

    assertEquals(direct.toString(), repositioned.toString());
  }
}
