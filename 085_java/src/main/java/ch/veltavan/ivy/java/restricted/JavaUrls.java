/*
 * Turns a project's class output folders into URL strings for class scanning. Folder URIs with the
 * "iar" scheme are rewritten as "file" URIs, with "!" between the archive and the folder inside
 * it.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.java.IJavaConfiguration;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFolder;

class JavaUrls
{
  /**
   * creates the folderUrls which will be used in a Classloader to load java files.
   */
  static Set<String> getClassFolderUrls(IJavaConfiguration javaConfiguration)
  {
    try
    {
      // Collecting into a set drops folders that map to the same URL.
      return javaConfiguration.getOutputFolders().stream()
        .map(JavaUrls::folderToString)
        .collect(Collectors.toSet());
    }
    catch (Exception ex)
    {
      // A failure is logged and an empty set is returned, so the scan sees no project folders
      // instead of failing.
      String message = "Failed to read class folders of project" + javaConfiguration.project();
      AnnotatedTypes.LOGGER.error(message, ex);
    }
    return Set.of();
  }

  private static String folderToString(IFolder folder)
  {
    try
    {
      URI uri = convertFolderUri(folder.getLocationURI());
      return uri.toURL().toExternalForm();
    }
    catch (MalformedURLException | URISyntaxException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Designer only function to convert embedded classes URI
   *
   * @return converted embedded classes URI if designer uses embedded classes, otherwise unchanged URI
   */
  public static URI convertFolderUri(URI uri) throws URISyntaxException
  {
    if ("iar".equals(uri.getScheme()))
    {
      return handleIarUrlInDesigner(uri);
    }
    return uri;
  }

  private static URI handleIarUrlInDesigner(URI uri) throws URISyntaxException
  {
    String path = uri.getPath();
    String fileSuffix = ".iar";
    String fileScheme = "file";
    // The last ".iar" marks where the archive path ends.
    int lastIndex = Strings.CS.lastIndexOf(path, fileSuffix);
    if (lastIndex == -1)
    {
      // Without ".iar" in the path, only the scheme is switched to "file".
      return new URI(fileScheme, uri.getHost(), uri.getPath(), uri.getFragment());
    }
    int indexBetweenFileAndRootFolder = lastIndex + fileSuffix.length();

    // E.g. "/ws/app.iar/classes" splits into "/ws/app.iar" and "/classes", giving
    // "/ws/app.iar!/classes".
    String iarFile = StringUtils.left(path, indexBetweenFileAndRootFolder);
    String rootFolder = StringUtils.substring(path, StringUtils.length(iarFile));
    
    String convertedPath = iarFile;
    if (StringUtils.isNotEmpty(rootFolder))
    {
      String delimiter = "!";
      // A folder part that already starts with "!" is kept as it is, so no second delimiter is
      // added.
      if (!Strings.CS.startsWith(rootFolder, delimiter))
      {
        convertedPath += delimiter;
      }
      convertedPath += rootFolder;
    }

    // This multi-argument URI constructor quotes characters that are illegal in a path.
    return new URI(fileScheme, uri.getHost(), convertedPath, uri.getFragment());
  }  
}
