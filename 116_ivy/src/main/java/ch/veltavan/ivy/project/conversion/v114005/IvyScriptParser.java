/*
 * Builds an IvyScriptClassInfo from a sequence of keyword commands. parse pulls one command at a
 * time from a CommandScanner, which fills the shared args list, and process dispatches on the
 * keyword to a handler that checks the argument count and writes to the class or to a named field.
 * A class command must come before every other command and may appear only once. A null keyword
 * ends the loop, after which fields of entity classes that set no cascade types get defaults.
 */
package ch.veltavan.ivy.project.conversion.v114005;

import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldCascadeType;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.ListIterator;

public class IvyScriptParser
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptParser.class);
  /**
   * Arguments of the current command: the scanner fills it, the handler reads it, and parse clears
   * it before the next command so arguments of one command never carry into the next.
   */
  private final ArrayList<String> args = new ArrayList<String>();
  /**
   * Null until the class command arrives; the other handlers rely on it being set, which process
   * enforces before dispatching.
   */
  private IvyScriptClassInfo classInfo;
  private CommandScanner commandScanner;

  public IvyScriptClassInfo parse (InputStream aStream) throws Exception
  {
      // Kept in a field so getLineSeparator can query the scanner after parsing.
      commandScanner = new CommandScanner(aStream);
      return parse(commandScanner);
  }

  public IvyScriptClassInfo parse(Reader aReader) throws Exception
  {
      return parse(new CommandScanner(aReader));
  }

  public IvyScriptClassInfo parse(CommandScanner scanner) throws IvyScriptCommandParserException, IOException
  {
      try
      {
          boolean finished;
          do
          {
              String key = scanner.scanNextCommand(args);
              // process returns true only for the null keyword, which marks the end of the
              // commands.
              finished = this.process(key);
              args.clear();
          } while (!finished);

          // Runs after the loop so that cascade commands and the isEntity flag are all seen,
          // wherever they appear, before defaults are chosen.
          applyDefaultCascadeTypesIfNeeded();
          return this.classInfo;

      }
      catch (CommandException ex)
      {
          // Rethrown wrapped so callers only have to handle parser exception types.
          throw new WrappedCommandException(ex);
      }
  }

  private void applyDefaultCascadeTypesIfNeeded()
  {
    // Fields of non-entity classes stay unchanged. In an entity, a field with a null or empty
    // cascade set gets PERSIST and MERGE, e.g. after a fieldCascadeTypes command with only a field
    // name; a set with any member is kept.
    if(classInfo.isEntityClass())
    {
      for (IvyScriptFieldInfo fieldInfo : classInfo.getFields())
      {
        EnumSet<IvyScriptFieldInfo.IvyScriptFieldCascadeType> cascadeTypes = fieldInfo.getCascadeTypes();
        if(cascadeTypes == null || cascadeTypes.isEmpty())
        {
          fieldInfo.setCascadeTypes(EnumSet.of(IvyScriptFieldCascadeType.PERSIST, IvyScriptFieldCascadeType.MERGE));
        }
      }
    }
  }

  private boolean process(String key) throws IvyScriptCommandParserException
  {
    if(key == "class")
    {
      createClass();
    }
    else if(classInfo == null)
    {
      // Reached for any keyword that arrives before a class command, including the null end
      // marker, so empty input fails here instead of returning null.
      throw new WrongClassDefinitionPositionException(false);
    }
    else if(key == null)
    {
      // End of input, so the caller stops looping.
      return true;
    }
    else
    {
      switch(key)
      {
        case "field":                         addField();
                                              break;
        case "fieldModifier":                 setFieldModifier();
                                              break;
        case "classComment":                  setClassComment();
                                              break;
        case "fieldComment":                  setFieldComment();
                                              break;
        case "dbTableName":                   setClassTableName();
                                              break;
        case "dbFieldName":                   setFieldColumName();
                                              break;
        case "dbFieldLength":                 setFieldColumnLength();
                                              break;
        case "mappedByFieldName":             setFieldMappedBy();
                                              break;
        case "fieldAssociation":              setFieldAssociation();
                                              break;
        case "isEntity":                      setClassEntity();
                                              break;
        case "namespace":                     setClassNamespace();
                                              break;
        case "removeOrphans":                 setFieldOrphanRemoval();
                                              break;
        case "fieldCascadeTypes":             setFieldCascadeTypes();
                                              break;
        case "classAnnotation":               addClassAnnotation();
                                              break;
        case "fieldAnnotation":               addFieldAnnotation();
                                              break;
        // Unknown keywords are only logged, and parsing continues with the next command.
        default:                              LOGGER.error("Unknown keyword " + key);
      }
    }
    return false;
  }

  private void createClass() throws IllegalNumberOfArgumentsException, WrongClassDefinitionPositionException
  {
    checkArgNumber(args.size(), 1, "class");
    if(classInfo == null)
    {
      classInfo = new IvyScriptClassInfo(args.get(0));
    }
    else
    {
      // A second class command fails with the flag true, and the first class is kept.
      throw new WrongClassDefinitionPositionException(true);
    }
  }

  private void addField() throws IllegalNumberOfArgumentsException
  {
    checkArgNumber(args.size(), 2, "field");
    // Fields with the same name may be added; later commands reach the most recently added one
    // through getField.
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
    // parseBoolean yields true only for "true" in any case; other text, e.g. "yes", gives false.
    fieldInfo.setOrphanRemoval(Boolean.parseBoolean(args.get(1)));
  }

  private void setFieldCascadeTypes() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    // Only the field name is required; cascade type names after it are optional, so a single
    // argument stores an empty set.
    if (args.isEmpty())
    {
      throw new IllegalNumberOfArgumentsException("fieldCascadeTypes", 1, 0);
    }
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));

    EnumSet<IvyScriptFieldCascadeType> cascadeTypes = EnumSet.noneOf(IvyScriptFieldCascadeType.class);

    for (int i = 1; i < args.size(); i++)
    {
      String cascadeTypeName = args.get(i);
      // valueOf throws IllegalArgumentException for any name that is not exactly an enum constant,
      // and that exception ends the parse.
      IvyScriptFieldCascadeType cascadeType = IvyScriptFieldCascadeType.valueOf(cascadeTypeName);
      cascadeTypes.add(cascadeType);
    }
    
    // Replaces any earlier set instead of merging with it; repeated names collapse into one entry
    // in the EnumSet.
    fieldInfo.setCascadeTypes(cascadeTypes);
  }
  
  private void setFieldAssociation() throws IllegalNumberOfArgumentsException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldAssociation");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    fieldInfo.setAssociation(IvyScriptFieldInfo.IvyScriptFieldAssociation.valueOf(args.get(1)));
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
    // This flag decides whether applyDefaultCascadeTypesIfNeeded fills in cascade types after
    // parsing.
    classInfo.setEntityClass(Boolean.parseBoolean(args.get(0)));
  }

  private void setFieldModifier() throws IllegalNumberOfArgumentsException, UnknownFieldModifierException, FieldNotFoundException
  {
    checkArgNumber(args.size(), 2, "fieldModifier");
    IvyScriptFieldInfo fieldInfo = getField(classInfo.getFields(), args.get(0));
    // An unknown modifier name is reported with the class, the field and the text instead of as a
    // bare IllegalArgumentException.
    try
    {
      IvyScriptFieldInfo.IvyScriptFieldModifier modifier = IvyScriptFieldInfo.IvyScriptFieldModifier.valueOf(args.get(1));
      fieldInfo.addModifier(modifier);
    }
    catch (IllegalArgumentException ex)
    {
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
   * Requires an exact count: e.g. a field command with three arguments throws with expected 2 and
   * actual 3.
   */
  private void checkArgNumber(int numberOfArguments, int expected, String command) throws IllegalNumberOfArgumentsException
  {
    if (numberOfArguments != expected)
    {
      throw new IllegalNumberOfArgumentsException(command, expected, numberOfArguments);
    }
  }

  private IvyScriptFieldInfo getField(ArrayList<IvyScriptFieldInfo> fields, String fieldName) throws FieldNotFoundException
  {
    // Searches backwards from the end, so with fields a, b, a the third entry is returned for a.
    ListIterator<IvyScriptFieldInfo> iter = fields.listIterator(fields.size());
    while (iter.hasPrevious())
    {
      IvyScriptFieldInfo fieldInfo = iter.previous();
      if (fieldName.equals(fieldInfo.getName()))
      {
        return fieldInfo;
      }
    }
    // Reached when nothing matches, including on an empty field list; reports the class and the
    // requested name.
    throw new FieldNotFoundException(classInfo.getName(), fieldName);
  }

  public String getLineSeparator()
  {
      // Delegates to the scanner stored by parse(InputStream).
      return this.commandScanner.getLineSeparator();
  }
}
