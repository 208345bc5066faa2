/*
 * Keeps an in-memory file tree in three concurrent maps keyed by FilePath: the Resource objects,
 * the bytes of each file and the last-modified times. The constructor stores the root folder under
 * FilePath.EMPTY, and folders never get a content entry. Listings scan every resource key for
 * direct children of the requested path. A write first creates the parent folders through the
 * root, then registers the file and stores or appends its bytes.
 */
package ch.veltavan.util.io.resource.ram;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.RootFolderImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class MemoryFileSystem implements BaseFileSystem
{
  private final RootFolder root = new RootFolderImpl(this);
  private final Map<FilePath, Resource> resources = new ConcurrentHashMap<>();
  private final Map<FilePath, byte[]> content = new ConcurrentHashMap<>();
  private final Map<FilePath, Instant> lastModifiedTimes = new ConcurrentHashMap<>();
  
  MemoryFileSystem()
  {
    resources.put(FilePath.EMPTY, root);
  }

  @Override
  public String name()
  {
    return "memory";
  }

  @Override
  public FileSystemProvider provider()
  {
    return MemoryFileSystemProvider.INSTANCE;
  }

  @Override
  public void close()
  {
    // Unlike deleting the root, closing also removes the root entry, so
    // folderExists(FilePath.EMPTY) is false afterwards.
    resources.clear();
    content.clear();
    lastModifiedTimes.clear();
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    return resources.get(path) instanceof FileResource;
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    return resources.get(path) instanceof FolderResource;
  }

  @Override
  public boolean delete(FilePath path)
  {
    if (path.isEmpty())
    {
      // Deleting the root removes all stored data but keeps the root entry itself.
      resources.clear();
      content.clear();
      lastModifiedTimes.clear();
      resources.put(FilePath.EMPTY, root);
      return true;
    }
    
    // deleted reports only whether the path itself had an entry; keys for which
    // FilePath.startsWith(path) holds are removed from all three maps either way.
    boolean deleted = resources.remove(path) != null;
    deleteChilds(path, resources.keySet().iterator());
    deleteChilds(path, content.keySet().iterator());
    deleteChilds(path, lastModifiedTimes.keySet().iterator());
    return deleted;
  }

  private void deleteChilds(FilePath path, Iterator<FilePath> iterator)
  {
    while (iterator.hasNext())
    {
      FilePath elementPath = iterator.next();
      if (elementPath.startsWith(path))
      {
        iterator.remove();
      }
    }
  }

  @Override
  public RootFolder root()
  {
    return root;
  }

  @Override
  public boolean createFolder(FolderResource folder)
  {
    // The putIfAbsent result decides the outcome: no entry means the folder was created (true), an
    // equal folder means nothing to do (false), and any other resource at that path, such as a
    // file, throws.
    var resource = resources.putIfAbsent(folder.path(), folder);
    if (resource == null)
    {
      lastModifiedTimes.put(folder.path(), Instant.now());
      
      // ensure parent folders are also created
      FolderResource parentFolder = folder.parent();
      // The recursion climbs one level per call and stops at the first parent that already exists.
      if (!parentFolder.exists())
      {
        createFolder(parentFolder);
      }
      
      return true;
    }
    if (folder.equals(resource))
    {
      return false;
    }
    throw BaseFileSystem.fileAlreadyExistsException(folder.path());
  }

  @Override
  public Optional<Resource> findResource(FolderResource folder, FilePath subPath)
  {
    return Optional.ofNullable(resources.get(folder.path().append(subPath)));
  }
  
  @Override
  public void write(FileResource file, byte[] bytes, boolean append)
  {
    var path = file.path();
    for (var folderPath : path.parentPaths())
    {
      root.folder(folderPath).create();
    }
    
    var resource = resources.putIfAbsent(path, file);
    // If a resource at this path is not equal to file, for example a folder, the method throws
    // before any content is changed.
    if (resource != null && !resource.equals(file))
    {
      throw BaseFileSystem.folderAlreadyExistsException(path);
    }
    if (append)
    {
      // compute passes null when the file has no bytes yet, and concat then returns bytes itself.
      content.compute(path, (key, exisitngBytes) -> concat(exisitngBytes, bytes));
    }
    else
    {
      // The array is stored as given, not copied, and read() returns that same array.
      content.put(path, bytes);
    }
        
    lastModifiedTimes.put(path, Instant.now());
  }

  /**
   * Returns one of the inputs itself when the other is null or empty. Otherwise it builds a new
   * array; for example, lengths 3 and 2 give length 5, with second copied from index 3.
   */
  public static byte[] concat(byte[] first, byte[] second)
  {
    if (first == null || first.length == 0)
    {
      return second;
    }
    if (second == null || second.length == 0)
    {
      return first;
    }
    
    byte[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  @Override
  public byte[] read(FileResource file)
  {
    // A file without stored bytes, including one that was never written, reads as an empty array.
    return content.getOrDefault(file.path(), new byte[0]);
  }

  @Override
  public InputStream inputStream(FileResource file)
  {
    return new ByteArrayInputStream(read(file));
  }

  @Override
  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    return findResource(folder, relativePath).filter(FileResource.class::isInstance).map(FileResource.class::cast);
  }

  @Override
  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    return findResource(folder, relativePath).filter(FolderResource.class::isInstance).map(FolderResource.class::cast);
  }
  
  @Override
  public String toString()
  {
    return name();
  }

  @Override
  public Stream<FileResource> files(FilePath path)
  {
    return resources(path)
            .filter(FileResource.class::isInstance)
            .map(FileResource.class::cast);
  }

  @Override
  public Stream<FolderResource> folders(FilePath path)
  {
    return resources(path)
            .filter(FolderResource.class::isInstance)
            .map(FolderResource.class::cast);
  }

  @Override
  public Stream<Resource> resources(FilePath path)
  {
    return resources.entrySet().stream()
            .filter(entry -> isDirectChild(entry.getKey(), path))
            .map(Map.Entry::getValue);
  }

  @Override
  public long size(FilePath path)
  {
    // Folders and unwritten files have no content entry and report size 0.
    byte[] c = content.get(path);
    if (c == null)
    {
      return 0;
    }
    return c.length;
  }

  @Override
  public boolean readonly(FilePath path)
  {
    return false;
  }
  
  private static boolean isDirectChild(FilePath path, FilePath parent)
  {
    // Example: for the parent a/b with two segments, only keys with three segments that start with
    // a/b qualify, so a/b/c is listed but a/b/c/d is not.
    if (path.segmentCount() - 1 != parent.segmentCount())
    {
      return false;
    }
    return path.startsWith(parent);
  }

  @Override
  public Instant lastModifiedTime(FilePath path)
  {
    // Returns null for paths without a recorded time, including the root, which the constructor
    // stores without one.
    return lastModifiedTimes.get(path);
  }

  @Override
  public URI fileUri(FilePath path)
  {
    try
    {
      // The three-argument URI constructor quotes characters that are not allowed in the
      // scheme-specific part, so a space becomes %20; a URISyntaxException is rethrown as
      // IllegalArgumentException.
      return new URI("memory", "///" + path.toString(), null);
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public URI folderUri(FilePath path)
  {
    return fileUri(path);
  }

}
