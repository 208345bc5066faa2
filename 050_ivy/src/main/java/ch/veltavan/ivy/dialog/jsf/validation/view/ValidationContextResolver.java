/*
 * Implements the JSF symbol context resolver used while a facelet view is validated. The
 * constructor registers the Ivy property and method resolvers for the project, then takes the
 * faces context for the event file and the variable, property and method resolvers from the
 * project's design-time application manager. Single variable, property and method lookups are
 * cached in concurrent maps. Resolving a bean variable or bean property records the resources
 * behind its type as dependencies. The calls that list all variables, methods or properties go
 * straight to the underlying resolvers without caching.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view;

import ch.veltavan.ivy.dialog.jsf.el.IvyDTMethodResolver;
import ch.veltavan.ivy.dialog.jsf.el.IvyDTPropertyResolver;
import ch.veltavan.ivy.dialog.jsf.el.type.IvyResourceTypeDescriptor;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.symbol.IBeanInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;
import org.eclipse.jst.jsf.designtime.DesignTimeApplicationManager;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;
import org.eclipse.jst.jsf.designtime.el.AbstractDTMethodResolver;
import org.eclipse.jst.jsf.designtime.el.AbstractDTPropertyResolver;
import org.eclipse.jst.jsf.designtime.el.AbstractDTVariableResolver;
import org.eclipse.jst.jsf.designtime.el.DefaultDTPropertyResolver;
import org.eclipse.jst.jsf.designtime.resolver.AbstractSymbolContextResolver;
import org.eclipse.jst.jsf.designtime.resolver.ISymbolContextResolver;

/**
 * Resolves all symbols within a given faces-context for validation purpose.
 * It also keeps track of the resources the given faces-view depends on.
 * Resolved variables, properties and methods are cached locally.
 */
class ValidationContextResolver extends AbstractSymbolContextResolver implements ISymbolContextResolver
{

  private final AbstractDTVariableResolver variableResolver;
  private final DTFacesContext facesContext;
  private final Set<IResource> dependencies;
  private final AbstractDTPropertyResolver propertyResolver;
  private final AbstractDTMethodResolver methodResolver;
  /**
   * The event file serves both as the key for the faces context and as the external context key
   * for variable resolution.
   */
  private final IFile externalContextKey;

  /**
   * Values are Optional because ConcurrentHashMap cannot hold null; an empty Optional records a
   * failed lookup, so it is not retried.
   */
  private final Map<String, Optional<ISymbol>> variables;
  private final Map<ResolveRequest<ISymbol>, Optional<ISymbol>> properties;
  private final Map<ResolveRequest<IObjectSymbol>, Optional<IMethodSymbol>> methods;

  public ValidationContextResolver(IvyValidationEvent event)
  {
    this.variables = new ConcurrentHashMap<>();
    this.properties = new ConcurrentHashMap<>();
    this.methods = new ConcurrentHashMap<>();

    // A concurrent key set, because lookups may run on several threads; it rejects null, which
    // addDependency guards against.
    this.dependencies = ConcurrentHashMap.newKeySet();
    IvyDTPropertyResolver.registerResolver(event.getProject());
    IvyDTMethodResolver.registerResolver(event.getProject());
    DesignTimeApplicationManager manager = DesignTimeApplicationManager.getInstance(event.getProject());
    this.facesContext = manager.getFacesContext((IFile) event.getResource());
    this.variableResolver = manager.getVariableResolver();
    this.propertyResolver = manager.getPropertyResolver();
    // Only the default design-time property resolver gets the project set; other resolver types
    // are used as they are.
    if (this.propertyResolver instanceof DefaultDTPropertyResolver)
    {
      DefaultDTPropertyResolver resolver = (DefaultDTPropertyResolver) this.propertyResolver;
      resolver.setProject(event.getProject());
    }
    this.methodResolver = manager.getMethodResolver();
    this.externalContextKey = (IFile) event.getResource();
  }

  /**
   * Returns the live set, so dependencies recorded by later lookups also show up in it.
   */
  Collection<IResource> getResolvedDependencies()
  {
    return this.dependencies;
  }

  @Override
  public ISymbol getProperty(ISymbol symbol, Object propertyName)
  {
    ResolveRequest<ISymbol> propertyKey = new ResolveRequest<>(symbol, propertyName);
    // computeIfAbsent on ConcurrentHashMap runs resolveProperty at most once per symbol and name
    // pair, and only the first result is stored.
    return this.properties.computeIfAbsent(propertyKey, this::resolveProperty).orElse(null);
  }

  private Optional<ISymbol> resolveProperty(ResolveRequest<ISymbol> property)
  {
    ISymbol propertySymbol = this.propertyResolver.getProperty(property.symbol, property.name);
    if (propertySymbol instanceof IBeanPropertySymbol)
    {
      IBeanPropertySymbol symbol = (IBeanPropertySymbol) propertySymbol;
      ITypeDescriptor typeDescriptor = symbol.getTypeDescriptor();
      registerIvyTypeDepencies(typeDescriptor);
    }
    return Optional.ofNullable(propertySymbol);
  }

  @Override
  public ISymbol getVariable(String name)
  {
    // Unlike properties, variables use get and putIfAbsent, so concurrent callers may both resolve
    // one name; the map keeps the first value stored.
    Optional<ISymbol> symbol = this.variables.get(name);
    if (symbol == null)
    {
      symbol = resolveVariable(name);
      this.variables.putIfAbsent(name, symbol);
    }
    return symbol.orElse(null);
  }

  private Optional<ISymbol> resolveVariable(String name)
  {
    ISymbol variable = this.variableResolver.resolveVariable(this.facesContext, name, this.externalContextKey);
    if (variable instanceof IBeanInstanceSymbol)
    {
      IBeanInstanceSymbol symbol = (IBeanInstanceSymbol) variable;
      ITypeDescriptor typeDescriptor = symbol.getTypeDescriptor();
      registerIvyTypeDepencies(typeDescriptor);
    }
    return Optional.ofNullable(variable);
  }

  /**
   * For an Ivy resource type, every non-null model adds its resource; for a Java type, the type's
   * resource is added if the type exists; any other descriptor adds nothing.
   */
  private void registerIvyTypeDepencies(ITypeDescriptor typeDescriptor)
  {
    if (typeDescriptor instanceof IvyResourceTypeDescriptor)
    {
      IvyResourceTypeDescriptor resourceDescriptor = (IvyResourceTypeDescriptor) typeDescriptor;
      for (IResourceDataModel model : resourceDescriptor.getModels())
      {
        if (model != null)
        {
          addDependency(model.getResource());
        }
      }
    }
    else if (typeDescriptor instanceof IJavaTypeDescriptor2)
    {
      IJavaTypeDescriptor2 descriptor = (IJavaTypeDescriptor2) typeDescriptor;
      IType javaType = descriptor.getType();
      if (javaType != null)
      {
        addDependency(javaType.getResource());
      }
    }
  }

  private void addDependency(IResource resource)
  {
    if (resource == null)
    {
      return;
    }
    this.dependencies.add(resource);
  }

  @Override
  public boolean canResolveContext(IModelContext modelContext)
  {
    // Always returns false, for every model context.
    return false;
  }

  @Override
  public ISymbol[] getAllVariables()
  {
    return this.variableResolver.getAllVariables(this.facesContext, this.externalContextKey);
  }

  @Override
  public IMethodSymbol getMethod(IObjectSymbol base, Object methodName)
  {
    ResolveRequest<IObjectSymbol> methodKey = new ResolveRequest<>(base, methodName);
    return this.methods.computeIfAbsent(methodKey, this::resolveMethod).orElse(null);
  }

  private Optional<IMethodSymbol> resolveMethod(ResolveRequest<IObjectSymbol> method)
  {
    IMethodSymbol symbol = this.methodResolver.getMethod(method.symbol, method.name);
    return Optional.ofNullable(symbol);
  }

  @Override
  public ISymbol[] getMethods(IObjectSymbol base)
  {
    return this.methodResolver.getMethods(base);
  }

  @Override
  public ISymbol[] getProperties(ISymbol symbol)
  {
    return this.propertyResolver.getAllProperties(symbol);
  }

  /**
   * Cache key for property and method lookups; two requests are equal when both the symbol and the
   * name are equal by equals.
   */
  private static final class ResolveRequest<T extends ISymbol>
  {
    private final T symbol;
    private final Object name;

    private ResolveRequest(T symbol, Object name)
    {
      this.symbol = symbol;
      this.name = name;
    }

    @Override
    public int hashCode()
    {
      // Built from the same two fields as equals, so equal requests have equal hash codes.
      return new HashCodeBuilder()
              .append(symbol)
              .append(name)
              .toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      // An exact class check; because of type erasure, requests with different type arguments are
      // still equal if their fields are equal.
      if (!ResolveRequest.class.equals(obj.getClass()))
      {
        return false;
      }
      ResolveRequest<?> other = (ResolveRequest<?>) obj;
      return new EqualsBuilder()
              .append(this.symbol, other.symbol)
              .append(this.name, other.name)
              .isEquals();
    }

  }
}
