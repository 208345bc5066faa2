package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.commandInOut.CommandException;
import ch.veltavan.commandInOut.CommandScanner;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.streamer.Defaults;
import ch.veltavan.ivy.components.streamer.ModuleFileKeywords;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses lines from the scanner as zClass commands.
 * <p>
 * This parser uses a {@code ZClassResolver} implementation to resolve and lookup
 * Objects from identifiers.
 */
public abstract class AbstractFileInParser
{

  /**
   * This prefix is stripped from icon ids before the symbol lookup.
   */
  private static final String STANDARD_MODULE_PREFIX = "@|";
  public static final String MOD_EXTENSION = ".mod";
  private static final Logger LOGGER = Logger.getLogger(AbstractFileInParser.class);

  private final CommandScanner scanner;
  private ComponentModule module;
  protected ArrayList<String> args;
  protected String nextKeyword;
  private final String debugKeyword = "";
  protected int commandNumber;
  protected boolean eof;
  protected ZClassResolver resolver;
  protected ISymbolResolver symbolResolver;
  protected final RemovalTracker deleted;
  private FormatConversion formatConversion;
  private final ZFacade zFacade;
  private String readVersion = null;

  /**
   * Complete constructor
   * @param scanner scanner
   * @param zFacade facade of the default module
   * @param resolver a resolver to identifiers into {@code ZClass}
   * @param symbolResolver can be {@code null}. If {@code null}, the parser will not try to load symbols.
   */
  protected AbstractFileInParser(CommandScanner scanner, ZFacade zFacade,
      ZClassResolver resolver, ISymbolResolver symbolResolver)
  {
    super();
    args = new ArrayList<String>();
    nextKeyword = null;
    commandNumber = 0;
    eof = false;
    // The lambda reads the conversion lazily, so the tracker sees whichever conversion is current,
    // including one set later by readHead.
    deleted = new RemovalTracker(() -> getFormatConversion());
    // This default conversion stays in effect unless readHead finds a converter for the read
    // version.
    formatConversion = new FormatConversion(this);
    this.scanner = scanner;
    this.zFacade = zFacade;
    this.symbolResolver = symbolResolver;
    this.resolver = resolver;
  }

  public String getReadVersion()
  {
    return readVersion;
  }

  /**
   * Reads the head and all commands from the scanner into a new module
   * and deletes valency violators afterwards.
   * @return the same field as field <code>module</code>
   */
  public ComponentModule parseModule()
      throws FileInException
  {
    // A fresh module. readHead must run before parseBody because it consumes the module command
    // and sets the identifier and conversion.
    module = new ComponentModule();

    readHead();
    parseBody();
    // Cleanup runs only after the whole body has been read, so deletions seen anywhere in the file
    // are included.
    deleteValencyViolators();

    return module;
  }

  /**
   * Delete related modules' field and connections that were removed
   * by file-in parsing.
   */
  private void deleteValencyViolators()
  {
    // Cleanup is skipped unless file-in parsing actually removed ids.
    if (deleted.hasDeletedIds())
    {
      deleted.logIdDeletion(module);
      getZFacade().deleteValencyViolators(module, null);
    }
  }

  /**
  * Parse the module body, that is, all commands except the head.
  */
  private void parseBody()
      throws FileInException
  {
    while (hasMoreCommands())
    {
      SpecsCommand command;
      try
      {
        command = nextCommand();
        command.execute();
      }
      catch (Exception ex)
      {
        FileInException newEx = castException(ex);
        newEx.setSourceFragment(getHint());
        if (!(newEx instanceof FIProceedableException))
        {
          throw newEx;
        }
      }
    }
    // The freshly loaded module starts out unchanged, even though parsing modified it.
    module.setChanged(false);
  }

  /**
   * Parse all commands from the file into the given existing module.
   */
  public void parseExtensionModule(ComponentModule componentModule) throws FileInException
  {
    // The existing module keeps its identifier. The head is consumed without reading a name or
    // version, so the current conversion stays as it is.
    module = componentModule;
    overReadHead();
    parseBody();
    deleteValencyViolators();
  }

  /**
   * Used in catch-section that protects nextCommand
   */
  private FileInException castException(Exception ex)
  {
    if (ex instanceof FileInException)
    {
      return (FileInException)ex;
    }
    else
    {
      // Other exceptions become fatal, with the original kept as the cause.
      return new FIFatalException(ex.getMessage(), ex);
    }
  }

  abstract SpecsCommand nextCommand()
      throws FileInException;

  /**
   * Should be called first: reads the module head, sets the module identifier
   * and applies the format conversion for the read version.
   */
  void readHead() throws FileInException
  {
    scanNextCommand();
    // This compares by reference, so it matches only when the scanner returns the interned keyword
    // instance.
    if (nextKeyword != ModuleFileKeywords.MODULE)
    {
      throw new FIFatalException("Expected " + ModuleFileKeywords.MODULE);
    }
    String name = argAt(0);
    // One leading slash and one extension are removed. For example, "/proc/Main.mod" gives
    // "proc/Main".
    if (name.startsWith("/"))
    {
      name = name.substring(1, name.length());
    }
    if (name.endsWith(MOD_EXTENSION))
    {
      name = name.substring(0, name.length() - MOD_EXTENSION.length());
    }
    else if (name.endsWith(".modmap"))
    {
      name = name.substring(0, name.length() - ".modmap".length());
    }
    module.setIdentifier(name);

    // The version is the last argument. With a single argument, that is the name argument itself.
    String version = argAt(args.size() - 1);
    applyFormatConverter(version);
    // The version is recorded even when no converter was found for it.
    readVersion = version;

    // Clearing nextKeyword marks the head as consumed, so scanNextCommand reads a new command.
    nextKeyword = null;
  }

  private void applyFormatConverter(String version)
  {
    try
    {
      // A null converter or a rejected version leaves the current conversion in place. The
      // rejected case is only logged and parsing continues.
      FormatConversion converter = FormatConversionFactory.getConverter(this, version);
      if (converter != null)
      {
        setFormatConversion(converter);
      }
    }
    catch (IllegalArgumentException ex)
    {
      LOGGER.error("Failed to determine format converter", ex);
    }
  }

  /**
   * Encounter the head of the file again because we already have this module with all its connections, friends etc.
   * Is needed for a extension modules.
   */
  void overReadHead() throws FileInException
  {
    scanNextCommand();
    if (nextKeyword != ModuleFileKeywords.MODULE)
    {
      throw new FIFatalException("Expected " + ModuleFileKeywords.MODULE);
    }
    nextKeyword = null;
  }

  public final ZFacade getZFacade()
  {
    return zFacade;
  }

  protected void setFormatConversion(FormatConversion formatConversion)
  {
    this.formatConversion = formatConversion;
  }

  protected final FormatConversion getFormatConversion()
  {
    return formatConversion;
  }

  /**
   * @return the arguments of the last read command and the command number as a hint
   */
  String getHint()
  {
    // Example: args ["a", "b"] at command number 5 give "a b # (5)".
    StringBuilder builder = new StringBuilder();
    for (String arg : args)
    {
      builder.append(arg);
      builder.append(' ');
    }
    builder.append('#');
    builder.append(debugKeyword);
    builder.append(" (");
    builder.append(commandNumber);
    builder.append(')');
    return builder.toString();
  }

  protected ComponentModule getModule()
  {
    return module;
  }

  protected void scanNextCommand()
      throws FileInException
  {
    // This is a one-command lookahead: it scans only after the previous command was consumed, so
    // repeated calls are idempotent. After end of input it never scans again.
    if (nextKeyword == null && !eof)
    {
      args.clear();
      try
      {
        nextKeyword = scanner.scanNextCommand(args);
        if (nextKeyword == null)
        {
          // eof prevents rescanning, so finish runs at most once per parser.
          eof = true;
          getFormatConversion().finish();
        }
      }
      catch (IOException ex)
      {
        // Scanner failures are fatal, and only their text is kept.
        throw new FIFatalException(ex.toString());
      }
      catch (CommandException ex)
      {
        throw new FIFatalException(ex.toString());
      }
    }
  }

  /**
   * @return true iff there is another command that can be read
   */
  private boolean hasMoreCommands()
      throws FileInException
  {
    scanNextCommand();
    if (nextKeyword != null)
    {
      return true;
    }
    return false;
  }

  protected void testArgumentsSize(int value)
      throws FileInException
  {
    // The argument count must match exactly; both more and fewer arguments are fatal.
    if (args.size() != value)
    {
      throw new FIFatalException(nextKeyword + " found " + args.size()
          + " arguments; expected " + value + " arguments");
    }
  }

  /**
   * @throws FileInException if there is already a class with <code>id</code>
   * in the module
   */
  protected void testFreshId(String id) throws FileInException
  {
    // A duplicate class id in the module is fatal.
    if (module.getClass(id) != null)
    {
      throw new FIFatalException("There is already " + id + " in " + module);
    }
  }

  /**
   * @param extendedId an external id of a class (see {@link ZClass})
   * @return the class identified by <code>extendedId</code>, after format conversion of the id
   * @throws FileInException if the resolver fails to resolve <code>extendedId</code>
   */
  protected final ZClass resolveClass(String extendedId)
      throws FileInException
  {
    // The id is converted for the read format before it is resolved.
    return resolver.resolveClass(module, getFormatConversion().convertClassId(extendedId));
  }

  private Symbol resolveSymbol(String extendedId)
  {
    String iconId = getFormatConversion().replaceIconId(extendedId);
    // symbols are looked up without the standard module prefix
    iconId = StringUtils.removeStart(iconId, STANDARD_MODULE_PREFIX);
    // symbolResolver may be null. loadSymbols tells whether symbols can be resolved.
    return symbolResolver.getSymbol(iconId);
  }

  protected String argAt(int i)
  {
    return args.get(i);
  }

  /**
   * @param i <code>i</code>-th argument
   * @return a default class associated with the key
   * located at index <code>i</code> in <code>args</code>
   */
  private final Class<?> getJavaClassAt(int i)
      throws FIProceedableException
  {
    try
    {
      // An unknown key yields null, not an exception.
      return Defaults.javaClassAt(argAt(i));
    }
    catch (ObjectLostException ex)
    {
      throw new FIProceedableException(ex.toString());
    }
  }

  @SuppressWarnings("unchecked")
  protected final Class<? extends ZClass> getJavaZClassAt(int i)
      throws FIProceedableException
  {
    // The cast is unchecked because of erasure; a non-ZClass entry would fail only where the class
    // is used.
    Class<? extends ZClass> clazz = (Class<? extends ZClass>) getJavaClassAt(i);
    return clazz;
  }

  protected final ZClass classAt(int i)
      throws FileInException
  {
    return resolveClass(argAt(i));
  }

  /**
   * @return the field of <code>cl</code> identified by <code>extendedId</code>
   */
  protected final ZField fieldOf(ZClass cl, String extendedId)
      throws FileInException
  {
    String newId = getFormatConversion().convertFieldId(cl, extendedId);
    return resolver.resolveField(cl, newId);
  }

  /**
   * @param xIndex x position at this index
   * @param yIndex y position at this index
   */
  protected Position positionAt(int xIndex, int yIndex)
      throws FIProceedableException
  {
    return new Position(intAt(xIndex), intAt(yIndex));
  }

  protected PositionDelta positionDeltaAt(int xIndex, int yIndex)
      throws FIProceedableException
  {
    return new PositionDelta(intAt(xIndex), intAt(yIndex));
  }

  protected int intAt(int i)
      throws FIProceedableException
  {
    try
    {
      // A non-integer is proceedable: the current command stops, and parsing goes on with the next
      // one.
      return Integer.parseInt(argAt(i));
    }
    catch (NumberFormatException ex)
    {
      throw new FIProceedableException(argAt(i) + " is not an integer");
    }
  }

  protected double doubleAt(int i)
      throws FIProceedableException
  {
    try
    {
      // Double.valueOf also accepts forms such as "NaN" and "Infinity".
      return Double.valueOf(argAt(i));
    }
    catch (NumberFormatException ex)
    {
      throw new FIProceedableException(argAt(i) + " is not a double");
    }
  }

  protected final Symbol symbolAt(int i)
  {
    return resolveSymbol(argAt(i));
  }

  protected final Decorator decoratorAt(int i)
  {
    String decoratorId = argAt(i);
    return Decorator.fromUriString(decoratorId);
  }

  protected boolean loadSymbols()
  {
    // Symbols are loaded only when a symbol resolver was given.
    if (symbolResolver != null)
    {
      return true;
    }
    return false;
  }

  public String getLineSeparator()
  {
    return scanner.getLineSeparator();
  }
  
}
