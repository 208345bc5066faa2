package ch.veltavan.ivy.process.model.element.gateway;

/**
 * The most generic gateway, which is capable of having multiple
 * outputs. The behaviour of the splitting or merging is implemented within the derived
 * elements.
 */
public interface MultipleOutputsGateway extends Gateway
{
}
