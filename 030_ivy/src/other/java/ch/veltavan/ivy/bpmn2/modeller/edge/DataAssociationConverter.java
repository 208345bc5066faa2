/*
 * Draws arcs for an activity's data associations. Each input association gives one arc per source
 * reference, and each output association gives one arc for its single target. Only references to
 * data objects are connected. A failure in one connection is logged as a warning and skipped, so
 * the activity's other associations are still converted.
 */
package ch.veltavan.ivy.bpmn2.modeller.edge;

import ch.veltavan.ivy.components.ZField;

import java.util.List;

import org.apache.log4j.Level;
import org.eclipse.bpmn2.Activity;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.DataAssociation;
import org.eclipse.bpmn2.DataInputAssociation;
import org.eclipse.bpmn2.DataObjectReference;
import org.eclipse.bpmn2.DataOutputAssociation;
import org.eclipse.bpmn2.ItemAwareElement;
import org.eclipse.bpmn2.di.BPMNEdge;

class DataAssociationConverter extends EdgeConverter
{
  @Override
  boolean canConvert(BaseElement element) {
    return element instanceof Activity;
  }

  @Override
  public void convert(BaseElement element) {
    Activity activity = (Activity) element;

    // Input associations are converted before output associations, so their arcs are created
    // first.
    for (DataInputAssociation dataInputAssociation : activity.getDataInputAssociations()) {
      convertDataInputAssociation(dataInputAssociation, activity);
    }

    for (DataOutputAssociation dataOutputAssociation : activity.getDataOutputAssociations()) {
      convertDataOutputAssociation(dataOutputAssociation, activity);
    }
  }

  private void convertDataInputAssociation(DataInputAssociation dataInputAssociation, Activity activity) {
    List<ItemAwareElement> sourceRefs = dataInputAssociation.getSourceRef();

    for (ItemAwareElement sourceRef : sourceRefs) {
      convertConnector(sourceRef, activity, dataInputAssociation);
    }
  }

  private void convertDataOutputAssociation(DataOutputAssociation dataOutputAssociation, Activity activity) {
    ItemAwareElement targetRef = dataOutputAssociation.getTargetRef();
    convertConnector(targetRef, activity, dataOutputAssociation);
  }

  void convertConnector(ItemAwareElement referencedElement, Activity activity, DataAssociation dataAssociation) {
    // instanceof is false for null, so a missing reference also returns here without an arc.
    if (! (referencedElement instanceof DataObjectReference)) {
      return;
    }

    try {
      // The data object is always the start and the activity the end, for output associations as
      // well as input ones.
      ZField arc = connectWithArc(dataAssociation, referencedElement, activity);
      BPMNEdge edge = env.converter.getBpmnModel().find().edgeFor(dataAssociation);
      appendBpmnEdgeCourseToArc(edge, arc, referencedElement, activity);
    }
    catch (Exception ex) {
      env.converter.log(Level.WARN, //
              "Skipping conversion of Data Association '" + dataAssociation + "'.", ex);
    }
  }

}
