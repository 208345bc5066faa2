package ch.veltavan.ivy.persistence;

/**
 * A group of a grouped query: its first object and the number of objects in it.
 */
public interface IGroup<T>
{
  T getFirstObjectInGroup();

  int getNumberOfObjectsInGroup();
}
