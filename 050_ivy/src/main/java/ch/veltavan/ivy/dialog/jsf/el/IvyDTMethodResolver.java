/*
 * Design-time method resolver that looks up EL methods on a base symbol and on the interfaces its
 * type extends. registerResolver installs this class as a JSF project's method resolver provider.
 * getMethod asks the inherited resolver for each symbol from InterfaceAwareSymbolResolver and
 * returns the first hit, while getMethods merges the methods of all those symbols and then drops
 * hidden names and duplicates.
 */
package ch.veltavan.ivy.dialog.jsf.el;

import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.core.jsfappconfig.JSFAppConfigUtils;
import org.eclipse.jst.jsf.designtime.DesignTimeApplicationManager;
import org.eclipse.jst.jsf.designtime.el.DefaultDTMethodResolver;

@SuppressWarnings("restriction")
public class IvyDTMethodResolver extends DefaultDTMethodResolver
{

  private static final Logger LOGGER = Logger.getLogger(IvyDTMethodResolver.class); 
  private static final String RESOLVER_ID = IvyDTMethodResolver.class.getCanonicalName();
  private final InterfaceAwareSymbolResolver interfaceAwareSymbolResolver = new InterfaceAwareSymbolResolver();
  /**
   * Names hidden from method listings: the Object methods plus a few generic accessors. getMethod
   * does not consult this set, so these names can still be resolved directly.
   */
  private static Set<String> rejectMethods = new HashSet<String>();

  static
  {
    rejectMethods.add("clone");
    rejectMethods.add("equals");
    rejectMethods.add("getClass");
    rejectMethods.add("hashCode");
    rejectMethods.add("notify");
    rejectMethods.add("notifyAll");
    rejectMethods.add("toString");
    rejectMethods.add("wait");
    rejectMethods.add("acceptVisitor");
    rejectMethods.add("deepClone");
    rejectMethods.add("get");
    rejectMethods.add("set");
  }
    
  public static void registerResolver(IProject project)
  {
    try
    {
      if (JSFAppConfigUtils.isValidJSFProject(project))
      {
        DesignTimeApplicationManager manager = DesignTimeApplicationManager.getInstance(project);      
        // The provider is written only when it differs from the current one.
        if (!RESOLVER_ID.equals(manager.getMethodResolverProvider()))
        {
          manager.setMethodResolverProvider(RESOLVER_ID);
        }
      }
    }
    catch(Exception ex)
    {
      // Any exception, including one from the project check, is logged and not rethrown, so
      // registration never fails the caller.
      LOGGER.error("Could not set method resolver provider to project '"+ project.getName() +"'", ex);
    }
  }
  
  @Override
  public IMethodSymbol getMethod(IObjectSymbol base, Object methodId)
  {
    return interfaceAwareSymbolResolver.getSymbols(base)
            .map(symbol -> {
              try
              {
                return super.getMethod(symbol, methodId);
              }
              catch(NullPointerException ex)
              {
                // A NullPointerException from the inherited lookup is logged and counts as no
                // match, so the search goes on with the next interface symbol.
                LOGGER.error("Failed to resolve method with id '"+methodId+"' from '"+base+"'.", ex);
                return null;
              }
            })
            .filter(Objects::nonNull)
            .findFirst().orElse(null);
  }

  @Override
  public ISymbol[] getMethods(IObjectSymbol base)
  {
    // Methods are collected in symbol order, base symbol first.
    var methods = interfaceAwareSymbolResolver.getSymbols(base)
            .flatMap(symbol -> Stream.of(super.getMethods(symbol)))
            .toArray(ISymbol[]::new);
    return filter(methods);
  } 
  
  private ISymbol[] filter(ISymbol[] methods)
  {
    // Keyed by name: a later symbol with the same name replaces the earlier value but keeps its
    // position. Example: getName from the base and then getName from an interface leave one entry,
    // the interface's, in the first slot.
    Map<String, ISymbol> filteredMethods = new LinkedHashMap<String, ISymbol>();

    for (ISymbol method : methods)
    {
      if (rejectMethod(method))
      {
        continue;
      }

      filteredMethods.put(method.getName(), method);
    }

    return filteredMethods.values().toArray(new ISymbol[filteredMethods.size()]);
  }
    
  private boolean rejectMethod(ISymbol method)
  {
    return rejectMethods.contains(method.getName());
  }
}
