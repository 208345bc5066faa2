package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.StartParameter;

import java.util.List;

/**
 * A start method of a process.
 */
public record DefaultStartDescriptor(String name, String description, List<StartParameter> in,
        List<StartParameter> out, List<String> tags) implements StartDescriptor
{

}
