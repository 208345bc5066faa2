/*
 * Builds in-memory process environments and processes on top of the Z component model. The first
 * create method picks a facade and a module from the builder, building a new module through
 * ModuleInitializer when none is given. It also makes every attribute change report an inscription
 * change for that module. The second create method turns the module's root object into a process
 * and attaches the environment to it.
 */
package ch.veltavan.ivy.process.model.zimpl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.WebserviceProcessZ;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.memory.MemoryProcessCreator;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.util.GuidUtil;

import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MemoryProcessCreatorZ implements MemoryProcessCreator
{
  @Override
  public MemoryProcessFactory.MemoryProcessEnvironment create(MemoryProcessFactory.MemoryProcessEnvironment.Builder builder)
  {
    // Uses the facade passed under "zFacade" when there is one; otherwise it uses a fresh one.
    ZFacade memoryFacade = (ZFacade) Optional.ofNullable(builder.env().get("zFacade")).orElseGet(ZFacade::new);
    String memoryName = builder.getName();
    // The generated name is only used when a new module has to be built below.
    if (StringUtils.isBlank(memoryName))
    {
      memoryName = "InMemoryProcess_" + GuidUtil.generateID();
    }
    ComponentModule memoryMod = (ComponentModule) builder.env().get("module");
    if (memoryMod == null)
    {
      // This branch runs only when the caller passes no module; ModuleInitializer itself always
      // passes one, so the two do not recurse.
      memoryMod = ModuleInitializer.create(memoryFacade, memoryName, builder.dataClass().getName())
              .createDefaultContent(builder.defaultContent())
              .kind(builder.kind())
              .guid(builder.guid())
              .toModule();
    }
    // memoryMod is reassigned above, so the lambda needs this effectively final copy.
    var modCopy = memoryMod;
    ElementAttributeStore store = builder.attributes();
    // Every change recorded in the store tells the facade's listeners that this single module's
    // inscriptions changed.
    store.track(change ->
    {
      var mods = Set.of(modCopy);
      memoryFacade.listeners().inscriptionChanged(mods);
    });
    return new MemoryProcessFactory.MemoryProcessEnvironment(memoryMod, memoryFacade, store);
  }

  @Override
  public ch.veltavan.ivy.process.model.Process create(MemoryProcessFactory.MemoryProcessEnvironment env)
  {
    // Fails if either entry is missing or the module is not part of the facade.
    ZObject rootZo = createRootZo((ComponentModule) env.getEnv("module"), (ZFacade) env.getEnv("zFacade"));
    var processZ = asProcess(rootZo);
    processZ.setInMemoryEnvironment(env);
    return processZ;
  }

  private static ProcessZ asProcess(ZObject rootZo)
  {
    // Only WEB_SERVICE gets the web service subtype; every other kind becomes a plain ProcessZ.
    var kind = rootZo.getProcessKind();
    if (kind == ProcessKind.WEB_SERVICE)
    {
      return new WebserviceProcessZ(rootZo);
    }
    return new ProcessZ(rootZo);
  }

  public static ZObject createRootZo(ComponentModule mod, final ZFacade facade)
  {
    API.checkParameterNotNull(mod, "mod");
    API.checkParameterNotNull(facade, "facade");
    ZObject rootZObject = mod.getRootZObject(facade);
    // A null root means the module was never added to this facade.
    if (rootZObject == null)
    {
      throw new IllegalStateException(mod.toString()+" does not belong to zFacade "+facade);
    }
    return rootZObject;
  }

  @Override
  public void assignEnv(ch.veltavan.ivy.process.model.Process proc, MemoryProcessFactory.MemoryProcessEnvironment env)
  {
    // Processes that are not ProcessZ are ignored without an error.
    if (proc instanceof ProcessZ)
    {
      ProcessZ procZ = (ProcessZ) proc;
      procZ.setInMemoryEnvironment(env);
    }
  }
}
