package ch.veltavan.ivy.process.model.element.event;

/**
 * An event within a Dialog.
 */
public interface DialogEvent extends Event {

}
