/*
 * Reads a stream of keyword commands and builds one IvyScriptClassInfo from them. Each scanned
 * command fills the shared args list, and process dispatches on its keyword to a handler that
 * reads those args. A class command must come first and creates the class info; every later
 * command changes either the class or one of its named fields. A null keyword ends the input and
 * returns the built class, and scanner errors are rethrown wrapped as parser exceptions.
 */
package ch.veltavan.ivy.scripting.streamInOut;

import ch.veltavan.commandInOut.CommandException;
import ch.veltavan.commandInOut.CommandScanner;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.exceptions.commandParser.FieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.commandParser.IllegalNumberOfArgumentsException;
import ch.veltavan.ivy.scripting.exceptions.commandParser.IvyScriptCommandParserException;
import ch.veltavan.ivy.scripting.exceptions.commandParser.UnknownFieldModifierException;
import ch.veltavan.ivy.scripting.exceptions.commandParser.WrappedCommandException;
import ch.veltavan.ivy.scripting.exceptions.commandParser.WrongClassDefinitionPositionException;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldCascadeType;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.ListIterator;

/**
 * Holds state for a single parse, so one instance builds at most one class, because classInfo is
 * never reset.
 */
public class IvyScriptParser
{
  private final static Logger LOGGER = Logger.getPackageLogger(IvyScriptParser.class);

  /**
   * Shared buffer: the scanner fills it with the current command's arguments, and each handler
   * reads it by position.
   */
  private ArrayList<String> args = new ArrayList<String>();
  private IvyScriptClassInfo classInfo;
  private CommandScanner commandScanner;

  /**
   * Parses a IvyScriptBuffer from 'aStream' and returns a IvyScriptClassInfo.
   * @param aStream the stream to parse
   * @return the class info
   * @throws Exception if parsing fails
   */
  public IvyScriptClassInfo parse(InputStream aStream) throws Exception
  {
    // The scanner is kept in a field so that getLineSeparator can use it after parsing.
    commandScanner = new CommandScanner(aStream);
    return parse(commandScanner);
  }

  /**
   * Parses a IvyScriptBuffer from 'aReader' and returns a IvyScriptClassInfo.
   * @param aReader the reader to parse
   * @return the class info
   * @throws Exception if parsing fails
   */
  public IvyScriptClassInfo parse(Reader aReader) throws Exception
  {
    commandScanner = new CommandScanner(aReader);
    return parse(commandScanner);
  }

  /**
   * Parses a IvyScriptBuffer from 'commandScanner' and returns a IvyScriptClassInfo.
   * @param commandScanner the scanner that delivers the commands
   * @return the IvyScriptClassInfo representation
   * @throws IvyScriptCommandParserException if a command is invalid
   * @throws IOException if reading fails
   */
  public IvyScriptClassInfo parse(CommandScanner commandScanner) throws IvyScriptCommandParserException, IOException
  {
    try
    {
      while(true)
      {
        // One command per loop pass; the scanner writes its arguments into args and returns the
        // keyword.
        String key = commandScanner.scanNextCommand(args);
        boolean finished = process(key);
        // Cleared after each command so that the next command starts with no leftover arguments
        // and checkArgNumber sees only its own count.
        args.clear();
        if(finished)
        {
          return classInfo;
        }
      }
    }
    catch (CommandException ex)
    {
      // Wraps CommandException so callers only need to handle the parser's own exception type and
      // IOException.
      throw new WrappedCommandException(ex);
    }
  }

  private boolean process(String key) throws IvyScriptCommandParserException
  {
    if(key=="class")
    {
      createClass();
      return false;
    }
    // Any command other than class, including end of input, needs an existing class, so a field
    // command before class throws here.
    if(classInfo==null)
    {
      throw new WrongClassDefinitionPositionException(false);
    }
    // A null keyword marks the end of input and stops the loop in parse.
    if(key==null)
    {
      return true;
    }
    switch(key)
    {
      case "field" : addField(); break;
      case "mappedByFieldName" : setFieldMappedBy(); break;
      case "dbFieldLength" : setFieldColumnLength(); break;
      case "removeOrphans" : setFieldOrphanRemoval(); break;
      case "fieldCascadeTypes" : setFieldCascadeTypes(); break;
      case "fieldAssociation" : setFieldAssociation(); break;
      case "dbFieldName" : setFieldColumName(); break;
      case "dbTableName" : setClassTableName(); break;
      case "isEntity" : setClassEntity(); break;
      case "fieldModifier" : setFieldModifier(); break;
      case "namespace" : setClassNamespace(); break;
      case "classComment" : setClassComment(); break;
      case "fieldComment" : setFieldComment(); break;
      case "classAnnotation" : addClassAnnotation(); break;
      case "fieldAnnotation" : addFieldAnnotation(); break;
      // Unknown keywords are only logged, and parsing goes on with the next command.
      default : LOGGER.error("Unknown keyword "+key);
    }
    return false;
  }

  private void createClass() throws IllegalNumberOfArgumentsException, WrongClassDefinitionPositionException
  {
    checkArgNumber(args.size(), 1, "class");
    if(classInfo==null)
    {
      classInfo = new IvyScriptClassInfo(args.get(0));
    }
    else
    {
      // A second class command throws, so one input describes exactly one class.
      throw new WrongClassDefinitionPositionException(true);
    }
  }

  private void addField() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 2, "field");
    // Fields are appended in order; later commands find them by the first argument, the field
    // name.
    classInfo.addField(new IvyScriptFieldInfo(args.get(0), args.get(1)));
  }

  private void setFieldMappedBy() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "mappedByFieldName");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setMappedByFieldName(args.get(1));
  }

  private void setFieldColumnLength() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "dbFieldLength");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setDatabaseFieldLength(args.get(1));
  }

  private void setFieldOrphanRemoval() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "removeOrphans");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    // Boolean.valueOf gives true only for "true", ignoring case; any other text, such as "yes",
    // gives false.
    fieldInfo.setOrphanRemoval(Boolean.valueOf(args.get(1)));
  }

  private void setFieldCascadeTypes() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    // Only the field name is required here; any number of cascade type names may follow it.
    if(args.isEmpty())
    {
      throw new IllegalNumberOfArgumentsException("fieldCascadeTypes", 1, 0);
    }
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    // With only the field name given, an empty set is stored. For args [items, PERSIST, MERGE],
    // the set becomes {PERSIST, MERGE}, and a repeated name adds nothing.
    EnumSet<IvyScriptFieldCascadeType> cascadeTypes = EnumSet.noneOf(IvyScriptFieldCascadeType.class);
    for(int i = 1; i < args.size(); i++)
    {
      String cascadeTypeName = args.get(i);
      // Enum.valueOf needs an exact constant name and throws IllegalArgumentException otherwise.
      IvyScriptFieldCascadeType cascadeType = IvyScriptFieldCascadeType.valueOf(cascadeTypeName);
      cascadeTypes.add(cascadeType);
    }
    fieldInfo.setCascadeTypes(cascadeTypes);
  }

  private void setFieldAssociation() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldAssociation");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setAssociation(IvyScriptFieldAssociation.valueOf(args.get(1)));
  }

  private void setFieldColumName() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "dbFieldName");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setDatabaseName(args.get(1));
  }

  private void setClassTableName() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 1, "dbTableName");
    classInfo.setTableName(args.get(0));
  }

  private void setClassEntity() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 1, "isEntity");
    // parseBoolean gives true only for "true", ignoring case.
    classInfo.setEntityClass(Boolean.parseBoolean(args.get(0)));
  }

  private void setFieldModifier() throws IllegalNumberOfArgumentsException, UnknownFieldModifierException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldModifier");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    try
    {
      // A modifier is added to the field's modifiers, so repeated fieldModifier commands build up
      // several modifiers.
      IvyScriptFieldModifier modifier = IvyScriptFieldModifier.valueOf(args.get(1));
      fieldInfo.addModifier(modifier);
    }
    catch (IllegalArgumentException ex)
    {
       // Turns the enum lookup failure into a parser exception that names the class, the field and
       // the rejected modifier.
       throw new UnknownFieldModifierException(classInfo.getName(), args.get(0), args.get(1));
    }
  }

  private void setClassNamespace() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 1, "namespace");
    classInfo.setNamespace(args.get(0));
  }

  private void setClassComment() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 1, "classComment");
    classInfo.setClassComment(args.get(0));
  }

  private void setFieldComment() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldComment");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setComment(args.get(1));
  }

  private void addClassAnnotation() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 1, "classAnnotation");
    DataClassAnnotation annotation = new DataClassAnnotation(args.get(0));
    classInfo.addAnnotation(annotation);
  }

  private void addFieldAnnotation() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldAnnotation");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    DataClassAnnotation annotation = new DataClassAnnotation(args.get(1));
    fieldInfo.addAnnotation(annotation);
  }

  /**
   * Requires an exact argument count. For example, field with three arguments throws with expected
   * 2 and actual 3.
   */
  private void checkArgNumber(
          int numberOfArguments,
          int expected,
          String command)
    throws IllegalNumberOfArgumentsException
  {
    if(numberOfArguments!=expected)
    {
      throw new IllegalNumberOfArgumentsException(command, expected, numberOfArguments);
    }
  }

  private IvyScriptFieldInfo getField(ArrayList<IvyScriptFieldInfo> fields, String fieldName)
    throws FieldNotFoundException
  {
    // Starts after the last element and walks backwards, so if two fields share a name, the one
    // added most recently is returned.
    ListIterator<IvyScriptFieldInfo> iter =
            fields.listIterator(fields.size());
    while (iter.hasPrevious())
    {
      IvyScriptFieldInfo fieldInfo = iter.previous();
      if (fieldName.equals(fieldInfo.getName()))
      {
        return fieldInfo;
      }
    }
    // Reached when no field matches, for example when a field setting comes before its field
    // command.
    throw new FieldNotFoundException(classInfo.getName(), fieldName);
  }

  /**
   * @return the line separator reported by the command scanner.
   */
  public String getLineSeparator()
  {
    // Uses the scanner stored by the InputStream or Reader overload, so one of those must have run
    // first.
    return commandScanner.getLineSeparator();
  }
}
