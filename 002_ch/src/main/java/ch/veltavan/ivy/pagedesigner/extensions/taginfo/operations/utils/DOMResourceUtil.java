/*
 * Turns an element's name and library attributes into a resource URL: toResourceLink resolves it
 * against the view file holding the element, while toWebResourceLink builds a full URL without
 * that file.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils;

import ch.veltavan.ivy.dialog.jsf.ui.XmlContentDomUtil;
import ch.veltavan.ivy.pagedesigner.extensions.resources.JsfResourceManager;
import ch.veltavan.ivy.pagedesigner.extensions.resources.ResourceUrlUtils;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public final class DOMResourceUtil
{
  private DOMResourceUtil()
  {
  }

  public static String toResourceLink(final Element requestElement)
  {
    final IFile viewFile = XmlContentDomUtil.getFile(requestElement);
    final String name = requestElement.getAttribute("name");
    // getAttribute returns an empty string for a missing attribute, so isEmpty covers absent
    // names; an element without a backing file also yields an empty string.
    if (viewFile == null || StringUtils.isEmpty(name))
    {
      return "";
    }
    // An empty library is passed on unchanged.
    final String library = requestElement.getAttribute("library");
    return JsfResourceManager.getResourceURL(viewFile, name, library);
  }

  public static String toWebResourceLink(final Element requestElement)
  {
    final String name = requestElement.getAttribute("name");
    if (StringUtils.isEmpty(name))
    {
      return "";
    }
    final String library = requestElement.getAttribute("library");
    return ResourceUrlUtils.getResourceFullUrl(name, library);
  }
}
