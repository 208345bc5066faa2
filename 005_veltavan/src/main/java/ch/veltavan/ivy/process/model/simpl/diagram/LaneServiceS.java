/*
 * Turns the process's stored lanes into diagram lanes and creates new ones. Each query rebuilds
 * the whole list with all(), walking the lanes in stored order and linking each lane-in-pool to
 * the pool seen last before it; the typed views and the name lookup filter that list. Creators
 * store a lane through the lane repository and wrap it the same way, while a shared relativizer
 * turns absolute insert positions into relative ones against the current lanes.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.LaneService;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService;
import ch.veltavan.ivy.process.model.diagram.lane.LaneData;
import ch.veltavan.ivy.process.model.diagram.lane.RootDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.diagram.value.LabelData;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.simpl.LaneRepo;
import ch.veltavan.ivy.process.model.simpl.artifact.LaneS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class LaneServiceS implements LaneService {

  private final BaseProcess process;

  public LaneServiceS(BaseProcess process) {
    this.process = process;
  }

  private LaneRepo repo() {
    return LaneRepo.of(process);
  }

  @Override
  public List<DiagramLane> all() {
    // A new holder per call, so lanes of one walk never attach to a pool from an earlier walk; the
    // stream is sequential, and the reference is only a slot the lambda can change.
    AtomicReference<LastPool> lastPool = new AtomicReference<>();
    return repo()
            .getLanes()
            .stream()
            .map(lane -> toDiagramLane(lane, lastPool))
            .toList();
  }

  @Override
  public List<DiagramPool> pool() {
    return all().stream()
            .filter(DiagramPool.class::isInstance)
            .map(DiagramPool.class::cast)
            .toList();
  }

  @Override
  public List<RootDiagramLane> root() {
    return all().stream()
            .filter(RootDiagramLane.class::isInstance)
            .map(RootDiagramLane.class::cast)
            .toList();
  }

  @Override
  public List<EmbeddedDiagramLane> embedded() {
    return all().stream()
            .filter(EmbeddedDiagramLane.class::isInstance)
            .map(EmbeddedDiagramLane.class::cast)
            .toList();
  }

  @Override
  public DiagramLane findLaneByName(String name) {
    // Returns the first lane in stored order whose name equals the argument, or null when none
    // does.
    return all().stream()
            .filter(l -> Objects.equals(l.getName(), name))
            .findFirst()
            .orElse(null);
  }

  @Override
  public LaneService.LaneCreatorType add() {
    return new LaneCreatorTypeS();
  }

  // lanes in a pool are attached to the most recent pool seen in the lane order
  private DiagramLane toDiagramLane(Lane element, AtomicReference<LastPool> last) {
    // A lane that is not a LaneS maps to null, and that null stays in the list returned by all().
    if (element instanceof LaneS laneS) {
      LaneData laneData = toLaneData(laneS);
      // A pool opens a new group: its child list is the same one the DiagramPool holds, so lanes
      // appended later show up in the pool.
      if (laneS.getType() == SwimlaneType.POOL) {
        LastPool created = LastPool.create(laneData);
        last.set(created);
        return created.pool();
      }
      // Example: the order POOL, LANE_IN_POOL, LANE_IN_POOL, LANE gives a pool with two children,
      // then a root lane that closes the group.
      if (last.get() != null) {
        if (laneS.getType() == SwimlaneType.LANE_IN_POOL) {
          var previous = last.get();
          EmbeddedDiagramLane embedded = new EmbeddedDiagramLane(laneData, previous.pool());
          previous.children().add(embedded);
          return embedded;
        }
      }
      // Any other lane, or a lane-in-pool with no open pool, closes the group and becomes a root
      // lane.
      last.set(null);
      return new RootDiagramLane(laneData);
    }
    return null;
  }

  private LaneData toLaneData(LaneS laneS) {
    LayoutSchema.LaneSchema schema = laneS.getSchema();
    SwimlaneType type = laneS.getType();
    int index = toIndex(laneS.getPid(), type);
    LabelData label = new LabelData(schema.name, PositionDelta.NO_DELTA);
    DiagramArtefactData baseDiagram = new DiagramArtefactData(process.getDiagram(), laneS.getPid(), Lane.class, label, schema.color);
    return new LaneData(index, schema.name, schema.size, schema.offset, baseDiagram);
  }

  // field ids carry a one character prefix before the numeric index
  private static int toIndex(PID pid, SwimlaneType type) {
    // A remainder that is not numeric throws NumberFormatException. For a lane-in-pool, a parent
    // index of 2 and a child index of 0 give 2 + 0 + 1 = 3.
    int idx = Integer.parseInt(pid.getFieldId().substring(1));
    if (type == SwimlaneType.LANE_IN_POOL) {
      int parentIdx = Integer.parseInt(pid.getParent().getFieldId().substring(1));
      return parentIdx + idx + 1;
    }
    return idx;
  }

  /**
   * Pairs the pool with the mutable list it was built on, so toDiagramLane can add children after
   * the pool has been returned.
   */
  private record LastPool(DiagramPool pool, List<EmbeddedDiagramLane> children) {
    static LastPool create(LaneData data) {
      List<EmbeddedDiagramLane> children = new ArrayList<>();
      var pool = new DiagramPool(data, children);
      return new LastPool(pool, children);
    }
  }

  private class LaneCreatorTypeS implements LaneService.LaneCreatorType {

    /**
     * Built once per creator type but run on each conversion, so every call measures against the
     * lanes as all() returns them at that time.
     */
    private final Function<LaneCreatorService.NewAbsoluteLane, LaneCreatorService.NewRelativeLane> relativizer = abs -> new LaneInsertCalcS(all()).makeRelative(abs);

    @Override
    public LaneCreatorService<DiagramPool> pool() {
      return new LaneCreatorService<>(DiagramPool.class, relativizer,
              spec -> new DiagramPool(toLaneData(repo().create(spec)), new ArrayList<>()));
    }

    @Override
    public LaneCreatorService<EmbeddedDiagramLane> embeddedOf(DiagramPool pool) {
      return new LaneCreatorService<>(EmbeddedDiagramLane.class, relativizer,
      spec -> {
        var repo = repo();
        // Throws NoSuchElementException when the given pool's PID is not found in the repository.
        var poolS = repo.find(pool.getPid()).orElseThrow();
        LaneS embedded = repo.createEmbedded(spec, poolS);
        // Instead of wrapping the stored lane directly, the lanes are rebuilt so the result is
        // linked to its pool as in all(), then picked by PID.
        return embedded()
                .stream()
                .filter(l -> Objects.equals(l.getPid(), embedded.getPid()))
                .findFirst()
                .orElseThrow();
      },
      pool);
    }

    @Override
    public LaneCreatorService<RootDiagramLane> root() {
      // A root lane is stored through the repository and wrapped without any pool link.
      return new LaneCreatorService<>(RootDiagramLane.class, relativizer,
              spec -> new RootDiagramLane(toLaneData(repo().create(spec))));
    }
  }
}
