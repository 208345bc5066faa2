/*
 * Manages RequestContextVariableValueProvider contributions through the shared extension point
 * manager, so providers can be listed, registered, and removed either by class or all at once.
 */
package ch.veltavan.ivy.scripting.vars.request;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.stream.Stream;

public class RequestVariableValueProviders
{
  public static List<RequestContextVariableValueProvider> contribs()
  {
    IIvyExtensionPointManager extMgr = IIvyExtensionPointManager.instance();
    return extMgr.getExtensions(RequestContextVariableValueProvider.class);
  }
  
  public static void add(RequestContextVariableValueProvider provider)
  {
    IIvyExtensionPointManager.instance().addExtension(RequestContextVariableValueProvider.class, provider);
  }

  public static void disable(Class<? extends RequestContextVariableValueProvider> provider)
  {
    // isInstance also matches subclasses of the given class, so those providers are removed as
    // well.
    disable(contribs().stream().filter(provider::isInstance));
  }

  public static void disableAll()
  {
    disable(contribs().stream());
  }

  private static void disable(Stream<RequestContextVariableValueProvider> what)
  {
    IIvyExtensionPointManager manager = IIvyExtensionPointManager.instance();
    // Each provider is removed under the same extension type it is listed under in contribs.
    what.forEach(inst -> manager.removeExtension(RequestContextVariableValueProvider.class, inst));
  }
}
