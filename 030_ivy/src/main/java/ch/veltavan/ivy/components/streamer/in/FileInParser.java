/*
 * Turns a module file, read line by line through a CommandScanner, into SpecsCommand objects, one
 * for each call to nextCommand. nextCommand scans the next line and picks a builder method by its
 * keyword. Each builder checks the argument count, resolves classes, fields, numbers and symbols
 * through the inherited argAt, classAt and fieldOf helpers, and first asks the FormatConversion
 * whether an older-format line should be replaced by a different command. New classes are built at
 * once so later lines can resolve them, while other builders return their command without running
 * it. A line that hits a deleted class or field is recorded and yields a no-op, and an unknown
 * keyword raises a proceedable error.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.commandInOut.CommandScanner;
import ch.veltavan.ivy.components.PortZClass;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.SpecsMacroCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFArcTypeCommand;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFClassInfoCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFFriendsCommand;
import ch.veltavan.ivy.components.ZFInheritCommand;
import ch.veltavan.ivy.components.ZFProcessClassCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFValencyCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.streamer.ModuleFileKeywords;
import ch.veltavan.ivy.components.visual.InternalView;
import ch.veltavan.ivy.components.visual.ZFAddKinkCommand;
import ch.veltavan.ivy.components.visual.ZFArcLabelPositionCommand;
import ch.veltavan.ivy.components.visual.ZFArcPositionCommand;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;
import ch.veltavan.ivy.components.visual.ZFFieldFootCommand;
import ch.veltavan.ivy.components.visual.ZFFieldSymbolCommand;
import ch.veltavan.ivy.components.visual.ZFIntViewFrameCommand;
import ch.veltavan.ivy.components.visual.ZFLabelPositionCommand;
import ch.veltavan.ivy.components.visual.ZFPositionCommand;
import ch.veltavan.ivy.components.visual.ZFSizeCommand;
import ch.veltavan.ivy.components.visual.ZFTransparencyCommand;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileInParser extends AbstractFileInParser
{
  /**
   * createScanner is static so it can run inside the super(...) call, where it turns the scanner's
   * IOException into a file-in error before the base class is set up.
   */
  public FileInParser(InputStream is, ZFacade zFacade, ZClassResolver classResolver, ISymbolResolver symbolResolver) throws FileInException
  {
    super(createScanner(is), zFacade, classResolver, symbolResolver);
  }

  /**
   * An IOException while opening the scanner is rethrown as FIFatalException carrying only the
   * message text.
   */
  private static CommandScanner createScanner(InputStream is) throws FileInException
  {
    try
    {
      return new CommandScanner(is);
    }
    catch (IOException ex)
    {
      throw new FIFatalException(ex.getMessage());
    }
  }

  /**
   * Keywords are compared by identity (==), so a branch matches only when nextKeyword is the same
   * string instance as the ModuleFileKeywords constant; the vClass literal is interned for that
   * reason. SINGLETON, REQUIRED, vClass and ARC_DASH_PATTERN lines produce no action.
   */
  @Override
  SpecsCommand nextCommand() throws FileInException
  {
    scanNextCommand();
    final SpecsCommand result;
    try
    {
      if(nextKeyword == ModuleFileKeywords.TXT)
      {
        result = textCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.NEW_CLASS)
      {
        result = newClassCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.NEW_FIELD)
      {
        result = newFieldCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.CONNECT)
      {
        result = connectCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.FRIENDS)
      {
        result = friendsCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.INHERIT)
      {
        result = inheritCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.SINGLETON)
      {
        result = singletonCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.PROCESS)
      {
        result = processCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.VALENCY)
      {
        result = valencyCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.FIELD_ICON)
      {
        result = fieldIconCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.FIELD_DECORATOR_ICON)
      {
        result = fieldDecoratorIconCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.FIELD_FOOT)
      {
        result = fieldFootCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.TRANSPARENCY)
      {
        result = transparencyCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.IV_RECT)
      {
        result = ivRectCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.ARC_ENDS)
      {
        result = arcEndsCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.ADD_KINK)
      {
        result = addKinkCommand();
      }
      else if ((nextKeyword == ModuleFileKeywords.ARC_STYLE)
            || (nextKeyword == ModuleFileKeywords.NODE_STYLE))
      {
        // Both style keywords go to the same builder, which is not told which of the two was read.
        result = colorStyleCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.NODE_RECTANGLE)
      {
        result = nodeRectangleCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.CLASS_INFO)
      {
        result = classInfoCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.ARC_LABEL_POSITION)
      {
        result = arcLabelPositionCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.ARC_TYPE)
      {
        result = arcTypeCommand();
      }
      else if (nextKeyword == ModuleFileKeywords.REQUIRED)
      {
        // These lines are consumed and ignored without checking their argument count.
        result = SpecsNopCommand.SINGLETON;
      }
      else if (nextKeyword == "vClass".intern())
      {
        result = SpecsNopCommand.SINGLETON;
      }
      else if (nextKeyword == ModuleFileKeywords.ARC_DASH_PATTERN)
      {
        result = SpecsNopCommand.SINGLETON;
      }
      else
      {
        // nextKeyword is still cleared by the finally block when this is thrown.
        throw new FIProceedableException("Unknown keyword: <" + nextKeyword + ">");
      }
    }
    catch (FIDeletedException ex)
    {
      // A line that refers to a deleted class or field goes to the deleted-element bookkeeping and
      // yields a no-op, so parsing carries on with the next line instead of failing.
      deleted.processDeletedException(ex);
      nextKeyword = null; /* line with error is finished here */
      return SpecsNopCommand.SINGLETON;
    }
    finally
    {
      // Runs on every exit, normal or thrown, so each call ends with no pending keyword.
      nextKeyword = null; /* line is finished here */
    }
    return result;
  }

  /** this command builds new zclasses */
  private SpecsCommand newClassCommand() throws FileInException
  {
    // Expects three arguments: the new class id, argAt(1) passed on unchanged, and a Java class
    // resolved at index 2. The id goes through testFreshId before anything is built.
    testArgumentsSize(3);
    final String id = argAt(0);
    testFreshId(id);
    try
    {
      final ZFBuildClassCommand bcc = new ZFBuildClassCommand(
              id, argAt(1), getJavaZClassAt(2), getModule(), getZFacade());
      // The class is built right here instead of being returned, so fields, connections and other
      // later lines in the file can resolve it; the caller only receives a no-op.
      bcc.execute();
      // Only the ">Proto" class skips the afterBuildClass hook.
      if (! (">Proto".equals(id)))
      {
        getFormatConversion().afterBuildClass(bcc.getZClass());
      }
      return SpecsNopCommand.SINGLETON;
    }
    catch (FIProceedableException ex)
    {
      // A proceedable error while building a class is rethrown as fatal, keeping only its message.
      throw new FIFatalException(ex.getMessage());
    }
  }

  /** this command builds new ZFields */
  private SpecsCommand newFieldCommand() throws FileInException
  {
    // Arguments are the owner class, the field type, the field id and a fourth value handed
    // unchanged to the build command. The owner is resolved before the type, so a deleted owner
    // bypasses the bookkeeping below.
    testArgumentsSize(4);
    final String id = argAt(2);
    final ZClass bigClass = classAt(0);
    ZClass type;
    try
    {
      type = classAt(1);
    }
    catch (FIDeletedException ex)
    {
      // When the type is deleted, the field is recorded as "owner|id": owner argument "A" and id
      // "f" give "A|f". It is also recorded as a deleted type when the type's extended id is in
      // the converter's deprecated types. The rethrow lets nextCommand turn the line into a no-op.
      String fieldId = argAt(0)+"|"+id;
      deleted.addDeletedId(fieldId);
      if (getFormatConversion().getDeprecatedTypes().contains(ex.getExtendedId()))
      {
        deleted.addDeletedType(fieldId);
      }
      throw ex;
    }
    // A null replacement means the converter leaves the line alone, so the default field build
    // command is used.
    SpecsCommand bfc = getFormatConversion().buildFieldCommandReplacement(bigClass, type, id, argAt(3));
    if (bfc == null)
    {
      bfc = new ZFBuildFieldCommand(bigClass, type, id, argAt(3), getZFacade());
    }
    // Only a ZFBuildFieldCommand gets the afterBuildField hook. The hook is chained after it in a
    // macro so that it sees the field the build created, and a replacement of any other type is
    // returned without the hook.
    if (bfc instanceof ZFBuildFieldCommand bfcFin)
    {
      SpecsCommand afterBuildCommand = new SpecsCommand()
      {
        @Override
        public void execute() throws SpecsRuntimeException
        {
          getFormatConversion().afterBuildField(bigClass, bfcFin.getField());
        }
      };
      return new SpecsMacroCommand(bfcFin, afterBuildCommand);
    }
    else
    {
      return bfc;
    }
  }

  private SpecsCommand connectCommand() throws FileInException
  {
    // Five arguments: the owning class, then two field and sub-field pairs. Each sub-field is
    // looked up in the class of its own field, not in the owning class.
    testArgumentsSize(5);
    ZClass cl = classAt(0);
    ZField fieldA = fieldOf(cl, argAt(1));
    ZField subA = fieldOf(fieldA.getZClass(), argAt(2));
    ZField fieldB = fieldOf(cl, argAt(3));
    ZField subB = fieldOf(fieldB.getZClass(), argAt(4));
    SpecsCommand result = getFormatConversion().connectCommandReplacement(cl, fieldA, subA, fieldB, subB);
    if (result == null)
    {
      result = new ZFConnectCommand(
              cl, fieldA, subA, fieldB, subB, getZFacade());
    }
    // Only the default connect command is checked with canBeExecuted, and an unusable one becomes
    // a proceedable error naming both ends. Replacements from the converter are returned
    // unchecked.
    if (result instanceof ZFConnectCommand)
    {
      if (((ZFConnectCommand)result).canBeExecuted())
      {
        return result;
      }
      throw new FIProceedableException("Illegal Connection in " + argAt(0) + " of "
                   + argAt(1) + ":" + argAt(2) + " with " + argAt(3) + ":" + argAt(4));
    }
    else
    {
      return result;
    }
  }

  private ZFacadeCommand friendsCommand() throws FileInException
  {
    // Both classes must be PortZClass; a failed cast is reported as fatal with the cast
    // exception's text.
    testArgumentsSize(2);
    try
    {
      return new ZFFriendsCommand((PortZClass)classAt(0), (PortZClass)classAt(1), getZFacade());
    }
    catch(ClassCastException ex)
    {
      throw new FIFatalException(ex.toString());
    }
  }

  private SpecsCommand inheritCommand() throws FileInException
  {
    testArgumentsSize(2);
    ZClass subClass = classAt(0);
    ZClass superClass = classAt(1);
    // A non-null replacement from the converter is used in place of the inherit command.
    SpecsCommand result = getFormatConversion().inheritCommandReplacement(subClass, superClass);
    if (result != null)
    {
      return result;
    }
    return new ZFInheritCommand(
            subClass, superClass, getZFacade());
  }

  private SpecsCommand singletonCommand() throws FileInException
  {
    // Only the argument count is checked; the line has no other effect.
    testArgumentsSize(1);
    return SpecsNopCommand.SINGLETON;
  }

  private ZFacadeCommand arcTypeCommand() throws FileInException
  {
    testArgumentsSize(2);
    return new ZFArcTypeCommand(classAt(0), argAt(1), getZFacade());
  }

  private ZFacadeCommand processCommand() throws FileInException
  {
    testArgumentsSize(1);
    return new ZFProcessClassCommand(classAt(0), true, getZFacade());
  }

  private SpecsCommand nodeRectangleCommand() throws FileInException
  {
    // Eight arguments: class, field, x and y of the top-left corner, width, height, and the label
    // offset dx and dy.
    testArgumentsSize(8);
    ZField field = fieldOf(classAt(0), argAt(1));
    int width = intAt(4);
    int height = intAt(5);
    // Example: x 10, y 20, width 40 and height 30 give the center 30, 35. Integer division rounds
    // an odd size down, so a width of 41 also shifts by 20.
    Position newPos = positionAt(2, 3);
    // the internal position of a symbol is the center;
    // the stored position is normally top left; we
    // need to shift the position to compensate:
    newPos = newPos.shift(new PositionDelta(width / 2, height / 2));
    List<SpecsCommand> cmds = new ArrayList<SpecsCommand>(3);
    // distribute sub-commands of new rectangle
    cmds.add(new ZFPositionCommand(field, newPos, getZFacade()));
    cmds.add(new ZFSizeCommand(field, new Size(width, height), getZFacade()));
    // The label offset passes through the converter before it is copied into a new PositionDelta.
    // Position, size and label are then returned together as one macro command.
    PositionDelta labelPos = getFormatConversion().convertLabelPosition(positionDeltaAt(6, 7));
    cmds.add(new ZFLabelPositionCommand(field, new PositionDelta(labelPos.dx, labelPos.dy), getZFacade()));
    return new SpecsMacroCommand(cmds);
  }

  private SpecsCommand textCommand() throws FileInException
  {
    // Any fatal error while resolving this line is downgraded to proceedable, so a bad text line
    // is not treated as fatal.
    try
    {
      testArgumentsSize(4);
      ZClass cl = classAt(0);
      ZField field = fieldOf(cl, argAt(1));
      // The converter sees the raw sub-field id and text before the sub-field is resolved, so a
      // replacement can deal with an id that would not resolve.
      SpecsCommand result = getFormatConversion().textCommandReplacement(field, argAt(2), argAt(3));
      if (result != null)
      {
        return result;
      }
      ZField subField = fieldOf(field.getZClass(), argAt(2));
      return new ZFTextCommand(field, subField, argAt(3), getZFacade());
    }
    catch (FIFatalException ex)
    {
      throw new FIProceedableException(ex.getMessage());
    }
  }

  private ZFacadeCommand valencyCommand() throws FileInException
  {
    testArgumentsSize(3);
    return new ZFValencyCommand(classAt(0), intAt(1), intAt(2), getZFacade());
  }

  private SpecsCommand fieldIconCommand() throws FileInException
  {
    // When symbols are not loaded, the line is skipped without checking its arguments. With three
    // arguments the symbol is read at index 2. With four it is read at index 3, and index 2 is not
    // used.
    if (loadSymbols())
    {
      switch (args.size())
      {
        case 3:
          return new ZFFieldSymbolCommand(fieldOf(classAt(0), argAt(1)),
                                          symbolAt(2), getZFacade());
        case 4:
          return new ZFFieldSymbolCommand(fieldOf(classAt(0), argAt(1)),
                                          symbolAt(3), getZFacade());
        default:
          throw new FIFatalException(nextKeyword + " found "
                                     + args.size() + " arguments; expected 3 or 4 arguments");
      }
    }
    else return SpecsNopCommand.SINGLETON;
  }

  /**
   * Used to establish decorated icon of a field and all its clones.
   */
  private SpecsCommand fieldDecoratorIconCommand() throws FileInException
  {
    // Only runs when symbols are loaded. The decorator is applied to the prototype symbol of the
    // field's type, not to the field's current symbol, and the result is set on the field.
    if (loadSymbols())
    {
      testArgumentsSize(3);
      ZField field = fieldOf(classAt(0), argAt(1));
      Decorator decorator = decoratorAt(2);
      // symbol of the field's type prototype
      Symbol symbol = field.getZClass().getPrototype()
                                       .getVisualAttr().getSymbol();
      Symbol newSymbol = symbol.decorator(decorator);
      return new ZFFieldSymbolCommand(fieldOf(classAt(0), argAt(1)),
                                      newSymbol, getZFacade());
    }
    else return SpecsNopCommand.SINGLETON;
  }

  private SpecsCommand fieldFootCommand() throws FileInException
  {
    // The count is checked before loadSymbols, so a malformed line is fatal even when symbols are
    // skipped. A sixth argument is accepted but not read.
    if (args.size() != 5 && args.size() != 6)
    {
      throw new FIFatalException(nextKeyword + " found "
                                 + args.size() + " arguments; expected 5 or 6 arguments");
    }
    if (loadSymbols())
    {
      ZField field = fieldOf(classAt(0), argAt(1));
      ZField subField = fieldOf(field.getZClass(), argAt(2));
      SpecsCommand result = getFormatConversion().footCommandReplacement(field, subField);
      if (result != null)
      {
        return result;
      }
      // Arguments 3 and 4 give the foot offset.
      return new ZFFieldFootCommand(field, subField,
                                    positionDeltaAt(3, 4), getZFacade());
    }
    else return SpecsNopCommand.SINGLETON;
  }

  private SpecsCommand classInfoCommand() throws FileInException
  {
    testArgumentsSize(2);
    // A null class name from the converter drops the line as a no-op.
    String javaClassName = getFormatConversion().
            replaceInfoClassName(argAt(1));
    if (javaClassName != null)
    {
      return new ZFClassInfoCommand(classAt(0),
                                    javaClassName, getZFacade());
    }
    return SpecsNopCommand.SINGLETON;
  }

  private ZFacadeCommand transparencyCommand() throws FileInException
  {
    testArgumentsSize(3);
    return new ZFTransparencyCommand(fieldOf(classAt(0), argAt(1)),
                                     intAt(2), getZFacade());
  }

  private ZFacadeCommand ivRectCommand() throws FileInException
  {
    // Six arguments: the class, then five integers passed in order to the InternalView.
    testArgumentsSize(6);
    InternalView iv = new InternalView(intAt(1), intAt(2), intAt(3), intAt(4), intAt(5));
    return new ZFIntViewFrameCommand(classAt(0), iv, getZFacade());
  }

  private ZFacadeCommand arcEndsCommand() throws FileInException
  {
    testArgumentsSize(6);
    // The start point comes from arguments 2 and 3, the end point from 4 and 5.
    Waypoints waypoints = new Waypoints(positionAt(2, 3), positionAt(4, 5));
    return new ZFArcPositionCommand(fieldOf(classAt(0), argAt(1)), getZFacade(), waypoints);
  }

  private ZFacadeCommand addKinkCommand() throws FileInException
  {
    // Arguments: class, field, an integer at index 2, and the kink position at 3 and 4. The false
    // flag is the same for every ADD_KINK line.
    testArgumentsSize(5);
    ZClass owner = classAt(0);
    return new ZFAddKinkCommand(fieldOf(owner, argAt(1)),
                                intAt(2), positionAt(3, 4), false, getZFacade());
  }

  private SpecsCommand colorStyleCommand() throws FileInException
  {
    testArgumentsSize(3);
    ZField field = fieldOf(classAt(0), argAt(1));
    // The converter sees the raw style text; without a replacement, the field is resolved again
    // for the default command.
    SpecsCommand result = getFormatConversion().colorCommandReplacement(field, argAt(2), getZFacade());
    if (result != null)
    {
      return result;
    }
    return new ZFColorStyleCommand(fieldOf(classAt(0), argAt(1)), argAt(2), getZFacade());
  }

  private ZFacadeCommand arcLabelPositionCommand() throws FileInException
  {
    // Arguments: class, field, an integer at 2, a double at 3 and an offset at 4 and 5, combined
    // into one EdgeLabelPosition.
    testArgumentsSize(6);
    EdgeLabelPosition alp = new EdgeLabelPosition(intAt(2), doubleAt(3), positionDeltaAt(4, 5));
    return new ZFArcLabelPositionCommand(fieldOf(classAt(0), argAt(1)), alp, getZFacade());
  }
}
