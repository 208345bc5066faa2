/*
 * Immutable project value whose equality and hash use only the identifying components and leave
 * the file system out, so two projects differing only in fs count as equal.
 */
package ch.veltavan.ivy.project.model.impl;

import ch.veltavan.util.io.resource.FileSystem;

import java.util.Objects;

public record ProjectImpl(String id, String name, String versionedName, Object key, String internalName, FileSystem fs) implements ProjectInternal
{
  @Override
  public int hashCode()
  {
    // Hashes exactly the five components that equals compares; changing one list without the other
    // breaks hash-based collections.
    return Objects.hash(id, name, versionedName, key, internalName);
  }

  @Override
  public boolean equals(Object object)
  {
    if (object == null)
    {
      return false;
    }
    if (object == this)
    {
      return true;
    }
    if (object instanceof ProjectImpl other)
    {
      if (Objects.equals(id, other.id)
              && Objects.equals(name, other.name)
              && Objects.equals(versionedName, other.versionedName)
              && Objects.equals(key, other.key)
              && Objects.equals(internalName, other.internalName))
      {
        return true;
      }
      return false;
    }
    else
    {
      return false;
    }
  }
}
