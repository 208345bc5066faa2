/*
 * Supplies the Java interface for a dialog's logic bean and generates it only when the project's
 * class loader cannot already load a class of that name. The name joins the dialog id without its
 * package dots with an MD5 hash over the dialog's method signatures and event names. A change in
 * signatures or events therefore yields a new name, and a new class is built instead of an older
 * one being reused.
 */
package ch.veltavan.ivy.dialog.configuration.jsf;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.jsf.internal.IvyLogicBeanInterfaceBuilder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Strings;

public class IvyLogicBeanInterfaceCreator
{
  private final Project project;
  private final IUserDialog userDialog;

  public IvyLogicBeanInterfaceCreator(Project project, IUserDialog userDialog)
  {
    this.project = project;
    this.userDialog = userDialog;
  }
  
  /**
   * Lookup comes first and building second, so repeated calls for an unchanged dialog load the
   * class built earlier under the same name.
   */
  public Class<?> createInterface()
  {
    String interfaceName = getInterfaceName();
    Class<?> interfaceClass = loadClass(interfaceName);
    if (interfaceClass != null) {
      return interfaceClass;
    }
    return createInterfaceClass(interfaceName);
  }

  private Class<?> loadClass(String interfaceName)
  {
    try {
      // A missing class is reported as null rather than thrown, which tells createInterface to
      // generate it.
      return IJavaConfiguration.of(project).getClassLoader().loadClass(interfaceName);
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  private Class<?> createInterfaceClass(String interfaceName)
  {
    ClassLoader classLoader = IJavaConfiguration.of(project).getClassLoader();
    IIvyScriptClassRepository classRepo = IvyScriptClassRepositoryMapper.from(project);
    // Builds in a fresh class pool against the project class loader and its IvyScript class
    // repository, adding methods before events, then turns the result into a class.
    return IvyLogicBeanInterfaceBuilder.createWithNewClassPool(classLoader, classRepo)
                                       .withName(interfaceName)
                                       .addMethods(userDialog.getMethodSignatures())
                                       .addEvents(userDialog.getEventNames())
                                       .toClass();
  }

  private String getInterfaceName()
  {
    // Example: id a.b.Order gives "IabOrderProcess_" followed by the 32 hex digits of the key
    // hash.
    return new StringBuilder()
            .append("I")
            .append(Strings.CS.replace(userDialog.getId(), ClassUtils.PACKAGE_SEPARATOR, ""))
            .append("Process")
            .append("_")
            .append(getInterfaceKey())
            .toString();
  }

  private String getInterfaceKey()
  {
    StringBuilder builder = new StringBuilder();
    List<String> equalsList = createInterfaceList(userDialog);
    // Each part is followed by a dash, so the parts "ab","c" hash as "ab-c-" and differ from
    // "a","bc", which hash as "a-bc-".
    for (String interfacePart : equalsList) {
      builder.append(interfacePart);
      builder.append("-");
    }

    return DigestUtils.md5Hex(builder.toString());
  }

  /**
   * Order matters: signatures with their return types come first in the dialog's order, then the
   * event names, and reordering either list changes the hash and so the interface name.
   */
  public static List<String> createInterfaceList(IUserDialog userDialog)
  {
    List<String> equalsList = new ArrayList<>();
    List<MethodSignature> methodSignatures = userDialog.getMethodSignatures();
    for (MethodSignature methodSignature : methodSignatures) {
      equalsList.add(methodSignature.getSignatureWithReturn());
    }
    equalsList.addAll(userDialog.getEventNames());
    return equalsList;
  }
}
