/*
 * A process nested inside an element, which links back to that element.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

public interface IEmbeddedProcess extends IProcess
{

  IEmbeddedProcessElement getEmbeddedIn();

}
