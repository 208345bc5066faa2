package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An application: it holds process models, their versions and the libraries of those versions.
 */
public interface IApplication extends IAdaptable, ISystemEventDispatcher
{
  /**
   * @return the name of the application
   */
  String getName();

  /**
   * @return the id of the application
   */
  long getId();

  /**
   * @return true if this is the system application
   */
  boolean isSystem();

  /**
   * @return the stored activity state of this application
   */
  ActivityState getActivityState();

  /**
   * @return the stored activity state of this application as text
   */
  default String getActivityStateText()
  {
    return getActivityState().toString();
  }

  /**
   * @return the state of applying the activity state to the application's services
   */
  ActivityOperationState getActivityOperationState();

  /**
   * Activates this application.
   */
  void activate();

  /**
   * Deactivates this application.
   */
  void deactivate();

  /**
   * Locks this application: running processes are executed, new ones are not started.
   */
  void lock();

  /**
   * @param processModelName the name of the new process model
   * @return the new process model
   */
  IProcessModel createProcessModel(String processModelName);

  /**
   * Older form: a process model keeps no description.
   * @param processModelName the name of the new process model
   * @param description not kept
   * @return the new process model
   */
  default IProcessModel createProcessModel(String processModelName, String description)
  {
    return createProcessModel(processModelName);
  }

  /**
   * @param processModelName the name of the process model to delete
   */
  void deleteProcessModel(String processModelName);

  /**
   * @param identifier the id of a process model
   * @return the process model, or null
   */
  IProcessModel findProcessModel(Object identifier);

  /**
   * @param processModelName the name of a process model
   * @return the process model, or null
   */
  IProcessModel findProcessModel(String processModelName);

  /**
   * @param processModelVersionUrl the path of a version: "processModelName/versionNumber"
   * @return the version, or null
   */
  IProcessModelVersion findProcessModelVersion(String processModelVersionUrl);

  /**
   * @param identifier the id of a process model version
   * @return the version, or null
   */
  IProcessModelVersion findProcessModelVersion(Object identifier);

  /**
   * @return the process models of this application
   */
  List<IProcessModel> getProcessModels();

  /**
   * @return the process models of this application, sorted by name
   */
  List<IProcessModel> getProcessModelsSortedByName();

  /**
   * @return the versions of all process models of this application
   */
  Stream<IProcessModelVersion> getProcessModelVersions();

  /**
   * @return the libraries of this application
   */
  List<ILibrary> getLibraries();

  /**
   * @param libraryId the id of a library
   * @param minVersion the lowest version (inclusive) or null
   * @param maxVersion the highest version (inclusive) or null
   * @return the highest matching library, or null
   */
  ILibrary findLibrary(String libraryId, QualifiedVersion minVersion, QualifiedVersion maxVersion);

  /**
   * @param libraryId the id of a library
   * @param versionRange the range of versions
   * @return the highest matching library, or null
   */
  ILibrary findLibrary(String libraryId, VersionRange versionRange);

  /**
   * @param libraryId the id of a library
   * @return the library of the released version, or null
   */
  ILibrary findReleasedLibrary(String libraryId);

  /**
   * @return the file area of the application
   */
  File getFileArea();

  /**
   * @param session a session
   * @return the file area of the session in this application
   */
  File getSessionFileArea(ISession session);

  /**
   * @return the file directory of the application
   */
  String getFileDirectory();

  /**
   * @return the settings of the business calendars
   */
  IBusinessCalendarSettings getBusinessCalendarSettings();

  /**
   * @param calendar the new default business calendar
   */
  void setBusinessCalendar(IBusinessCalendar calendar);

  /**
   * @return the web context path of the application
   */
  String getContextPath();

  /**
   * @param name key of a property in the application's configuration
   * @return the property, or null if the configuration holds no value for the key
   */
  IProperty getConfigurationProperty(String name);

  /**
   * @return the security descriptor of the application
   */
  ISecurityDescriptor getSecurityDescriptor();

  /**
   * @return the security context of the application
   */
  ISecurityContext getSecurityContext();

  /**
   * @param event an event for the listeners of the application
   * @return whether the event was dispatched
   */
  ISystemEventDispatcher.DispatchStatus sendSystemEvent(SystemEvent<?> event);

  /**
   * Adapters are looked up through the shared adapter manager, where the parts of the engine
   * register their adapter factories.
   */
  @Override
  default <T> T getAdapter(Class<T> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  /**
   * @return the application of the current thread, or null if there is none
   */
  static IApplication current()
  {
    return ApplicationContext.current();
  }
}
