/*
 * Walks Eclipse resource deltas and turns workspace changes into composite taglib events fired
 * through the locator. A changed pom.xml rebuilds the whole model, a project that is no longer
 * accessible drops that project's tags, and XHTML files under the project's resources folder
 * within the web content are handled as added, removed or changed. The return value of visit
 * decides whether the walk descends into a resource's children.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import ch.veltavan.ivy.dialog.jsf.taglib.IvyComponentTaglibLocator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jst.jsf.common.ui.internal.utils.WebrootUtil;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/**
 * Visitor for handling composite component change events.
 * 
 */
public class CompositeComponentVisitor implements IResourceDeltaVisitor {

  /**
   * Taken from the locator, so the visitor and the locator share one model and its changed-URI
   * state.
   */
  private final CompositeComponentModelCreator fModelCreator;
  private final CompositeComponentLocator fTagLibLocator;

  public CompositeComponentVisitor(CompositeComponentLocator tagLibLocator) {

    fTagLibLocator = tagLibLocator;
    fModelCreator = tagLibLocator.getModelCreator();
  }

  /**
   * Returning true descends into children. An empty project-relative path means the workspace
   * root, which is always descended. After a pom is handled the walk still continues into the
   * checks below.
   */
  public boolean visit(IResourceDelta resourceDelta) throws CoreException {

    IPath resourcePath = resourceDelta.getProjectRelativePath();
    IPath fullPath = resourceDelta.getFullPath();
    
    if (resourcePath.isEmpty()) {
        return true;
    }
    
    // Because the path is project-relative, this matches only the pom at the project root.
    if ("pom.xml".equals(resourcePath.toString())) {
        visitPOM(resourceDelta);
    }

    IProject project = resourceDelta.getResource().getProject();
    if (!project.isAccessible()) {
        handleClosedProject(project);
        return false;
    }
    
    IPath webContentPath = WebrootUtil.getWebContentPath(project);
    if (webContentPath != null && webContentPath.isPrefixOf(fullPath)) {
        // The web content folder itself is descended so that its resources folder can be reached.
        if (webContentPath.toString().equals(fullPath.toString())) {
            return true;
        }
        IPath resourcesPath = CompositeComponentHelper.getResourcesPath(project);
        if (resourcesPath.isPrefixOf(fullPath)) {
            String fileExtension = resourcePath.getFileExtension();
            // Matching XHTML files are handled here and not descended; other resources under the
            // resources folder, such as subfolders, are descended.
            if (fileExtension != null && "xhtml".equalsIgnoreCase(fileExtension)) {
              visitXHTML(resourceDelta);            
              return false;
            }
            
            return true;
        }
        return false;
    }
    
    return false;
  }

  /**
   * Only content or replace changes to the pom trigger a full rebuild; added or removed poms are
   * ignored.
   */
  private void visitPOM(IResourceDelta resourceDelta) 
  {
    switch (resourceDelta.getKind()) {
    case IResourceDelta.CHANGED:
        int flags = resourceDelta.getFlags();
        if ((flags & IResourceDelta.CONTENT) != 0 || 
            (flags & IResourceDelta.REPLACED) != 0) {
            IProject project = resourceDelta.getResource().getProject();
            IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(project);
            fTagLibLocator.fireChangedEvents(
                    fModelCreator.createAllTagLibChangedEvents(fTagLibLocator, ivyProject));
          }
        break;
    }
  }

  private void visitXHTML(IResourceDelta resourceDelta) 
  {
      switch (resourceDelta.getKind()) {
      case IResourceDelta.ADDED :
          handleXHTMLAdded((IFile) resourceDelta.getResource());
          break;
      case IResourceDelta.REMOVED :
          handleXHTMLRemoved((IFile) resourceDelta.getResource());
          break;
      case IResourceDelta.CHANGED :
          int flags = resourceDelta.getFlags();
          if ((flags & IResourceDelta.CONTENT) != 0 || 
              (flags & IResourceDelta.REPLACED) != 0) {
              handleXHTMLChanged((IFile) resourceDelta.getResource());
          }
          break;
      }
  }

  /**
   * Every tag whose handler class equals the project name is removed, and events are fired for the
   * URIs that lost tags.
   */
  private void handleClosedProject(IProject project) 
  {
    fTagLibLocator.fireChangedEvents(
            fModelCreator.createTagLibRemovedEventsByProject(fTagLibLocator, 
                    project.getName()));
  }

  private void handleXHTMLAdded(IFile viewFile) 
  {
    // Only files accepted as component sources are added to the model.
    if (IvyComponentTaglibLocator.isComponentSource(viewFile)) {
        CompositeResource composite = CompositeComponentHelper
                .createCompositeComponent(viewFile);
        if (composite != null) {
            fTagLibLocator.fireChangedEvents(
                    fModelCreator.createTagLibAddedEvents(fTagLibLocator, composite));
        }
    }
  }

  /**
   * A composite is built from the file without checking whether it is a component source. Its tags
   * are found by name and project and then removed.
   */
  private void handleXHTMLRemoved(IFile viewFile) 
  {
    CompositeResource composite = CompositeComponentHelper
            .createCompositeComponent(viewFile);
    if (composite != null) {
        fTagLibLocator.fireChangedEvents(
                fModelCreator.createTagLibRemovedEvents(fTagLibLocator, composite));
    }
  }

  /**
   * With no existing tags, the file is treated as added if it is now a component source. With
   * existing tags, it is updated if it is still a component source and removed otherwise.
   */
  private void handleXHTMLChanged(IFile viewFile) 
  {
    CompositeResource composite = CompositeComponentHelper
            .createCompositeComponent(viewFile);

    if (composite != null) {
        Map<String, List<FaceletTaglibTag>> tagLibTags = fModelCreator.findTagLibTags(composite);
        if (tagLibTags.isEmpty()) {
            if (IvyComponentTaglibLocator.isComponentSource(viewFile)) {
                // new composite 
                handleXHTMLAdded(viewFile);
            }
        }
        else {
            if (IvyComponentTaglibLocator.isComponentSource(viewFile)) {
                // update
                fModelCreator.updateTaglibTags(tagLibTags.keySet(), composite);
                // The tags are looked up again after the replacement so that the events carry the
                // newly built tag objects.
                Map<String, List<FaceletTaglibTag>> updatedTagLibTags = fModelCreator.findTagLibTags(composite);
                handleCompositeUpdated(updatedTagLibTags);
            }
            else {
                // composite removed
                handleXHTMLRemoved(viewFile);
            }
        }
    }
  }

  private void handleCompositeUpdated(Map<String, List<FaceletTaglibTag>> tagLibTags) {
    fTagLibLocator.fireChangedEvents(
        fModelCreator.createTagLibUpdatedEvents(fTagLibLocator, tagLibTags));
  }
}
