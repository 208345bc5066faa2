/*
 * Base for file and folder handles. Each handle holds a file system and a path, and answers every
 * query or change by calling that file system with its own path, so nothing is cached in the
 * handle.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.time.Instant;

public abstract class AbstractResource implements Resource
{
  private final BaseFileSystem system;
  private final FilePath path;

  protected AbstractResource(BaseFileSystem system, FilePath path)
  {
    this.path = path;
    this.system = system;
  }

  @Override
  public BaseFileSystem system()
  {
    return system;
  }

  @Override
  public FilePath path()
  {
    return path;
  }

  @Override
  public FolderResource parent()
  {
    // The empty path is the root, so its parent falls back to the root itself. Any other path gets
    // a new folder handle on each call.
    if (path.isEmpty())
    {
      return root();
    }
    return FolderResourceImpl.create(system(), path().parent());
  }

  @Override
  public FolderResource root()
  {
    return system().root();
  }

  @Override
  public boolean delete()
  {
    return system().delete(path());
  }

  @Override
  public String toString()
  {
    return this.system.name() + ":" + this.path.toString();
  }

  @Override
  public int hashCode()
  {
    return this.path.hashCode() + this.system.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // The class must match exactly, so a file handle and a folder handle with the same system and
    // path are unequal.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    AbstractResource other = (AbstractResource) obj;
    // File systems are compared by identity rather than equals, while hashCode still combines both
    // fields, so equal handles share a hash.
    if (this.system != other.system)
    {
      return false;
    }
    if (!this.path.equals(other.path))
    {
      return false;
    }
    return true;
  }

  @Override
  public Instant lastModifiedTime()
  {
    return system().lastModifiedTime(path());
  }
}
