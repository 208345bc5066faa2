/*
 * Stateless static helpers for the IvyScript editor's content assist. insertTypeStatement and
 * isThisTypeDeclared check whether a simple type name already resolves, in the script, to the same
 * repository class as its qualified name. They use an ImportManager seeded with the engine's
 * imports. needsConstructorList uses getPrefixToSearch to find the word being typed, checks for a
 * preceding new, and resolves the assigned variable through findTypeOfVariable, which first
 * applies stripeMacroTagsAway.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper;

import ch.veltavan.ivy.guiComponents.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.guiComponents.completors.TypeExtractor;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.ImportManager;

import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;

/**
 * This Helper class gets and sets information to the IvyScriptEditor or function as a broker between different classes
 * 
 */
public class IvyScriptEditorHelper
{

  /**
   * Insert an import if the given type is not already imported.
   * 
   * @return The correct statement to insert the type at this position.
   */
  public static String insertTypeStatement(IIvyProject ivyProject,
          IDocument document,
          IType type,
          boolean isExpression)
  {
    assert ivyProject != null : "project may not be null";
    assert type != null : "type may not be null";
    String className = type.getFullyQualifiedName();
    String simpleName = type.getElementName();
    String script = document.get();
    IIvyScriptClassRepository repository = ivyProject.getIvyScriptClassRepository();
    ImportManager importManager = ImportManager.createCustom(repository, ivyProject.getIvyScriptEngine().getImportManager().getImports(), false);
    TypeExtractor typeExtractor = new TypeExtractor(importManager);
    // Both lookups must return the very same IIvyClass object, not null, before the simple name is
    // used. Otherwise the qualified name or an import line such as "import java.util.List;\n" is
    // returned.
    IIvyClass<?> ivyClassDeclared = typeExtractor.findDeclaredTypeOfClass(simpleName, script);
    IIvyClass<?> ivyClassImporting = repository.getIvyClassForName(className);
    if(isExpression)
    {
      if(ivyClassDeclared == ivyClassImporting && ivyClassDeclared != null)
      {
        return simpleName;
      }
      else
      {
        return className;
      }
    }
    else
    {
      if(ivyClassDeclared == ivyClassImporting && ivyClassDeclared != null)
      {
        return simpleName;
      }
      else
      {
        String importStatement = "import " + className + ";\n";
        return importStatement;
      }
    }
  }

  /**
   * Tests if a Type is already imported in this script
   * 
   * @param script
   * @param ivyProject
   * @param type
   * @return
   */
  public static boolean isThisTypeDeclared(String script, IIvyProject ivyProject, IType type)
  {
    assert ivyProject != null : "project may not be null";
    if(type == null)
    {
      return false;
    }
    String fullyQualifiedName = type.getFullyQualifiedName();
    String simpleName = type.getElementName();
    return isThisTypeDeclared(script, ivyProject, fullyQualifiedName, simpleName);
  }

  public static boolean isThisTypeDeclared(String script,
          IIvyProject ivyProject,
          String fullyQualifiedName,
          String simpleName)
  {
    IIvyScriptClassRepository repository = ivyProject.getIvyScriptClassRepository();
    ImportManager importManager = ImportManager.createCustom(repository, ivyProject.getIvyScriptEngine().getImportManager().getImports(), false);
    TypeExtractor typeExtractor = new TypeExtractor(importManager);
    IIvyClass<?> ivyClassDeclared = typeExtractor.findDeclaredTypeOfClass(simpleName, script);
    IIvyClass<?> ivyClassImporting = repository.getIvyClassForName(fullyQualifiedName);
    // When neither lookup finds a class, both are null, and the null check turns that into false.
    if(ivyClassDeclared == ivyClassImporting && ivyClassDeclared != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Checks if the current position is following a 'new'.
   * We have to check here if we might be able to generate method-parameter following this class!
   * 
   * @param script
   * @param offset
   * @param inscriptionAnalyzer
   * @return
   */
  public static String needsConstructorList(String script, int offset, InscriptionAnalyzer inscriptionAnalyzer)
  {
    // Returns null when the word is not preceded by new, "" when it is but no assigned variable's
    // type is found, and otherwise that type's canonical class name.
    String prefix = getPrefixToSearch(script, offset);
    int prefixLength = prefix.length();
    // Index of the character just before the prefix; it is -1 when the prefix starts at the
    // beginning of the document.
    int start = offset - prefixLength - 1;
    if(start == -1)
    {
      return null;
    }
    char current = script.charAt(start);
    while(Character.isWhitespace(current))
    {
      start--;
      if(start == -1)
      {
        return null;
      }
      current = script.charAt(start);
    }
    // Only the last character of the preceding word is tested, and start >= 2 leaves room for
    // three characters. Trace for " a = new Fo" at offset 11: the prefix is Fo, the space is
    // skipped back to w at index 7, and substring(5, 8) is new.
    if(Character.isJavaIdentifierStart(current) && start >= 2)
    {
      String newConstant = script.substring(start - 2, start + 1);
      if(newConstant.equals("new"))
      {
        boolean hasEquality = false;
        start -= 3;
        if(start == -1)
        {
          return "";
        }
        current = script.charAt(start);
        // Walks left to the first identifier character. An = seen on the way marks an assignment
        // and that identifier becomes the variable; without one the result is "", as in return new
        // Fo.
        while(true)
        {
          if(Character.isJavaIdentifierPart(current))
          {
            if(hasEquality)
            {
              int startfrom = start;
              // Reads the name backwards to a non-identifier character. In the trace, the walk
              // passes = at index 3 and reaches a at index 1, then stops at the space at index 0,
              // so the name is a. A name that runs to the document start yields "".
              while(Character.isJavaIdentifierPart(current))
              {
                startfrom--;
                if(startfrom == -1)
                {
                  return "";
                }
                current = script.charAt(startfrom);
              }
              String variablename = script.substring((startfrom + 1), start + 1);
              Class<?> typeOfVariable = findTypeOfVariable(script, variablename, inscriptionAnalyzer);
              if(typeOfVariable != null)
              {
                return typeOfVariable.getCanonicalName();
              }
              else
              {
                return "";
              }
            }
            else
            {
              return "";
            }
          }
          if(current == '=')
          {
            hasEquality = true;
          }
          start--;
          if(start == -1)
          {
            return "";
          }
          current = script.charAt(start);
        }
      }
    }
    return null;
  }

  /**
   * Returns the String which one is trying to complete!
   * 
   * @param documentText
   * @param offset
   * @return
   */
  public static String getPrefixToSearch(String documentText, int offset)
  {
    // Empty text or offset 0 gives "". Otherwise the scan moves left over identifier characters,
    // dots and opening parentheses, stopping at any other character or at index 0.
    if(!documentText.equals("") && offset != 0)
    {
      char c = documentText.charAt(offset - 1);
      int i = offset - 1;
      while(!Character.isWhitespace(c) && i > 0 && (Character.isJavaIdentifierPart(c) || c == '.' || c == '('))
      {
        i--;
        c = documentText.charAt(i);
      }
      // Drops the stop character when it is not part of the word. For example, "x = list.ad" at
      // offset 11 stops on the space at index 3 and returns "list.ad".
      if(Character.isWhitespace(c) || !Character.isJavaIdentifierPart(c))
      {
        i++;
      }
      return documentText.substring(i, offset);
    }
    else
    {
      return "";
    }
  }

  /**
   * Tries to resolve the variablename to a java-class-type
   * 
   * @param script
   * @param variablename
   * @param inscriptionAnalyzer
   * @return
   */
  private static Class<?> findTypeOfVariable(String script, String variablename, InscriptionAnalyzer inscriptionAnalyzer)
  {
    // Cuts out macro markup first, so the analyzer sees only the script inside the first macro.
    // The first matching name wins, and no match gives null.
    script = stripeMacroTagsAway(script);
    IVariable[] definedVariables = inscriptionAnalyzer.getDefindedVariables(script);
    for(int i = 0; i < definedVariables.length; i++)
    {

      if(definedVariables[i].getName().equals(variablename))
      {
        Class<?> javaClass = definedVariables[i].getType().getJavaClass();
        return javaClass;
      }
    }
    return null;
  }

  /**
   * removes the macro tags from a script
   * 
   * @param script
   * @return
   */
  public static String stripeMacroTagsAway(String script)
  {

    int macroBegin = script.indexOf("<%");
    int macroEnd = macroBegin < 0 ? -1 : script.indexOf("%>", macroBegin + 2);
    // Keeps only the body of the first macro and cuts off its delimiters, e.g. "Hi <%=name%> x"
    // becomes "name". Without a complete pair the script is returned unchanged.
    if(macroBegin >= 0 && macroEnd >= 0)
    {
      script = script.substring(macroBegin, macroEnd + 2);
      if(script.contains("<%="))
      {
        script = script.substring(3, script.length() - 2);
      }
      else
      {
        script = script.substring(2, script.length() - 2);
      }

    }

    return script;
  }

}
