/*
 * Implements the paste command of the content tree. It takes what the CMS clipboard holds and
 * either copies one content object value into the selected content object or copies whole content
 * objects beneath it. run checks permission through isPermitted, which needs a single selection
 * and then isPastePermitted. A value paste runs directly in run, with prompts for overwriting and
 * for unsaved editor changes. An object paste is handed to a CopyJob that runs as a workspace job.
 * The clipboard and the selected target are read from CMSClipboard and contentObject() again on
 * each call.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.bulk.CmsBulkChange;
import ch.veltavan.ivy.cm.impl.ContentObjectCopier;
import ch.veltavan.ivy.cm.impl.ContentObjectValueCopier;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditor;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

public class PasteContentAction extends ContentAction 
{
  /**
   * Title used by every dialog shown while pasting a value, including the refusal message in run.
   */
  private static final String DIALOG_TITLE_PASTE_COV = "Paste content object value";

  public PasteContentAction(CmsTreeCoActionManager actionManager) 
  {
    super(actionManager);
  }

  @Override
  public String getText() 
  {
    // JFace shows the part after the tab as the accelerator hint, so the menu reads "Paste" with
    // "Ctrl+V" aligned to the right.
    return "Paste\tCtrl+V";
  }

  @Override
  public String getToolTipText() 
  {
    return "Pastes last copied content";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    // The icon factory result is cast to an SWT Image and wrapped, so the descriptor refers to
    // that existing image.
    Image image = (Image) IconFactory.get().getPaste(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }
  
  @Override
  public void run() 
  {
    boolean isCopyingCov = CMSClipboard.isCopyingCov();
    Object clip = CMSClipboard.getFirstCopied();
    // This check runs before isPermitted so the user gets an explanation; isPermitted alone would
    // also refuse this case and the paste would silently do nothing.
    if (isCopyingCov && isCopyToItsContentObject((ContentObjectValue) clip))
    {
      MessageDialog.openInformation(getShell(), DIALOG_TITLE_PASTE_COV, "Cannot paste a content object value to its parent content object");
      return;
    }
    if (isPermitted())
    {
      if (isCopyingCov)
      {
        handlePasteCov((ContentObjectValue) clip);
      }
      else
      {        
        // getSrcCoListFromClip builds a new list now, so the job works on the clipboard contents
        // as they are when the user pastes.
        Job copyJob = new CopyJob(contentObject(), getSrcCoListFromClip());
        copyJob.setPriority(Job.SHORT);
        copyJob.schedule();
      }
    }
  }
  
  /**
   * Keeps only the ContentObject entries of the clipboard, in clipboard order.
   */
  private List<ContentObject> getSrcCoListFromClip()
  {
    return CMSClipboard.getClipboard().stream().
        filter(ContentObject.class::isInstance).
        // filter() filters (removes) all elements which don't satisfy the predicate
        // because of the first filter now only elements which can be cast to ContentObject are left
        // so we can cast all with a map without risking a CastException
        map(e -> (ContentObject)e).
        collect(Collectors.toList());
  }

  /**
   * If the target already has a value in the source locale, it is overwritten only after the user
   * confirms. Otherwise the value returned by value().get for that locale becomes the destination.
   * In both cases unsaved edits in an open editor must be discarded first.
   */
  private void handlePasteCov(ContentObjectValue srcCov) 
  {
    ContentObject targetObject = contentObject();
    ContentObjectValue destCov = getCovByLanguage(targetObject, srcCov.locale());

    if (destCov != null) 
    {
      // Answering no leaves the existing value untouched, and no editor prompt follows.
      if (MessageDialog.openQuestion(getShell(), DIALOG_TITLE_PASTE_COV, "There is already a value in the same locale. Do you want to overwrite the current value?")) 
      {
        if (discardChangesIfEditing(targetObject)) 
        {
          new ContentObjectValueCopier(srcCov).copy(destCov);
        }
      }
    } 
    else 
    {
      if (discardChangesIfEditing(targetObject)) 
      {
        ContentObjectValue copy = targetObject.value().get(srcCov.locale());
        new ContentObjectValueCopier(srcCov).copy(copy);        
      }
    }
  }

  /**
   * Linear scan that returns the first value whose locale equals the given one, or null. Locale
   * equality is exact, so de_CH does not match de.
   */
  private static ContentObjectValue getCovByLanguage(ContentObject contentObject, Locale language) 
  {
    for (ContentObjectValue cov : contentObject.values()) 
    {
      if (cov.locale().equals(language)) 
      {
        return cov;
      }
    }
    return null;
  }

  /**
   * Returns true when no editor is open for the object or the open editor has no unsaved changes.
   * Otherwise it brings that editor to the front and asks the user. On yes, the editor is reloaded
   * before the caller copies, which discards its edits, and the method returns true. On no, it
   * returns false and the paste is abandoned.
   */
  private boolean discardChangesIfEditing(ContentObject contentObject) 
  {
    ContentEditor contentEditor = CmsHelper.findOpeningEditor(contentObject);

    if (contentEditor != null && contentEditor.isDirty()) 
    {
      IWorkbenchPage page = contentEditor.getSite().getPage();
      page.bringToTop(contentEditor);
      if (MessageDialog.openQuestion(getShell(), DIALOG_TITLE_PASTE_COV, "You have unsaved changes in this content object. All the changes will be discarded. Do you want to continue?")) 
      {
        contentEditor.reloadContentEditor();
        return true;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  private boolean isPastePermitted() 
  {
    // Nothing can be pasted from an empty clipboard or into an immutable project.
    if (CMSClipboard.isEmpty() || CmsHelper.isProjectImmutable(contentObject()))
    {
      return false;
    }
    
    if (CMSClipboard.isCopyingCov()) 
    {
      ContentObjectValue sourceValue = (ContentObjectValue) CMSClipboard.getFirstCopied();
      if (isCopyToItsContentObject(sourceValue))
      {
        return false;
      }
      // A value may only go into an object of the same content object type as the value's current
      // parent.
      return isAddingPermitted(sourceValue.parent().meta().contentObjectType(), true);
    }

    return checkPastePermitForCO();
  }
  
  /**
   * Treats every clipboard entry as a ContentObject. It refuses the whole paste as soon as one
   * entry is the target itself or one of the target's ancestors, or its type may not be added.
   */
  private boolean checkPastePermitForCO()
  {
    for (Object clip : CMSClipboard.getClipboard())
    {
      ContentObject co = (ContentObject) clip;
      
      // The trailing slash makes the prefix test work on whole path segments. For source /a/b, a
      // target of /a/b/c gives "/a/b/c/", which starts with "/a/b/" and is refused. A target of
      // /a/bc gives "/a/bc/", which does not and is allowed.
      String targetUri = contentObject().uri()+"/";
      String srcUri = co.uri()+"/";
      
      if (targetUri.startsWith(srcUri))
      {
        return false;
      }
      
      // With onlySameType false, isAddingPermitted refuses only when there is no target object.
      if (!isAddingPermitted(co.meta().contentObjectType(), false)) 
      {
        return false;
      }
    }
    
    return true;
  }

  /**
   * Checks if {@link ContentObjectValue} would be copied to its parent {@link ContentObject}
   * 
   * @param sourceValue source {@link ContentObjectValue}
   * @return true if value would be copied to its parent object, false otherwise
   */
  private boolean isCopyToItsContentObject(ContentObjectValue sourceValue)
  {
    //health check. do not allow to copy a value to its parent object
    if ( sourceValue.parent().equals(contentObject()) )
    {
      return true;
    }
    
    return false;
  }

  /**
   * Refuses when no target object is selected. When onlySameType is true, the target's type must
   * equal storeType. Otherwise any type is accepted.
   */
  private boolean isAddingPermitted(ContentObjectType storeType, boolean onlySameType) 
  {
    ContentObject targetObject = contentObject();
    if (targetObject == null) 
    {
      return false;
    } 

    else if (onlySameType) 
    {
      return targetObject.meta().contentObjectType().equals(storeType);
    } 
    else 
    {
      return true;
    }
  }
  
  /**
   * Background job that copies each listed object under parent, then selects and expands the last
   * copy in the tree.
   */
  class CopyJob extends WorkspaceJob
  {
    private final ContentObject parent;
    private final List<ContentObject> contentObjectsToCopy;

    public CopyJob(ContentObject parent, List<ContentObject> contentObjectsToCopy)
    {
      super("Copy content object");
      this.parent = parent;
      this.contentObjectsToCopy = contentObjectsToCopy;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) 
    {
      // The copying runs on the job's worker thread. The tree selection touches widgets, so it is
      // passed synchronously to the UI thread.
      ContentObject co = create();
      if (co != null)
      {
        SwtRunnable.execSync(() -> {
          getCmsTreeActionManager().selectWithExpandChildren(co);
        });
      }
      return Status.OK_STATUS;
    }
    
    /**
     * SneakyThrows lets checked exceptions from the copy or from closing the bulk change escape
     * without a throws clause.
     */
    @SneakyThrows
    private ContentObject create()
    {
      ContentObject co = null;
      // The bulk change wraps all the copies and is closed after the loop, including when a copy
      // throws.
      try (CmsBulkChange bulk = new CmsBulkChange(contentObjectsToCopy))
      {
        for (ContentObject contentObjectToCopy : contentObjectsToCopy)
        {
          co = new ContentObjectCopier(contentObjectToCopy).copy(parent);
        }
      }
      // Only the result of the last copy is returned. It is null when the list is empty, and then
      // nothing is selected.
      return co;
    }
  }

  @Override
  public boolean isPermitted() 
  {
    // Paste needs exactly one selected target.
    if (!isSingleSelect()) 
    {
      return false;
    }

    return isPastePermitted();
  }
}
