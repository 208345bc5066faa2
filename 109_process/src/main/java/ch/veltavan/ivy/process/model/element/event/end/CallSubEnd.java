package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * An exit point for ExternalCallSub and CallSub elements. Plugs and callers set the result of an
 * called Sub-Process executed via a CallSub Element.
 */
public interface CallSubEnd extends EndEvent, Tagable {

}
