/*
 * A process environment backed by a MemoryProcessEnvironment. The root ZObject is taken from the
 * module and facade entries of the environment, and MemoryEnv answers repository and facade
 * requests by looking up named entries in that same environment.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentProvider.ProcessEnv;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment;
import ch.veltavan.ivy.process.store.ElementAttributeStore;

@SuppressWarnings("restriction")
public class MemoryProcessEnvironmentZ extends ProcessEnvironmentZ {

  public MemoryProcessEnvironmentZ(MemoryProcessEnvironment builtEnvironment) {
    // The supplier creates a MemoryEnv over the same environment that the root object came from,
    // so both read the same entries.
    super(toProcess(builtEnvironment), () -> new MemoryEnv(builtEnvironment));
  }

  /**
   * The "module" and "zFacade" entries must hold a ComponentModule and a ZFacade, or the casts
   * throw ClassCastException.
   */
  private static ZObject toProcess(MemoryProcessEnvironment builtEnvironment) {
    var module = (ComponentModule) builtEnvironment.getEnv("module");
    var zFacade = (ZFacade) builtEnvironment.getEnv("zFacade");
    return module.getRootZObject(zFacade);
  }

  public static class MemoryEnv implements ProcessEnv {

    private final MemoryProcessEnvironment env;

    public MemoryEnv(MemoryProcessEnvironment env) {
      this.env = env;
    }

    @Override
    public ElementAttributeStore getAttributeRepo() {
      // The "attributes" entry must hold an ElementAttributeStore, because it is cast without a
      // check.
      return (ElementAttributeStore) env.getEnv("attributes");
    }

    @Override
    public ZFacade getZFacade() {
      return (ZFacade) env.getEnv("zFacade");
    }

    @Override
    public String getPath() {
      // An in-memory process has no location, so the empty path flows into names built from
      // getPath(), such as a process's full qualified name.
      return "";
    }

  }

}
