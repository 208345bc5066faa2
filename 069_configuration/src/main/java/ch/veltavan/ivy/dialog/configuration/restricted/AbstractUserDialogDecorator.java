/*
 * Forwards each IProjectUserDialog call it implements to one wrapped dialog, so a subclass can
 * override only the calls whose behaviour it changes and inherit the rest. Every shown override
 * passes its arguments straight through and returns the wrapped dialog's result unchanged, and
 * checked exceptions such as ResourceDataModelException and ClassNotFoundException reach the
 * caller as thrown. The only extra logic is getUserDialogPartHelper, which gives subclasses the
 * part helper when the wrapped object is a concrete UserDialog.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialog;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Base class for decorators of an {@link IProjectUserDialog} that delegate
 * all calls to the wrapped user dialog.
 * 
 */
public abstract class AbstractUserDialogDecorator implements IProjectUserDialog
{

  /**
   * Target of every delegating call; it is set once in the constructor and never reassigned in
   * this class.
   */
  private IProjectUserDialog userDialog;

  /**
   * Wraps the given user dialog with decorator
   *
   * @param userDialog
   *          dialog to wrap
   */
  public AbstractUserDialogDecorator(IProjectUserDialog userDialog)
  {
    // Stored as given, with no check, so each forwarded call depends on this reference.
    this.userDialog = userDialog;
  }

  /**
   * Gets the user dialog part helper for this dialog
   *
   * @return user dialog part helper, or null if the wrapped dialog is no {@link UserDialog}
   */
  protected UserDialogPartHelper getUserDialogPartHelper()
  {
    // The part helper is reached only through the concrete UserDialog type, so any other
    // IProjectUserDialog, such as a different implementation, makes this return null and callers
    // must handle that.
    if (userDialog instanceof UserDialog)
    {
      return ((UserDialog) userDialog).getUserDialogPartHelper();
    }
    return null;
  }

  @Override
  public void refresh() throws ResourceDataModelException
  {
    // A ResourceDataModelException thrown by the wrapped dialog propagates to the caller
    // unchanged.
    userDialog.refresh();
  }

  @Override
  public boolean canModify(Object context) throws ResourceDataModelException
  {
    // The context object goes to the wrapped dialog as is, so the decorator adds no modification
    // rules of its own.
    return userDialog.canModify(context);
  }

  @Override
  public String getId()
  {
    return userDialog.getId();
  }

  @Override
  public String getSimpleName()
  {
    return userDialog.getSimpleName();
  }

  @Override
  public String getNamespace()
  {
    return userDialog.getNamespace();
  }

  @Override
  public boolean isImmutable()
  {
    return userDialog.isImmutable();
  }

  @Override
  public boolean isSynchron()
  {
    return userDialog.isSynchron();
  }

  @Override
  public String getViewTechnologyId()
  {
    return userDialog.getViewTechnologyId();
  }

  @Override
  public boolean isJsf()
  {
    return userDialog.isJsf();
  }

  @Override
  public boolean isOffline()
  {
    return userDialog.isOffline();
  }

  @Override
  public Set<IUdMethodDesc> getStartMethods()
  {
    return userDialog.getStartMethods();
  }

  @Override
  public List<MethodSignature> getStartMethodSignatures()
  {
    return userDialog.getStartMethodSignatures();
  }

  @Override
  public List<MethodSignature> getMethodSignatures()
  {
    return userDialog.getMethodSignatures();
  }

  @Override
  public Set<IUdMethodDesc> getMethods()
  {
    return userDialog.getMethods();
  }

  /**
   * The fully qualified type is the richdialog.config MethodSignature, which differs from the
   * imported iface.MethodSignature used by the signature lists.
   */
  @Override
  public IRdMethodDesc getStartMethod(ch.veltavan.ivy.richdialog.config.iface.MethodSignature signature)
  {
    return userDialog.getStartMethod(signature);
  }

  /**
   * Uses the same richdialog.config signature type as getStartMethod, and the lookup itself is
   * done by the wrapped dialog.
   */
  @Override
  public IRdMethodDesc getMethod(ch.veltavan.ivy.richdialog.config.iface.MethodSignature signature)
  {
    return userDialog.getMethod(signature);
  }

  @Override
  public IRichDialogDescriptor getInterfaceDescriptor()
  {
    return userDialog.getInterfaceDescriptor();
  }

  @Override
  public List<String> getEventNames()
  {
    return userDialog.getEventNames();
  }

  @Override
  public IDataClass getDataClass()
  {
    return userDialog.getDataClass();
  }

  @Override
  public int compareTo(IUserDialog o)
  {
    // The wrapped dialog is compared with o, so a decorator sorts exactly where its wrapped dialog
    // would.
    return userDialog.compareTo(o);
  }

  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    // A ClassNotFoundException from resolving the data class is passed through rather than handled
    // here.
    return userDialog.getIvyScriptDataClass();
  }

  @Override
  public IProcess getProcess()
  {
    return userDialog.getProcess();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return userDialog.getProcessModelVersion();
  }

  @Override
  public IResource getResource()
  {
    return userDialog.getResource();
  }

  @Override
  public IDataModelStorage getStorage()
  {
    return userDialog.getStorage();
  }

  @Override
  public boolean isIvyComponent()
  {
    return userDialog.isIvyComponent();
  }

  @Override
  public List<ViewParser.Param> componentParams()
  {
    return userDialog.componentParams();
  }

  @Override
  public Project project()
  {
    // The project comes from the wrapped dialog, so a decorator always reports the same project as
    // the dialog it wraps.
    return userDialog.project();
  }

  @Override
  public IFile getViewFile()
  {
    return userDialog.getViewFile();
  }

  @Override
  public FileResource viewFile()
  {
    return userDialog.viewFile();
  }

  @Override
  public IFile getBuildViewFile()
  {
    return userDialog.getBuildViewFile();
  }

  @Override
  public String previewUrl()
  {
    return userDialog.previewUrl();
  }

  @Override
  public Class<?> getLogicInterface()
  {
    return userDialog.getLogicInterface();
  }

  @Override
  public Resource resource()
  {
    // Returns the wrapped dialog's own Resource; getResource above gives its Eclipse IResource
    // instead.
    return userDialog.resource();
  }

}
