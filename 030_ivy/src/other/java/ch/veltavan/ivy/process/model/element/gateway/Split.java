package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * Split for Exclusive.
 */
public interface Split extends Gateway, ScriptableOutput, Tagable
{

}
