/*
 * Static helpers over a user dialog's method descriptions and over the naming of its data class.
 * The signature lists are collected in the iteration order of the dialog's start-method set or
 * method list. The two isUserDialogDataClass overloads check one convention: the simple class name
 * must equal the last package segment plus "Data".
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utility methods for {@link IUserDialog}s
 */
public class UserDialogUtil
{

  private UserDialogUtil()
  {
  }

  /**
   * Scans the start methods one by one and returns the first whose name matches, or null if none
   * does. A null startMethodName throws a NullPointerException as soon as any start method exists.
   */
  public static IUdMethodDesc getStartMethodDescriptionByName(IUserDialog userDialog, String startMethodName)
  {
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
    List<MethodSignature> methodSignatures = new ArrayList<>();
    Set<IUdMethodDesc> startMethodDescriptions = userDialog.getStartMethods();
    for (IUdMethodDesc methodDesciption : startMethodDescriptions)
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }

  public static List<MethodSignature> getMethodSignatures(IUserDialog userDialog)
  {
    List<MethodSignature> methodSignatures = new ArrayList<>();
    List<IUdMethodDesc> methodDescriptions = userDialog.getMethods();
    for (IUdMethodDesc methodDesciption : methodDescriptions)
    {
      methodSignatures.add(methodDesciption.getMethodSignature());
    }
    return methodSignatures;
  }
  
  public static boolean isUserDialogDataClass(String dataClass)
  {
    // For "a.b.Form.FormData" the last two parts are "Form" and "FormData", so the result is true.
    // A name with no dot has a single part and gives false.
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
    String className = dataClass.getSimpleName();
    String lastPackageName = dataClass.getNamespace();
    // A null namespace means there is no package segment to compare against.
    if (lastPackageName == null)
    {
      return false;
    }
    // Only the last segment of a dotted namespace is compared, so "a.b.Form" becomes "Form".
    if (lastPackageName.contains("."))
    {
      int lastIndexOfPackageSeparator = lastPackageName.lastIndexOf('.');
      lastPackageName = lastPackageName.substring(lastIndexOfPackageSeparator + 1);
    }
    return (lastPackageName + "Data").equals(className);
  }
}
