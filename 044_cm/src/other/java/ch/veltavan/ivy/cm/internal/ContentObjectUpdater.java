/*
 * Renames a content object inside a workspace run. It first collects the data of all descendants
 * from the object's current key and rewrites their URIs from oldUri to newUri. It then writes the
 * object's own data with the new name, URI, author and current date in the same transaction. For
 * file-based implementations the key is built from the CMS key and a URI. The object's data handle
 * is therefore re-read under the key for newUri, so later reads address the renamed object.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

class ContentObjectUpdater implements IWorkspaceRunnable
{
  final ContentObject contentObject;
  private final IPersistentTransaction transaction;
  private final String oldUri;
  private final String newUri;
  private final String user;
  private final String newName;

  ContentObjectUpdater(ContentObject object, IPersistentTransaction transaction,
          String oldUri, String newUri, String user, String newName)
  {
    contentObject = object;
    this.transaction = transaction;
    this.oldUri = oldUri;
    this.newUri = newUri;
    this.user = user;
    this.newName = newName;
  }

  @Override
  public void run(IProgressMonitor monitor) throws CoreException
  {
    List<ContentObjectData> allDescendants = new ArrayList<ContentObjectData>();
    // Descendants are gathered before any URI changes, while they can still be found under the old
    // key.
    contentObject.collectDescendantsData(transaction, contentObject.getKey(), allDescendants);
    contentObject.fixUriOfDescendants(transaction, allDescendants, oldUri, newUri, user);
    ContentObjectData data = contentObject.getData(transaction)
            .setName(newName)
            .setUri(newUri);
    data = data
            .setChangedBy(user)
            .setChanged(new Date());
    contentObject.writeData(transaction, data);
    if (CmUtil.isFileBasedImplementation(data.getKey()))
    {
      CmKey oldKey = (CmKey)data.getKey();
      // The new key comes from the same CMS key combined with newUri.
      CmKey newKey = oldKey.getCmsKey().getCoKey(newUri);
      IPersistentObjectHandle<ContentObjectData> newHandle = contentObject.getClassPersistencyService().read(transaction, newKey);
      contentObject.setDataHandle(newHandle);
    }
  }

}
