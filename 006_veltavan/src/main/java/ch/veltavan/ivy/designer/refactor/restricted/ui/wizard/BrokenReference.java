/*
 * Holds one broken reference for the refactoring wizard: a display string and, when the resource
 * is a file, the file to open. Equality, hashing and ordering use the file when there is one and
 * the display string otherwise.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class BrokenReference implements IBrokenReference
{
  /**
   * Stays null unless the given resource is a file.
   */
  private IFile fileToOpen;
  private final String displayString;

  public BrokenReference(String displayString, IResource resource)
  {
    this.displayString = displayString;
    if (resource != null && resource.getType() == IResource.FILE)
    {
      fileToOpen = (IFile) resource;
    }
  }

  public BrokenReference(IResource resource)
  {
    // resource must not be null here, because its full path becomes the display string.
    this(resource.getFullPath().toString(), resource);
  }

  @Override
  public String getDisplayString()
  {
    return displayString;
  }

  @Override
  public IFile getFileToOpen()
  {
    return fileToOpen;
  }

  @Override
  public String toString()
  {
    return displayString;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj instanceof BrokenReference)
    {
      BrokenReference other = (BrokenReference) obj;
      if (fileToOpen != null)
      {
        return fileToOpen.equals(other.fileToOpen);
      }
      else
      {
        // Without a file, two references are equal only if both lack a file and their display
        // strings match.
        return other.fileToOpen == null && displayString.equals(other.displayString);
      }
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    if (fileToOpen != null)
    {
      return fileToOpen.hashCode();
    }
    else
    {
      return displayString.hashCode();
    }
  }

  @Override
  public int compareTo(IBrokenReference toCompare)
  {
    if (getFileToOpen() != null && toCompare.getFileToOpen() != null)
    {
      String myPath = getFileToOpen().getFullPath().toString();
      String pathToCompare = toCompare.getFileToOpen().getFullPath().toString();
      // The comparison is reversed (the other value against this one), so sorting is descending
      // and '/b' comes before '/a'.
      return pathToCompare.compareTo(myPath);
    }
    else
    {
      return toCompare.getDisplayString().compareTo(getDisplayString());
    }
  }
}
