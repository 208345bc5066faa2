/*
 * Finds the variable declarations and imports that are still in scope at the end of a script
 * fragment, so that completion can learn a variable's type, list the declared variables, or
 * resolve a short class name. Each public-facing lookup runs the same pipeline: the script goes
 * through CompletorScanner, then removeClosedBlocks drops every block already closed with '}',
 * then removeForAndCatch strips open for/catch headers, and the remaining text is split on ';'
 * into statements. Import statements feed a per-call ImportManager copied from the shared one, so
 * they only affect statements after them. Type names are looked up in the class repository taken
 * from that shared manager.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.ivy.scripting.editor.completors.CompletorScanner;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeExtractor {

  private static final Logger LOGGER = Logger.getPackageLogger(TypeExtractor.class);
  private static final Pattern FOR = Pattern.compile("\\bfor\\s*\\(");
  private static final Pattern CATCH = Pattern.compile("\\bcatch\\s*\\(");
  private static final Pattern QN;
  private static final Pattern IMPORT;

  static {
    // Dotted name whose segments may also contain digits and the generic characters '<', ',' and
    // '>' but no spaces, so "List<String>" counts as one segment.
    String path = "[\\p{javaLowerCase}\\p{javaUpperCase}_]"
            + "[\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*"
            + "(:?\\.[\\p{javaLowerCase}\\p{javaUpperCase}_]"
            + "[\\p{javaLowerCase}\\p{javaUpperCase}\\d_<,>]*)*";
    // Matches a type name at the start of a statement; the trailing whitespace is required so that
    // "x = 1" alone is not read as a declaration.
    QN = Pattern.compile(path + "\\s+");
    // The '$' together with lookingAt means the whole trimmed statement must be the import; group
    // 1 is the name without any ".*" suffix.
    IMPORT = Pattern.compile("import\\s+(" + path + "){1}+(\\.\\*)?$");
  }

  private IIvyScriptClassRepository fClassRepository;
  private ImportManager fImportManager;

  public TypeExtractor(ImportManager importManager) {
    this.fImportManager = importManager;
    fClassRepository = importManager.getClassRepository();
  }

  /**
   * remove all pure programmatic blocks from a code fragment
   */
  List<StringBuilder> removeClosedBlocks(String script) {
    Stack<StringBuilder> scanned = new Stack<StringBuilder>();
    scanned.add(new StringBuilder());
    for (int i=0;i<script.length();i++) {
      char ch = script.charAt(i);
      switch (ch) {
        case '{':
          scanned.add(new StringBuilder());
          break;
        case 'f' :
          // A for or catch header gets its own entry, so variables declared in its parentheses
          // stay visible while its body is open.
          if (FOR.matcher(script.substring(i)).lookingAt()) {
             scanned.add(new StringBuilder());
          }
          scanned.peek().append(ch);
          break;
        case 'c' :
          if (CATCH.matcher(script.substring(i)).lookingAt()) {
            scanned.add(new StringBuilder());
          }
          scanned.peek().append(ch);
         break;
        case '}' :
          // A '}' with no matching open entry is ignored, so the bottom entry is never removed.
          if (scanned.size() >= 2) {
            scanned.pop();
            // Closing the body of a for or catch also drops its header entry, taking the loop or
            // catch variable out of scope.
            if (scanned.size() >= 2
                    && (FOR.matcher(scanned.peek()).lookingAt() || CATCH.matcher(scanned.peek()).lookingAt())) {
              scanned.pop( );
            }
            else {
               scanned.peek().append(';');
            }
          }
          break;
        default :
           scanned.peek().append(ch);
      }
    }
    return scanned;
  }

  /**
   * Returns the repository class of the first declaration of varName found while walking blocks
   * outermost to innermost, or null if none resolves or an exception is thrown. For example, in
   * "Date d = now" the type name "Date" is matched and the rest is "d = now"; the character after
   * "d" is a space, so "Date" is resolved. A statement with "dx = now" is rejected because 'x'
   * follows the name.
   */
  IIvyClass<?> findDeclaredTypeOf(String varName , String script)
  {
    try {
      ImportManager im = ImportManager.createForScript(fImportManager);

      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);

      for (StringBuilder block : openBlocks) {
        String blockText = removeForAndCatch(block);
        StringTokenizer st = new StringTokenizer(blockText.toString(),";");
        while (st.hasMoreTokens()) {
          String stat = st.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(stat);
          if (importMatcher.lookingAt()) {
            if (stat.endsWith(".*")) {
              im.addPackage(importMatcher.group(1));
            }
            else {
              im.addClass(importMatcher.group(1));
            }
          }
          else {
            Matcher m = QN.matcher(stat);
            if (m.lookingAt()) {
              int end = m.end();
              stat = stat.substring(end);
              if (stat.startsWith(varName)) {
                int l = varName.length();
                if (stat.length() == l || stat.charAt(l) == ';' || stat.charAt(l)== '=' || stat.charAt(l)==':' || stat.charAt(l)==')' || Character.isWhitespace(stat.charAt(l))) {
                  String className = m.group().trim();
                  if (className.indexOf('.') == -1) { // is hopefully java.lang or default package
                    className = im.qualifiedClassName(className);
                  }
                  IIvyClass<?> ivyClass = fClassRepository.getIvyClassForName(className);
                  if (ivyClass != null) {
                    return ivyClass;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      LOGGER.warn("Could not find class of variable", ex);
    }
    return null;
  }

  /**
   * Collects every declaration whose type resolves in the repository, in statement order, as
   * user-defined variables. The name ends at the first ';', '=', ':', ')' or whitespace, so "int i
   * = 0" from an open for header yields "i". Returns an empty array on no match or on an
   * exception.
   */
  IVariable[] findDeclaredVariables(String script)
  {
    List<Variable> variables = new ArrayList<Variable>();
    try {
      ImportManager im = ImportManager.createForScript(fImportManager);

      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);

      for (StringBuilder block : openBlocks) {
        String blockText = removeForAndCatch(block);
        StringTokenizer st = new StringTokenizer(blockText.toString(),";");
        while (st.hasMoreTokens()) {
          String stat = st.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(stat);
          if (importMatcher.lookingAt()) {
            if (stat.endsWith(".*")) {
              im.addPackage(importMatcher.group(1));
            }
            else {
              im.addClass(importMatcher.group(1));
            }
          }
          else {
            Matcher m = QN.matcher(stat);
            if (m.lookingAt()) {
              int end = m.end();
              stat = stat.substring(end);
              for (int i=0;i<stat.length();i++) {
                char ch = stat.charAt(i);
                if (ch == ';' || ch == '=' || ch == ':' || ch == ')' || Character.isWhitespace(ch)) {
                  stat = stat.substring(0, i);
                  break;
                }
              }
              if (stat.length() > 0) {
                String className = m.group().trim();
                if (className.indexOf('.') == -1) { // is hopefully java.lang or default package
                  className = im.qualifiedClassName(className);
                }
                IIvyClass<?> ivyClass = fClassRepository.getIvyClassForName(className);
                if (ivyClass != null) {
                  Variable var = Variable.create(stat, ivyClass).withHelpContext(IvyScriptProcessVariableHelp.HelpContext.USER_DEFINED).toVariable();
                  variables.add(var);
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      LOGGER.warn("Exception while looking for variables", ex);
    }
    return variables.toArray(new Variable[variables.size()]);
  }

  /**
   * Only gathers imports from the open blocks and ignores declarations, then resolves className
   * against them; a dotted name is looked up directly.
   */
  public IIvyClass<?> findDeclaredTypeOfClass(String className, String script) {
    try {
      ImportManager im = ImportManager.createForScript(fImportManager);
      script = new CompletorScanner(new StringReader(script)).scan();
      List<StringBuilder> openBlocks = removeClosedBlocks(script);
      for (StringBuilder block : openBlocks) {
        String blockText = removeForAndCatch(block);
        StringTokenizer st = new StringTokenizer(blockText.toString(),";");
        while (st.hasMoreTokens()) {
          String stat = st.nextToken().trim();
          Matcher importMatcher = IMPORT.matcher(stat);
          if (importMatcher.lookingAt()) {
            if (stat.endsWith(".*")) {
              im.addPackage(importMatcher.group(1));
            }
            else {
              im.addClass(importMatcher.group(1));
            }
          }
        }
      }
      if (className.indexOf('.') == -1) { // is hopefully java.lang or default package
        className = im.qualifiedClassName(className);
      }
      return fClassRepository.getIvyClassForName(className);
    } catch (Exception ex) {
      LOGGER.warn("Could not find class", ex);
    }
    return null;
  }

  private String removeForAndCatch(StringBuilder block) {
    String blockText = block.toString().trim();
    if (FOR.matcher(blockText).lookingAt()) {
      // "for (int i = 0" becomes "int i = 0"; the trim allows spaces between the keyword and '('.
      return blockText.substring(3).trim().substring(1); // cut off "for" and "("
    }
    else if (CATCH.matcher(blockText).lookingAt()) {
      return blockText.substring(5).trim().substring(1); // cut off "catch" and "("
    }
    else {
      return blockText;
    }
  }

}
