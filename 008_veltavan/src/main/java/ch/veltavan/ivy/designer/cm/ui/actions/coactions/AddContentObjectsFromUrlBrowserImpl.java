/*
 * Adds a single file content object from a URL. A URL dialog supplies the address and a temporary
 * file. The descriptor is named from the URL and points at that file. Its mask is set to the URL,
 * and run then shows it in the add dialog.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog.ContentObjectInputUrlDialog;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import org.eclipse.jface.window.Window;

/**
 * Add a content object from a URL entered in a dialog.
 */
public class AddContentObjectsFromUrlBrowserImpl extends AddContentObjectsImpl
{

  public AddContentObjectsFromUrlBrowserImpl(ContentObject parent, CmsTreeCoActionManager actionManager)
  {
    super(parent, actionManager.getShell(), actionManager::select);
  }
  
  @Override
  public void prepareDataForAddCoDialog()
  {
    ContentObjectInputUrlDialog urlDialog = new ContentObjectInputUrlDialog(getShell());
    int result = urlDialog.open();
    // On cancel no descriptor is added, so run skips the add dialog.
    if (result == Window.OK)
    {
      String coName = CmsHelper.computeCoName(urlDialog.getUrl());
      // The value is the temporary file's absolute path, not the URL.
      ContentObjectDescriptor descriptor = new ContentObjectDescriptor(coName, urlDialog.getTempFile().toAbsolutePath().toString(), ContentObjectType.FILE);
      descriptor.setMask(urlDialog.getUrl());
      getContentObjects().add(descriptor);
    }
  }

}
