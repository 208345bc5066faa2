/*
 * Wraps another project user dialog and forwards each interface method implemented here to it
 * unchanged. Subclasses can therefore override only the calls they want to alter, and everything
 * else behaves like the wrapped dialog. The only state is the wrapped dialog, set once in the
 * constructor. The part helper is exposed only when the wrapped object is the internal UserDialog
 * implementation, and UserDialogUtil uses this to reach a dialog's files through a decorator.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialog;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.PropertyValue;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractUserDialogDecorator implements IProjectUserDialog
{
  /**
   * Every forwarding method reads this field. The constructor does not check for null, so with a
   * null argument each forwarded call throws NullPointerException.
   */
  private IProjectUserDialog userDialog;

  public AbstractUserDialogDecorator(IProjectUserDialog userDialog)
  {
    this.userDialog = userDialog;
  }
  
  /**
   * Unwraps one level only. It returns the helper when the wrapped dialog is a UserDialog and null
   * for any other implementation, including another decorator, so a decorator around a decorator
   * yields null. UserDialogUtil passes that null straight on to its callers.
   */
  protected UserDialogPartHelper getUserDialogPartHelper()
  {
    if (this.userDialog instanceof UserDialog)
    {
      return ((UserDialog)this.userDialog).getUserDialogPartHelper();
    }
    return null;
  }

  @Override
  public DataModel getDataModelKind()
  {
    return this.userDialog.getDataModelKind();
  }

  /**
   * Refresh acts on the wrapped dialog, and a ResourceDataModelException from it reaches the
   * caller unchanged.
   */
  @Override
  public void refresh() throws ResourceDataModelException
  {
    this.userDialog.refresh();
  }

  /**
   * The context object is passed through untouched, so the wrapped dialog alone decides whether
   * modification is allowed.
   */
  @Override
  public boolean canModify(Object context) throws ResourceDataModelException
  {
    return this.userDialog.canModify(context);
  }

  @Override
  public String getId()
  {
    return this.userDialog.getId();
  }

  @Override
  public Object getAdapter(Class adapter)
  {
    // The wrapped dialog answers all adapter requests; the decorator adds no adapters of its own.
    return this.userDialog.getAdapter(adapter);
  }

  @Override
  public String getSimpleName()
  {
    return this.userDialog.getSimpleName();
  }

  @Override
  public String getNamespace()
  {
    return this.userDialog.getNamespace();
  }

  @Override
  public boolean isImmutable()
  {
    return this.userDialog.isImmutable();
  }

  @Override
  public String getDescription()
  {
    return this.userDialog.getDescription();
  }

  @Override
  public String getTags()
  {
    return this.userDialog.getTags();
  }

  @Override
  public boolean isSynchron()
  {
    return this.userDialog.isSynchron();
  }

  @Override
  public String getViewTechnologyId()
  {
    return this.userDialog.getViewTechnologyId();
  }

  @Override
  public boolean isJsf()
  {
    return this.userDialog.isJsf();
  }

  @Override
  public boolean isOffline()
  {
    return this.userDialog.isOffline();
  }

  @Override
  public String getProperty(String key)
  {
    return this.userDialog.getProperty(key);
  }

  @Override
  public Set<PropertyValue<String>> getProperties()
  {
    return this.userDialog.getProperties();
  }

  /**
   * Start methods, signatures and lookups by signature all come from the wrapped dialog, so they
   * stay consistent with each other unless a subclass overrides only some of them.
   */
  @Override
  public Set<IRdMethodDesc> getStartMethods()
  {
    return this.userDialog.getStartMethods();
  }

  @Override
  public List<MethodSignature> getStartMethodSignatures()
  {
    return this.userDialog.getStartMethodSignatures();
  }

  @Override
  public IRdMethodDesc getStartMethod(MethodSignature signature)
  {
    return this.userDialog.getStartMethod(signature);
  }

  @Override
  public List<MethodSignature> getMethodSignatures()
  {
    return this.userDialog.getMethodSignatures();
  }

  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return this.userDialog.getMethods();
  }

  @Override
  public IRdMethodDesc getMethod(MethodSignature signature)
  {
    return this.userDialog.getMethod(signature);
  }

  @Override
  public List<String> getEventNames()
  {
    return this.userDialog.getEventNames();
  }

  /**
   * The progress monitor is handed on as given, including null.
   */
  @Override
  public IDataClass getDataClass(IProgressMonitor monitor)
  {
    return this.userDialog.getDataClass(monitor);
  }

  /**
   * Ordering is that of the wrapped dialog, because the argument is compared against it and not
   * against the decorator.
   */
  @Override
  public int compareTo(IUserDialog o)
  {
    return this.userDialog.compareTo(o);
  }

  /**
   * A ClassNotFoundException from the wrapped dialog propagates unchanged.
   */
  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    return this.userDialog.getIvyScriptDataClass();
  }

  @Override
  public IProcess getProcess(IProgressMonitor monitor)
  {
    return this.userDialog.getProcess(monitor);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return this.userDialog.getProcessModelVersion();
  }

  @Override
  public IResource getResource()
  {
    return this.userDialog.getResource();
  }

  @Override
  public IDataModelStorage getStorage()
  {
    return this.userDialog.getStorage();
  }

  @Override
  public IRichDialogDescriptor getInterfaceDescriptor()
  {
    // This returns the wrapped dialog's own answer, while UserDialogUtil.getInterfaceDescriptor
    // loads the descriptor file through the part helper.
    return this.userDialog.getInterfaceDescriptor();
  }
}
