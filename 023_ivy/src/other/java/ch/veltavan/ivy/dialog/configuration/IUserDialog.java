/*
 * Describes a user dialog: its id and naming, view technology, properties, start methods and other
 * methods, event names, data class, process and its view and interface resources. It is Comparable
 * so dialogs can be ordered, and IAdaptable so it takes part in Eclipse's adapter lookup; the data
 * class and process lookups take a progress monitor.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.PropertyValue;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IUserDialog extends Comparable<IUserDialog>, IAdaptable
{

  String getId();

  String getSimpleName();

  String getNamespace();

  String getDescription();

  String getTags();

  String getViewTechnologyId();

  boolean isJsf();

  boolean isOffline();

  String getProperty(String key);

  Set<PropertyValue<String>> getProperties();

  Set<IRdMethodDesc> getStartMethods();

  List<MethodSignature> getStartMethodSignatures();

  /**
   * Looks up a start method by signature, such as the "start" signature that
   * DialogCreationParameters builds from its input and output arguments.
   */
  IRdMethodDesc getStartMethod(MethodSignature methodSignature);

  Set<IRdMethodDesc> getMethods();

  List<MethodSignature> getMethodSignatures();

  IRdMethodDesc getMethod(MethodSignature methodSignature);

  List<String> getEventNames();

  IDataClass getDataClass(IProgressMonitor glob);

  /**
   * Declared to throw ClassNotFoundException, so callers must handle a data class type that cannot
   * be loaded.
   */
  IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException;

  IProcess getProcess(IProgressMonitor monitor);

  IProcessModelVersion getProcessModelVersion();

  IFile getViewFile();

  IResource getResource();

  IRichDialogDescriptor getInterfaceDescriptor();

}
