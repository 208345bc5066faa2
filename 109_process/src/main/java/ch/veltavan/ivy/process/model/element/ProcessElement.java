/*
 * Common process element type that adds nothing to NodeElement.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.NodeElement;

public interface ProcessElement extends NodeElement
{

}
