/*
 * Builds a new ComponentModule holding one top-level process for a given facade, name and data
 * type, driven through the nested Builder. create fills a Parameters object with defaults, the
 * Builder setters overwrite them, and toModule hands them to a fresh initializer. initializeModule
 * first creates the process structure under cached notifications, then wraps the module and facade
 * in an in-memory process environment. Inside that environment it writes the data type, the
 * process kind and optionally default content onto the new process, in that order.
 */
package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFBuildSubnetClassCommand;
import ch.veltavan.ivy.components.ZFProcessClassCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.InternalView;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.service.init.DefaultProcessContent;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.zimpl.MemoryProcessCreatorZ;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.util.GuidUtil;

/**
 * Helper that shall init a default process module for any new process
 *
 */
public class ModuleInitializer
{
  /**
   * Shared with the Builder, so setter calls made before toModule are seen here.
   */
  private Parameters parameters;
  /**
   * Set at the start of initializeModule; createTopLevelProcessInMod needs it to be non-null.
   */
  private ComponentModule module;

  private ModuleInitializer(Parameters parameters)
  {
    this.parameters = parameters;
  }

  /**
   * @param zFacade environment to initialize new process in
   * @param name name of new process
   * @param fqDataClassName name of the process data type
   * @return builder that can create process with more config params
   */
  public static Builder create(ZFacade zFacade, String name, String fqDataClassName)
  {
    // The defaults come from Parameters: kind NORMAL, a freshly generated guid, default content
    // on, an empty web service namespace and no creation mappings.
    return new Builder(new Parameters(zFacade, name, new QualifiedType(fqDataClassName)));
  }

  private ComponentModule initializeModule()
  {
    module = new ComponentModule();
    var process = createTopLevelProcessInMod();

    // Because "module" is put into the environment, MemoryProcessCreatorZ uses this module and
    // does not call back into ModuleInitializer to build a second one.
    var creator = new MemoryProcessCreatorZ();
    var environment = creator.create(MemoryProcessFactory.MemoryProcessEnvironment.create()
            .env("zFacade", parameters.zFacade)
            .env("module", module));
    var processModel = ProcessElementFactory.createProcess(process);
    // The three inscription steps run inside the environment that was just built, after the
    // process structure already exists.
    MemoryProcessFactory.runInEnvironment(processModel, environment, () ->
    {
      inscribeDataType(process);
      inscribeProcessKind(process);
      fillDefaultContent(process);
    });

    return module;
  }

  private ZObject createTopLevelProcessInMod()
  {
    // Notifications are held back while the commands run and are released in the finally block,
    // even if a command throws.
    parameters.zFacade.cacheNotifications();
    try
    {
      // The same guid becomes the module identifier and the id of the new field in the root class.
      var id = parameters.getGuid();
      module.setIdentifier(id);
      ZClass templateClass = getTemplateClass(parameters.getKind());
      // Sets the internal view on the template returned by ClassFinderAssistant before the subnet
      // class is built from it.
      templateClass.setInternalView(new InternalView(Integer.MAX_VALUE, Integer.MAX_VALUE));
      // Each command works on the previous one's result: the subnet class is built in the module,
      // turned into a process class, and then added as a field of the facade's root class.
      var bcc = new ZFBuildSubnetClassCommand(module, templateClass, parameters.name, parameters.zFacade);
      bcc.execute();
      var pcc = new ZFProcessClassCommand(bcc.getZClass(), true, parameters.zFacade);
      pcc.execute();
      var bfc = new ZFBuildFieldCommand(parameters.zFacade.rootZClass(),
              bcc.getZClass().getPrototype(), bcc.getZClass(), id, parameters.name, parameters.zFacade);
      bfc.execute();
      // The process object is the subnode of the root object that belongs to the new field.
      var process = parameters.zFacade.rootObject().findSubnode(bfc.getField());
      return process;
    }
    finally
    {
      parameters.zFacade.flushNotifications();
    }
  }

  private ZClass getTemplateClass(ProcessKind kindOfProcess)
  {
    var classFinder = ClassFinderAssistant.getInstance();
    switch (kindOfProcess)
    {
      case WEB_SERVICE:
        return classFinder.webServiceProcessZClass;
      case HTML_DIALOG:
        return classFinder.userDialogProcessZClass;
      // NORMAL and every other kind that is not listed use the plain subnet class.
      default:
        return classFinder.subnetZClass;
    }
  }

  private void inscribeDataType(ZObject process)
  {
    // An empty data type writes nothing, so the field and prototype keep whatever type they
    // already have.
    if (parameters.dataClassName.isEmpty())
    {
      return;
    }
    // The raw type is written twice, on the field and on its class prototype, so both carry the
    // same value.
    new ZFTextCommand(process.getField(),
            Aspects.B_TYPE, parameters.dataClassName.getRawType(), parameters.zFacade).execute();
    new ZFTextCommand(process.getField().getZClass().getPrototype(),
            Aspects.B_TYPE, parameters.dataClassName.getRawType(), parameters.zFacade).execute();
  }

  private void inscribeProcessKind(ZObject process)
  {
    // Writes the enum constant name, for example "NORMAL", on the field and on the prototype.
    new ZFTextCommand(process.getField(),
            Aspects.B_PROCESS_KIND, parameters.getKind().name(), parameters.zFacade).execute();
    new ZFTextCommand(process.getField().getZClass().getPrototype(),
            Aspects.B_PROCESS_KIND, parameters.getKind().name(), parameters.zFacade).execute();
  }

  private void fillDefaultContent(ZObject zProcess)
  {
    if (parameters.isCreateDefaultContent())
    {
      // Wraps the same ZObject in a fresh process model; creationParams stays null unless
      // creationMappings was called.
      var process = ProcessElementFactory.createProcess(zProcess);
      new DefaultProcessContent(parameters.getCreationParams())
              .setWsProcessNamespace(parameters.getWsProcessNamespace())
              .fill(process);
    }
  }

  private static class Parameters
  {
    private final ZFacade zFacade;
    private final String name;
    private final QualifiedType dataClassName;
    private ProcessKind kind = ProcessKind.NORMAL;
    /**
     * Generated once per Parameters, so calling toModule twice on one Builder gives two modules
     * with the same identifier unless guid is set again in between.
     */
    private String guid = GuidUtil.generateID();
    private boolean createDefaultContent = true;
    private String wsProcessNamespace = "";
    private ProcessCreationMappingParams creationParams;

    private Parameters(ZFacade zFacade, String name, QualifiedType fqDataClassName)
    {
      this.zFacade = zFacade;
      this.name = name;
      this.dataClassName = fqDataClassName;
    }

    public ProcessKind getKind()
    {
      return kind;
    }

    public boolean isCreateDefaultContent()
    {
      return createDefaultContent;
    }

    public String getGuid()
    {
      return guid;
    }

    public String getWsProcessNamespace()
    {
      return wsProcessNamespace;
    }

    public ProcessCreationMappingParams getCreationParams()
    {
      return creationParams;
    }
  }

  /**
   * Each setter changes the shared Parameters and returns the same Builder so calls can be
   * chained.
   */
  public static class Builder
  {
    private final Parameters parameters;

    private Builder(Parameters parameters)
    {
      this.parameters = parameters;
    }

    public Builder kind(ProcessKind kind)
    {
      parameters.kind = kind;
      return this;
    }

    public Builder createDefaultContent(boolean createDefaultContent)
    {
      parameters.createDefaultContent = createDefaultContent;
      return this;
    }

    public Builder guid(String id)
    {
      parameters.guid = id;
      return this;
    }

    public Builder creationMappings(ProcessCreationMappingParams mappings)
    {
      parameters.creationParams = mappings;
      return this;
    }

    public Builder wsNamespace(String webServiceNamespace)
    {
      parameters.wsProcessNamespace = webServiceNamespace;
      return this;
    }

    public ComponentModule toModule()
    {
      // Every call creates a new initializer and a new module from the current parameters.
      return new ModuleInitializer(parameters).initializeModule();
    }
  }
}
