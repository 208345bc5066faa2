/*
 * Marker type that joins task-end and web-paged behaviour and adds nothing of its own.
 */
package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.WebPaged;

public interface TaskEndPage extends TaskEnd, WebPaged
{

}
