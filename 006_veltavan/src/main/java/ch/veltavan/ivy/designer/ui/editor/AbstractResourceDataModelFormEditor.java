/*
 * Multi-page form counterpart of AbstractResourceDataModelEditor, with the same delegate-based
 * design. Saving, the dirty state, reload, refresh and modifiability all go through a
 * ResourceDataModelEditorDelegate. Title handling is also the same: part name and tooltip come
 * from the input or the storage, and the title icon gets the immutable overlay while the model is
 * immutable. It reuses that editor's overlay descriptor. The differences are that FormEditor.init
 * sets the site and input, doSaveAs performs a normal save, and addPages is left empty.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.swt.icons.DecoratedIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public abstract class AbstractResourceDataModelFormEditor extends FormEditor implements IResourceDataModelEditor, IModifyable
{
  private final ResourceDataModelEditorDelegate delegate;
  private Image decoratedTitleImage;
  private Image originalTitleImageThatWasDecorated;

  public AbstractResourceDataModelFormEditor()
  {
    this.delegate = new ResourceDataModelEditorDelegate(this);
  }

  public void doSave()
  {
    delegate.doSave();
  }

  public void doSave(IProgressMonitor monitor)
  {
    // The progress monitor is ignored; saving goes entirely through the delegate.
    doSave();
  }

  public void doSaveAs()
  {
    // Save-as writes to the same model as a normal save, while isSaveAsAllowed still returns
    // false.
    doSave();
  }

  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public boolean isSaving()
  {
    return delegate.isSaving();
  }

  @Override
  public void closeWithoutSave()
  {
    delegate.closeWithoutSave();
  }

  @Override
  public void fireDirtyStateChanged()
  {
    Display display = getSite().getShell().getDisplay();
    // Posted with asyncExec, so callers on any thread are fine and the dirty event fires later on
    // the display thread.
    display.asyncExec(() -> {
      firePropertyChange(IEditorPart.PROP_DIRTY);
    });
  }

  public boolean isDirty()
  {
    return delegate.isDirty();
  }

  @Override
  public ISavableResourceDataModel getDataModel()
  {
    return delegate.getDataModel();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // FormEditor.init sets the site and input first; the delegate is initialized after that, and
    // before the else branch reads the data model.
    super.init(site, input);
    delegate.init();
    if (input != null)
    {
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
      // The cache is keyed by image identity: the same source image reuses the decorated copy,
      // while a different one disposes the old copy and builds a new one.
      if (originalTitleImageThatWasDecorated != titleImage)
      {
        if (decoratedTitleImage != null)
        {
          decoratedTitleImage.dispose();
        }
        ImageDescriptor titleImageDescriptor = ImageDescriptor.createFromImage(titleImage);
        // The overlay descriptor is shared with AbstractResourceDataModelEditor and may be null if
        // its bundle lookup failed.
        DecoratedIcon decoratedIcon = new DecoratedIcon(titleImageDescriptor, AbstractResourceDataModelEditor.IMMUTABLE_IMAGE, DecoratedIcon.Location.UPPER_LEFT);
        decoratedTitleImage = decoratedIcon.createImage();
        originalTitleImageThatWasDecorated = titleImage;
      }
      titleImage = decoratedTitleImage;
    }
    super.setTitleImage(titleImage);
  }

  protected void setProjectNameAsEditorTitle()
  {
    // The part name becomes the project name only when the storage is a resource.
    if (getDataModel().getStorage().isResource())
    {
      setPartName(getDataModel().project().name());
    }
  }

  @Override
  public void dispose()
  {
    // The decorated copy is disposed after the superclass and the delegate, and the field is
    // nulled so a repeated dispose skips it.
    super.dispose();
    delegate.dispose();
    if (decoratedTitleImage != null)
    {
      decoratedTitleImage.dispose();
      decoratedTitleImage = null;
    }
  }

  @Override
  public boolean canModify()
  {
    return delegate.canModify();
  }

  @Override
  public void refresh(final Object hint)
  {
    delegate.refresh(hint);
  }

  @Override
  public void reload()
  {
    delegate.reload();
  }

  /**
   * Adds no pages here; subclasses override it to add their form pages.
   */
  protected void addPages()
  {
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
    return delegate.isActive();
  }

  @Override
  public boolean isImmutable()
  {
    return delegate.isImmutable();
  }

}
