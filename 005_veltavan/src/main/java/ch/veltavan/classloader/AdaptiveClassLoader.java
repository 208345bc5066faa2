package ch.veltavan.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads classes from a repository of class directories first. Classes that the repository does not
 * hold come from the parent class loader set with {@link #setParentClassLoader(ClassLoader)}, or
 * from the system class loader when none is set.
 */
public class AdaptiveClassLoader extends ClassLoader
{
  private final List<File> repository = new ArrayList<>();
  private ClassLoader parentClassLoader;

  public AdaptiveClassLoader()
  {
    super(null);
  }

  /**
   * Adds a class directory to the repository unless it is already there.
   * @param directory path of a directory that holds classes in their package folders
   */
  public synchronized void addDirectoryToRepositoryIfNecessary(String directory)
  {
    File dir = new File(directory).getAbsoluteFile();
    if (!repository.contains(dir))
    {
      repository.add(dir);
    }
  }

  /**
   * @param parent loader asked for the classes that the repository does not hold
   */
  public void setParentClassLoader(ClassLoader parent)
  {
    this.parentClassLoader = parent;
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    synchronized (getClassLoadingLock(name))
    {
      Class<?> clazz = findLoadedClass(name);
      if (clazz == null)
      {
        try
        {
          clazz = findClass(name);
        }
        catch (ClassNotFoundException ex)
        {
          ClassLoader parent = parentClassLoader != null ? parentClassLoader : getSystemClassLoader();
          clazz = parent.loadClass(name);
        }
      }
      if (resolve)
      {
        resolveClass(clazz);
      }
      return clazz;
    }
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException
  {
    File file = findFile(name.replace('.', File.separatorChar) + ".class");
    if (file == null)
    {
      throw new ClassNotFoundException(name);
    }
    try
    {
      byte[] bytes = Files.readAllBytes(file.toPath());
      return defineClass(name, bytes, 0, bytes.length);
    }
    catch (IOException ex)
    {
      throw new ClassNotFoundException(name, ex);
    }
  }

  /**
   * Resources (e.g. the generated .java files beside their classes) from the repository directories.
   */
  @Override
  protected URL findResource(String name)
  {
    File file = findFile(name);
    if (file == null)
    {
      return null;
    }
    try
    {
      return file.toURI().toURL();
    }
    catch (MalformedURLException ex)
    {
      return null;
    }
  }

  /**
   * The first file of the given relative path in the repository directories, or null.
   */
  private File findFile(String path)
  {
    List<File> dirs;
    synchronized (this)
    {
      dirs = new ArrayList<>(repository);
    }
    for (File dir : dirs)
    {
      File file = new File(dir, path);
      if (file.isFile())
      {
        return file;
      }
    }
    return null;
  }
}
