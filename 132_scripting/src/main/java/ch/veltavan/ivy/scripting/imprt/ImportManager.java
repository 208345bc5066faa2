package ch.veltavan.ivy.scripting.imprt;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.imprt.impl.ProjectImports;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the project-wide imports and hands out a ScriptImportManager per script, parsing the
 * imports lazily and caching the result.
 */
public final class ImportManager
{
  private final IIvyScriptClassRepository repository;
  /**
   * Cached parse of imports. Null means it has to be parsed again on next use.
   */
  private final AtomicReference<ProjectImports> projectImports = new AtomicReference<>( null );
  /**
   * Null means not yet initialized. getImports() then calls the initializer.
   */
  private final AtomicReference<Set<String>> imports = new AtomicReference<>( null );
  private ErrorHandler errorHandler = null;
  private final Initializer initializer;

  /**
   * Creates a specialized {@link ScriptImportManager} on base of the specified initial imports. The
   * returned {@link ScriptImportManager} does not listen to any changes the underlying classRepository, and
   * will only be updated with the specified initial imports.
   *
   * @param classRepository used to find the classes for the imports
   * @param initialImports the imports the created {@link ScriptImportManager} should resolve
   * @return the new {@link ScriptImportManager}
   * @see ScriptImportManager
   */
  public static ScriptImportManager createCustom( IIvyScriptClassRepository classRepository,
          Set<String> initialImports )
  {
    API.checkParameterNotNull( classRepository, "classRepository" );
    API.checkParameterNotNull( initialImports, "initialImport" );
    // No initializer is passed because the imports are given directly.
    ImportManager importManager = new ImportManager(classRepository, null, initialImports);
    return new ScriptImportManager(importManager.repository,
            importManager.getProjectImports( classRepository));
  }

  public static ImportManager createForProject(IIvyScriptClassRepository classRepository )
  {
    API.checkParameterNotNull( classRepository, "classRepository" );
    // Starts with an empty set, so getImports() never needs an initializer.
    return new ImportManager(classRepository, null, Set.of());
  }

  public static ImportManager createForProject( IIvyScriptClassRepository classRepository, Initializer initializer )
  {
    API.checkParameterNotNull( classRepository, "classRepository" );
    if (initializer == null) {
      return ImportManager.createForProject(classRepository);
    }
    // Imports start as null, so the first getImports() calls the initializer.
    return new ImportManager(classRepository, initializer, null);
  }

  private ImportManager(IIvyScriptClassRepository repository, Initializer initializer, Set<String> imports)
  {
    this.repository = repository;
    this.initializer = initializer;
    this.imports.set(imports);
  }

  public void setProjectImports( Set<String> imports )
  {
    API.checkParameterNotNull( imports, "imports" );
    this.imports.set(imports);
    // Drops the cached parse so the next script sees the new imports.
    this.projectImports.set(null);
  }

  public void setErrorHandler(ErrorHandler errorHandler)
  {
    this.errorHandler = errorHandler;
  }

  public ScriptImportManager createForScript()
  {
    // Both parsing and the returned manager use the thread-local repository.
    IIvyScriptClassRepository repo = repository.getThreadLocalClassRepository();
    return new ScriptImportManager(repo, getProjectImports( repo ));
  }

  private ProjectImports getProjectImports(IIvyScriptClassRepository repo)
  {
    ProjectImports imprt = projectImports.get();
    if (imprt != null) {
      return imprt;
    }
    Set<String> currentImports = this.getImports();
    ProjectImports newImports = ProjectImports.parse( currentImports, repo);
    // If another thread stored a parse first, this result is still returned but not cached. Errors
    // are reported only by the thread whose parse was stored.
    boolean result = projectImports.compareAndSet(imprt, newImports);
    // If the import set was replaced during the parse, the stored result is cleared again.
    if (result && imports.get() != currentImports)
    {
      projectImports.compareAndSet(newImports, null);
    }
    if (result && errorHandler != null)
    {
      errorHandler.errors( newImports.getImportErrors() );
    }
    return newImports;
  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return repository;
  }

  public Set<String> getImports()
  {
    Set<String> i = imports.get();
    if (i == null)
    {
      if (initializer != null)
      {
        initializer.initialize();
      }
      // Re-read after initialize(), so the initializer has to store the imports through
      // setProjectImports to be seen here. It may still be null, which ProjectImports.parse treats
      // as empty.
      i = imports.get();
    }
    return i;
  }

  public static interface Initializer
  {
    public void initialize();
  }

  public static interface ErrorHandler
  {
    void errors( List<ImportManagerException> importErrors );
  }
}
