/*
 * Static helpers for user dialogs. They reach a dialog's part files through the part helper of an
 * internal UserDialog or of a decorator wrapping one, and they collect start and other method
 * signatures. They classify workspace resources as HTML or rich dialog by their first
 * project-relative folder, and they check whether a resource's dialog is offline through the
 * globally injected UserDialogManager. The private constructor prevents instantiation.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialog;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class UserDialogUtil
{
  private UserDialogUtil()
  {
    
  }
  
  /**
   * The decorator is checked first because a decorator is not a UserDialog. Through a decorator,
   * the result is null when the decorator wraps anything other than a UserDialog. Any other dialog
   * type causes an IllegalArgumentException naming the dialog id.
   */
  private static UserDialogPartHelper getUserDialogPartHelper(IUserDialog userDialog)
  {
    if (userDialog instanceof AbstractUserDialogDecorator)
    {
      AbstractUserDialogDecorator decorator = (AbstractUserDialogDecorator)userDialog;
      return decorator.getUserDialogPartHelper();
    }
    
    if (userDialog instanceof UserDialog)
    {
      return ((UserDialog)userDialog).getUserDialogPartHelper();
    }
    
    throw new IllegalArgumentException("Invalid user dialog type: "+userDialog.getId());
  }

  public static IRichDialogDescriptor getInterfaceDescriptor(IUserDialog userDialog)
  {
    return getUserDialogPartHelper(userDialog).getDescriptor(null);
  }
  
  /**
   * The event mappings file is found by its ".eventmappings" extension and loaded by the
   * RICH_DIALOG_EVENT_MAPPING provider. Unlike the helper's getDataModel, this method has no
   * missing-file fallback, so any load failure is rethrown and names the dialog.
   */
  public static IEventMappingSet getEventMappingSet(IUserDialog userDialog)
  {
    try
    {
      UserDialogPartHelper partHelper = getUserDialogPartHelper(userDialog);
      IFile eventMappingFile = partHelper.getResourceFile(".eventmappings");
      IResourceDataModelProvider<?, ?> provider = partHelper.getDataModelProvider(DataModel.RICH_DIALOG_EVENT_MAPPING);
      return (IEventMappingSet)provider.getDataModelFor(eventMappingFile, null);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access event mapping file of "+userDialog, ex);
    }
  }
  
  /**
   * Scans the start methods linearly and returns the first whose name matches, or null if none
   * does. When overloaded start methods share a name, the set's iteration order decides which one
   * is returned. A null name throws NullPointerException.
   */
  public static IRdMethodDesc getStartMethodDescriptionByName(IUserDialog userDialog, String startMethodName)
  {
    Set<IRdMethodDesc> startMethods = userDialog.getStartMethods();
    for (IRdMethodDesc methodDesciption : startMethods)
    {
      if (startMethodName.equals(methodDesciption.getName()))
      {
        return methodDesciption;
      }
    }
    return null;
  }

  /**
   * Produces one signature per start method, in the set's iteration order, and returns an empty
   * list when there are none.
   */
  public static List<MethodSignature> getStartMethodSignatures(IUserDialog userDialog)
  {
    List<MethodSignature> methodSignatures = new ArrayList<>();
    for (IRdMethodDesc methodDesciption : userDialog.getStartMethods())
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }

  public static List<MethodSignature> getMethodSignatures(IUserDialog userDialog)
  {
    List<MethodSignature> methodSignatures = new ArrayList<>();
    for (IRdMethodDesc methodDesciption : userDialog.getMethods())
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }
  
  public static boolean isUserDialogResource(IResource resource)
  {
    if ((UserDialogUtil.isHtmlDialog(resource))
        || (UserDialogUtil.isRichDialog(resource)))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Only resources under the HTML dialog source folder can be offline. Any failure to find the
   * dialog counts as not offline rather than as an error.
   */
  public static boolean isOfflineUserDialogResource(IResource resource)
  {
    if (!UserDialogUtil.isHtmlDialog(resource))
    {
      return false;
    }
    IUserDialog userDialog = findUserDialog(resource);
    if (userDialog != null)
    {
      if (userDialog.isOffline())
      {
        return true;
      }
    }
    return false;
  }

  public static boolean isHtmlDialog(IResource htmlDialogResource)
  {
    return isTechnology(htmlDialogResource, "src_hd");
  }
  
  public static boolean isRichDialog(IResource richDialogResource)
  {
    return isTechnology(richDialogResource, "src_rd");
  }
  
  /**
   * For example, "src_hd/a/Dlg/Dlg.xhtml" has "src_hd" as its first segment and so counts as HTML.
   * The "src_hd" folder itself also matches.
   */
  private static boolean isTechnology(IResource resource, String technologySrcDirectory)
  {
    IPath path = resource.getProjectRelativePath();
    // The project has an empty project-relative path, so segment(0) cannot be read for it.
    if (path.segmentCount() == 0) // Is this the project ?
    {
      return false;
    }
    String firstSegment = path.segment(0); // is this the technology source directory
    if (!technologySrcDirectory.equals(firstSegment))
    {
      return false;
    }
    return true;
  }

  /**
   * The manager is fetched from the global injector on every call. Both a resource without a
   * folder and a ResourceDataModelException give null, so callers cannot tell the two apart.
   */
  private static IUserDialog findUserDialog(IResource resource)
  {
    UserDialogManager userDialogManager = DiCore.getGlobalInjector().getInstance(UserDialogManager.class);
    try
    {
      IResource dialogFolder = getDialogFolderOfResource(resource);
      if (dialogFolder == null)
      {
        return null;
      }
      return userDialogManager.getDataModelFor(dialogFolder, null);
    }
    catch (ResourceDataModelException e)
    {
      return null;
    }
  }

  /**
   * A folder is used as it is, and a file maps to its direct parent. A file nested deeper inside a
   * dialog folder therefore yields a subfolder, not the dialog folder itself.
   */
  private static IContainer getDialogFolderOfResource(IResource resource)
  {
    IContainer dialogFolder;
    if (resource instanceof IContainer)
    {
      dialogFolder = (IContainer)resource;
    }
    else
    {
      dialogFolder = resource.getParent();
    }
    return dialogFolder;
  }
}
