/*
 * Represents one class import by its full name and the simple name after the last dot, and expands
 * only that simple name. parse turns the class imports of a set into expanders. It collects each
 * ImportManagerException instead of stopping, so a bad import drops only itself. create checks a
 * name against the repository; checkClassConflict compares simple names with a list of expanders.
 */
package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportIterator;
import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ClassExpander
{
  private final String fullName;
  private final String simpleName;

  record ParseResult(List<ClassExpander> classExpanders, List<ImportManagerException> exceptions){}

  private ClassExpander(String fullClassName)
  {
    fullName = fullClassName;
    // For "java.util.List" the index is 9 and the simple name is "List". Without a dot the index
    // is -1 and the whole name is kept.
    int index = fullName.lastIndexOf('.');
    simpleName = fullName.substring(index + 1);
  }

  static ParseResult parse(Set<String> imports, IIvyScriptClassRepository repository)
  {
    List<ImportManagerException> exceptions = new ArrayList<>();
    List<ClassExpander> classExpanders = new ArrayList<>();
    for( String className: ImportIterator.forClassImports(imports) )
    {
      try {
        ClassExpander expander = create( className, repository);
        // The new expander is compared only with imports accepted so far, because a rejected one
        // is never added.
        checkClassConflict( classExpanders, expander );
        classExpanders.add( expander );
      }
      catch (ImportManagerException ex)
      {
        exceptions.add( ex );
      }
    }
    return new ParseResult(Collections.unmodifiableList( classExpanders ),
            Collections.unmodifiableList( exceptions ));
  }

  static ClassExpander create(String fullClassName, IIvyScriptClassRepository repository) throws ImportManagerException
  {
    ClassExpander expander = new ClassExpander(fullClassName);
    // With a null repository, both checks are skipped and any name is accepted.
    if (repository != null) {
      IIvyClass<?> ivyClass = repository.getIvyClassForName( expander.simpleName );
      // A class the repository finds by the bare simple name under a different full name makes
      // this import collide.
      if (ivyClass != null && !ivyClass.getName().equals( fullClassName ))
      {
        throw ImportManagerException.collides( fullClassName, ivyClass.getName() );
      }
      if (!repository.hasIvyClass( expander.fullName ))
      {
        throw ImportManagerException.classNotFound( fullClassName );
      }
    }
    return expander;
  }

  static void checkClassConflict( List<ClassExpander> expanderClasses, ClassExpander newExpander ) throws ImportManagerException
  {
    for (ClassExpander expander : expanderClasses)
    {
      // The same full name imported twice is not a conflict.
      if (newExpander.simpleName.equals( expander.simpleName ) && !newExpander.fullName.equals( expander.fullName ))
      {
        throw ImportManagerException.collides( newExpander.fullName, expander.fullName );
      }
    }
  }

  String expand(String aSimpleName) {
    return simpleName.equals( aSimpleName ) ? fullName : null;
  }

  String fullName()
  {
    return fullName;
  }
}
