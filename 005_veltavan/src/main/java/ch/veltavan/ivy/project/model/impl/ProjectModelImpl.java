/*
 * A record whose equality and hash are by identity, replacing the component-based ones, so two
 * instances with equal ids and keys stay distinct, for example in a HashSet.
 */
package ch.veltavan.ivy.project.model.impl;

import ch.veltavan.ivy.project.model.ProjectDependencies;
import ch.veltavan.ivy.project.model.ProjectFileSystem;

public record ProjectModelImpl(String id, String name, long key, long appKey, 
        ProjectFileSystem fs, ProjectDependencies debs) implements ProjectModelInternal
{

  @Override
  public int hashCode()
  {
    return System.identityHashCode(this);
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    return false;
  }
  
}
