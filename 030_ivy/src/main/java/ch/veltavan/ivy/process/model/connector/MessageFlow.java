package ch.veltavan.ivy.process.model.connector;

/**
 * Connection that shows a message passed between two pools or elements of a process; the process
 * does not run along it.
 */
public interface MessageFlow extends Connector {

}
