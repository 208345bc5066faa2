/*
 * Loads a rich dialog's panel class through the class loader of the dialog's project, looks up its
 * IvyScript counterpart, and reads the dialog's event mapping model. Every lookup goes through the
 * UserDialogPartHelper given at construction, and the panel class name is fixed then too.
 * getIvyScriptPanelClass builds on getPanelClass, so both fail the same way when the class cannot
 * be loaded.
 */
package ch.veltavan.ivy.dialog.configuration.ulc;

import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogPartHelper;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Holds data and performs tasks for the rich dialog view technology part of a
 * user dialog.
 * 
 */
public class RichDialogPartHelper {

  private final UserDialogPartHelper basePartHelper;

  private final String panelClassName;

  RichDialogPartHelper(UserDialogPartHelper userDialogPartHelper, String panelClassName) {
    this.basePartHelper = userDialogPartHelper;
    this.panelClassName = panelClassName;
  }

  Class<?> getPanelClass() throws ClassNotFoundException {
    // Passing false defers static initialization, so loading the panel class here runs none of its
    // static code.
    return Class.forName(panelClassName, false, getClassLoader());
  }

  private ClassLoader getClassLoader() {
    // The class loader comes from the Java configuration of the project that owns the dialog
    // resource, so panel classes resolve against that project's classpath.
    IProject project = this.basePartHelper.getDialogResource().getProject();
    IJavaConfiguration javaConfig =
            JavaConfigurationNavigationUtil.getJavaConfiguration(project);
    return javaConfig.getClassLoaderHolder().getClassLoader();
  }

  IIvyClass<?> getIvyScriptPanelClass() throws ClassNotFoundException {
    Class<?> panelClass = getPanelClass();
    IIvyClass<?> ivyClass =
            this.basePartHelper.getIvyScriptClassRepository().getIvyClassForType(panelClass);
    // A missing IvyScript mapping is reported as ClassNotFoundException, so callers handle one
    // failure type for both lookups.
    if (ivyClass == null) {
      throw new ClassNotFoundException("IvyClass not found: " + panelClass.getName());
    }

    return ivyClass;
  }

  @SuppressWarnings("unchecked")
  IEventMappingSet getEventMappingSet() {
    try {
      IFile eventMappingFile =
              this.basePartHelper.getResourceFile(IEventMappingSet.EVENTMAPPINGFILE_EXTENSION);
      IResourceDataModelProvider<?, ?> provider =
              this.basePartHelper.getDataModelProvider(DataModel.RICH_DIALOG_EVENT_MAPPING);

      // The cast is unchecked; it relies on the provider registered for RICH_DIALOG_EVENT_MAPPING
      // producing IEventMappingSet models.
      IResourceDataModelProvider<?, IEventMappingSet> eventMappingProvider =
              (IResourceDataModelProvider<?, IEventMappingSet>) provider;

      return eventMappingProvider.getDataModelFor(eventMappingFile);
    } catch (ResourceDataModelException ex) {
      // The checked exception is rethrown unchecked, so callers such as the UlcUserDialog
      // constructor need not declare it.
      throw new RuntimeException(ex);
    }
  }
}
