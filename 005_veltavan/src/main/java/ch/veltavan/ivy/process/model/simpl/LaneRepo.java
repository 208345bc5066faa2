/*
 * Reads and edits the swimlane layout of one process. It builds lane model objects from a
 * LayoutSchema and writes added or removed lane schemas back into the same mutable lists. PIDs are
 * derived from list position: a top-level lane or pool at index i is child "l"+i of the process
 * PID, and a lane nested in a pool is "l"+e below that pool's PID. Lane objects are rebuilt on
 * every getLanes call, so find and remove always work against the current list order.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService.NewRelativeLane;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.simpl.artifact.LaneS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema.LaneSchema;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class LaneRepo {

  private interface Prefix {
    String LANE = "l";
  }

  private final BaseProcess process;
  private final LayoutSchema layout;

  /**
   * Chooses where the layout comes from. A ProcessS uses its own schema layout. An embedded
   * process uses the layout of its wrapper node, but only when that wrapper is an
   * EmbeddedProcessElementS. Any other process throws.
   */
  public static LaneRepo of(BaseProcess process) {
      if (process instanceof ProcessS ps) {
          return new LaneRepo(ps);
      }
      if (process instanceof EmbeddedProcess embedded) {
        EmbeddedProcessElement wrapper = embedded.getEmbeddedProcessElement();
        if (wrapper instanceof EmbeddedProcessElementS nodeS) {
          LayoutSchema layout = nodeS.getSchema().getLayout();
          return new LaneRepo(process, layout);
        }
      }
      throw new RuntimeException("Process does not support lane repository: "+process);
  }

  public LaneRepo(ProcessS process) {
    this(process, process.schema().getLayout());
  }

  public LaneRepo(BaseProcess process, LayoutSchema layout) {
    this.process = process;
    this.layout = layout;
  }

  /**
   * Flattens pools and their nested lanes into one list, with each pool immediately followed by
   * its lanes. A null layout yields an empty list. Example: layout [A, P with X, Y] gives A at l0,
   * P at l1, then X and Y at children l0 and l1 of P's PID.
   */
  public List<Lane> getLanes() {
    if (layout == null) {
      return List.of();
    }
    List<Lane> lanes = new LinkedList<>();
    var container = process.getPid();
    for (var i=0; i< layout.lanes.size(); i++) {
       var laneSchema = layout.lanes.get(i);
       var type = SwimlaneType.LANE;
       // Any non-null lanes list marks a pool, even an empty one; toSchema creates that list only
       // for pools.
       if (laneSchema.lanes != null) {
         type = SwimlaneType.POOL;
       }
       var impl = new LaneS(process, laneSchema, container.createChild(Prefix.LANE+i), type);
       lanes.add(impl);
       if (type == SwimlaneType.POOL) {
         for (int e=0; e < laneSchema.lanes.size(); e++) {
           var eSchema = laneSchema.lanes.get(e);
           var ePid = impl.getPid().createChild(Prefix.LANE+e);
           var embed = new LaneS(process, eSchema, ePid, SwimlaneType.LANE_IN_POOL);
           lanes.add(embed);
         }
       }
    }
    return lanes;
  }

  public Optional<LaneS> find(PID pid) {
    return getLanes().stream()
            .filter(l -> Objects.equals(pid, l.getPid()))
            .filter(LaneS.class::isInstance)
            .map(LaneS.class::cast)
            .findFirst();
  }

  /**
   * Inserts into the top-level list at insertIndex. Every later lane shifts, so PIDs obtained from
   * an earlier getLanes no longer match those positions.
   */
  public LaneS create(NewRelativeLane what) {
    var schema = toSchema(what);
    var lPid = addLane(this.layout.lanes, process.getPid(), schema, what.insertIndex());
    return new LaneS(process, schema, lPid, what.lane().type());
  }

  public LaneS createEmbedded(NewRelativeLane what, LaneS poolSchema) {
    var schema = toSchema(what);
    var lPid = addLane(poolSchema.getSchema().lanes, poolSchema.getPid(), schema, what.insertIndex());
    var lane =  new LaneS(process, schema, lPid, what.lane().type());
    return lane;
  }

  /**
   * The index is read after insertion, so the PID reflects where the schema ended up in the list.
   */
  private PID addLane(List<LaneSchema> lanes, PID containerId, LaneSchema add, int index) {
    lanes.add(index, add);
    return containerId.createChild(Prefix.LANE+lanes.indexOf(add));
  }

  private static LaneSchema toSchema(NewRelativeLane what) {
    var schema = new LayoutSchema.LaneSchema();
    schema.name = what.lane().name();
    schema.size = what.lane().sizeInPx();
    schema.offset = what.offset();
    if (what.lane().type() == SwimlaneType.POOL) {
      schema.lanes = new LinkedList<>();
    }
    return schema;
  }

  /**
   * Throws NoSuchElementException if no lane has this PID. Removing the schema renumbers the PIDs
   * of the lanes after it.
   */
  public void remove(PID pid) {
    var schema = find(pid)
            .map(LaneS::getSchema)
            .orElseThrow();
    containerOf(pid).remove(schema);
  }

  // lanes nested in a pool carry a PID with more than one field id
  private List<LaneSchema> containerOf(PID pid) {
    // The parent PID belongs to the pool, which the flattened search finds among the top-level
    // entries.
    if (pid.countFieldIds() > 1) {
      return find(pid.getParent()).map(pool -> pool.getSchema().lanes)
              .orElseThrow(() -> new IllegalArgumentException("Failed to find Pool of EmbeddedLane "+pid));
    }
    return this.layout.lanes;
  }
}
