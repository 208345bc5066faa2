/*
 * Represents one user dialog stored as a folder resource, giving access to its identity, its
 * interface metadata and methods, and its data class and process. The constructor derives the id
 * from the folder and splits it into simple name and namespace. It then resolves the process model
 * version from the project and reads the interface descriptor once through a part helper. Every
 * descriptor-backed getter delegates to that stored descriptor, while the data class and process
 * are loaded on demand through the same helper. Equality and hashing use the pair of id and
 * process model version.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.EventStartNameCollector;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogPartHelper;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.PropertyValue;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The implementation of {@link IUserDialog}. Does not support view tech-specific functionality such as jsf-specific dialogs.
 */
public final class UserDialog extends AbstractResourceDataModel implements IProjectUserDialog
{
  /**
   * Derived from the dialog folder in the constructor; it is the only key used by compareTo and it
   * begins the toString output.
   */
  private final String id;
  private final String simpleName;
  private final String namespace;
  /**
   * Looked up through the project's Eclipse adapter, which can yield null when no adapter is
   * registered; equality then compares null values.
   */
  private final IProcessModelVersion processModelVersion;
  /**
   * Read once during construction; doRefresh does nothing, so descriptor-backed getters keep
   * returning values from that first read.
   */
  private final IRichDialogDescriptor interfaceDescriptor;
  private final UserDialogPartHelper partHelper;

  @Override
  public IRichDialogDescriptor getInterfaceDescriptor()
  {
    return interfaceDescriptor;
  }

  public UserDialog(IDataModelStorage folder, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(folder, provider);
    // getFolder casts the resource, so the data model resource must be an IFolder or construction
    // fails with ClassCastException.
    id = RichDialogNameUtil.getRichDialogId(getFolder());
    simpleName = RichDialogNameUtil.getSimpleName(id);
    namespace = RichDialogNameUtil.getNamespace(id);
    processModelVersion = (IProcessModelVersion) getResource().getProject().getAdapter(IProcessModelVersion.class);
    // The helper must exist before the descriptor is read because it supplies the descriptor; the
    // null argument passes no progress monitor.
    partHelper = new UserDialogPartHelper(simpleName, getFolder(), provider.getResourceDataModelProviderManager());
    interfaceDescriptor = partHelper.getDescriptor(null);
  }

  public UserDialogPartHelper getUserDialogPartHelper()
  {
    return partHelper;
  }

  private IFolder getFolder()
  {
    return (IFolder) getResource();
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public String getSimpleName()
  {
    return simpleName;
  }

  @Override
  public String getNamespace()
  {
    return namespace;
  }

  @Override
  public String getDescription()
  {
    return interfaceDescriptor.getDescription();
  }

  @Override
  public String getTags()
  {
    return interfaceDescriptor.getTags();
  }

  @Override
  public String getViewTechnologyId()
  {
    return interfaceDescriptor.getViewTechnology();
  }

  @Override
  public boolean isJsf()
  {
    return IvyConstants.JSF_VIEW_TECHNOLOGIES.contains(getViewTechnologyId());
  }

  @Override
  public boolean isOffline()
  {
    return IvyConstants.OFFLINE_VIEW_TECHNOLOGIES.contains(getViewTechnologyId());
  }

  @Override
  public String getProperty(String propertyKey)
  {
    return interfaceDescriptor.getProperty(propertyKey);
  }

  @Override
  public Set<PropertyValue<String>> getProperties()
  {
    return interfaceDescriptor.getProperties();
  }

  @Override
  public Set<IRdMethodDesc> getStartMethods()
  {
    return interfaceDescriptor.getStartMethods();
  }

  @Override
  public List<MethodSignature> getStartMethodSignatures()
  {
    return UserDialogUtil.getStartMethodSignatures(this);
  }

  @Override
  public IRdMethodDesc getStartMethod(MethodSignature signature)
  {
    // Start methods and ordinary methods share one lookup and are split by the isStartMethod flag,
    // so a signature that resolves to a regular method gives null here.
    IRdMethodDesc m = getMethodBySignature(signature);
    return m != null && m.isStartMethod() ? m : null;
  }

  @Override
  public List<MethodSignature> getMethodSignatures()
  {
    return UserDialogUtil.getMethodSignatures(this);
  }

  private IRdMethodDesc getMethodBySignature(MethodSignature signature)
  {
    return interfaceDescriptor.getMethodBySignature(signature);
  }

  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return interfaceDescriptor.getMethods();
  }

  @Override
  public IRdMethodDesc getMethod(MethodSignature signature)
  {
    IRdMethodDesc m = getMethodBySignature(signature);
    // Counterpart of getStartMethod: a start-method signature gives null here, as does an unknown
    // signature.
    return m != null && !m.isStartMethod() ? m : null;
  }

  @Override
  public List<String> getEventNames()
  {
    // Loads the process without a progress monitor and collects its event start names.
    return EventStartNameCollector.getEventNames(getProcess(null));
  }

  @Override
  public IDataClass getDataClass(IProgressMonitor monitor)
  {
    return partHelper.getDataClass(monitor);
  }

  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    return partHelper.getIvyScriptDataClass();
  }

  @Override
  public IProcess getProcess(IProgressMonitor monitor)
  {
    return partHelper.getProcess(monitor);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  @Override
  public IFile getViewFile()
  {
    // Always throws a RuntimeException; this class resolves no view file.
    throw new RuntimeException("Not implemented. This implementation should never be called. Instead it should be replaced by a viewTech-specific decorator.");
  }

  protected void doRefresh()
  {
  }

  protected void doSave(IProgressMonitor monitor)
  {
  }

  @Override
  public int compareTo(IUserDialog otherDialog)
  {
    // Orders by id alone, so two dialogs with the same id in different process model versions
    // compare as 0 even though equalsInternal tells them apart.
    return getId().compareTo(otherDialog.getId());
  }

  public boolean equalsInternal(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj instanceof UserDialog)
    {
      UserDialog other = (UserDialog) obj;
      // Equal only to another UserDialog with the same id and process model version; any other
      // IUserDialog implementation is unequal even when its values match.
      return new EqualsBuilder().append(getId(), other.getId()).append(getProcessModelVersion(), other.getProcessModelVersion()).isEquals();
    }
    return false;
  }

  public int hashCodeInternal()
  {
    // Hashes the same two values that equalsInternal compares, so equal dialogs get equal hash
    // codes.
    return new HashCodeBuilder().append(id).append(processModelVersion).toHashCode();
  }

  @Override
  public String toString()
  {
    // For an id a.B this builds "a.B [project=<version>,viewTech=<tech id>]", using the version's
    // own toString.
    StringBuffer buf = new StringBuffer(id);
    buf.append(" [");
    buf.append("project=");
    buf.append(processModelVersion);
    buf.append(",");
    buf.append("viewTech=");
    buf.append(getViewTechnologyId());
    buf.append("]");
    return buf.toString();
  }
}
