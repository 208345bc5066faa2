/*
 * Models one user dialog folder in a project and works out its view technology, view files, logic
 * methods, events and preview address. The constructor derives the id and names from the folder,
 * builds the part helper, then runs init, which picks the view technology and caches the view
 * provider, interface builder and component data. Process, data class and descriptor lookups all
 * go through the part helper. doRefresh reruns init when a registered technology still claims the
 * folder.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IJavaInterfaceProvider;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogViewProvider;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.dialog.configuration.form.FormParser;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.DialogProcess;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogPartHelper;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class UserDialog extends AbstractResourceDataModel implements IProjectUserDialog
{
  private final String id;
  private final String simpleName;
  private final String namespace;
  private final IProcessModelVersion processModelVersion;
  /**
   * Holds the logic interface class built by getLogicInterface.
   */
  private final IvyLogicInterfaceCacher ivyLogicCache = new IvyLogicInterfaceCacher();
  private final UserDialogPartHelper partHelper;

  /**
   * Set by init and replaced on every init run, so view file lookups follow the latest chosen
   * technology.
   */
  private IUserDialogViewProvider viewProvider;
  private IJavaInterfaceProvider javaProvider;

  private String viewTechId;
  private boolean isIvyComponent;
  /**
   * Starts empty and is only replaced when a non-offline XHTML view is analyzed; other
   * technologies keep the previous list.
   */
  private List<ViewParser.Param> componentParams = List.of();

  /**
   * Built once from the process the part helper returns at construction; later refreshes do not
   * rebuild it.
   */
  private final DialogProcess logic;

  public UserDialog(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
    this.id = UserDialogNameUtil.getUserDialogId(getFolder());
    this.simpleName = UserDialogNameUtil.getSimpleName(this.id);
    // Must be set before init, which asks the part helper for the data class.
    this.partHelper = new UserDialogPartHelper(this.simpleName, getFolder());
    // Optional.get throws when no registered technology claims the folder, so construction fails
    // in that case.
    init(ViewTechnologyLoader.of(storage.resource()).get());
    this.namespace = UserDialogNameUtil.getNamespace(this.id);
    this.processModelVersion = IProcessModelVersion.of(storage.project());
    this.logic = new DialogProcess(getProcess());
  }

  public UserDialogPartHelper getUserDialogPartHelper()
  {
    return this.partHelper;
  }

  private IFolder getFolder()
  {
    return (IFolder) getResource();
  }

  private FolderResource folder()
  {
    return (FolderResource) resource();
  }

  @Override
  public String getId()
  {
    return this.id;
  }

  @Override
  public String getSimpleName()
  {
    return this.simpleName;
  }

  @Override
  public String getNamespace()
  {
    return this.namespace;
  }

  @Override
  public String getViewTechnologyId()
  {
    return this.viewTechId;
  }

  @Override
  public boolean isJsf()
  {
    return IvyConstants.ViewTechnology.JSFBASED.contains(getViewTechnologyId());
  }

  @Override
  public boolean isOffline()
  {
    return IvyConstants.ViewTechnology.OFFLINE.contains(getViewTechnologyId());
  }

  /**
   * @return true when the user dialog is ivy component
   */
  @Override
  public boolean isIvyComponent()
  {
    if ("Form".equals(getViewTechnologyId()))
    {
      try
      {
        // Form dialogs are checked against the current view file on each call instead of the flag
        // set by init; read errors are rethrown unchecked.
        return FormParser.isFormComponent(getViewFile().getContents());
      }
      catch (IOException | CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return this.isIvyComponent;
  }

  @Override
  public List<ViewParser.Param> componentParams()
  {
    return this.componentParams;
  }

  @Override
  public Set<IUdMethodDesc> getStartMethods()
  {
    return logic.getStartMethods();
  }

  @Override
  public List<MethodSignature> getStartMethodSignatures()
  {
    return UserDialogUtil.getStartMethodSignatures(this);
  }

  @Override
  public List<MethodSignature> getMethodSignatures()
  {
    return UserDialogUtil.getMethodSignatures(this);
  }

  @Override
  public Set<IUdMethodDesc> getMethods()
  {
    return logic.getMethods();
  }

  @Override
  public IRdMethodDesc getStartMethod(ch.veltavan.ivy.richdialog.config.iface.MethodSignature signature)
  {
    // Start and non-start methods share one descriptor lookup; each getter returns null when the
    // signature is unknown or belongs to the other kind.
    IRdMethodDesc m = getInterfaceDescriptor().getMethodBySignature(signature);
    return m != null && m.isStartMethod() ? m : null;
  }

  @Override
  public IRdMethodDesc getMethod(ch.veltavan.ivy.richdialog.config.iface.MethodSignature signature)
  {
    IRdMethodDesc m = getInterfaceDescriptor().getMethodBySignature(signature);
    return m != null && !m.isStartMethod() ? m : null;
  }

  @Override
  public IRichDialogDescriptor getInterfaceDescriptor()
  {
    return this.partHelper.getDescriptor(null);
  }

  @Override
  public List<String> getEventNames()
  {
    IProcess rdm = getProcess();
    if (rdm == null)
    {
      return List.of();
    }
    // Searches the whole process model, nested elements included, for dialog event starts and
    // returns their names in search order; duplicates are kept.
    return rdm.getModel().search().type(DialogEventStart.class).findDeep().stream()
            .map(BaseElement::getName)
            .collect(Collectors.toList());
  }

  @Override
  public IDataClass getDataClass()
  {
    return this.partHelper.getDataClass();
  }

  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    return this.partHelper.getIvyScriptDataClass();
  }

  @Override
  public IProcess getProcess()
  {
    return this.partHelper.getProcess();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  @Override
  public IFile getViewFile()
  {
    return viewProvider.getViewFile(getFolder());
  }

  @Override
  public FileResource viewFile()
  {
    return viewProvider.viewFile(folder());
  }

  @Override
  public IFile getBuildViewFile()
  {
    // Form views are read from the build output; every other technology uses the view file in the
    // dialog folder.
    if ("Form".equals(getViewTechnologyId())) {
      return formBuildViewFile();
    }
    return getViewFile();
  }

  private IFile formBuildViewFile()
  {
    // For a dialog with simple name S at project path p/S, this resolves to target/p/S/S.xhtml.
    IFolder folder = getFolder();

    // folder path inside project
    IPath relativePath = folder.getProjectRelativePath();

    // root build output folder
    IFolder buildOut = folder.getProject().getFolder("target");

    // build folder path
    IFolder targetHd = buildOut.getFolder(relativePath);

    return targetHd.getFile(new Path(simpleName + ".xhtml"));
  }

  @Override
  public String previewUrl()
  {
    ISecurityContext securityContext = getProcessModelVersion().getApplication().getSecurityContext();

    // The dialog address becomes the taskUrl parameter, e.g. context path /app, version v1 and id
    // D give ...?taskUrl=/app/preview/v1/D.
    String devWfUiBase = DevWfUiUrlPath.toFramePath(securityContext) + "?taskUrl=";

    return devWfUiBase
            + getProcessModelVersion().getApplication().getContextPath()
            + "/preview/"
            + getProcessModelVersion().getVersionName()
            + "/"
            + getId();
  }

  @Override
  public Class<?> getLogicInterface()
  {
    // The supplier asks the interface builder chosen by the latest init for the class; the cacher
    // decides whether it is called.
    return ivyLogicCache.getOrCreateInterfaceClass(
            () -> javaProvider.createInterfaceClass(project(), this));
  }

  @Override
  protected void doRefresh()
  {
    // If no technology claims the folder any more, the previous technology and providers stay in
    // place.
    ViewTechnologyLoader.of(resource())
            .ifPresent(this::init);
  }

  private void init(IViewTechnologyConfiguration viewTechnology)
  {
    // Both flags are reset on every run, so a view that stops being a component or offline loses
    // those settings.
    boolean isComponent = false;
    boolean dataClassIsPersistable = false;
    boolean isJsfXhtml = IvyConstants.ViewTechnology.XHTML.contains(viewTechnology.getIdentifier());
    if (isJsfXhtml)
    {
      // Only XHTML views are parsed; the result decides between the offline and the plain JSF
      // technology.
      var analysis = analyzeJsfView(viewTechnology, getResource());
      if (analysis.isOffline())
      {
        viewTechnology = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration("JSFOffline");
        dataClassIsPersistable = true;
      }
      else
      {
        // Both XHTML technologies claim a dialog folder, and the first one found may be the offline one: a view that is
        // not offline is a JSF view.
        viewTechnology = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration("JSF");
        isComponent = analysis.isIvyComponent();
        this.componentParams = analysis.params();
      }
    }
    // The data class is persistable only for offline views and is reset to false otherwise.
    this.partHelper.getDataClass().setIsPersistable(dataClassIsPersistable);

    this.viewTechId = viewTechnology.getIdentifier();
    this.isIvyComponent = isComponent;
    this.viewProvider = viewTechnology;
    // Binds the interface builder to the chosen technology, so getLogicInterface builds through
    // that technology.
    this.javaProvider = viewTechnology::createInterfaceClass;
  }

  private ViewParser.Result analyzeJsfView(IViewTechnologyConfiguration viewTechnology, IResource dialog)
  {
    if (dialog instanceof IFolder dialogFolder)
    {
      // Reads the view file the given technology locates in the dialog folder.
      IFile view = viewTechnology.getViewFile(dialogFolder);
      try (InputStream is = view.getContents())
      {
        return ViewParser.parse(is);
      }
      catch (IOException | CoreException ex)
      {
        // A view that cannot be read is treated as a plain JSF view that is not a component and
        // has no parameters.
        return new ViewParser.Result(false, false, false, List.of());
      }
    }
    return null;
  }

  @Override
  protected void doSave()
  {
    // nothing to save at dialog level
  }

  @Override
  public int compareTo(IUserDialog otherDialog)
  {
    // Orders by id alone, while equality also compares the process model version, so two dialogs
    // can compare as 0 without being equal.
    return getId().compareTo(otherDialog.getId());
  }

  @Override
  public boolean equalsInternal(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj instanceof UserDialog)
    {
      UserDialog other = (UserDialog) obj;
      // Two dialogs are equal when id and process model version match; hashCodeInternal hashes the
      // same two values.
      return new EqualsBuilder().append(getId(), other.getId())
              .append(getProcessModelVersion(), other.getProcessModelVersion()).isEquals();
    }
    return false;
  }

  @Override
  public int hashCodeInternal()
  {
    return new HashCodeBuilder().append(this.id).append(this.processModelVersion).toHashCode();
  }

  @Override
  public String toString()
  {
    // Yields text such as "D [project=P,viewTech=JSF]".
    StringBuilder builder = new StringBuilder(this.id);
    builder.append(" [");
    builder.append("project=");
    builder.append(this.processModelVersion);
    builder.append(",");
    builder.append("viewTech=");
    builder.append(getViewTechnologyId());
    builder.append("]");
    return builder.toString();
  }
}
