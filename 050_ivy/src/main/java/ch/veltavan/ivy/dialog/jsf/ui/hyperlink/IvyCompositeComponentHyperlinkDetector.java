/*
 * Detects hyperlinks on the tag names of XHTML elements, not on their attributes. An element from
 * the Ivy component namespace links to the view file of the user dialog named by its local name.
 * An element from a JSF composite-component namespace links to the matching .xhtml file under
 * webContent/resources, searched in the project and its required projects. Each call returns at
 * most one hyperlink, or null when the cursor is on an attribute, outside both tags, or on an
 * element of another namespace.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.ui.XmlContentDomUtil;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jst.pagedesigner.utils.StructuredModelUtil;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class IvyCompositeComponentHyperlinkDetector extends AbstractHyperlinkDetector {

  /**
   * The shared suffix of both JSF composite namespace forms; the text after it is the component's
   * folder.
   */
  private final static String JSF_COMPOSITE_PATH = "/jsf/composite/";

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    IDOMNode currentNode = XmlContentDomUtil.getCurrentNode(textViewer, region);
    IDOMAttr currentAttrNode = XmlContentDomUtil.getCurrentAttrNode(currentNode, region);
    // Links are offered only when the cursor is on the element itself. Attribute positions are
    // left to other detectors.
    if (currentNode != null && currentAttrNode == null) {
      IRegion hyperlinkRegion = getHyperLinkRegion(currentNode, region);
      if (hyperlinkRegion == null)
      {
        return null;
      }
      // The Ivy namespace is checked first, so an element matching both tests gets the dialog
      // link.
      if (isIvyComponentNode(currentNode)) {
          return createIvyComponentHyperlink(currentNode, hyperlinkRegion);
      }
      else if (isJsfComponentNode(currentNode)) {
        return createJsfComponentHyperlink(currentNode, hyperlinkRegion);
      }
    }
    return null;
  }

  /**
   * Returns the part of the tag that gets underlined. In the start tag this is "<" plus the
   * qualified name: for "<cc:button" at offset 100, the region is offset 100, length 10. In the
   * end tag it is the whole end tag. Anywhere else it returns null.
   */
  private IRegion getHyperLinkRegion(IDOMNode currentNode, IRegion region)
  {
    IStructuredDocumentRegion startTagRegion = currentNode.getFirstStructuredDocumentRegion();
    IStructuredDocumentRegion endTagRegion = currentNode.getLastStructuredDocumentRegion();
    if (startTagRegion.containsOffset(region.getOffset())) {
      return new Region(currentNode.getStartOffset(), currentNode.getNodeName().length()+1);
    }
    if (endTagRegion.containsOffset(region.getOffset())) {
      return new Region(endTagRegion.getStart(), endTagRegion.getLength());
    }

    return null;
  }

  private boolean isIvyComponentNode(IDOMNode currentNode) {
    // Only a prefix match is needed, so any namespace that starts with this URI counts.
    if (currentNode.getNodeType() == IDOMNode.ELEMENT_NODE && Strings.CS.startsWith(currentNode.getNamespaceURI(), "http://veltavan.ch/jsf/component")) {
      return true;
    }
    else {
      return false;
    }
  }

  private IHyperlink[] createIvyComponentHyperlink(IDOMNode currentNode, IRegion hyperlinkRegion) {
    // The local name, without the prefix, is taken as the user dialog id. For example,
    // "<ic:MyDialog>" gives "MyDialog".
    String userDialogId = currentNode.getLocalName();
    IIvyProject ivyProject = XmlContentDomUtil.getIvyProject(currentNode);
    ComponentHyperlink componentHyperlink = new ComponentHyperlink(userDialogId, hyperlinkRegion, ivyProject);
    return new IHyperlink[] {componentHyperlink};
  }

  private boolean isJsfComponentNode(IDOMNode currentNode) {
    String namespaceURI = currentNode.getNamespaceURI();
    // Both the older and the newer JSF namespace hosts are accepted.
    if (currentNode.getNodeType() == IDOMNode.ELEMENT_NODE &&
        (Strings.CS.startsWith(namespaceURI, "http://java.sun.com" + JSF_COMPOSITE_PATH) ||
            Strings.CS.startsWith(namespaceURI, "http://xmlns.jcp.org" + JSF_COMPOSITE_PATH))) {
      return true;
    }
    else {
      return false;
    }
  }

  private IHyperlink[] createJsfComponentHyperlink(IDOMNode currentNode, IRegion hyperlinkRegion) {
    // For a namespace ending in "/jsf/composite/ui/forms" and the tag "<f:button>", the path is
    // "webContent/resources/ui/forms/button.xhtml".
    String path = "webContent/resources/" + getComponentPath(currentNode) + "/" + currentNode.getLocalName() + ".xhtml";
    IProject project = StructuredModelUtil.getProjectFor(currentNode.getModel());
    var ivyProject = IIvyProject.of(project);
    IFile file = IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, new Path(path));
    // No link is offered when the component file cannot be found in the project or its required
    // projects.
    if (file != null) {
      String label = "Open composite component '" + file.getProjectRelativePath() + "'";
      return new IHyperlink[] { new FileHyperlink(label, hyperlinkRegion, file) };
    }
    else {
      return null;
    }
  }

  /**
   * Takes the text after the first "/jsf/composite/" in the namespace, for example "ui/forms".
   */
  private String getComponentPath(IDOMNode currentNode) {
    return StringUtils.substringAfter(currentNode.getNamespaceURI(), JSF_COMPOSITE_PATH);
  }

  /**
   * Resolves the dialog only when the link is clicked, so detection does not look up user dialogs.
   */
  private static class ComponentHyperlink extends AbstractHyperlink {
    private final String dialogId;
    private final IIvyProject ivyProject;

    public ComponentHyperlink(String dialogId, IRegion hyperlinkRegion, IIvyProject ivyProject) {
      super("Open dialog view '" + dialogId + "'", hyperlinkRegion);
      this.dialogId = dialogId;
      this.ivyProject = ivyProject;
    }

    @Override
    public void open() {
      try {
        IUserDialog userDialog = IProjectUserDialogManager.of(ivyProject.project()).findUserDialog(dialogId);
        EclipseUiUtil.openEditor(userDialog.getViewFile());
      } catch (Exception ex) {
        throw new IvyRuntimeException(ex);
      }
    }
  }
}
