/*
 * Maps symbol ids to standard symbols and caches each result in a concurrent map, so later lookups
 * of the same id skip resolution; stop empties the cache.
 */
package ch.veltavan.ivy.process.decorator;

import ch.veltavan.ivy.process.model.diagram.symbol.StandardSymbols;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

@Singleton
public final class StandardSymbolResolver implements ISymbolResolver {

  private final Map<String, Symbol> symbolMap = new ConcurrentHashMap<>();

  @Override
  public Symbol getSymbol(String symbolId) {
    // Null, empty and whitespace-only ids return null and are never cached.
    if (StringUtils.isBlank(symbolId)) {
      return null;
    }
    // Unknown ids are cached as UNKNOWN as well, since createSymbol never returns null.
    return symbolMap.computeIfAbsent(symbolId, this::createSymbol);
  }

  private Symbol createSymbol(String symbolId) {
    Symbol symbol = StandardSymbols.forName(symbolId);
    if (symbol != null) {
      return symbol;
    }
    // All unknown shapes should appear the same.
    return StandardSymbols.Ivy.UNKNOWN;
  }

  public void start() {}

  public void stop() {
    symbolMap.clear();
  }

}
