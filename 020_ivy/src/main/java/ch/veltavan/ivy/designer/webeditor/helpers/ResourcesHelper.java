package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.ui.JsfResourceDesignerUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class helps developer to get the {@link IFile} data from DOM {@link Element} tree. 
 */
@SuppressWarnings("restriction")
public final class ResourcesHelper
{
  /**
   * Gets the view file of an Ivy component <code>element</code>.
   * @param element element whose local name identifies the user dialog.
   * @return view {@link IFile} of the user dialog named by the local name of the
   *         <code>element</code>, or null if there is no such dialog or view file.
   */
  public static IFile getViewFileOfIvyComponent(Element element)
  {
    IIvyProject project = BindingUtil.getIvyProject(element);
    try
    {
      // The element's local name, without prefix, is the dialog name looked up.
      IUserDialog dialog = IProjectUserDialogManager.of(project.project()).findUserDialog(element.getLocalName());
      if (dialog == null || dialog.getViewFile() == null)
      {
        return null;
      }
      return dialog.getViewFile();
    }
    catch (ResourceDataModelException e)
    {
      return null;
    }
  }

  /**
   * Gets the view file of a JSF composite component <code>element</code>: the file
   * <code>localName.xhtml</code> of the resource library named by the namespace after
   * <code>.../jsf/composite/</code>.
   * @param element composite component element
   * @return view {@link IFile}, or null if the namespace names no library or there is no such file.
   */
  public static IFile getViewFileOfJSFComponent(Element element)
  {
    String namespace = element.getNamespaceURI();
    IFile documentFile = BindingUtil.getDocumentFile(element);
    if (namespace == null || documentFile == null)
    {
      return null;
    }
    for (String prefix : XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES)
    {
      if (namespace.startsWith(prefix))
      {
        return JsfResourceDesignerUtil.getResourceFile(documentFile, element.getLocalName() + ".xhtml",
                namespace.substring(prefix.length()));
      }
    }
    return null;
  }

  /**
   * Gets the view file of an embedded component node: an Ivy component or a JSF composite component.
   * @param node node
   * @return view {@link IFile}, or null if the node is no embedded component or has no view file.
   */
  public static IFile getViewFileOfEmbeddedComponent(Node node)
  {
    if (node instanceof Element && XMLNamespaceURI.isIvyComponent(node))
    {
      return getViewFileOfIvyComponent((Element) node);
    }
    if (node instanceof Element && XMLNamespaceURI.isJSFCompositeComponent(node))
    {
      return getViewFileOfJSFComponent((Element) node);
    }
    return null;
  }

  /**
   * Checks if the file of a facelets <code>url</code> (template, include) exists: a url starting
   * with <code>/</code> lies in the web content, any other is relative to the page.
   * @param baseUrl workspace path of the page
   * @param url url as written in the page
   * @return true if the file exists.
   */
  public static boolean existSourceFileFromURL(String baseUrl, String url)
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IFile sourceFile;
    if (url.startsWith("/"))
    {
      sourceFile = JsfResourceDesignerUtil.getResourceFile(root.getFile(new Path(baseUrl)), url, "ivy-webContent");
    }
    else
    {
      // "../" drops the page's file name from the base path.
      sourceFile = root.getFile(new Path(baseUrl).append(new Path("../" + url)));
    }
    return sourceFile != null && sourceFile.exists();
  }
}
