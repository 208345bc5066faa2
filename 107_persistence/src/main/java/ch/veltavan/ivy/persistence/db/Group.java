package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.IGroup;

/**
 * Holds a group's first object and its size as given, without any checks.
 */
public class Group<T> implements IGroup<T>
{
  private final T firstObjectInGroup;
  private final int numberOfObjectsInGroup;

  /**
   * Creates a new group, defining the first object and the number of objects in the group.
   *
   * @param firstObjectInGroup
   * @param numberOfObjectsInGroup
   */
  public Group(T firstObjectInGroup, int numberOfObjectsInGroup)
  {
    this.firstObjectInGroup = firstObjectInGroup;
    this.numberOfObjectsInGroup = numberOfObjectsInGroup;
  }

  /** {@inheritDoc} */
  @Override
  public T getFirstObjectInGroup()
  {
    return firstObjectInGroup;
  }

  /** {@inheritDoc} */
  @Override
  public int getNumberOfObjectsInGroup()
  {
    return numberOfObjectsInGroup;
  }
}
