package ch.veltavan.ivy.process.model.memory;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.util.GuidUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates in memory representations of a {@link Process} and caches
 * their environments by the parent {@link PID}.
 */
public class MemoryProcessFactory {
  
  /**
   * Keyed by the parent of a process PID, see cache. Several processes under one parent share one
   * entry.
   */
  private static final Map<PID, MemoryProcessEnvironment> IN_MEMORY_PROCESS_CACHE = new ConcurrentHashMap<>();

  /**
   * Find a cached in memory process
   */
  public static Optional<Process> find(PID process) {
    // The PID is looked up as given, so it must be a parent PID to match. Each call creates a new
    // Process from the cached environment.
    return Optional.ofNullable(IN_MEMORY_PROCESS_CACHE.get(process))
            .map(creator()::create);
  }
  
  /**
   * Create an in memory process and cache its environment.
   */
  public static Process createInMemory(MemoryProcessEnvironment env) {
    return createInMemory(creator(), env);
  }
  
  public static Process createInMemory(MemoryProcessCreator creator, MemoryProcessEnvironment env) {
    Process process = creator.create(env);
    // Replaces any environment already cached for the same parent.
    cache(process.getPid(), env);
    return process;
  }
  
  /**
   * Assigns the cached environment of the process's parent {@link PID}
   * to the given process, if there is one.
   */
  public static void addInMemoryHints(Process process) {
    // Looked up by parent PID, matching how cache stores entries.
    MemoryProcessEnvironment env = IN_MEMORY_PROCESS_CACHE.get(process.getPid().getParent());
    if (env != null) {
      MemoryProcessCreators.creatorZ().assignEnv(process, env);
    }
  }

  private static MemoryProcessCreator creator() {
    return MemoryProcessCreators.load();
  }
  
  /**
   * Runs the runnable while the given environment is cached for the process
   * and restores the previous environment afterwards.
   */
  public static void runInEnvironment(Process proc, MemoryProcessEnvironment env, Runnable runnable) {
    API.checkParameterNotNull(env, "env");
    var pid = proc.getPid();
    // Holds the environment previously cached for this parent, or null if there was none.
    var existingEnv = cache(pid, env);
    try {
      runnable.run();
    } finally {
      // Restore the previous environment for the PID.
      if (existingEnv == null) {
        // Removes the entry only if it still maps to env. If the runnable cached another
        // environment, that one stays.
        IN_MEMORY_PROCESS_CACHE.remove(pid.getParent(), env);
      } else {
        cache(pid, existingEnv);
      }
    }
  }

  private static MemoryProcessEnvironment cache(PID pid, MemoryProcessEnvironment env) {
    API.checkParameterNotNull(env, "env");
    // Returns the replaced environment or null. env is checked first because a ConcurrentHashMap
    // rejects null values.
    return IN_MEMORY_PROCESS_CACHE.put(pid.getParent(), env);
  }
  
  /**
   * Holds the environment data of an in memory process.
   */
  public static class MemoryProcessEnvironment {
    
    private final Map<String, Object> env = new HashMap<>();
    
    /**
     * Unchecked cast. Asking for the wrong type fails with ClassCastException at the caller.
     * Unknown keys give null.
     */
    public <T> T getEnv(String key) {
      return (T)env.get(key);
    }
    
    public static MemoryProcessEnvironment.Builder create() {
      return new MemoryProcessEnvironment.Builder();
    }

    /**
     * Puts an existing process into this environment.
     * @param process the process
     */
    public MemoryProcessEnvironment(Process process) {
      env.put(Key.PROCESS, process);
    }

    /**
     * Creates a memory element environment.
     * @param module the module
     * @param zFacade the facade
     * @param attributes the element attributes
     */
    public MemoryProcessEnvironment(Object module, Object zFacade, ElementAttributeStore attributes) {
      // This constructor sets no PROCESS key, and the other sets only PROCESS.
      env.put(Key.FACADE, zFacade);
      env.put(Key.MODULE, module);
      env.put(Key.ATTRIBUTES, attributes);
    }

    public static interface Key {
      String FACADE = "zFacade";
      String MODULE = "module";
      String ATTRIBUTES = "attributes";
      String PROCESS = "process";
    }
    
    public static class Builder {
      
      private final Map<String, Object> env = new HashMap<>();
      private String name;
      private ProcessKind kind = ProcessKind.NORMAL;
      private QualifiedType dataClass = new QualifiedType("ch.veltavan.process.in.memory.DummyData");
      private boolean defaultContent = false;
      /**
       * Each builder gets a fresh GUID unless guid(...) sets one. Null is rejected.
       */
      private String guid = GuidUtil.generateID();
      private ElementAttributeStore attrStore = new ElementAttributeStore();

      private Builder() {}
      
      /**
       * Sets the name of a newly created memory process.
       */
      public MemoryProcessEnvironment.Builder name(String memoryName) {
        this.name = memoryName;
        return this;
      }
      
      public String getName() {
        return this.name;
      }
      
      /**
       * Adds own content to the environment:
       */
      public MemoryProcessEnvironment.Builder env(String key, Object value) {
        this.env.put(key, value);
        return this;
      }

      /**
       * Returns the live map, so changes to it affect the builder.
       */
      public Map<String, Object> env() {
        return this.env;
      }

      /**
       * The facade the module of the process lives in (env key {@link Key#FACADE}).
       */
      public MemoryProcessEnvironment.Builder facade(Object zFacade) {
        return env(Key.FACADE, zFacade);
      }

      public MemoryProcessEnvironment.Builder style(Object style) {
        return env("style", style);
      }

      public MemoryProcessEnvironment.Builder configurator(Object configurator) {
        return env("configurator", configurator);
      }

      /**
       * @param processKind kind of the process
       * @return builder
       */
      public MemoryProcessEnvironment.Builder kind(ProcessKind processKind) {
        this.kind = processKind;
        return this;
      }
      
      public ProcessKind kind() {
        return this.kind;
      }
      
      public MemoryProcessEnvironment.Builder dataClass(QualifiedType type) {
        this.dataClass = type;
        return this;
      }      
      
      public QualifiedType dataClass() {
        return this.dataClass;
      }
      
      public MemoryProcessEnvironment.Builder defaultContent(boolean fillDefaultContent) {
        this.defaultContent = fillDefaultContent;
        return this;
      }
      
      public boolean defaultContent() {
        return this.defaultContent;
      }

      public MemoryProcessEnvironment.Builder guid(String id) {
        API.checkParameterNotNull(id, "id");
        this.guid = id;
        return this;
      }
      
      public String guid() {
        return this.guid;
      }

      public Builder attributes(ElementAttributeStore attributeStore) {
        API.checkParameterNotNull(attributeStore, "attributeStore");
        this.attrStore = attributeStore;
        return this;
      }
      
      public ElementAttributeStore attributes() {
        return this.attrStore;
      }
      
      public MemoryProcessEnvironment toEnvironment() {
        // Uses the creator from MemoryProcessCreators.load, which may be null when none is
        // installed.
        return MemoryProcessFactory.creator().create(this);
      }
      
    }

  }
}
