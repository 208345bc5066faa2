/*
 * Turns symbol ids into diagram symbols and builds BPMN icons for extension process elements.
 * getSymbol caches one symbol per id. An id not found in StandardSymbols goes to the extensions
 * only when start enabled it; extensible extensions are asked first, then normal ones, with this
 * object passed as their icon factory. The icon factory methods wrap each decorator Icon in an
 * ExtensionDecorator registered under an "ext:" URI, so that DecoratorFactory can later resolve it
 * by URI. start loads the extension lists; stop drops them and empties the cache.
 */
package ch.veltavan.ivy.process.internal.model.diagram.symbol;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconFactory;
import ch.veltavan.awtExt.bpmnIcons.EventTypes;
import ch.veltavan.awtExt.bpmnIcons.ISimpleBpmnIcon;
import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIcon;
import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIconResolver;
import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.IStandardProcessElementExtension;
import ch.veltavan.ivy.components.streamer.in.ISymbolResolver;
import ch.veltavan.ivy.components.visual.awt.SymbolToIconAdapter;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.icon.decorator.DecoratorFactory;
import ch.veltavan.ivy.process.element.IBpmnIconFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.model.diagram.symbol.StandardSymbols;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public final class StandardSymbolResolver implements ISymbolResolver, IBpmnIconFactory
{
  /**
   * Pairs a decorator Icon with a URI derived from the icon's hash code.
   */
  public static final class ExtensionDecorator implements DecoratorIcon
  {
    /**
     * INSTANCE is declared above the static block, so it is already set when it is registered with
     * DecoratorFactory for the "ext" scheme; keep that field order.
     */
    private static final class Resolver extends DecoratorIconResolver
    {
      private static final Resolver INSTANCE = new Resolver();
      private static final String SCHEME = "ext";

      static
      {
        DecoratorFactory.registerResolver(SCHEME, Icon.class, INSTANCE);
      }

      @Override
      protected DecoratorIcon create(URI uri)
      {
        // A URI that yields no icon throws instead of returning null.
        var decoratorIcon = createSmallIcon(uri);
        if (decoratorIcon != null)
        {
          return new ExtensionDecorator(decoratorIcon);
        }
        throw new IllegalStateException("No extension decorator known with uri " + uri);
      }

      public URI createUri(Object deco)
      {
        // Icons with equal hash codes get the same URI; e.g. a null icon gives "ext:0".
        return URI.create(SCHEME + ":" + Objects.hashCode(deco));
      }

      public static DecoratorIcon createAndRegister(Icon deco)
      {
        var ext = new ExtensionDecorator(deco);
        INSTANCE.register(ext.uri(), ext);
        return ext;
      }
    }

    private final Icon decoratorIcon;

    public ExtensionDecorator(Icon decoratorIcon)
    {
      this.decoratorIcon = decoratorIcon;
    }

    @Override
    public Icon icon()
    {
      return decoratorIcon;
    }

    @Override
    public URI uri()
    {
      // Recomputed on each call from the icon's hash, so it matches the registered URI only while
      // that hash stays unchanged.
      return Resolver.INSTANCE.createUri(decoratorIcon);
    }
  }

  /**
   * Caches every result, including the UNKNOWN fallback, so an id resolved before start keeps that
   * fallback until stop clears the map.
   */
  private final Map<String, Symbol> symbolMap = new HashMap<>();
  private final IIvyExtensionPointManager extensionPointManager;
  private List<IStandardProcessElementExtension> standardExtensions = Collections.emptyList();
  private List<IExtensibleStandardProcessElementExtension> extensibleStandardExtensions = Collections.emptyList();
  /**
   * Set by start; while false, ids missing from StandardSymbols resolve to UNKNOWN without asking
   * the extensions.
   */
  private boolean isNeedToCreateIconFactory;

  @Inject
  public StandardSymbolResolver(IIvyExtensionPointManager extensionPointManager)
  {
    this.extensionPointManager = extensionPointManager;
  }

  /**
   * Returns the symbol with the given symbol id.
   *
   * @param symbolId The id of the requested symbol
   * @return A symbol reference or <code>null</code> if the id is blank
   */
  @Override
  public Symbol getSymbol(String symbolId)
  {
    if (StringUtils.isBlank(symbolId))
    {
      return null;
    }
    return symbolMap.computeIfAbsent(symbolId, this::createSymbol);
  }

  private Symbol createSymbol(String symbolId)
  {
    var standard = StandardSymbols.forName(symbolId);
    if (standard != null)
    {
      return standard;
    }
    if (isNeedToCreateIconFactory)
    {
      return createIconFactorySympol(symbolId);
    }
    return StandardSymbols.Ivy.UNKNOWN;
  }

  /**
   * The first extension that returns an icon wins; its result is cast to ISimpleBpmnIcon, so
   * another icon type fails with ClassCastException. If no extension answers, the id gets a plain
   * activity icon without a decorator.
   */
  private Symbol createIconFactorySympol(String symbolId)
  {
    for (var standardExtension : extensibleStandardExtensions)
    {
      ISimpleBpmnIcon icon = (ISimpleBpmnIcon) standardExtension.createBpmnIcon(this, symbolId);
        if (icon != null)
        {
          return SymbolToIconAdapter.toSymbol(new BpmnIcon(symbolId, icon));
        }
    }
    for (var normalExtension : standardExtensions)
    {
      ISimpleBpmnIcon icon = (ISimpleBpmnIcon) normalExtension.createBpmnIcon(this, symbolId);
      if (icon != null)
      {
        return SymbolToIconAdapter.toSymbol(new BpmnIcon(symbolId, icon));
      }
    }
    return SymbolToIconAdapter.toSymbol(new BpmnIcon(symbolId, BpmnIconFactory.createActivityIcon(null, false)));
  }

  /**
   * The finally block marks the monitor done even when loading the extensions throws; a null
   * extension manager leaves the lists unchanged.
   */
  public void start(IProgressMonitor monitor, boolean isNeedToCreateIconFactory) throws Exception
  {
    this.isNeedToCreateIconFactory = isNeedToCreateIconFactory;
    try
    {
      if (extensionPointManager != null)
      {
        standardExtensions = extensionPointManager.getExtensions(IStandardProcessElementExtension.class);
        extensibleStandardExtensions = extensionPointManager.getExtensions(IExtensibleStandardProcessElementExtension.class);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * Clearing the cache makes the next start resolve every id anew against the freshly loaded
   * extensions.
   */
  public void stop(IProgressMonitor monitor)
  {
    try
    {
      standardExtensions = null;
      extensibleStandardExtensions = null;
      symbolMap.clear();
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  @Override
  public ISimpleBpmnIcon createActivityBpmnIcon(Icon deco, boolean showDecoratorInIcon)
  {
    // Each call registers a new ExtensionDecorator under "ext:" plus the icon's hash, replacing
    // nothing it can see by identity.
    var decoratorIcon = ExtensionDecorator.Resolver.createAndRegister(deco);
    return BpmnIconFactory.createActivityIcon(decoratorIcon, showDecoratorInIcon);
  }

  @Override
  public ISimpleBpmnIcon createIntermediateEventBpmnIcon(Icon deco)
  {
    var decoratorIcon = ExtensionDecorator.Resolver.createAndRegister(deco);
    return BpmnIconFactory.createEventIcon(EventTypes.INTERMEDIATE_EVENT, decoratorIcon);
  }

  @Override
  public ISimpleBpmnIcon createStartEventBpmnIcon(Icon deco)
  {
    var decoratorIcon = ExtensionDecorator.Resolver.createAndRegister(deco);
    return BpmnIconFactory.createEventIcon(EventTypes.START_EVENT, decoratorIcon);
  }
}
