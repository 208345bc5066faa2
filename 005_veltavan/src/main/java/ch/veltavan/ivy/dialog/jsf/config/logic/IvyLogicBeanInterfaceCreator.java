/*
 * Supplies the Java interface class for a dialog's logic bean. It reuses a class the project's
 * class loader can already load, and otherwise generates one. The interface name includes a hash
 * of the dialog's method signatures and events, so after those change the lookup no longer finds
 * an interface built for the old ones.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.config.internal.IvyLogicBeanInterfaceBuilder;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.java.ProjectClassLoaderMapper;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

public class IvyLogicBeanInterfaceCreator {

  private final ProjectModel project;
  private final IUserDialog userDialog;

  public IvyLogicBeanInterfaceCreator(ProjectModel project, IUserDialog userDialog) {
    this.project = project;
    this.userDialog = userDialog;
  }

  public Class<?> createInterface() {
    var interfaceName = new LogicInterfaceNameCreator(userDialog).getInterfaceName();
    var interfaceClass = loadClass(interfaceName);
    if (interfaceClass != null) {
      return interfaceClass;
    }
    return createInterfaceClass(interfaceName);
  }

  private Class<?> loadClass(String interfaceName) {
    try {
      // ClassNotFoundException signals that no such interface exists yet. Returning null sends
      // createInterface on to the builder.
      return ProjectClassLoaderMapper.from(project).loadClass(interfaceName);
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  private Class<?> createInterfaceClass(String interfaceName) {
    var classLoader = ProjectClassLoaderMapper.from(project);
    var classRepo = IvyScriptEngineProvider.of(project).getClassRepository();
    // Methods and events are added in a new class pool that uses the project's class loader and
    // script class repository, and the result is turned into a loaded class.
    return IvyLogicBeanInterfaceBuilder.createWithNewClassPool(classLoader, classRepo)
            .withName(interfaceName)
            .addMethods(userDialog.getMethods())
            .addEvents(userDialog.getEventNames())
            .toClass();
  }

  public static List<String> createInterfaceList(IUserDialog userDialog) {
    return new LogicInterfaceNameCreator(userDialog).createInterfaceList();
  }
}
