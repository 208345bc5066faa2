/*
 * Turns an attribute value that names a web path into a link to that file. The file is searched in
 * the edited file's project and in its required projects. A link is offered only when the file is
 * found in a different project than the one being edited.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import ch.veltavan.ivy.dialog.jsf.ui.XmlContentDomUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class IvyRequiredProjectFileHyperlinkDetector extends AbstractHyperlinkDetector {
  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    IDOMNode currentNode = XmlContentDomUtil.getCurrentNode(textViewer, region);
    IDOMAttr currentAttrNode = XmlContentDomUtil.getCurrentAttrNode(currentNode, region);
    if (currentNode != null && currentAttrNode != null) {
      // The attribute value is appended directly. For example, "/layouts/main.xhtml" gives
      // "webContent/layouts/main.xhtml".
      String path = "webContent" + currentAttrNode.getValue();
      IProject project = XmlContentDomUtil.getFile(currentNode).getProject();
      IIvyProject ivyProject = XmlContentDomUtil.getIvyProject(currentNode);
      IFile file = IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, new Path(path));
      // A file found in the edited file's own project gives no link from this detector.
      if (file != null && file.getProject() != project) {
        // The +1 skips the opening quote, so the underline covers only the value text.
        int startOffset = currentAttrNode.getValueRegionStartOffset() + 1;
        IRegion hyperLinkRegion = new Region(startOffset, currentAttrNode.getValue().length());
        return new IHyperlink[] {new FileHyperlink(hyperLinkRegion, file)};
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }

}
