/*
 * Holds one lazily loaded ComponentModule per process, built by StandardModuleLoader from the
 * standard module plus any registered extensions. getInstance and both start overloads go through
 * getModule. getModule reads the shared AtomicReference without locking and enters the
 * synchronized loadModule only while it is empty. loadModule checks again, so concurrent first
 * callers trigger a single load. stop clears the reference, so the next call loads afresh with
 * whatever extension manager and symbol resolver it is then given.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
  * Loads the standard process modeler node module cs.mod.
  * Loads all extensions module too. It is only a facade.
 */

public class StandardModule
{
  private static final Logger LOGGER = Logger.getPackageLogger(StandardModule.class);
  private static final AtomicReference<ComponentModule> SINGLETON = new AtomicReference<>();

  static
  {
    // disable assistive technologies on Linux with Java 8
    if (SystemUtils.IS_OS_LINUX && SystemUtils.IS_JAVA_1_8)
    {
      System.setProperty("javax.accessibility.assistive_technologies", "");
    }
  }

  public static ComponentModule getInstance()
  {
    // Suppliers defer looking up the global extension manager and symbol resolver until a load is
    // actually needed.
    return getModule(IIvyExtensionPointManager::instance, ISymbolResolver::instance);
  }

  public static void start(IIvyExtensionPointManager extensions, ISymbolResolver symbols) throws Exception
  {
    // If a module is already loaded, the given extension manager and resolver are ignored.
    getModule(() -> extensions, () -> symbols);
  }

  public static void start(IIvyExtensionPointManager extensions,
          ch.veltavan.ivy.components.streamer.in.ISymbolResolver symbols, IProgressMonitor monitor) throws Exception
  {
    // Adapts the streamer resolver by method reference to the decorator ISymbolResolver type.
    start(extensions, symbols::getSymbol);
    monitor.done();
  }

  public static void stop(IProgressMonitor monitor)
  {
    stop();
    monitor.done();
  }

  private static ComponentModule getModule(Supplier<IIvyExtensionPointManager> extensions, Supplier<ISymbolResolver> symbols)
  {
    ComponentModule loaded = SINGLETON.get();
    if (loaded == null)
    {
      loaded = loadModule(extensions.get(), symbols.get());
    }
    return loaded;
  }

  private synchronized static ComponentModule loadModule(IIvyExtensionPointManager extensionPointManager, ISymbolResolver symbolResolver)
  {
    ComponentModule loaded = SINGLETON.get();
    if (loaded == null)
    {
      StandardModuleLoader loader = new StandardModuleLoader(extensionPointManager, symbolResolver);
      // The loader returns null on failure; null is stored, so the next call attempts the load
      // again.
      ComponentModule standardModule = Measure.logger("Loading standard Z Module", LOGGER).supplier(loader::load);
      SINGLETON.set(standardModule);
      return standardModule;
    }
    return loaded;
  }

  public static void stop()
  {
    SINGLETON.set(null);
  }
}
