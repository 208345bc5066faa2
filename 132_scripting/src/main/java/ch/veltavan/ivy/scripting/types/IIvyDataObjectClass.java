/*
 * Declares a subtype of IIvyClass that adds no members of its own.
 */
package ch.veltavan.ivy.scripting.types;

public interface IIvyDataObjectClass<T> extends IIvyClass<T>
{
}
