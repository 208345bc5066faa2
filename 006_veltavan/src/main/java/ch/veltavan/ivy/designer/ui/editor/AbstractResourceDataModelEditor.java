/*
 * Base Eclipse editor part for a savable resource data model. Saving, the dirty state, reload,
 * refresh, modifiability and the data model itself all come from a ResourceDataModelEditorDelegate
 * made in the constructor. init sets the site and input, initializes the delegate, titles the part
 * from the input or from the model's storage, then decorates the title icon. While the model is
 * immutable, every title image is swapped for a copy with an overlay in the upper-left corner. The
 * editor owns that copy, reuses it for the same source image, and disposes it when it is replaced
 * or when the editor is disposed. Dirty notifications are posted asynchronously to the display
 * thread.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.swt.icons.DecoratedIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public abstract class AbstractResourceDataModelEditor extends EditorPart implements IResourceDataModelEditor, IModifyable
{
  private final ResourceDataModelEditorDelegate fDelegate;
  private Image decoratedTitleImage;
  private Image titleImageThatWasDecorated;
  /**
   * The overlay is looked up in the named bundle and is null if it is not found;
   * AbstractResourceDataModelFormEditor uses this same descriptor.
   */
  static final ImageDescriptor IMMUTABLE_IMAGE = ResourceLocator.imageDescriptorFromBundle("ch.veltavan.ivy.designer.ide", "$nl$/icons/immutable_overlay.gif").orElse(null);

  public AbstractResourceDataModelEditor()
  {
    fDelegate = new ResourceDataModelEditorDelegate(this);
  }

  public void doSave()
  {
    fDelegate.doSave();
  }

  public void doSave(IProgressMonitor monitor)
  {
    // The progress monitor is ignored; saving goes entirely through the delegate.
    doSave();
  }

  /**
   * Left empty; isSaveAsAllowed returns false.
   */
  public void doSaveAs()
  {
  }

  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    setSite(site);
    setInput(input);
    // The delegate is initialized after site and input are set, and before the else branch below
    // reads the data model from it.
    fDelegate.init();

    if (input != null)
    {
      // When there is an input, its name and tooltip set the title; otherwise the title and
      // tooltip come from the storage name and its portable full path.
      setPartName(input.getName());
      setTitleToolTip(input.getToolTipText());
    }
    else
    {
      // else take name of data model
      setPartName(getDataModel().getStorage().getName());
      setTitleToolTip(getDataModel().getStorage().getFullPath().toPortableString());
    }
    refreshTitleIcon();
  }

  private void refreshTitleIcon()
  {
    // The current image is set again so the override below can add the immutable overlay to it.
    Image titleImage = getTitleImage();
    setTitleImage(titleImage); // decorate icon
  }

  @Override
  protected void setTitleImage(Image titleImage)
  {
    if (getDataModel().isImmutable())
    {
      // The cache is keyed by image identity. For example, setting image A twice creates one
      // decorated copy; switching to image B disposes A's copy and builds a new one.
      if (titleImageThatWasDecorated != titleImage)
      {
        if (decoratedTitleImage != null)
        {
          decoratedTitleImage.dispose();
        }
        ImageDescriptor titleImageDescriptor = ImageDescriptor.createFromImage(titleImage);
        DecoratedIcon decoratedIcon = new DecoratedIcon(titleImageDescriptor, IMMUTABLE_IMAGE, DecoratedIcon.Location.UPPER_LEFT);
        decoratedTitleImage = decoratedIcon.createImage();
        titleImageThatWasDecorated = titleImage;
      }
      titleImage = decoratedTitleImage;
    }
    super.setTitleImage(titleImage);
  }

  protected void setProjectNameAsEditorTitle()
  {
    // The part name becomes the project name only for storage that is a resource; otherwise the
    // name from init is kept.
    if (getDataModel().getStorage().isResource())
    {
      setPartName(getDataModel().project().name());
    }
  }

  public boolean isDirty()
  {
    return fDelegate.isDirty();
  }

  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public boolean isSaveOnCloseNeeded()
  {
    // stopEditing runs first, so anything it commits is reflected in the dirty state that the
    // superclass check reads.
    stopEditing();
    return super.isSaveOnCloseNeeded();
  }

  public void stopEditing()
  {
    // may be overwritten by extending class
  }

  @Override
  public void dispose()
  {
    // The decorated copy is disposed after the superclass and the delegate, and the field is
    // nulled so a second dispose call does not dispose it again.
    super.dispose();
    fDelegate.dispose();
    if (decoratedTitleImage != null)
    {
      decoratedTitleImage.dispose();
      decoratedTitleImage = null;
    }
  }

  @Override
  public void fireDirtyStateChanged()
  {
    Display display = getSite().getShell().getDisplay();
    // Posted with asyncExec, so this may be called from any thread and the dirty event fires later
    // on the display thread.
    display.asyncExec(() -> {
        firePropertyChange(IEditorPart.PROP_DIRTY);
    });
  }

  @Override
  public void closeWithoutSave()
  {
    fDelegate.closeWithoutSave();
  }

  @Override
  public ISavableResourceDataModel getDataModel()
  {
    return fDelegate.getDataModel();
  }

  @Override
  public boolean isSaving()
  {
    return fDelegate.isSaving();
  }

  @Override
  public boolean canModify()
  {
    return fDelegate.canModify();
  }

  @Override
  public void refresh(Object hint)
  {
    fDelegate.refresh(hint);
  }

  @Override
  public void reload()
  {
    fDelegate.reload();
  }

  @Override
  public boolean validateDataModel()
  {
    // No validation is done here; it always reports the model as valid.
    return true;
  }

  @Override
  public boolean isActive()
  {
    return fDelegate.isActive();
  }

  @Override
  public boolean isImmutable()
  {
    return fDelegate.isImmutable();
  }

}
