package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.List;

/**
 * Interface for a list class. A list class is a special kind of class
 * which is compatible to the {@link List} type. It is a generic
 * class of the {@link List} interface.
 * 
 */
public interface IListClass<M> extends IJavaListClass<List<M>, M>
{
}
