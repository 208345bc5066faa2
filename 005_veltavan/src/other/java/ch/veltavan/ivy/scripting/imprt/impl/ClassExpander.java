package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportIterator;
import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Helps to expand simple class names to their full qualified name.
 */
public class ClassExpander
{
  record ParseResult(	List<ClassExpander> classExpanders, List<ImportManagerException> exceptions) {}
  
  private final String fullName;
  private final String simpleName;

  private ClassExpander(String fullClassName)
  {
    this.fullName = fullClassName;
    // Without a dot, lastIndexOf gives -1 and the simple name is the whole string. For example,
    // "a.b.Foo" gives "Foo" and "Foo" stays "Foo".
    int index = fullName.lastIndexOf('.');
    simpleName = fullName.substring(index + 1);
  }

  /**
   * @param imports the import entries
   * @param repository the repository to check if the class actually resolves
   * @return the created class expanders and the exceptions that may occured during parsing
   */
  static ParseResult parse(Set<String> imports, IIvyScriptClassRepository repository)
  {
    var exceptions = new ArrayList<ImportManagerException>();
    var classExpanders = new ArrayList<ClassExpander>();

    for (String className : ImportIterator.forClassImports(imports))
    {
      // A failing entry is collected and skipped, so the remaining imports are still parsed. Only
      // entries that passed every check are added.
      try
      {
        var expander = ClassExpander.create(className, repository);
        checkClassConflict(classExpanders, expander);
        classExpanders.add(expander);
      }
      catch (ImportManagerException ex)
      {
        exceptions.add(ex);
      }
    }
    
    return new ParseResult(
            Collections.unmodifiableList(classExpanders), 
            Collections.unmodifiableList(exceptions));
  }
  
  static ClassExpander create(String fullClassName, IIvyScriptClassRepository repository)
          throws ImportManagerException
  {
    ClassExpander expander = new ClassExpander(fullClassName);

    // With a null repository both checks are skipped, and any name is accepted without validation.
    if (repository != null)
    {
      // check if the simple name already resolves to another class
      IIvyClass<?> ivyClass = repository.getIvyClassForName(expander.simpleName);
      // A simple name that already resolves to the same full name is not a collision.
      if (ivyClass != null && !ivyClass.getName().equals(fullClassName))
      {
        throw ImportManagerException.collides(fullClassName, ivyClass.getName());
      }

      // check if class exists
      if (!repository.hasIvyClass(expander.fullName))
      {
        throw ImportManagerException.classNotFound(fullClassName);
      }
    }

    return expander;
  }

  static void checkClassConflict(List<ClassExpander> expanderClasses, ClassExpander newExpander) 
          throws ImportManagerException
  {
    for (ClassExpander expander : expanderClasses)
    {
      // Importing the same full name twice is not a conflict, so such an expander is added again.
      if (newExpander.simpleName.equals(expander.simpleName)
              && !newExpander.fullName.equals(expander.fullName))
      {
        throw ImportManagerException.collides(newExpander.fullName, expander.fullName);
      }
    }
  }

  /**
   * @param aSimpleName the simple name of the class to expand
   * @return the full name of the class if it could be found or null
   */
  String expand(String aSimpleName)
  {
    // This is an exact, case-sensitive match on the simple name only. Any other name yields null.
    return this.simpleName.equals(aSimpleName) ? this.fullName : null;
  }

  String fullName()
  {
    return this.fullName;
  }
}
