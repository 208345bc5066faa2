package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.activity.service.BoundaryEventService;

/**
 * An activity
 */
public interface Activity extends ProcessElement {

  /**
   * Services for the boundary event
   * @return {@link BoundaryEventService}
   */
  BoundaryEventService boundary();

}
