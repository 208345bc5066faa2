/*
 * Turns textual class and field references read from a file into model objects. A class id
 * resolves in the current module, in the standard module or in a module found by the injected
 * resolver, depending on where '@' appears. A field id may carry an owner class prefix ending in
 * '|'. Missing targets raise FIDeletedException.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

public class ZClassResolver
{
  private final ModuleResolver modResolver;
  
  public static ZClassResolver unmanaged()
  {
    // Its resolver finds no module, so any id naming another module fails as deleted.
    return new ZClassResolver(id -> null);
  }
  
  public interface ModuleResolver
  {
    public ComponentModule findModule(String processId);
  }

  public ZClassResolver(ModuleResolver modResolver)
  {
    this.modResolver = modResolver;
  }
  
  /**
   * The result is cast to ZClass by resolveClass.
   */
  Object getObject(ComponentModule module, String id)
  {
    return module.getClass(id);
  }

  public ZClass resolveClass(ComponentModule module, String id) throws FileInException
  {
    // An empty id is fatal, unlike an unresolved reference, which is reported as deleted.
    if (id.length() == 0)
    {
      throw new FIFatalException("Empty identifier");
    }
    final ComponentModule moduleOfClass;
    final String simpleId;
    // '@' separates the module name from the class id
    int index = id.indexOf('@');
    switch (index)
    {
      // class of the same module as this
      case -1:
        moduleOfClass = module;
        simpleId = id;
        break;

      // class of the standard module
      case 0:
        moduleOfClass = StandardModule.getInstance();
        // Example: "@Foo" looks up Foo in the standard module.
        simpleId = id.substring(1);
        break;

      // class of another module found by its name
      default:
        // Example: "proc@Foo" asks the resolver for module "proc" and then looks up Foo there;
        // only the first '@' splits the id.
        String processName = id.substring(0, index);
        moduleOfClass = findModule(processName);
        simpleId = id.substring(index + 1);
        break;
    }

    // A module the resolver cannot find produces the same deleted exception as a missing class.
    ZClass result = moduleOfClass == null ? null : (ZClass) getObject(moduleOfClass, simpleId);
    if (result == null)
    {
      throw new FIDeletedException(id, id + " not found in " + module);
    }
    return result;
  }

  public ZField resolveField(ZClass cl, String id) throws FileInException
  {
    try
    {
    ZClass ownerClass = null;
    // Only the last '|' splits, so for "A|B|x" the owner id is "A|B" and the field id is x.
    int index = id.lastIndexOf('|');
    if (index == -1)
    {
      // member of the same class
      ownerClass = cl;
    }
    else
    {
      // found first sub id
      ownerClass = resolveClass(cl.getModule(), id.substring(0, index));
      // The owner must be a class that cl inherits from; otherwise the reference counts as
      // deleted.
      if (!cl.inheritsFrom(ownerClass))
      {
        throw new FIDeletedException(cl, id, cl + " does not inherit from "+ownerClass);
      }
      id = id.substring(index + 1);
    }
    // The field is looked up in the owner's module, which can differ from cl's module.
    ZField f = ownerClass.getModule().getField(ownerClass, id);
    if (f != null)
    {
      return f;
    }
    }
    catch(Exception e)
    {
      // fall down
    }
    // Every failure ends here, including exceptions thrown above, so callers only ever see
    // FIDeletedException. When an owner prefix was resolved, id has already been cut down to the
    // field part.
    throw new FIDeletedException(cl, id, cl + " does not own "+id);
  }

  private ComponentModule findModule(String processId)
  {
    return modResolver.findModule(processId);
  }
}
