package ch.veltavan.ivy.ulc;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.IvyConstants.OS_SYSTEM_TYPE;
import ch.veltavan.ivy.config.IFileAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The libraries of the rich dialog client that the engine serves: the jars in the folder
 * lib/richdialog of the installation, the native jars of each operating system in its subfolder
 * native/&lt;os&gt;-&lt;architecture&gt; and the extensions in the subfolder extensions, each with
 * libraries and native libraries of its own.
 */
public final class IvyUlcLibraries
{
  static final String LIBRARY_FOLDER = "lib/richdialog";
  private static final String EXTENSIONS_FOLDER = "extensions";

  private IvyUlcLibraries()
  {
  }

  /**
   * @return the folder of the rich dialog libraries
   */
  static File getLibraryFolder()
  {
    return DiCore.getGlobalInjector().getInstance(IFileAccess.class).getServerFile(LIBRARY_FOLDER);
  }

  private static File getFolder(String extension)
  {
    File folder = getLibraryFolder();
    return extension == null ? folder : new File(new File(folder, EXTENSIONS_FOLDER), extension);
  }

  private static List<String> getJars(File folder)
  {
    List<String> jars = new ArrayList<>();
    String[] names = folder.list((dir, name) -> name.endsWith(".jar") && new File(dir, name).isFile());
    if (names != null)
    {
      Arrays.sort(names);
      jars.addAll(Arrays.asList(names));
    }
    return jars;
  }

  /**
   * @param extension the name of an extension, <code>null</code> for the client itself
   * @return the file names of its libraries, sorted by name
   */
  public static List<String> getLibraries(String extension)
  {
    return getJars(getFolder(extension));
  }

  /**
   * @param extension the name of an extension, <code>null</code> for the client itself
   * @return the file names of its native libraries for the operating system, sorted by name
   */
  public static List<String> getNativeLibrariesForOS(String extension, OS_SYSTEM_TYPE osType)
  {
    return getJars(new File(getFolder(extension), getPathAdditionForOSSystemType(osType)));
  }

  /**
   * @return the path of the native libraries of the operating system relative to the folder of the
   *         libraries, e.g. native/windows-amd64
   */
  public static String getPathAdditionForOSSystemType(OS_SYSTEM_TYPE osType)
  {
    String osName = osType.getOsName().toLowerCase().replace(' ', '-');
    return "native/" + osName + "-" + osType.getOsArchitecture();
  }

  /**
   * @return the extensions whose configuration can be read, sorted by name
   */
  public static List<UlcExtension> getExtensions()
  {
    List<UlcExtension> extensions = new ArrayList<>();
    File[] folders = new File(getLibraryFolder(), EXTENSIONS_FOLDER).listFiles(File::isDirectory);
    if (folders != null)
    {
      Arrays.sort(folders);
      for (File folder : folders)
      {
        try
        {
          extensions.add(UlcExtension.read(folder));
        }
        catch (IOException ex)
        {
          // a folder without a readable configuration is no extension
        }
      }
    }
    return extensions;
  }

  /**
   * @throws IOException if there is no extension of that name or its configuration can not be read
   */
  public static UlcExtension getExtension(String name) throws IOException
  {
    File folder = getFolder(name);
    if (name == null || name.contains("/") || name.contains("\\") || name.startsWith(".") || !folder.isDirectory())
    {
      throw new FileNotFoundException("No rich dialog client extension " + name);
    }
    return UlcExtension.read(folder);
  }

  /**
   * @param extension the name of an extension, <code>null</code> for the client itself
   * @param name the path of the library relative to the folder of the extension (or the client)
   * @return the content of the library, <code>null</code> if there is none of that name
   */
  public static InputStream getInputStream(String extension, String name)
  {
    if (name == null || name.contains("..") || (extension != null && (extension.contains("..") || extension.contains("/"))))
    {
      return null;
    }
    File file = new File(getFolder(extension), name);
    if (!file.isFile())
    {
      return null;
    }
    try
    {
      return new FileInputStream(file);
    }
    catch (FileNotFoundException ex)
    {
      return null;
    }
  }
}
