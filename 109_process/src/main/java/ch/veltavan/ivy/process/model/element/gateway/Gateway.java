package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ProcessElement;

/**
 * A Gateway splits the process into multiple directions or merges multiple directions into one.
 * The splitting behavior depends on the concrete Gateway type and its configuration.
 */
public interface Gateway extends ProcessElement
{
}
