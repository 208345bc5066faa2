/*
 * Copies the pools and lanes of a BPMN model into the lane structure of an ivy process diagram. If
 * any process belongs to a collaboration participant, each such participant becomes a pool holding
 * its process's lanes as embedded lanes; otherwise the main process's lanes become root lanes.
 * Elements are handled in diagram order, and shapes wider than tall are marked horizontal in the
 * BPMN model before their size is read.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.GraphicalRepresentationFinder;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.di.BPMNShape;

public class SwimlaneConverter {
    /**
     * Orders elements by their offset across their orientation, so stacked horizontal lanes
     * compare by y; an element without a shape gets -1 and sorts first.
     */
    private static class PositionComparator implements Comparator<BaseElement> {

        private GraphicalRepresentationFinder diagram;

        private PositionComparator(IvyBpmnProcessModel process) {
            diagram = process.find();
        }

        @Override
        public int compare(BaseElement o1, BaseElement o2) {
            BPMNShape os1 = diagram.shapeFor(o1);
            BPMNShape os2 = diagram.shapeFor(o2);

            return Integer.compare(position(os1), position(os2));
        }
    }

    public void copyToIvyProcess(IvyBpmnProcessModel bpmModel, ch.veltavan.ivy.process.model.Process ivyProcess) {
        List<Participant> pools = findPools(bpmModel);
        if (!pools.isEmpty()) {
            createPoolsWithEmbeddedLanes(bpmModel, ivyProcess, pools);
        } else {
            createRootLanes(bpmModel, ivyProcess);
        }
    }

    private void createRootLanes(IvyBpmnProcessModel bpmModel, ch.veltavan.ivy.process.model.Process ivyProcess) {
        List<Lane> lanes = findLanes(bpmModel.getProcess());

        Collections.sort(lanes, new PositionComparator(bpmModel));

        for (Lane rootLane : lanes) {

            BPMNShape laneShape = bpmModel.find().shapeFor(rootLane);
            if (laneShape == null) {
                continue;
            }
            // The flag is set before size() runs because size() checks only the flag: a shape 800
            // wide and 200 tall with the flag unset becomes horizontal and yields 200, not 800.
            laneShape.setIsHorizontal(
                    laneShape.isIsHorizontal() || laneShape.getBounds().getWidth() > laneShape.getBounds().getHeight());
            ivyProcess.getDiagram().lanes().add().root().at(position(laneShape)).withSize(size(laneShape))
                    .withName(rootLane.getName()).create();
        }
    }

    private void createPoolsWithEmbeddedLanes(IvyBpmnProcessModel bpmModel,
            ch.veltavan.ivy.process.model.Process ivyProcess, List<Participant> pools) {
        Collections.sort(pools, new PositionComparator(bpmModel));

        for (Participant pool : pools) {

            BPMNShape poolShape = bpmModel.find().shapeFor(pool);
            // A pool without a shape or bounds is skipped together with all its lanes.
            if (poolShape != null && poolShape.getBounds() != null) {

                poolShape.setIsHorizontal(
                        poolShape.isIsHorizontal() || poolShape.getBounds().getWidth() > poolShape.getBounds().getHeight());

                DiagramPool ivyPool = ivyProcess.getDiagram().lanes().add().pool().at(position(poolShape))
                        .withSize(size(poolShape)).withName(pool.getName()).create();

                List<Lane> embeddedLanes = findLanes(pool.getProcessRef());

                Collections.sort(embeddedLanes, new PositionComparator(bpmModel));

                for (Lane embeddedLane : embeddedLanes) {

                    BPMNShape laneShape = bpmModel.find().shapeFor(embeddedLane);
                    if (laneShape == null) {
                        continue;
                    }
                    // Embedded lanes follow the pool's orientation, not their own proportions, so
                    // every lane of a pool measures along the same axis.
                    laneShape.setIsHorizontal(poolShape.isIsHorizontal());

                    EmbeddedDiagramLane lane = ivyProcess.getDiagram().lanes().add().embeddedOf(ivyPool)
                            .at(position(laneShape)).withSize(size(laneShape)).withName(embeddedLane.getName()).create();

                    // The result of addChild replaces ivyPool, so each following lane is added to
                    // the returned pool.
                    ivyPool = ivyPool.addChild(lane);
                }
            }
        }
    }

    /**
     * Horizontal or wider-than-tall shapes are placed by rounded y, others by x; bounds x=10,
     * y=120, w=800, h=200 give 120.
     */
    private static int position(BPMNShape shape) {
        if (shape == null) {
            return -1;
        }
        if (shape.isIsHorizontal() || shape.getBounds().getWidth() > shape.getBounds().getHeight()) {
            return Math.round(shape.getBounds().getY());
        }

        return Math.round(shape.getBounds().getX());
    }

    /**
     * Unlike position(), only the flag decides here, so callers set it first.
     */
    private static int size(BPMNShape shape) {
        if (shape.isIsHorizontal()) {
            return Math.round(shape.getBounds().getHeight());
        }

        return Math.round(shape.getBounds().getWidth());
    }

    /**
     * Processes without a collaboration participant add nothing, so an empty list means no pools.
     */
    private static List<Participant> findPools(IvyBpmnProcessModel bpmModel) {
        List<Participant> pools = new ArrayList<>();

        for (org.eclipse.bpmn2.Process process : bpmModel.getProcesses()) {
            Participant pool = bpmModel.findCollaborationParticipant(process);
            if (pool != null) {

                pools.add(pool);
            }
        }

        return pools;
    }

    /**
     * Takes only the lanes directly in each lane set and skips null sets; child lane sets are not
     * descended into.
     */
    private static List<Lane> findLanes(org.eclipse.bpmn2.Process process) {
        List<Lane> lanes = new ArrayList<>();
        for (LaneSet laneSet : process.getLaneSets()) {
            if (laneSet != null) {
                lanes.addAll(laneSet.getLanes());
            }
        }

        return lanes;
    }
}
