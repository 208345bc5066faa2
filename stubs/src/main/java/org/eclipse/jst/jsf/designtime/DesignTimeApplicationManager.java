// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;
import org.eclipse.jst.jsf.designtime.el.AbstractDTMethodResolver;
import org.eclipse.jst.jsf.designtime.el.AbstractDTPropertyResolver;
import org.eclipse.jst.jsf.designtime.el.AbstractDTVariableResolver;
import org.eclipse.jst.jsf.designtime.el.DefaultDTMethodResolver;
import org.eclipse.jst.jsf.designtime.el.DefaultDTPropertyResolver;

/**
 * The design-time application of one project: its faces contexts and its EL resolvers. Resolvers
 * are registered by id ({@link #registerVariableResolver} and the like); the provider ids chosen
 * for property and method resolution pick among them, the defaults are used otherwise. The
 * variable resolver asks every registered variable resolver in turn.
 */
public final class DesignTimeApplicationManager
{
  private static final Map<IProject, DesignTimeApplicationManager> MANAGERS = new ConcurrentHashMap<>();
  private static final Map<String, AbstractDTVariableResolver> VARIABLE_RESOLVERS = new ConcurrentHashMap<>();
  private static final Map<String, AbstractDTPropertyResolver> PROPERTY_RESOLVERS = new ConcurrentHashMap<>();
  private static final Map<String, AbstractDTMethodResolver> METHOD_RESOLVERS = new ConcurrentHashMap<>();

  private final IProject project;
  private final Map<IFile, DTFacesContext> facesContexts = new ConcurrentHashMap<>();
  private String propertyResolverProvider;
  private String methodResolverProvider;

  private DesignTimeApplicationManager(IProject project)
  {
    this.project = project;
  }

  public static DesignTimeApplicationManager getInstance(IProject project)
  {
    // In this stub any non-null project gets a manager, with no check that it has JSF design-time
    // support; the Eclipse JSF tooling returns null for a project without that support.
    if (project == null)
    {
      return null;
    }
    return MANAGERS.computeIfAbsent(project, DesignTimeApplicationManager::new);
  }

  public static void registerVariableResolver(String id, AbstractDTVariableResolver resolver)
  {
    VARIABLE_RESOLVERS.put(id, resolver);
  }

  public IProject getProject()
  {
    return project;
  }

  /** the faces context of the view file (one per file) */
  public DTFacesContext getFacesContext(IFile file)
  {
    return file == null ? null : facesContexts.computeIfAbsent(file, DTFacesContext::new);
  }

  public String getPropertyResolverProvider()
  {
    return propertyResolverProvider;
  }

  public void setPropertyResolverProvider(String id)
  {
    this.propertyResolverProvider = id;
  }

  public String getMethodResolverProvider()
  {
    return methodResolverProvider;
  }

  public void setMethodResolverProvider(String id)
  {
    this.methodResolverProvider = id;
  }

  public AbstractDTVariableResolver getVariableResolver()
  {
    return new AbstractDTVariableResolver()
    {
      @Override
      public ISymbol resolveVariable(DTFacesContext facesContext, String name, IAdaptable externalContextKey)
      {
        for (AbstractDTVariableResolver resolver : VARIABLE_RESOLVERS.values())
        {
          ISymbol symbol = resolver.resolveVariable(facesContext, name, externalContextKey);
          if (symbol != null)
          {
            return symbol;
          }
        }
        return null;
      }

      @Override
      public ISymbol[] getAllVariables(DTFacesContext facesContext, IAdaptable externalContextKey)
      {
        List<ISymbol> all = new ArrayList<>();
        for (AbstractDTVariableResolver resolver : VARIABLE_RESOLVERS.values())
        {
          ISymbol[] symbols = resolver.getAllVariables(facesContext, externalContextKey);
          if (symbols != null)
          {
            all.addAll(List.of(symbols));
          }
        }
        return all.toArray(new ISymbol[0]);
      }
    };
  }

  public AbstractDTPropertyResolver getPropertyResolver()
  {
    AbstractDTPropertyResolver resolver = propertyResolverProvider == null ? null : PROPERTY_RESOLVERS.get(propertyResolverProvider);
    return resolver != null ? resolver : new DefaultDTPropertyResolver();
  }

  public AbstractDTMethodResolver getMethodResolver()
  {
    AbstractDTMethodResolver resolver = methodResolverProvider == null ? null : METHOD_RESOLVERS.get(methodResolverProvider);
    return resolver != null ? resolver : new DefaultDTMethodResolver();
  }
}
