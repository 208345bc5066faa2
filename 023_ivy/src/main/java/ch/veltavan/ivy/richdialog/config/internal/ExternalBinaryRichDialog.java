/*
 * Presents a user dialog that comes from outside any project and reports itself as both external
 * and binary. Its identity is the id given at construction. Properties, methods, fired events,
 * view technology, description and tags are delegated to the descriptor passed in. The panel class
 * is resolved by name, either through the supplied class loader or through the global IvyScript
 * class repository. Members tied to project sources return null or an empty collection, including
 * the data class, process, event mappings, bindings, view files and resource. Equality, hash and
 * ordering depend on the id alone.
 */
package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.richdialog.config.IBinaryRichDialog;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.IExternalRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.PropertyValue;
import ch.veltavan.util.adapter.IvyAdapterManager;
import ch.veltavan.util.io.resource.FileResource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExternalBinaryRichDialog implements IExternalRichDialog, IBinaryRichDialog
{
  private final String id;
  private final String panelClassName;
  private final ClassLoader classLoader;
  private final IRichDialogDescriptor interfaceDescriptor;
  private final IIvyScriptClassRepository globalClassRepository;

  public ExternalBinaryRichDialog(
          String richDialogId,
          ClassLoader classLoader,
          IIvyScriptClassRepository globalClassRepository,
          IRichDialogDescriptor descriptor)
  {
    this.id = richDialogId;
    this.classLoader = classLoader;
    interfaceDescriptor = descriptor;
    // The name is the id, a dot, the simple name, then "Panel". For example, if getSimpleName
    // yields Form for id a.b.Form, the name is a.b.Form.FormPanel. getSimpleName reads the id
    // field, so the id must be assigned before this line runs.
    panelClassName = getId() + '.' + getSimpleName() + "Panel";

    this.globalClassRepository = globalClassRepository;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public IFile getPanelSourceFile()
  {
    return null;
  }

  @Override
  public String getPanelClassName()
  {
    return panelClassName;
  }

  @Override
  public Class<?> getPanelClass() throws ClassNotFoundException
  {
    // Passing true makes the class initialize, so its static initializers run on first load. If
    // the supplied loader cannot find the name, ClassNotFoundException is thrown to the caller.
    return Class.forName(panelClassName, true, classLoader);
  }
  

  @Override
  public IIvyClass<?> getIvyScriptPanelClass()
  {
    // The same name is looked up in the global IvyScript repository rather than through the class
    // loader. What it returns for an unknown name is up to the repository.
    return globalClassRepository.getIvyClassForName(panelClassName);
  }

  @Override
  public String getProperty(String key)
  {
    return interfaceDescriptor.getProperty(key);
  }

  @Override
  public Set<PropertyValue<String>> getProperties()
  {
    return interfaceDescriptor.getProperties();
  }

  @Override
  public boolean isExternal()
  {
    return true;
  }

  @Override
  public boolean isBinary()
  {
    return true;
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents()
  {
    return Collections.emptySet();
  }

  @Override
  public IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEvent(String name)
  {
    return null;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public Set getStartMethods()
  {
    return interfaceDescriptor.getStartMethods();
  }

  @Override
  public List<ch.veltavan.ivy.dialog.configuration.iface.MethodSignature> getStartMethodSignatures()
  {
    return UserDialogUtil.getStartMethodSignatures(this);
  }

  @Override
  public IRdMethodDesc getStartMethod(MethodSignature signature)
  {
    // The descriptor finds start and ordinary methods alike by signature. The flag check below
    // keeps only start methods, so a match on an ordinary method yields null.
    IRdMethodDesc m = interfaceDescriptor.getMethodBySignature(signature);
    return m != null && m.isStartMethod() ? m : null;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public Set getMethods()
  {
    return interfaceDescriptor.getMethods();
  }

  @Override
  public List<ch.veltavan.ivy.dialog.configuration.iface.MethodSignature> getMethodSignatures()
  {
    return UserDialogUtil.getMethodSignatures(this);
  }

  @Override
  public IRdMethodDesc getMethod(MethodSignature signature)
  {
    IRdMethodDesc m = interfaceDescriptor.getMethodBySignature(signature);
    // This mirrors getStartMethod: a signature that belongs to a start method yields null here.
    return m != null && !m.isStartMethod() ? m : null;
  }

  @Override
  public Set<IRdFiredEventDesc> getFiredEvents()
  {
    return interfaceDescriptor.getFiredEvents();
  }

  @Override
  public IRdFiredEventDesc getFiredEvent(String name)
  {
    return null;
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
  public String getSimpleName()
  {
    return RichDialogNameUtil.getSimpleName(id);
  }
  
  @Override
  public String getNamespace()
  {
    return RichDialogNameUtil.getNamespace(id);
  }

  @Override
  public String getViewTechnologyId()
  {
    return interfaceDescriptor.getViewTechnology();
  }

  @Override
  public boolean isJsf()
  {
    // A dialog counts as JSF when its view technology id is one of the JSF-based ids. Here it is
    // checked by membership in that constant collection.
    return IvyConstants.ViewTechnology.JSFBASED.contains(getViewTechnologyId());
  }

  @Override
  public boolean isOffline()
  {
    return IvyConstants.ViewTechnology.OFFLINE.contains(getViewTechnologyId());
  }

  @Override
  public List<String> getEventNames()
  {
    return Collections.<String>emptyList();
  }
  
  @Override
  public IDataClass getDataClass()
  {
    return null;
  }
  
  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    return null;
  }
  
  @Override
  public IProcess getProcess()
  {
    return null;
  }
  
  @Override
  public Set<IEventMapping> getEventMappings()
  {
    return Collections.emptySet();
  }
  
  @Override
  public IEventMappingSet getRichDialogEventMappingSet(IProgressMonitor monitor)
  {
    return null;
  }
  
  @Override
  public IRichDialogDescriptor getRichDialogDescriptor(IProgressMonitor monitor)
  {
    return interfaceDescriptor;
  }
  
  @Override
  public Map<String, String> getDownBindings()
  {
    return Collections.emptyMap();
  }
  
  @Override
  public Map<String, String> getUpBindings()
  {
    return Collections.emptyMap();
  }
  
  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return null;
  }
  
  /**
   * Get the view file if any.
   * @return The view file if view is set, otherwise <code>null</code>.
   */
  @Override
  public IFile getViewFile()
  {
    return null;
  }

  /**
   * Get the resource of this rich dialog.
   * @return The resource
   */
  @Override
  public IResource getResource()
  {
    return null;
  }
  
  @Override
  public int compareTo(IUserDialog otherDialog)
  {
    // Ordering is a plain String comparison of the ids.
    return getId().compareTo(otherDialog.getId());
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof ExternalBinaryRichDialog)
    {
      ExternalBinaryRichDialog other = (ExternalBinaryRichDialog) obj;
      // Only another ExternalBinaryRichDialog can be equal, and only by id. A null id would throw
      // here and in hashCode.
      return id.equals(other.id);
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Hashing the id alone keeps hashCode consistent with equals.
    return id.hashCode();
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // For example, id a.b.Form with view technology X prints "a.b.Form
    // [binary=true,external=true,viewTech=X]".
    StringBuffer buf = new StringBuffer(id);
    buf.append(" [binary=true,external=true,");
    buf.append("viewTech=");
    buf.append(getViewTechnologyId());
    buf.append("]");
    return buf.toString();
  }

  /**
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Class adapter)
  {
    // Adaptation is handed to the shared adapter manager, with this object as the adaptable.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public IRichDialogDescriptor getInterfaceDescriptor()
  {
    return interfaceDescriptor;
  }

  /**
   * The java interface of a binary rich dialog is its panel class.
   */
  @Override
  public Class<?> getLogicInterface()
  {
    try
    {
      return getPanelClass();
    }
    catch (ClassNotFoundException ex)
    {
      // The checked exception is wrapped in an unchecked one that names the panel class. Callers
      // of getLogicInterface therefore see a runtime failure instead of ClassNotFoundException.
      throw new IllegalStateException("Panel class of rich dialog not found: " + panelClassName, ex);
    }
  }

  @Override
  public boolean isIvyComponent()
  {
    return false;
  }

  @Override
  public List<ViewParser.Param> componentParams()
  {
    return Collections.emptyList();
  }

  /**
   * Like the process model version: an external dialog belongs to no project.
   */
  @Override
  public Project project()
  {
    return null;
  }

  @Override
  public FileResource viewFile()
  {
    return null;
  }

  @Override
  public IFile getBuildViewFile()
  {
    return null;
  }

  @Override
  public String previewUrl()
  {
    return null;
  }
}
