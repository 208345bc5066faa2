package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.StartParameter;

/**
 * Start parameter of a process.
 */
public record DefaultStartParameter(String name, String typeName, String description) implements StartParameter
{

}
