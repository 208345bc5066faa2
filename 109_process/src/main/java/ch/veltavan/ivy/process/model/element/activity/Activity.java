package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.activity.service.BoundaryEventService;

/**
 * An Activity represents a piece of work done inside a business process.
 */
public interface Activity extends ProcessElement
{
  /**
   * Each call builds a new service over this activity; nothing is kept between calls.
   */
  default BoundaryEventService boundary()
  {
    return new BoundaryEventService(this);
  }
}
