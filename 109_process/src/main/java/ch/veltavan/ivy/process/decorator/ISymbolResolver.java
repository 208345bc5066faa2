package ch.veltavan.ivy.process.decorator;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import com.google.inject.ImplementedBy;

@ImplementedBy(StandardSymbolResolver.class)
public interface ISymbolResolver {

  /**
   * Resolves a {@link Symbol} by its id.
   * @param symbolId the id to resolve
   * @return the resolved {@link Symbol} or null if the symbolId is blank
   */
  Symbol getSymbol(String symbolId);

  static ISymbolResolver instance() {
    return DiCore.getGlobalInjector().getInstance(ISymbolResolver.class);
  }

  /**
   * instantiates a new symbol resolver
   * @return a started symbol resolver
   * @throws Exception
   */
  static ISymbolResolver createForTest() throws Exception {
    // Built directly rather than through the injector, so each call gets its own resolver with an
    // empty cache.
    var symbolResolver = new StandardSymbolResolver();
    symbolResolver.start();
    return symbolResolver;
  }

}
