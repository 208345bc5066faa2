package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * A split element is a split <b>routing gateway</b>.
 * It has one input and multiple outputs.
 * It allows to execute its multiple output flows in parallel.
 */
public interface Split extends MultipleOutputsGateway, ScriptableOutput, Tagable
{
}
