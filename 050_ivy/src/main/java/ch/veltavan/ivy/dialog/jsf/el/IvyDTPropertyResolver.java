package ch.veltavan.ivy.dialog.jsf.el;

import ch.veltavan.ivy.dialog.jsf.el.symbol.FixWrongGenericsTypeDescriptors;
import ch.veltavan.ivy.dialog.jsf.el.symbol.ImprovedJSFSymbolFactory;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.core.jsfappconfig.JSFAppConfigUtils;
import org.eclipse.jst.jsf.designtime.DesignTimeApplicationManager;
import org.eclipse.jst.jsf.designtime.el.DefaultDTPropertyResolver;

/**
 * Our #getProperty method will first find a symbol of the base object.
 * This symbol is used to find properties starting from same-name
 * method inside the interfaces that this bean implements.
 */
@SuppressWarnings("restriction")
public class IvyDTPropertyResolver extends DefaultDTPropertyResolver
{
  private static final Logger LOGGER = Logger.getLogger(IvyDTPropertyResolver.class);
  private static final String RESOLVER_ID = IvyDTPropertyResolver.class.getName();
  private final ImprovedJSFSymbolFactory symbolFactory = new ImprovedJSFSymbolFactory();
  private final InterfaceAwareSymbolResolver interfaceAwareSymbolResolver = new InterfaceAwareSymbolResolver(symbolFactory);

  /**
   * Only getAllProperties applies this set; getProperty with a property id still resolves "class".
   */
  private static Set<String> rejectProperties = new HashSet<>();
  static
  {
    rejectProperties.add("class");
  }

  /**
   * Only valid JSF projects are touched. The provider is written only when it differs, so repeated
   * calls leave the manager unchanged. Any failure is logged, not thrown.
   */
  public static void registerResolver(IProject project)
  {
    try
    {
      if (JSFAppConfigUtils.isValidJSFProject(project))
      {
        DesignTimeApplicationManager manager = DesignTimeApplicationManager.getInstance(project);
        if (!RESOLVER_ID.equals(manager.getPropertyResolverProvider()))
        {
          manager.setPropertyResolverProvider(RESOLVER_ID);
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not register property resolver provider to project '"+project.getName()+"'", ex);
    }
  }

  @Override
  public ISymbol getProperty(ISymbol base, int offset)
  {
    return fixGenerics(base, super.getProperty(base, offset));
  }

  @Override
  public ISymbol getProperty(ISymbol base, Object propertyId)
  {
    // short-circuit for  IRecord
    if (isRecord(base))
    {
      // Any property name on a record yields an unknown symbol without consulting the interfaces.
      // A null propertyId throws here.
      return symbolFactory.createUnknownInstanceSymbol(propertyId.toString(), null);
    }

    // The first symbol, in the order getSymbols supplies them, that resolves the property wins.
    // The result is null when none does.
    ISymbol property = interfaceAwareSymbolResolver
            .getSymbols(base)
            .map((symbol) -> super.getProperty(symbol, propertyId))
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
    return fixGenerics(base, property);
  }

  private boolean isRecord(ISymbol base)
  {
    if (base instanceof IObjectSymbol)
    {
      IObjectSymbol symbol = (IObjectSymbol)base;
      return symbol.getTypeDescriptor().instanceOf(ImprovedJSFSymbolFactory.RECORD_SIGNATURE);
    }
    return false;
  }

  @Override
  public ISymbol[] getAllProperties(ISymbol base)
  {
    // Properties of all symbols are concatenated, so the same name may occur several times until
    // filter runs.
    ISymbol[] properties = interfaceAwareSymbolResolver
            .getSymbols(base)
            .flatMap((symbol) -> Stream.of(super.getAllProperties(symbol)))
            .toArray(ISymbol[]::new);
    return fixGenerics(base, filter(properties));
  }

  /**
   * replace generic types by their type erasure
   */
  private ISymbol[] fixGenerics(ISymbol baseSymbol, ISymbol[] symbols)
  {
    return FixWrongGenericsTypeDescriptors.fixGenerics(baseSymbol, symbols);
  }

  /**
   * replace a generic type by its type erasure
   */
  private ISymbol fixGenerics(ISymbol baseSymbol, ISymbol symbol)
  {
    return FixWrongGenericsTypeDescriptors.fixGenerics(baseSymbol, symbol);
  }

  /**
   * Removes the java internal 'class' property and keeps only the first property of each name.
   *
   * @param properties
   * @return the filtered properties
   */
  private ISymbol[] filter(ISymbol[] properties)
  {
    // A repeated name keeps the position and the symbol of its first occurrence.
    Map<String, ISymbol> filteredProperties = new LinkedHashMap<>();
    for (ISymbol property : properties)
    {
      if (!rejectProperty(property))
      {
        filteredProperties.putIfAbsent(property.getName(), property);
      }
    }
    return filteredProperties.values().toArray(new ISymbol[filteredProperties.size()]);
  }

  private boolean rejectProperty(ISymbol property)
  {
    return (rejectProperties.contains(property.getName()));
  }
}
