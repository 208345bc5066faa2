/*
 * An element containing an embedded process, pairing its outer inputs with inner entry outputs and
 * its outputs with inner exit inputs.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

public interface IEmbeddedProcessElement extends IProcessElement {

  IEmbeddedProcess getEmbeddedProcess();

  OutputName getEmbeddedEntryNameAssociatedWith(InputName inputName);

  InputName getEmbeddedExitNameAssociatedWith(OutputName outName);
}
