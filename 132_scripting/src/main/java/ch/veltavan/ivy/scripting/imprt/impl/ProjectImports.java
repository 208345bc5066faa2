package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;
import java.util.Set;

public class ProjectImports extends Imports
{
  /**
   * Shared instance for null or empty imports, which avoids parsing.
   */
  private static final ProjectImports EMPTY = new ProjectImports( List.of(), Set.of(), List.of());

  /**
   * Import errors collected during parsing, reported through the ImportManager's ErrorHandler.
   */
  private final List<ImportManagerException> errors;

  private ProjectImports( List<ClassExpander> classExpanders, Set<PackageExpander> packageExpanders, List<ImportManagerException> errors )
  {
    super( classExpanders, packageExpanders );
    this.errors = errors;
  }

  public void checkClassConflict(ClassExpander expander) throws ImportManagerException
  {
    ClassExpander.checkClassConflict( classExpanders, expander );
  }

  /**
   * Parses the given imports into project imports.
   *
   * @param imports the class and package imports
   * @param repository used to resolve the class imports
   * @return new project imports object, an empty one if there are no imports
   */
  public static ProjectImports parse(Set<String> imports, IIvyScriptClassRepository repository)
  {
    if (imports == null || imports.isEmpty())
    {
      return ProjectImports.EMPTY;
    }
    // The class and package parsers each filter the same set for their own kind of import.
    ClassExpander.ParseResult result = ClassExpander.parse( imports, repository );
    Set<PackageExpander> packageExpanders = PackageExpander.parse(imports);

    return new ProjectImports(result.classExpanders(), packageExpanders, result.exceptions());
  }

  public List<ImportManagerException> getImportErrors()
  {
    return errors;
  }
}
