/*
 * Static helpers over user dialogs. They reach a dialog's part helper to load its interface
 * descriptor and event mapping, and they list or search its start methods and method signatures.
 * They also classify workspace resources as HTML dialog resources by their first project-relative
 * path segment. They find the dialog a resource belongs to through the injected UserDialogManager,
 * and they test whether a data class name follows the "<last package>Data" convention.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialog;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class UserDialogUtil
{
  
  /**
   * Private constructor, so the class is never instantiated.
   */
  private UserDialogUtil()
  {
  }

  /**
   * Only decorators and UserDialog instances are accepted, any other implementation throws.
   */
  private static UserDialogPartHelper getUserDialogPartHelper(IUserDialog userDialog)
  {
    // Decorators are checked first and supply their own part helper. Any other implementation than
    // these two ends in IllegalArgumentException.
    if (userDialog instanceof AbstractUserDialogDecorator decorator)
    {
      return decorator.getUserDialogPartHelper();
    }
    if (userDialog instanceof UserDialog dialog)
    {
      return dialog.getUserDialogPartHelper();
    }
    throw new IllegalArgumentException("Invalid user dialog type: "+userDialog.getId());
  }

  /**
   * @return the interface descriptor of the (rich) user dialog or null if it has none
   */
  public static IRichDialogDescriptor getInterfaceDescriptor(IUserDialog userDialog)
  {
    // No progress monitor is passed.
    return getUserDialogPartHelper(userDialog).getDescriptor(null);
  }

  public static IEventMappingSet getEventMappingSet(IUserDialog userDialog)
  {
    try
    {
      UserDialogPartHelper partHelper = getUserDialogPartHelper(userDialog);
      IFile eventMappingFile = partHelper.getResourceFile(IEventMappingSet.EVENTMAPPINGFILE_EXTENSION);
      IResourceDataModelProvider<?, ?> provider = partHelper.getDataModelProvider(DataModel.RICH_DIALOG_EVENT_MAPPING);
      // The provider's result is cast to the event mapping type. Unlike the helper's getDataModel,
      // a load failure here is never turned into null; it is wrapped with the dialog's text.
      return (IEventMappingSet)provider.getDataModelFor(eventMappingFile);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access event mapping file of "+userDialog, ex);
    }
  }
  
  public static IUdMethodDesc getStartMethodDescriptionByName(IUserDialog userDialog, String startMethodName)
  {
    // Linear search that returns the first name match in the set's iteration order, or null. The
    // name argument must not be null because equals is called on it.
    Set<IUdMethodDesc> startMethods = userDialog.getStartMethods();
    for (IUdMethodDesc methodDesciption : startMethods)
    {
      if (startMethodName.equals(methodDesciption.getName()))
      {
        return methodDesciption;
      }
    }
    return null;
  }

  public static List<MethodSignature> getStartMethodSignatures(IUserDialog userDialog)
  {
    // The list follows the iteration order of the dialog's start method set.
    List<MethodSignature> methodSignatures = new ArrayList<>();
    Set<IUdMethodDesc> startMethods = userDialog.getStartMethods();
    for (IUdMethodDesc methodDesciption : startMethods)
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }

  public static List<MethodSignature> getMethodSignatures(IUserDialog userDialog)
  {
    List<MethodSignature> methodSignatures = new ArrayList<>();
    Set<IUdMethodDesc> methods = userDialog.getMethods();
    for (IUdMethodDesc methodDesciption : methods)
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }

  /**
   * Only HTML dialog folders count as user dialog resources.
   */
  public static boolean isUserDialogResource(IResource resource)
  {
    return isHtmlDialog(resource);
  }
  
  public static boolean isOfflineUserDialogResource(IResource resource)
  {
    // The cheap path check runs first, so the dialog model is loaded only for resources under the
    // HTML dialog source folder.
    if (!isHtmlDialog(resource))
    {
      return false;
    }
    IUserDialog userDialog = findUserDialog(resource);
    if ((userDialog != null) && userDialog.isOffline())
    {
      return true;
    }
    return false;
  }
  
  public static boolean isHtmlDialog(IResource resource)
  {
    return isTechnology(resource, "src_hd");
  }

  private static boolean isTechnology(IResource resource, String technologySrcDirectory) 
  {
    // For example, "src_hd/com/Foo/Foo.xhtml" has the first segment "src_hd" and gives true. The
    // project itself has no segments and gives false.
    IPath path = resource.getProjectRelativePath();
    if (path.segmentCount() == 0)
    {
      return false;
    }
    String firstSegment = path.segment(0);
    if (!technologySrcDirectory.equals(firstSegment))
    {
      return false;
    }
    return true;
  }
  
  public static IUserDialog findUserDialog(IResource resource)
  {
    UserDialogManager userDialogManager = DiCore.getGlobalInjector().getInstance(UserDialogManager.class);    
    try
    {
      // A file maps to its parent folder and a folder is used as it is. A null parent gives null
      // instead of a lookup.
      IResource dialogFolder = getDialogFolderOfResource(resource);
      if (dialogFolder == null)
      {
        return null;
      }
      return userDialogManager.getDataModelFor(dialogFolder);
    }
    catch(ResourceDataModelException ex)
    {
      // Load failures are reported as null, so callers cannot tell a missing dialog from one that
      // failed to load.
      return null;
    }
  }

  private static IContainer getDialogFolderOfResource(IResource resource)
  {
    if (resource instanceof IContainer)
    {
      return (IContainer) resource;
    }
    return resource.getParent();
  }

  public static boolean isUserDialogDataClass(String dataClass)
  {
    // For example, "com.acme.Form.FormData" ends with "Form" and "FormData", which gives true. A
    // name without a dot, such as "FormData", gives false.
    String[] parts = dataClass.split("\\.");
    if (parts.length >= 2)
    {
      String lastPackageName = parts[parts.length - 2];
      String className = parts[parts.length - 1];
      return (lastPackageName + "Data").equals(className);
    }
    return false;
  }
  
  public static boolean isUserDialogDataClass(IDataClass dataClass)
  {
    final String className = dataClass.getSimpleName();
    String lastPackageName = dataClass.getNamespace();
    // A null namespace gives false. Otherwise only the namespace's last segment is used:
    // "com.acme.Form" with simple name "FormData" gives true, and a namespace without dots is used
    // whole.
    if (lastPackageName == null) return false;
    
    if (lastPackageName.contains(".")) {
      
      int lastIndexOfPackageSeparator = lastPackageName.lastIndexOf('.');
      
      lastPackageName = lastPackageName.substring(lastIndexOfPackageSeparator + 1);
    }
    return (lastPackageName + "Data").equals(className);
  }
}
