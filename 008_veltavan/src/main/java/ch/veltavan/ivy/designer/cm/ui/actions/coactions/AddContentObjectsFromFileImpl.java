/*
 * Turns a list of file paths into file-type descriptors for the add dialog. Callers or subclasses
 * fill the list returned by getFilePaths before run; prepareDataForAddCoDialog then appends one
 * descriptor per path.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Add one or more file content objects from a list of file paths.
 */
public class AddContentObjectsFromFileImpl extends AddContentObjectsImpl
{
  /**
   * Filled externally through getFilePaths; this class only reads it.
   */
  private final List<String> fFilePaths = new ArrayList<>();

  public AddContentObjectsFromFileImpl(ContentObject parent, CmsTreeCoActionManager actionManager)
  {
    super(parent, actionManager.getShell(), actionManager::select);
  }

  @Override
  public void prepareDataForAddCoDialog()
  {
    // Does not call the base version, so no blank descriptor is added. An empty path list leaves
    // the list empty and the dialog is skipped.
    getContentObjects().addAll(getContentObjectsFromFiles());
  }

  private List<ContentObjectDescriptor> getContentObjectsFromFiles()
  {
    ArrayList<ContentObjectDescriptor> coList = new ArrayList<>();
    for(String filePath : fFilePaths)
    {
      // The descriptor's value is the full path, and its name is derived from that path.
      String coName = CmsHelper.computeCoName(filePath);
      ContentObjectDescriptor descriptor = new ContentObjectDescriptor(coName, filePath, ContentObjectType.FILE);
      coList.add(descriptor);
    }
    return coList;
  }

  public List<String> getFilePaths()
  {
    return fFilePaths;
  }
}
