/*
 * Models one user dialog stored as a project folder. Its id, simple name and namespace come from
 * that folder, and a part helper supplies the data class and process. The constructor takes the
 * view technology registered for the folder and passes it to init. For XHTML technologies, init
 * parses the view to choose the offline or online JSF configuration and to record the component
 * flag and parameters. doRefresh repeats init when a configuration is found. The DialogProcess
 * that supplies start methods and methods is built once, and equality and hashing use id and
 * project.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.IvyConstants;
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
import ch.veltavan.ivy.dialog.configuration.view.ViewParser.Param;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser.Result;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class UserDialog extends AbstractResourceDataModel implements IProjectUserDialog
{
  private final String id;
  private final String simpleName;
  private final String namespace;
  /**
   * Holds the interface class that getLogicInterface builds through javaProvider, so later calls
   * reuse it.
   */
  private final IvyLogicInterfaceCacher ivyLogicCache;
  private final UserDialogPartHelper partHelper;

  /**
   * Assigned by every init call, so after a refresh it points at the newly chosen configuration.
   */
  private IUserDialogViewProvider viewProvider;
  private IJavaInterfaceProvider javaProvider;

  private String viewTechId;
  private boolean isIvyComponent;
  /**
   * Only the online JSF branch of init assigns this; the other branches leave the previous value
   * in place.
   */
  private List<Param> componentParams;

  /**
   * Built once in the constructor over the process that exists then; doRefresh does not rebuild
   * it.
   */
  private final DialogProcess logic;

  public UserDialog(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
    ivyLogicCache = new IvyLogicInterfaceCacher();
    // Set before init runs so componentParams() returns an empty list, not null, for views that
    // are not online JSF.
    componentParams = List.of();
    id = UserDialogNameUtil.getUserDialogId(this.folder());
    simpleName = UserDialogNameUtil.getSimpleName(this.id);

    partHelper = new UserDialogPartHelper(this.simpleName, storage.project(), this.folder());
    // get() throws if no configuration is registered for the folder, whereas doRefresh tolerates
    // that case with ifPresent.
    IViewTechnologyConfiguration tech = ViewTechnologyConfigurationRegistry.instance()
            .of(storage.resource()).get();
    // Must follow partHelper's creation because init writes the persistable flag on the helper's
    // data class.
    init(tech);

    namespace = UserDialogNameUtil.getNamespace(id);
    // Runs after partHelper exists because getProcess delegates to it.
    logic = new DialogProcess(getProcess());
  }

  public UserDialogPartHelper getUserDialogPartHelper()
  {
    return partHelper;
  }

  private FolderResource folder()
  {
    return (FolderResource) this.resource();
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
  public String getViewTechnologyId()
  {
    return viewTechId;
  }

  @Override
  public boolean isJsf()
  {
    return IvyConstants.ViewTechnology.JSFBASED.contains(this.viewTechId);
  }

  @Override
  public boolean isOffline()
  {
    return IvyConstants.ViewTechnology.OFFLINE.contains(this.viewTechId);
  }

  @Override
  public boolean isIvyComponent()
  {
    // Form dialogs re-read the view file on each call instead of using the cached flag; a read
    // failure surfaces as an unchecked exception.
    if ("Form".equals(this.viewTechId))
    {
      try (var content = this.viewFile().read().inputStream())
      {
        return FormParser.isFormComponent(content);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return this.isIvyComponent;
  }

  @Override
  public List<Param> componentParams()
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
  public List<String> getEventNames()
  {
    var rdm = getProcess();
    // A dialog without a process has no events, so it returns an empty list.
    if (rdm == null)
    {
      return List.of();
    }
    // Collects the name of each DialogEventStart element the model search returns, in search
    // order.
    return rdm.getModel().search()
            .type(DialogEventStart.class).findDeep().stream()
            .map(BaseElement::getName)
            .collect(Collectors.toList());
  }

  @Override
  public IDataClass getDataClass()
  {
    return partHelper.getDataClass();
  }

  @Override
  public IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException
  {
    return partHelper.getIvyScriptDataClass();
  }

  @Override
  public IProcess getProcess()
  {
    return partHelper.getProcess();
  }

  @Override
  public FileResource viewFile()
  {
    return viewProvider.viewFile(folder());
  }

  @Override
  public FileResource buildViewFile()
  {
    // Form dialogs are served from a generated file, so the build location differs from the source
    // view file.
    if ("Form".equals(getViewTechnologyId()))
    {
      return formBuildViewFile();
    }
    return viewFile();
  }

  /**
   * Mirrors the dialog folder's path under the project's target folder. For a folder at path P
   * with simple name N, it returns target/P/N.xhtml.
   */
  private FileResource formBuildViewFile()
  {
    FolderResource folder = folder();
    FilePath relativePath = folder.path();
    FolderResource buildOut = project().fs().root().folder("target");
    FolderResource targetHd = buildOut.folder(relativePath);
    return targetHd.file(simpleName + ".xhtml");
  }

  @Override
  public Class<?> getLogicInterface()
  {
    // The supplier runs only when the cache has no class yet, using whichever javaProvider the
    // last init set.
    return ivyLogicCache.getOrCreateInterfaceClass(() -> javaProvider.createInterfaceClass(project(), this));
  }

  @Override
  protected void doRefresh()
  {
    // When no configuration is registered, the current view technology and providers stay
    // unchanged.
    ViewTechnologyConfigurationRegistry.instance().of(resource()).ifPresent(this::init);
  }

  private void init(IViewTechnologyConfiguration viewTechnology)
  {
    var isComponent = false;
    var dataClassIsPersistable = false;
    // Only XHTML technologies are analysed. Any other technology is used as given, with the
    // component and persistable flags false.
    boolean isJsfXhtml = IvyConstants.ViewTechnology.XHTML.contains(viewTechnology.getIdentifier());
    if (isJsfXhtml)
    {
      Result analysis = analyzeJsfView(viewTechnology, resource());
      // An offline view switches to the offline JSF configuration and marks the data class
      // persistable; an online view takes the component flag and parameters from the parse.
      if (analysis.isOffline())
      {
        viewTechnology = ViewTechnologyConfigurationRegistry.instance().find("JSFOffline");
        dataClassIsPersistable =  true;
      }
      else
      {
        viewTechnology = ViewTechnologyConfigurationRegistry.instance().find("JSF");
        isComponent = analysis.isIvyComponent();
        componentParams = analysis.params();
      }
    }
    // Written on every init, so a view that changes from offline to online clears the persistable
    // flag again.
    this.partHelper.getDataClass().setIsPersistable(dataClassIsPersistable);
    this.viewTechId = viewTechnology.getIdentifier();
    this.isIvyComponent = isComponent;
    this.viewProvider = viewTechnology;
    // The method reference is bound to this particular configuration, so the logic interface is
    // always created by the technology chosen here.
    this.javaProvider = viewTechnology::createInterfaceClass;
  }

  private Result analyzeJsfView(IViewTechnologyConfiguration t, Resource dialog)
  {
    if (dialog instanceof FolderResource dialogFolder)
    {
      FileResource view = t.viewFile(dialogFolder);

      try (InputStream in = view.read().inputStream())
      {
        return ViewParser.parse(in);
      }
      catch (IOException ex)
      {
        // ignore
      }
      // When reading fails, every flag is false and there are no parameters, so init treats the
      // view as an online JSF dialog that is not a component.
      return new Result(false, false, false, List.of());
    }
    return null;
  }

  @Override
  protected void doSave()
  {
    // nothing to save
  }

  @Override
  public int compareTo(IUserDialog otherDialog)
  {
    // Orders by id alone, so dialogs with the same id in different projects compare as 0 even
    // though equalsInternal tells them apart.
    return getId().compareTo(otherDialog.getId());
  }

  @Override
  public boolean equalsInternal(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof UserDialog other)
    {
      return new EqualsBuilder()
              .append(getId(), other.getId())
              .append(project(), other.project())
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCodeInternal()
  {
    // Hashes the same two values that equalsInternal compares, because getId() returns this field.
    return new HashCodeBuilder().append(id).append(project()).toHashCode();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(id);
    builder.append(" [");
    builder.append("project=");
    builder.append(project());
    builder.append(",");
    builder.append("viewTech=");
    builder.append(getViewTechnologyId());
    builder.append("]");
    return builder.toString();
  }
}
