// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.resource;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tells the content type of a file by its name. The stand-in knows the content types of the web
 * pages by their extensions; a content type id matches its own extensions.
 */
public class ContentTypeResolver
{
  private static final Map<String, Set<String>> EXTENSIONS = Map.of(
          "org.eclipse.wst.html.core.htmlsource", Set.of("html", "htm", "xhtml"),
          "org.eclipse.jst.jsp.core.jspsource", Set.of("jsp", "jspf", "jspx"),
          "org.eclipse.core.runtime.xml", Set.of("xml", "xhtml"));

  /** whether the file name has an extension of the content type */
  public boolean matches(String contentTypeId, String fileName)
  {
    if (fileName == null)
    {
      return false;
    }
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    return EXTENSIONS.getOrDefault(contentTypeId, Set.of()).contains(extension);
  }
}
