/*
 * Supplies the initial text for a new web page file: jsp and xhtml files get a template loaded
 * from a classpath resource beside this class, and every other extension gets an empty string.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;

public class PageEditorHelper
{
  public static String createDefaultContent(IFile webContentFile)
  {
    String ext = webContentFile.getFileExtension();
    if ("jsp".equals(ext))
    {
      return load("default.jsp.template");
    }
    if ("xhtml".equals(ext))
    {
      return load("default.xhtml.template");
    }
    return "";
  }

  private static String load(String file)
  {
    try (InputStream in = PageEditorHelper.class.getResourceAsStream(file))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      // An I/O failure while reading is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }
}
