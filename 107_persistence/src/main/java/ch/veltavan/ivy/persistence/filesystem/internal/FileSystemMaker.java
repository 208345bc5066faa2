/*
 * Implements the Eclipse IMarker interface with no state: every setter and delete do nothing,
 * exists reports false, and every getter returns a fixed value (null, zero, false, an empty map or
 * an empty array) whatever arguments it gets.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

/**
 * A 'fake' markers class to satisfy some core behaviour. Currently we do not have markers in a filesystem.
 */
public class FileSystemMaker implements IMarker
{

  public void delete()
  {
  }

  public boolean exists()
  {
    return false;
  }

  public Object getAdapter(@SuppressWarnings("rawtypes")Class adapter)
  {
    return null;
  }

  public Object getAttribute(String attributeName)
  {
    return null;
  }

  public int getAttribute(String attributeName, int defaultValue)
  {
    return 0;
  }

  public String getAttribute(String attributeName, String defaultValue)
  {
    return null;
  }

  public boolean getAttribute(String attributeName, boolean defaultValue)
  {
    return false;
  }

  public Map<String, Object> getAttributes()
  {
    // The map from Collections.emptyMap is immutable, so putting entries into it throws
    // UnsupportedOperationException.
    return Collections.emptyMap();
  }

  public Object[] getAttributes(String[] attributeNames)
  {
    // The array has length zero whatever names are asked for, so it never holds one slot per name.
    return new Object[0];
  }

  public long getCreationTime()
  {
    return 0;
  }

  public long getId()
  {
    return 0;
  }

  public IResource getResource()
  {
    // No resource is ever attached, so callers always get null here.
    return null;
  }

  public String getType()
  {
    return null;
  }

  public boolean isSubtypeOf(String superType)
  {
    return false;
  }

  /**
   * Values given to any setter are dropped, so a later getAttribute still returns its fixed value.
   */
  public void setAttribute(String attributeName, int value)
  {
  }

  public void setAttribute(String attributeName, Object value)
  {
  }

  public void setAttribute(String attributeName, boolean value)
  {
  }

  @SuppressWarnings("rawtypes")
  public void setAttributes(Map attributes)
  {
  }

  public void setAttributes(String[] attributeNames, Object[] values)
  {
  }
}
