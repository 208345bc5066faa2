package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.WebPaged;

/**
 * Defines a new page to be displayed to the user after the step has ended.
 */
public interface TaskEndPage extends EndEvent, Tagable, WebPaged {

}
