package ch.veltavan.ivy.process.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.ProcessConfiguratorAdapter;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.internal.ElementAttributeStore;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.util.GuidUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * This factory creates a process in-memory, this means without ProcessModelVersion
 * <br>
 * It is part of a super-strong VDM writable feature, so please use with care  ;-)<br>
 * The in-memory process is absolutly correct in terms of the engine and the behaviour of the processes
 * will show what you expect from them!
 * <br>
 * But as you have no ProcessModelVersion there is no persisatnce at all and how much effort you
 * invest to create the process in memory... until you run-dispose the JVM the process is totally gone.
 *
 */
public class MemoryProcessFactory
{
  /**
   * Shared by all threads and keyed by PID. Entries added by createInMemory are never removed
   * here, so they stay as long as this class is loaded.
   */
  private static final Map<PID, MemoryProcessEnvironment> IN_MEMORY_PROCESS_CACHE = new ConcurrentHashMap<PID, MemoryProcessEnvironment>();

  /**
   * Creates a new process given by the {@link MemoryProcessEnvironment}.
   *
   * @param env the {@link MemoryProcessEnvironment}
   * @return the {@link Process} in memory
   */
  public static Process createInMemory(MemoryProcessEnvironment env)
  {
    ProcessZ process = ProcessZ.createFromEnv(env);
    // The environment is registered so addInMemoryHints can reattach it later by PID.
    cache(process.getPid(), env);
    return process;
  }

  /**
   * Add the in-memory environment to the process
   * <p>
   * <em>note: intended to only run with the ivy engine</em>, else the
   * process cannot run and a {@link ProcessNotAvailableException} may arise
   *
   * @param process the process to add in memory environment hints to which
   *        is needed for the {@link ProcessManager} internals.
   */
  public static void addInMemoryHints(Process process)
  {
    // Processes that are not ProcessZ, or that have no cached environment, are left unchanged.
    if (process instanceof ProcessZ)
    {
      ProcessZ processZ = (ProcessZ) process;
      MemoryProcessEnvironment env = IN_MEMORY_PROCESS_CACHE.get(processZ.getPid());
      if (env != null)
      {
        processZ.setInMemoryEnvironment(env);
      }
    }
  }

  /**
   * Run the given runnable with the in memory environment temporarily applied.
   * This way the engine may start processes that are running in-memory.
   * <p>
   * <em>note: intended to only run with the ivy engine</em>, else the
   * process cannot run and a {@link ProcessNotAvailableException} may arise
   *
   * @param proc to add the environment to
   * @param env information to consider
   * @param runnable to run
   */
  public static void runInEnvironment(Process proc, MemoryProcessEnvironment env, Runnable runnable)
  {
    API.checkParameterNotNull(env, "env");

    PID pid = proc.getPid();
    // The previous environment for this PID is kept so it can be restored after the run.
    MemoryProcessEnvironment existingEnv = cache(pid, env);
    try
    {
      runnable.run();
    }
    finally
    {
      if (existingEnv == null)
      {
        // The two-argument remove only drops the entry if it still maps to this env, so a
        // replacement made meanwhile survives.
        IN_MEMORY_PROCESS_CACHE.remove(pid, env);
      }
      else
      {
        // This overwrites whatever is mapped at this point with the environment from before the
        // run.
        cache(pid, existingEnv);
      }
    }
  }

  private static MemoryProcessEnvironment cache(PID pid, MemoryProcessEnvironment env)
  {
    // Null values are rejected up front, because ConcurrentHashMap cannot hold them.
    API.checkParameterNotNull(env, "env");
    var existingEnv = IN_MEMORY_PROCESS_CACHE.put(pid, env);
    return existingEnv;
  }

  public static class MemoryProcessEnvironment
  {
    public final ZFacade zFacade;
    public final ElementStyle style;
    public final ComponentModule module;
    public final IProcessConfigurator configurator;
    public final ElementAttributeStore attributes;

    public static Builder create()
    {
      return new Builder();
    }

    private MemoryProcessEnvironment(ComponentModule module, ZFacade zFacade,
            IProcessConfigurator configurator, ElementStyle style, ElementAttributeStore attributes)
    {
      this.module = module;
      this.zFacade = zFacade;
      this.configurator = configurator;
      this.style = style;
      this.attributes = attributes;
    }

    public static class Builder
    {
      private ZFacade facade;
      private ComponentModule mod;
      private ElementStyle style;
      private String name;
      private ProcessKind kind = ProcessKind.NORMAL;
      private IProcessConfigurator configurator;
      private QualifiedType dataClass = new QualifiedType("ch.veltavan.process.in.memory.DummyData");
      private boolean defaultContent = false;
      /**
       * The GUID is generated once per builder, so every environment built from it shares that
       * GUID unless guid() is called.
       */
      private String guid = GuidUtil.generateID();
      private ElementAttributeStore attrStore = new ElementAttributeStore();

      private Builder()
      {}

      public Builder name(String memoryName)
      {
        this.name = memoryName;
        return this;
      }

      public String getName()
      {
        return name;
      }

      public Builder style(ElementStyle memoryStyle)
      {
        this.style = memoryStyle;
        return this;
      }

      public Builder module(ComponentModule memoryModule)
      {
        this.mod = memoryModule;
        return this;
      }

      public Builder facade(ZFacade memoryFacade)
      {
        this.facade = memoryFacade;
        return this;
      }

      public Builder configurator(IProcessConfigurator memoryConfigurator)
      {
        this.configurator = memoryConfigurator;
        return this;
      }

      public Builder kind(ProcessKind processKind)
      {
        this.kind = processKind;
        return this;
      }

      public Builder dataClass(QualifiedType type)
      {
        dataClass = type;
        return this;
      }

      public Builder defaultContent(boolean fillDefaultContent)
      {
        defaultContent = fillDefaultContent;
        return this;
      }

      public Builder guid(String id)
      {
        API.checkParameterNotNull(id, "id");
        guid = id;
        return this;
      }

      public Builder attributes(ElementAttributeStore attributeStore)
      {
        API.checkParameterNotNull(attributeStore, "attributeStore");
        attrStore = attributeStore;
        return this;
      }

      public MemoryProcessEnvironment toEnvironment()
      {
        // Defaults are a new ZFacade, a ProcessConfiguratorAdapter, a random "InMemoryProcess_"
        // name when blank, and BPMN styling.
        ZFacade memoryFacade = this.facade != null ? this.facade : new ZFacade();
        IProcessConfigurator memoryConfigurator = this.configurator;
        if (memoryConfigurator == null)
        {
          memoryConfigurator = new ProcessConfiguratorAdapter();
        }

        String memoryName = this.name;
        if (StringUtils.isBlank(memoryName))
        {
          memoryName = "InMemoryProcess_" + GuidUtil.generateID();
        }

        // If a module was given, name, dataClass, kind, defaultContent and guid are not used for
        // it.
        ComponentModule memoryMod = this.mod;
        if (memoryMod == null)
        {
          memoryMod = ModuleInitializer
                  .create(memoryFacade, memoryConfigurator, memoryName, this.dataClass.getName())
                  .createDefaultContent(this.defaultContent)
                  .kind(kind)
                  .guid(this.guid)
                  .toModule();
        }

        ElementStyle memoryStyle = this.style;
        if (memoryStyle == null)
        {
          memoryStyle = ElementStyle.BPMN_STYLING;
        }
        // This is an effectively final copy so the lambda can capture the module.
        ComponentModule modCopy = memoryMod;
        // Every attribute change fires inscriptionChanged on the facade for this module.
        attrStore.track(change -> memoryFacade.listeners().inscriptionChanged(Set.of(modCopy)));
        return new MemoryProcessEnvironment(memoryMod, memoryFacade, memoryConfigurator, memoryStyle, attrStore);
      }

    }
  }
}
