/*
 * Keeps the content tree view and the editors in step in both directions while linking is on.
 * setLinkedWithEditor switches linking. Turning it on registers a part listener on the workbench
 * page and a mouse listener on the tree, then selects the tree node for the active editor; turning
 * it off removes both. From an editor, a content editor selects its content object, while HTML and
 * process editors select a folder whose namespace comes from the file's project-relative path.
 * From the tree, a plain left click on a content object brings a matching open editor to the
 * front.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.link;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditor;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeComposite;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

public class LinkPartEditorHandler
{
  private static final char CHAR_SLASH = '/';
  private static final char CHAR_DOT = '.';
  private static final String WEB_EDITOR_ID = "ch.veltavan.ivy.designer.webeditor";
  /**
   * Path fragments that decide which namespace mapping findCoNamespace applies.
   */
  private static final String FOLDER_SRC_HD = "src_hd";
  private static final String FOLDER_SRC_RD = "src_rd";
  private static final String FOLDER_SRC_PROCESSES = "processes";
  /**
   * Root namespaces: dialog paths are placed under /Dialogs and process files under /ProcessPages.
   */
  private static final String FOLDER_DIALOGS = "/Dialogs";
  private static final String FOLDER_PROCESS_PAGES = "/ProcessPages";

  /**
   * Both listeners are created lazily on first use and then reused, so removeLinkListeners
   * detaches the same instances that were added.
   */
  private LinkWithEditorPartListener fLinkFromEditorToCOListener;
  private MouseAdapter fLinkFromCOToEditorAdapter;
  private final CmsViewPart fCmsViewPart;
  /**
   * Read by the linking paths; when it is false, editor activation selects nothing.
   */
  private boolean fIsLinkedEditor;
 
  public LinkPartEditorHandler(CmsViewPart cmsViewPart)
  {
    fCmsViewPart = cmsViewPart;
  }
  
  private void addLinkListeners()
  {
    if (isLinkedWithEditor())
    {
      addLinkFromEditorToCOListener();
      addLinkFromCOToEditorListener();
    }
  }

  private void addLinkFromEditorToCOListener()
  {
    if (fLinkFromEditorToCOListener == null)
    {
      fLinkFromEditorToCOListener = new LinkWithEditorPartListener(fCmsViewPart);
    }
    fCmsViewPart.getSite().getPage().addPartListener(fLinkFromEditorToCOListener);
  }

  private void addLinkFromCOToEditorListener()
  {
    if (fLinkFromCOToEditorAdapter == null)
    {
      fLinkFromCOToEditorAdapter = new LinkFromCOToEditorAdapter();
    }
    fCmsViewPart.getTreeComposite().getTree().addMouseListener(fLinkFromCOToEditorAdapter);
  }

  /**
   * Removes all registered link listeners
   */
  public void removeLinkListeners()
  {
    if (fLinkFromEditorToCOListener != null)
    {
      fCmsViewPart.getSite().getPage().removePartListener(fLinkFromEditorToCOListener);
    }
    if (fLinkFromCOToEditorAdapter != null)
    {
      CmsTreeComposite cmsTreeComposite = fCmsViewPart.getTreeComposite();
      // The tree may already be disposed when the view closes, so the mouse listener is removed
      // only from a live tree.
      if (!cmsTreeComposite.isDisposed() && !cmsTreeComposite.getTree().isDisposed())
      {
        cmsTreeComposite.getTree().removeMouseListener(fLinkFromCOToEditorAdapter);
      }
    }
  }
  
  /**
   * Brings the first open editor that matches the clicked object to the top; nothing happens for
   * an object that no longer exists or when no editor matches. getEditor(true) restores editors
   * not yet instantiated so their inputs can be compared. Value objects match a content editor
   * showing an equal object, and folders match an HTML or process editor whose derived namespace
   * equals the folder's uri in the same project.
   */
  private void activeEditorBySelectingCO(ContentObject co)
  {
    if (!co.exists())
    {
      return;
    }
    IWorkbenchPage activePage = CmsHelper.getActivePage();
    IEditorReference[] editors = activePage.getEditorReferences();
    for (IEditorReference editor : editors)
    {
      IEditorPart editorPart = editor.getEditor(true);
      if (co.meta().contentObjectType() != ContentObjectType.FOLDER)
      {
        // value co is selected
        if (editorPart instanceof ContentEditor && co.equals(((ContentEditor) editorPart).getContentObject()))
        {
          activePage.bringToTop(editorPart);
          return;
        }
      }
      else
      {
        // folder co is selected
        if ((isHtmlEditor(editorPart) || isProcessEditor(editorPart)) && isCorrespondingEditor(editorPart, co))
        {
          activePage.bringToTop(editorPart);
          return;
        }
      }
    }
  }

  /**
   * Both the namespace and the Eclipse project name must match, so an equal namespace in another
   * project is rejected. The editor input is cast to FileEditorInput without a check.
   */
  private boolean isCorrespondingEditor(IEditorPart editorPart, ContentObject co)
  {
    String coNamespace = findCoNamespace(editorPart);
    if (coNamespace != null && coNamespace.equals(co.uri()))
    {
      String projectNameOfCO = ContentManagementNavigationUtil.toEclipseProject(co.cms()).getName();
      String projectNameOfEditor = ((FileEditorInput) editorPart.getEditorInput()).getFile().getProject().getName();
      if (projectNameOfCO.equals(projectNameOfEditor))
      {
        return true;
      }
    }

    return false;
  }
  
  /**
   * when an editor is activated, find out the corresponding namespace-folder or co and select it
   * 
   * @param activeEditor the active-editor
   */
  public void linkToCoFromActivatedEditor(IEditorPart activeEditor)
  {
    // Both branches check the linked flag themselves, so calling this while linking is off changes
    // nothing; other editor kinds are ignored.
    if (activeEditor instanceof ContentEditor)
    {
      selectCorrespondingCo((ContentEditor) activeEditor);
    }
    else if (isHtmlEditor(activeEditor) || isProcessEditor(activeEditor))
    {
      // link to corresponding namespace-node
      linkFromEditorToNamespaceNode(activeEditor);
    }
  }
  
  /**
   * Looks up the folder for the editor's namespace in the content management system of the editor
   * file's own project. If the folder is absent, a fixed root folder is selected instead. A path
   * outside the three source folders gives no namespace, and then nothing is selected.
   */
  private void linkFromEditorToNamespaceNode(IEditorPart activeEditor)
  {
    if (isLinkedWithEditor())
    {
      String coNamespace = findCoNamespace(activeEditor);
      if (coNamespace == null)
      {
        return;
      }
      
      IFile file = ((FileEditorInput) activeEditor.getEditorInput()).getFile();
      IIvyProject ivyProject = IIvyProject.of(file.getProject());
      Optional<ContentObject> coFolder = ContentManagementManager.instance().cms(ivyProject.project()).get(coNamespace);
      CmsTreeControl treeControl = fCmsViewPart.getTreeControl();
      if (coFolder.isEmpty())
      {
        // link to ancestor-folder
        treeControl.select(determineAncestorFolder(ivyProject, activeEditor), 0);          
      }
      else
      {
       treeControl.select(coFolder.get(), 0);
      }
    }
  }
  
  private boolean isHtmlEditor(IEditorPart activeEditor)
  {
    if (activeEditor != null && WEB_EDITOR_ID.equals(activeEditor.getEditorSite().getId()))
    {
      return true;
    }
    
    return false;
  }
  
  private boolean isProcessEditor(IEditorPart activeEditor)
  {
    if (activeEditor != null && "ch.veltavan.glsp.eclipse.editor".equals(activeEditor.getEditorSite().getId()))
    {
      return true;
    }
    
    return false;
  }
  
  private String findCoNamespace(IEditorPart activeEditor)
  {
    IFile file = ((FileEditorInput) activeEditor.getEditorInput()).getFile();
    IPath path = file.getProjectRelativePath();
    String relPath = path.toString();

    String coNamespace = null;
    // contains matches the fragment anywhere in the path; the fragments are tried in the order
    // src_hd, src_rd, processes, and the first hit decides.
    if(relPath.contains(FOLDER_SRC_HD))
    {
      coNamespace = getDialogsCoNamspace(relPath, FOLDER_SRC_HD);
    }
    else if(relPath.contains(FOLDER_SRC_RD))
    {
      coNamespace = getDialogsCoNamspace(relPath, FOLDER_SRC_RD);
    }
    else if (relPath.contains(FOLDER_SRC_PROCESSES))
    {
      coNamespace = getProcessPagesCoNamespace(relPath);
    }
    
    return coNamespace;
  }

  /**
   * Drops every folder from processes down to the file, and then the last extension, keeping only
   * the file name. Example: for 'processes/a/Main.mod' the target is 'processes/a', which leaves
   * '/Main.mod', then '/Main', giving '/ProcessPages/Main'.
   */
  private String getProcessPagesCoNamespace(String relPath)
  {
    String tmpPath = relPath;
    int lastIndexOfSlash = tmpPath.lastIndexOf(CHAR_SLASH);
    String target = tmpPath.substring(tmpPath.indexOf(FOLDER_SRC_PROCESSES), lastIndexOfSlash);
    tmpPath = tmpPath.replace(target, "");
    //cut file extension
    tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf(CHAR_DOT));
    //add /ProcessPages to namespace
    return (FOLDER_PROCESS_PAGES + tmpPath);
  }

  /**
   * Removes the source folder name and the file name, keeping the folders in between. Example:
   * 'src_hd/foo/Bar/Bar.xhtml' becomes '/foo/Bar/Bar.xhtml', then '/foo/Bar', giving
   * '/Dialogs/foo/Bar'. replace removes every occurrence of the fragment, not just the first.
   */
  private String getDialogsCoNamspace(String relPath, String replacedTarget)
  {
    String tmpPath = relPath;
    tmpPath = tmpPath.replace(replacedTarget, "");
    //cut filename
    tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf(CHAR_SLASH));
    //add /Dialogs to namespace
    return (FOLDER_DIALOGS + tmpPath);
  }
  
  /**
   * Returns Object because the fallback is either the /ProcessPages or /Dialogs folder or, when
   * that folder is missing too, the content management system itself; the tree is asked to select
   * whichever is found.
   */
  private Object determineAncestorFolder(IIvyProject ivyProject, IEditorPart activeEditor)
  {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(ivyProject.project());
    ContentObject folderCO = null;
    if (isProcessEditor(activeEditor))
    {
      folderCO = cms.get(FOLDER_PROCESS_PAGES).orElse(null);
    }
    else
    {
      folderCO = cms.get(FOLDER_DIALOGS).orElse(null);
    }
    
    if(folderCO != null)
    {
      return (Object)folderCO;
    }
    else
    {
      return (Object)cms;
    }
  }

  /**
   * if a corresponding content object was found: select it
   * 
   * @param activedEditor the activated ContentEditor
   */
  private void selectCorrespondingCo(ContentEditor activedEditor)
  {
    if (activedEditor != null && isLinkedWithEditor())
    {
      fCmsViewPart.getTreeControl().select(activedEditor.getContentObject(), 0);
    }
  }
  
  /**
   * The flag is set before the listeners are added because the add and link methods read it.
   * Turning linking on also syncs the tree with the current active editor at once, using the same
   * two branches as linkToCoFromActivatedEditor.
   */
  public void setLinkedWithEditor(boolean linkedWithEditor)
  {
    fIsLinkedEditor = linkedWithEditor;
    if (linkedWithEditor)
    {
      // link tree if editor is linked on turning on
      addLinkListeners();
      IEditorPart activeEditor = CmsHelper.getActiveEditor();
      if(activeEditor instanceof ContentEditor)
      {
        selectCorrespondingCo((ContentEditor) activeEditor);
      }
      else if (isHtmlEditor(activeEditor) || isProcessEditor(activeEditor))
      {
        // link to corresponding namespace-node
        linkFromEditorToNamespaceNode(activeEditor);
      }
    }
    else
    {
      removeLinkListeners();
    }
  }
  
  public boolean isLinkedWithEditor()
  {
    return fIsLinkedEditor;
  }
 
  /**
   * Raises an editor only when a plain left-button press and its release happen at the same tree
   * coordinates, so a drag opens nothing.
   */
  private class LinkFromCOToEditorAdapter extends MouseAdapter
  {
    private Point fLastClickPosition;

    @Override
    public void mouseDown(MouseEvent event)
    {
      // Clicks with a modifier key and other buttons are not recorded, so they never bring an
      // editor forward.
      if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.NONE && event.button == 1)
      {
        fLastClickPosition = new Point(event.x, event.y);
      }
    }

    @Override
    public void mouseUp(MouseEvent event)
    {
      if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.NONE && event.button == 1)
      {
        Point currentClickPoint = new Point(event.x, event.y);
        // only activate the CO if the mouse is released where it was pressed
        if (currentClickPoint.equals(fLastClickPosition))
        {
          // Only the first selected element is used, and only when it is a content object.
          List<Object> selection = fCmsViewPart.getTreeComposite().getSelectionProvider().getSelectedElements();
          if (!selection.isEmpty())
          {
            Object target = selection.get(0);
            if (target instanceof ContentObject)
            {
              activeEditorBySelectingCO((ContentObject) target);
            }
          }
        }
      }
     }
  }
}
