/*
 * Guesses the types of variables and classes declared in an IvyScript fragment. removeClosedBlocks
 * first reduces the scanned script to the text of scopes that are still open. removeForAndCatch
 * then strips each scope's for or catch header, and the text is split at semicolons. Each
 * statement is tested in order: IMPORT feeds a per-call ScriptImportManager, and QN reads a
 * leading type name before a variable name. Unqualified type names are resolved through the
 * imports seen so far and looked up in the repository taken from the ImportManager. Failures are
 * logged and give null or a partial result.
 */
package ch.veltavan.ivy.scripting.editor.completors;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Find the defined:
 * <ul>
 *  <li>Variables: together with their class</li>
 *  <li>Class: Based on a class name, find the class.
 * </ul>
 *
 * Part of the implementation is the extraction of declarations from user code.
 */
public class TypeExtractor
{
  private static final Logger LOGGER = Logger.getPackageLogger(TypeExtractor.class);
  /**
   * Both header patterns are used with lookingAt, so they only test the start of the input.
   * removeClosedBlocks uses them to give a loop or catch header its own scope, which holds the
   * variable it declares.
   */
  final static Pattern FOR = Pattern.compile("\\bfor\\s*\\(");
  final static Pattern CATCH = Pattern.compile("\\bcatch\\s*\\(");
  //whitespaces and .lookingAt are required
  final static Pattern QN =
          Pattern.compile("[\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*"
                          + "(:?\\."
                          + "[\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*)*"
                          + "\\s+");
  //whitespaces intended; group 1 is the imported name
  final static Pattern IMPORT =
          Pattern.compile("import\\s+([\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*"
                          + "(:?\\."
                          + "[\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*)*)"
                          + "{1}+(\\.\\*)?$");

  private final IIvyScriptClassRepository classRepository;
  private final ImportManager importManager;

  public TypeExtractor(ImportManager importManager)
  {
    this.importManager = importManager;
    classRepository = importManager.getClassRepository();
  }

  /**
   * Remove all already closed subscripts ({}).
   * Preserves the script scope and open scopes.
   * <br>
   * Resulting subscripts are ordered from the outermost context to the innermost context.
   * <br>
   * Explicitly closed blocks are closed with a semicolon.
   */
  List<StringBuilder> removeClosedBlocks(String script)
  {
    // The stack bottom is the script scope. Each '{' and each for/catch header pushes a builder,
    // so the returned list, in stack order, runs from outermost to innermost. The '{' and '}'
    // characters are never copied.
    Stack<StringBuilder> scanned = new Stack<StringBuilder>();
    scanned.add(new StringBuilder());
    for (int i = 0; i < script.length(); i++)
    {
      char ch = script.charAt(i);
      switch (ch)
      {
        case 'c':
          if (CATCH.matcher(script.substring(i)).lookingAt()) // Note this can match inbetween block start/ends, but we don't care about contents
          {
            // The header gets its own builder so that the exception variable is dropped together
            // with the body when its block closes.
            scanned.add(new StringBuilder());
          }
          scanned.peek().append(ch);
          break;

        case 'f':
          if (FOR.matcher(script.substring(i)).lookingAt())
          {
            scanned.add(new StringBuilder());
          }
          scanned.peek().append(ch);
          break;

        case '{':
          scanned.add(new StringBuilder());
          break;

        case '}':
          // A '}' with nothing open is ignored, so the script scope is never popped. Example: "int
          // a; for(String s : l){ x; } b" pops " x; ", then pops the header "for(String s : l)",
          // leaving ["int a;  b"]. An unclosed "for(String s : l){ s." keeps ["", "for(String s :
          // l)", " s."].
          if (scanned.size() >= 2)
          {
            // discard the content of the closed block
            scanned.pop();

            // contains type declaration
            if (scanned.size() >= 2
                && (FOR.matcher(scanned.peek()).lookingAt() || CATCH.matcher(scanned.peek()).lookingAt()))
            {
              scanned.pop();
            }
            else
            {
              // For a plain block the parent gets a ';', so text after the '}' starts a new
              // statement instead of joining the one before the block.
              scanned.peek().append(';');
            }
          }
          break;

        default:
          scanned.peek().append(ch);

      }
    }
    return scanned;
  }

  /**
   * Find the declared type of a variable given its name.
   */
  IIvyClass<?> findDeclaredTypeOf(String varName, String script)
  {
    try
    {
      // A fresh import set per call: only imports met earlier in this pass, in text order, qualify
      // names resolved afterwards.
      ScriptImportManager scriptImports = importManager.createForScript();
      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);
      
      // Blocks are searched outermost first and statements in text order. The first declaration
      // whose type resolves is returned, so an outer declaration wins over an inner one with the
      // same name.
      for (StringBuilder block : openBlocks)
      {
        String blockText = removeForAndCatch(block);
        StringTokenizer tokens = new StringTokenizer(blockText, ";");
        while (tokens.hasMoreTokens())
        {
          String statement = tokens.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(statement);
          if (importMatcher.lookingAt())
          {
            // IMPORT is anchored at the end and its name group can't hold '*', so for "import
            // java.util.*" group 1 is "java.util" and is added as a package.
            if (statement.endsWith(".*"))
            {
              scriptImports.addPackage(importMatcher.group(1));
              continue;
            }
            scriptImports.addClass(importMatcher.group(1));
            continue;
          }
          
          Matcher qnMatcher=QN.matcher(statement);
          // QN needs whitespace after the type name, so "String s = x" matches "String " and
          // leaves "s = x". A statement like "x = 1" also matches, with "x" as the type that the
          // repository is then asked for.
          if (qnMatcher.lookingAt())
          {
            int end = qnMatcher.end();
            statement = statement.substring(end);
            if (statement.startsWith(varName))
            {
              int nameLength = varName.length();
              // The character after the name must end it. Looking for "a" skips "ab = 1" but
              // accepts "a", "a = 1", "a : l)" from a for header and "a)" from a catch header.
              if ((statement.length() != nameLength)
                      && (statement.charAt(nameLength) != ';')
                      && (statement.charAt(nameLength) != '=')
                      && (statement.charAt(nameLength) != ':')
                      && (statement.charAt(nameLength) != ')')
                      && !Character.isWhitespace(statement.charAt(nameLength)))
              {
                continue;
              }
              String className = qnMatcher.group().trim() ;
              if (className.indexOf('.') == -1)
              {
                className = scriptImports.qualifiedClassName(className);
              }
              IIvyClass<?> ivyClass = classRepository.getIvyClassForName(className);
              if (ivyClass != null)
              {
                return ivyClass;
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure while scanning or resolving is logged and treated as not found.
      LOGGER.warn("Could not find class of variable", ex);
    }
    return null;
  }

  /**
   * Find all declared variables in a script.
   */
  IVariable[] findDeclaredVariables(String script)
  {
    // Declared outside the try, so variables found before an exception are still returned.
    List<Variable> variables = new ArrayList<Variable>();
    try
    {
      ScriptImportManager scriptImports = importManager.createForScript();
      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);
      
      for (StringBuilder block : openBlocks)
      {
        String blockText = removeForAndCatch(block);
        StringTokenizer tokens = new StringTokenizer(blockText, ";");
        while (tokens.hasMoreTokens())
        {
          String statement = tokens.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(statement);
          if (importMatcher.lookingAt())
          {
            if (statement.endsWith(".*"))
            {
              scriptImports.addPackage(importMatcher.group(1));
              continue;
            }
            scriptImports.addClass(importMatcher.group(1));
            continue;
          }
          
          Matcher qnMatcher=QN.matcher(statement);
          if (qnMatcher.lookingAt())
          {
            int end = qnMatcher.end();
            statement = statement.substring(end);
            // The name ends at the first '=', ':', ';', ')' or whitespace. For "for(String s : l){"
            // the header gives "String s : l)", and so "s"; "catch(Exception e)" gives "e".
            for (int i = 0; i < statement.length(); i++)
            {
              char ch = statement.charAt(i);
              if ((ch == ';') || (ch == '=') || (ch == ':') || (ch == ')') || Character.isWhitespace(ch))
              {
                statement = statement.substring(0, i);
                break;
              }
            }
            // An empty name is skipped, as with "x = 1", where QN takes "x " and the rest starts
            // with '='.
            if (statement.length() > 0)
            {
              String className = qnMatcher.group().trim();
              if (className.indexOf('.') == -1)
              {
                className = scriptImports.qualifiedClassName(className);
              }
              IIvyClass<?> ivyClass = classRepository.getIvyClassForName(className);
              if (ivyClass != null)
              {
                // Every resolvable declaration is added, so a name declared twice gives two
                // entries, outermost first.
                Variable variable = Variable.create(statement, ivyClass).withHelpContext(IvyScriptProcessVariableHelp.HelpContext.USER_DEFINED).toVariable();
                variables.add(variable);
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.warn("Exception while looking for variables", ex);
    }
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * Find the class when only the name of the class is used (no variable name in front of it!)
   */
  public IIvyClass<?> findDeclaredTypeOfClass(String className, String script)
  {
    try
    {
      ScriptImportManager scriptImports = importManager.createForScript();
      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);
      
      for (StringBuilder block : openBlocks)
      {
        String blockText = removeForAndCatch(block);
        StringTokenizer tokens = new StringTokenizer(blockText, ";");
        while (tokens.hasMoreTokens())
        {
          String statement = tokens.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(statement);
          if (importMatcher.lookingAt())
          {
            if (statement.endsWith(".*"))
            {
              scriptImports.addPackage(importMatcher.group(1));
              continue;
            }
            scriptImports.addClass(importMatcher.group(1));
          }
        }
      }

      // Unlike the variable lookups, this gathers imports from every open scope before resolving,
      // so an import anywhere in those scopes still qualifies the name.
      if (className.indexOf('.') == -1)
      {
        className = scriptImports.qualifiedClassName(className);
      }
      return classRepository.getIvyClassForName(className);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not find class", ex);
    }
    return null;
  }

  /**
   * Remove the for ( or catch( parts to recover the body.
   *
   * @return the line without the heading if needed, or unmodified
   */
  private String removeForAndCatch(StringBuilder block)
  {
    String blockText = block.toString().trim();
    if (FOR.matcher(blockText).lookingAt())
    {
      // Drops "for", any whitespace and the '(': "for (String s : l)" becomes "String s : l)",
      // whose trailing ')' the name checks accept as a terminator.
      return blockText.substring(3).trim().substring(1); //for(X no parenthesis
    }
    else if (CATCH.matcher(blockText).lookingAt())
    {
      // "catch(Exception e)" becomes "Exception e)".
      return blockText.substring(5).trim().substring(1); //catch(X no parenthesis
    }
    return blockText;
  }
}
