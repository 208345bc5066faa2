package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * A join element is a <b>merging gateway</b>.
 * It has multiple inputs and one output.
 * It waits for all inputs to arrive or until their parallel flows are finished.
 * Afterwards it merges all data and forwards the data to the output.
 */
public interface Join extends Gateway, ScriptableOutput, Tagable
{
}
