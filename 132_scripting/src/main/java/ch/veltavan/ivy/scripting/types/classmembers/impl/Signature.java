package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * Name and argument types of a method, used to detect methods with the same signature.
 */
record Signature(String name, List<IIvyClass<?>> argTypes)
{
}
