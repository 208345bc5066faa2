/*
 * Process nested inside another process, linked to its enclosing process and the element that
 * embeds it.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * An embedded process (process composite).
 */
public interface EmbeddedProcess extends BaseProcess
{

  BaseProcess getParentProcess();
  EmbeddedProcessElement getEmbeddedProcessElement();
}
