package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.PropertyValue;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Common interface to all rich dialogs
 * 
 */
public interface IRichDialog extends IUserDialog {
  
  /**
   * @return {@code true} if this dialog is defined by a binary libray
   */
  boolean isBinary();
  
  /**
   * @return {@code true} if this dialog is defined externally to this directory
   */
  boolean isExternal();

  /**
   * Returns the full qualified name of the dialog panel class
   * 
   * @return the full qualified name of the dialog panel class
   */
  String getPanelClassName();

  /**
   * Returns the class of the dialog panel.
   * 
   * @return the class of the dialog panel
   * @throws ClassNotFoundException if the panel class cannot be loaded
   */
  Class<?> getPanelClass() throws ClassNotFoundException;

  /**
   * Returns the {@link IIvyClass} of a rich dialog panel.
   * 
   * @return the {@link IIvyClass} of a rich dialog panel
   * @throws ClassNotFoundException if the panel class cannot be found
   */
  IIvyClass<?> getIvyScriptPanelClass() throws ClassNotFoundException;

  /**
   * Returns the java source file of the dialog panel class.
   * 
   * @return the java soruce file of the dialog panel class
   */
  IFile getPanelSourceFile();

  /**
   * Returns the {@link IRdFiredEventDesc}s of this rich dialog
   * 
   * @return The {@link IRdFiredEventDesc}s of this rich dialog.
   */
  Set<IRdFiredEventDesc> getFiredEvents();

  /**
   * Returns the {@link IRdFiredEventDesc} of this rich dialog with this name
   * 
   * @param eventName
   *          The name of the event to be returned.
   * @return The {@link IRdFiredEventDesc} for the specified event.
   */
  IRdFiredEventDesc getFiredEvent(String eventName);

  /**
   * Returns the {@link IRdAcceptedBroadcastEventDesc}s of this rich dialog
   * 
   * @return The {@link IRdAcceptedBroadcastEventDesc}s of this rich dialog.
   */
  Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents();

  /**
   * Returns the {@link IRdAcceptedBroadcastEventDesc} of this rich dialog with this name
   * 
   * @param eventName
   *          The name of the broadcast event.
   * @return The {@link IRdAcceptedBroadcastEventDesc} for the specified event.
   */
  IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEvent(String eventName);

  /**
   * Returns the {@link IEventMapping}s of this rich dialog.
   * 
   * @return The {@link IEventMapping}s of this rich dialog.
   */
  Set<IEventMapping> getEventMappings();

  /**
   * Returns the {@link IEventMappingSet} of this rich dialog.
   * Each {@link IRichDialog} is associated with a {@link IEventMappingSet} which
   * reflects the {@link IEventMapping}s of this dialog.
   * 
   * @return The {@link IEventMappingSet} of this rich dialog.
   */
  IEventMappingSet getRichDialogEventMappingSet(IProgressMonitor monitor) throws ResourceDataModelException;

  /**
   * Returns the {@link IRichDialogDescriptor} of this rich dialog.
   * 
   * @param monitor 
   *            A progress monitor to signal complex search jobs
   * @return The {@link IRichDialogDescriptor} of this rich dialog.
   */
  IRichDialogDescriptor getRichDialogDescriptor(IProgressMonitor monitor) throws ResourceDataModelException;

  /**
   * Returns the variable bindings from this process to the rich dialog,
   * i.e. the variables to use as modifiable input parameter for this rich dialog 
   * 
   * @return The variable bindings from this process to the rich dialog.
   */
  public Map<String, String> getDownBindings();
  
  /**
   * Returns the variable bindings from the rich dialog to this process,
   * i.e. the variables to use as return parameter for this rich dialog 
   * 
   * @return The variable bindings from the rich dialog to this process.
   */
  public Map<String, String> getUpBindings();
  

  /**
   * @param methodSignature signature of a start method
   * @return the start method of this rich dialog's interface with the given signature or null
   */
  default IRdMethodDesc getStartMethod(MethodSignature methodSignature)
  {
    IRdMethodDesc method = getRichDialogDescriptor(null).getMethodBySignature(methodSignature);
    return method != null && method.isStartMethod() ? method : null;
  }

  /**
   * @param methodSignature signature of a method
   * @return the (non start) method of this rich dialog's interface with the given signature or null
   */
  default IRdMethodDesc getMethod(MethodSignature methodSignature)
  {
    IRdMethodDesc method = getRichDialogDescriptor(null).getMethodBySignature(methodSignature);
    return method != null && !method.isStartMethod() ? method : null;
  }

  /**
   * @param key property name
   * @return the value of the property of this rich dialog's interface or null
   */
  default String getProperty(String key)
  {
    return getRichDialogDescriptor(null).getProperty(key);
  }

  /**
   * @return the description of this rich dialog's interface
   */
  default String getDescription()
  {
    return getRichDialogDescriptor(null).getDescription();
  }

  /**
   * @return the tags of this rich dialog's interface
   */
  default String getTags()
  {
    return getRichDialogDescriptor(null).getTags();
  }

  /**
   * @return the properties of this rich dialog's interface
   */
  default Set<PropertyValue<String>> getProperties()
  {
    return getRichDialogDescriptor(null).getProperties();
  }

  /**
   * @return the interface descriptor of this rich dialog
   */
  default IRichDialogDescriptor getInterfaceDescriptor()
  {
    return getRichDialogDescriptor(null);
  }
}
