/*
 * Builds the standard component module by parsing the cs.mod resource next to StandardModule, then
 * merges extension modules into it. load first parses the base module. When an extension point
 * manager is present, it lets each extensible extension declare elements into a factory and parses
 * the factory's module, then parses each plain extension's stream. All parsers share one ZFacade
 * and symbol resolver. The result is marked unchanged and read-only, and any exception in this
 * sequence is logged and turned into a null result.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.streamer.in.FileInException;
import ch.veltavan.ivy.components.streamer.in.FileInParser;
import ch.veltavan.ivy.components.streamer.in.ZClassResolver;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.element.impl.ExtensibleProcessElementFactory;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

class StandardModuleLoader
{
  private static final Logger LOGGER = Logger.getPackageLogger(StandardModule.class);
  private IIvyExtensionPointManager extensionPointManager;
  private ISymbolResolver symbolResolver;
  /**
   * Shared by every parser this loader creates, for the base module and all extension modules
   * alike.
   */
  private ZFacade zf;

  StandardModuleLoader(IIvyExtensionPointManager extensionPointManager, ISymbolResolver symbolResolver)
  {
    this.extensionPointManager = extensionPointManager;
    this.symbolResolver = symbolResolver;
    this.zf = new ZFacade();
  }

  ComponentModule load()
  {
    try
    {
      ComponentModule standardModule = readStandardModule();

      // With a null manager only the base module is returned.
      if (extensionPointManager != null)
      {
        // Extensible extensions are merged before plain ones, and every parse adds to the same
        // standardModule.
        for (IExtensibleStandardProcessElementExtension extension : extensionPointManager.getExtensions(IExtensibleStandardProcessElementExtension.class))
        {
          LOGGER.debug("Loading extensible process elements extension module for {0}", new Object[] {extension.getName()});
          readExtensibleExtensionModule(standardModule, extension);
        }
        for (IStandardProcessElementExtension extension : extensionPointManager.getExtensions(IStandardProcessElementExtension.class))
        {
          LOGGER.debug("Loading process elements extension module for {0}", new Object[] {extension.getName()});
          readExtensionModule(standardModule, extension);
        }
      }

      // Flags are set only after all merges, since each extension parse writes into this module.
      standardModule.setChanged(false);
      standardModule.setReadOnly(true);

      return standardModule;
    }
    catch(Exception ex)
    {
      LOGGER.error("Failed to load StandardModule", ex);
      return null;
    }
  }

  private ComponentModule readStandardModule() throws Exception
  {
    try
    {
      // The resource is resolved relative to StandardModule's package, which is the path named in
      // the error message.
      InputStream csMod = StandardModule.class.getResourceAsStream("cs.mod");
      if (csMod == null)
      {
        throw new FileInException("Could not open resource ch/veltavan/ivy/components/cs.mod");
      }
      // try-with-resources closes the stream whether parsing succeeds or throws.
      try (InputStream is = csMod)
      {
        FileInParser parser = new FileInParser(is, zf, ZClassResolver.unmanaged(), symbolResolver);
        LOGGER.debug("Loading process elements standard module cs.mod");
        return parser.parseModule();
      }
    }
    catch(FileInException ex)
    {
      LOGGER.error("Cannot read standard process element module.", ex);
      throw ex;
    }
  }

  private void readExtensionModule(ComponentModule standardModule, IStandardProcessElementExtension processElementExtension) throws FileInException
  {
    try
    {
      try (InputStream is = processElementExtension.openProcessElementsExtensionModule())
      {
        // A null resource is allowed by try-with-resources and simply not closed, so this explicit
        // check is what rejects it.
        if (is == null)
        {
          throw new IllegalArgumentException("IStandardProcessElementExtension.openProcessElementsExtensionModule must not return null");
        }
        FileInParser parser = new FileInParser(is, zf, ZClassResolver.unmanaged(), symbolResolver);
        LOGGER.debug("Loading process elements standard module cs.mod");
        parser.parseExtensionModule(standardModule);
      }
    }
    catch(IOException ex)
    {
      // An IOException from opening or closing the stream is wrapped so callers get a
      // FileInException naming the extension.
      throw new FileInException("Could not open input stream to process element extension module for "+processElementExtension.getName()+".", ex);
    }
    catch(FileInException ex)
    {
      LOGGER.error("Cannot read standard process element extension module for {0}.", ex, processElementExtension.getName());
      throw ex;
    }
  }

  private void readExtensibleExtensionModule(ComponentModule standardModule, IExtensibleStandardProcessElementExtension extensibleProcessElementExtension) throws Exception
  {
    try
    {
      ExtensibleProcessElementFactory factory = new ExtensibleProcessElementFactory(extensibleProcessElementExtension.getName());
      // The extension fills the factory with its element declarations before the factory is asked
      // for a module stream.
      extensibleProcessElementExtension.declareProcessElements(factory);

      try (InputStream is = factory.openExtensibleProcessElementsExtensionModule())
      {
        if (is == null)
        {
          // A null stream here is skipped silently, unlike in readExtensionModule where it is
          // rejected.
          return;
        }
        FileInParser parser = new FileInParser(is, zf, ZClassResolver.unmanaged(), symbolResolver);
        LOGGER.debug("Loading process elements standard module cs.mod");
        parser.parseExtensionModule(standardModule);
        // Process kinds are registered only after the parse has added this extension's elements to
        // the module.
        factory.registerProcessKinds(standardModule);
      }
    }
    catch (FileInException | IOException e)
    {
      LOGGER.error("Cannot read standard process element extension module for {0}.", e, extensibleProcessElementExtension.getName());
      // Rethrown so load abandons the whole module.
      throw e;
    }
  }

}
