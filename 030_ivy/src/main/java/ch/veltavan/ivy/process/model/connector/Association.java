package ch.veltavan.ivy.process.model.connector;

/**
 * Connection that links an annotation (note) to an element of a process; the process does not
 * run along it.
 */
public interface Association extends Connector {

}
