package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService;
import ch.veltavan.ivy.process.model.diagram.lane.RootDiagramLane;

import java.util.List;

/**
 * The lanes and pools of a diagram.
 */
public interface LaneService {

  /**
   * @return all lanes, pools included, top down
   */
  public List<DiagramLane> all();

  public List<DiagramPool> pool();

  public List<RootDiagramLane> root();

  public List<EmbeddedDiagramLane> embedded();

  /**
   * @param name a lane name
   * @return the first lane with that name, or null
   */
  public DiagramLane findLaneByName(String name);

  /**
   * @return the creators of new lanes
   */
  public LaneCreatorType add();

  /**
   * Chooses the kind of lane to create.
   */
  public interface LaneCreatorType {

    public LaneCreatorService<DiagramPool> pool();

    public LaneCreatorService<EmbeddedDiagramLane> embeddedOf(DiagramPool pool);

    public LaneCreatorService<RootDiagramLane> root();

  }

}
