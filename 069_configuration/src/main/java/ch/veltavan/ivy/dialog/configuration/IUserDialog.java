package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.adapter.IvyAdapterManager;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents the structure for a User Dialog
 */
public interface IUserDialog extends Comparable<IUserDialog>, IAdaptable
{
  /**
   * @return the fully qualified name of this dialog as used in processes
   */
  String getId();

  /**
   * @return the simple name of this dialog as used in processes
   */
  String getSimpleName();

  /**
   * @return the namespace of this dialog where "" is root namespace
   */
  String getNamespace();

  /**
   * @return the view technology identifier
   */
  String getViewTechnologyId();

  /**
   * @return true if this dialog uses JSF as the view technology, false otherwise
   */
  boolean isJsf();

  /**
   * @return true if this dialog is an offline dialog, false otherwise
   */
  boolean isOffline();

  /**
   * @return true if this dialog is an Ivy component, false otherwise
   */
  boolean isIvyComponent();

  /**
   * @return found parameters for this component
   */
  List<ViewParser.Param> componentParams();

  /**
   * @return all dialog start methods
   */
  Set<IUdMethodDesc> getStartMethods();

  /**
   * @return all dialog start method signatures.
   */
  List<MethodSignature> getStartMethodSignatures();

  /**
   * @return all start methods and view methods collected from the process and view respectively.
   */
  Set<IUdMethodDesc> getMethods();

  /**
   * @return all start methods and view methods signatures collected from the process and view.
   */
  List<MethodSignature> getMethodSignatures();

  /**
   * @return all events that are available to trigger actions on the corresponding dialog
   */
  List<String> getEventNames();

  /**
   * @return typed dataclass for this UserDialog
   */
  IDataClass getDataClass();

  /**
   * @return an Ivy Script class for this user dialog (may throw an CNFE)
   */
  IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException;

  /**
   * @return the process model behind this user dialog
   */
  IProcess getProcess();

  /**
   * @return the {@link IProcessModelVersion} of this user dialog
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * @return the project where the dialog is located
   */
  Project project();

  /**
   * @return the user dialog view file
   */
  IFile getViewFile();

  /**
   * @return the user dialog view file
   */
  FileResource viewFile();

  /**
   * @return the view file that is upto date with the persisted data
   */
  IFile getBuildViewFile();

  /**
   * @return view URL which can be used for preview 
   */
  String previewUrl();
  
  /**
   * Returns the interface of the JSF logic class.
   */
  Class<?> getLogicInterface();
  
  /**
   * @return the user dialog view resource
   */
  IResource getResource();

  /**
   * @return the start method with the signature, its parameter types compared by their simple names, or null
   */
  default IUdMethodDesc getStartMethod(MethodSignature methodSignature)
  {
    return getStartMethods().stream()
            .filter(desc -> desc.getMethodSignature().getSignatureSimple().equals(methodSignature.getSignatureSimple()))
            .findFirst().orElse(null);
  }

  /**
   * @return the start method of the interface descriptor with the signature or null
   */
  ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc getStartMethod(
          ch.veltavan.ivy.richdialog.config.iface.MethodSignature methodSignature);

  /**
   * @return the (non start) method of the interface descriptor with the signature or null
   */
  ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc getMethod(
          ch.veltavan.ivy.richdialog.config.iface.MethodSignature methodSignature);

  /**
   * @return the interface descriptor of this dialog
   */
  ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor getInterfaceDescriptor();

  /**
   * @return this dialog adapted to the given type, or null
   */
  @Override
  default <T> T getAdapter(Class<T> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
}
