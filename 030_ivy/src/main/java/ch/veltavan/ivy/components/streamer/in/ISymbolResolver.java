/*
 * Looks up a diagram Symbol by guid. Guice supplies StandardSymbolResolver by default through
 * instance(). createForTest builds that resolver directly and starts it, without any injector.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.process.internal.model.diagram.symbol.StandardSymbolResolver;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import com.google.inject.ImplementedBy;

@ImplementedBy(StandardSymbolResolver.class)
public interface ISymbolResolver
{
  Symbol getSymbol(String guid);

  static ISymbolResolver instance()
  {
    return DiCore.getGlobalInjector().getInstance(ISymbolResolver.class);
  }

  static ISymbolResolver createForTest() throws Exception
  {
    StandardSymbolResolver symbolResolver = new StandardSymbolResolver(null);
    symbolResolver.start(null, false);
    return symbolResolver;
  }

}
