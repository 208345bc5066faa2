/*
 * Converts between diagram symbols and BPMN icons in both directions. The static initializer
 * registers the res resolver when the class is first used, so decorator URIs can be turned into
 * icons before any conversion runs. toIcon looks the base icon up by symbol name and adds a
 * decorator only for non-standard ones. toSymbol works back from an icon: it classifies the base
 * shape, turns the decorator into a URI and registers the base icon under the name.
 */
package ch.veltavan.ivy.components.visual.awt;

import ch.veltavan.awtExt.bpmnIcons.ActivityIcon;
import ch.veltavan.awtExt.bpmnIcons.AnnotationIcon;
import ch.veltavan.awtExt.bpmnIcons.BpmnIconFactory;
import ch.veltavan.awtExt.bpmnIcons.BpmnTaskIcon;
import ch.veltavan.awtExt.bpmnIcons.CallSubProcessIcon;
import ch.veltavan.awtExt.bpmnIcons.CompositeGroupIcon;
import ch.veltavan.awtExt.bpmnIcons.EventIcon;
import ch.veltavan.awtExt.bpmnIcons.GateIcon;
import ch.veltavan.awtExt.bpmnIcons.GatewayIcon;
import ch.veltavan.awtExt.bpmnIcons.ISimpleBpmnIcon;
import ch.veltavan.awtExt.bpmnIcons.MessageGateIcon;
import ch.veltavan.awtExt.bpmnIcons.PoolIcon;
import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIcon;
import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.ivy.process.model.diagram.symbol.BaseSymbol;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import java.net.URI;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;

public class SymbolToIconAdapter
{
  static
  {
    ResourceFileDecorator.Resolver.register();
  }

  public static BpmnIcon toStandardIcon(Symbol symbol)
  {
    return toIcon(symbol, null);
  }

  public static BpmnIcon toIcon(Symbol symbol, Supplier<IProject> projectSupplier)
  {
    BpmnIcon icon = new BpmnIcon(symbol.name(), BpmnIconFactory.getIcon(symbol.name()));
    if (!symbol.hasStandardDecorator())
    {
      // The project name is wrapped in a lambda, so projectSupplier is not called here;
      // toStandardIcon passes null for it.
      icon = icon.decorate(toDecoratorIcon(symbol.decorator(), () -> projectSupplier.get().getName()));
    }
    return icon;
  }

  public static Symbol toSymbol(BpmnIcon icon)
  {
    Decorator decorator = toDecorator(icon.decorator());
    BaseSymbol base = toBaseSymbol(icon);
    Symbol symbol = new Symbol(icon.getName(), base, decorator);
    // Registers under the same name that toIcon passes to BpmnIconFactory.getIcon.
    BpmnIconFactory.register(icon.getName(), icon.getIcon());
    return symbol;
  }

  private static DecoratorIcon toDecoratorIcon(Decorator decorator, Supplier<String> projectNameSupplier)
  {
    // Both empty variants give null, and toDecorator maps null back to NO_DECORATOR only, so
    // NO_DECORATOR_SMALL comes back as NO_DECORATOR.
    if (decorator.equals(Decorator.NO_DECORATOR) || decorator.equals(Decorator.NO_DECORATOR_SMALL))
    {
      return null;
    }
    
    // The decorator's URI is made absolute with the project name before the icon is created.
    return DecoratorIcon.uri(decorator.uri()).absolute(projectNameSupplier).toDecorator();
  }

  private static Decorator toDecorator(DecoratorIcon decorator)
  {
    if (decorator == null)
    {
      return Decorator.NO_DECORATOR;
    }
    URI uri = decorator.uri();
    return Decorator.fromUri(uri);
  }

  private static BaseSymbol toBaseSymbol(BpmnIcon bpmnIcon)
  {
    // The first matching instanceof check decides; any icon type not listed maps to TASK.
    ISimpleBpmnIcon icon = bpmnIcon.getIcon();
    if (icon instanceof EventIcon)
    {
      return toBaseSymbol((EventIcon) icon);
    }
    else if (icon instanceof AnnotationIcon)
    {
      return BaseSymbol.NOTE;
    }
    else if (icon instanceof GateIcon)
    {
      return toBaseSymbol((GateIcon) icon);
    }
    else if (icon instanceof MessageGateIcon)
    {
      return BaseSymbol.GATE;
    }
    else if (icon instanceof ActivityIcon)
    {
      return BaseSymbol.TASK;
    }
    else if (icon instanceof GatewayIcon)
    {
      return BaseSymbol.GATEWAY;
    }
    else if (icon instanceof PoolIcon)
    {
      return BaseSymbol.POOL;
    }
    else if (icon instanceof BpmnTaskIcon)
    {
      return BaseSymbol.TASK;
    }
    else if (icon instanceof CallSubProcessIcon)
    {
      return BaseSymbol.CALL;
    }
    else if (icon instanceof CompositeGroupIcon)
    {
      return BaseSymbol.EMBEDDED;
    }
    return BaseSymbol.TASK;
  }

  private static BaseSymbol toBaseSymbol(GateIcon gateIcon)
  {
    // A filled gate counts as an end event, an unfilled one as a start event.
    if (gateIcon.getFill())
    {
      return BaseSymbol.END_EVENT;
    }
    return BaseSymbol.START_EVENT;
  }

  private static BaseSymbol toBaseSymbol(EventIcon eventIcon)
  {
    switch (eventIcon.getType())
    {
      case START_EVENT:
        return BaseSymbol.START_EVENT;
      case INTERMEDIATE_EVENT:
        return BaseSymbol.INTERMEDIATE_EVENT;
      case END_EVENT:
        return BaseSymbol.END_EVENT;
    }
    // Any other event type falls back to START_EVENT.
    return BaseSymbol.START_EVENT;
  }
}
