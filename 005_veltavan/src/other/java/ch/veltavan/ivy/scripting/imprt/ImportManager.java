package ch.veltavan.ivy.scripting.imprt;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.imprt.impl.ProjectImports;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ImportManager handles the imports (package and class imports) of the project.
 * It can create new ScriptImportManager instances to handle the imports for multi-threaded script execution.
 * 
 */
public final class ImportManager
{
  private final IIvyScriptClassRepository repository;
  /**
   * Holds the parsed form of the current import set. Null means it has not been parsed yet, or
   * setProjectImports reset it and the next call to getProjectImports parses again.
   */
  private final AtomicReference<ProjectImports> projectImports = new AtomicReference<>(null);
  private final AtomicReference<Set<String>> imports = new AtomicReference<>(null);
  
  /**
   * Create a new custom ScriptImportManager. 
   * A custom import manager is useful for import management that is independent of a project environment.
   * 
   * @param classRepository the the ivy class repository to use
   * @param imports the initial import statements for this import manager
   * @return a created ScriptImportManager instance
   */
  public static ScriptImportManager createCustom(IIvyScriptClassRepository classRepository, Set<String> imports)
  {
    API.checkParameterNotNull(classRepository, "classRepository");
    API.checkParameterNotNull(imports, "initialImport");
    var importManager = new ImportManager(classRepository, imports);
    // The ImportManager only serves here to parse the imports with the given repository. It is not
    // returned, so the result has no link to a manager that could later reset it.
    return new ScriptImportManager(importManager.repository, importManager.getProjectImports(classRepository));    
  }
  
  /**
   * Factory for creating a project level ImportManager.
   * @param classRepository the the ivy class repository to use
   * @return ImportManager for an ivy project.
   */
  public static ImportManager createForProject(IIvyScriptClassRepository classRepository)
  {
    API.checkParameterNotNull(classRepository, "classRepository");
    return new ImportManager(classRepository, Set.of());
  }
  
  private ImportManager(IIvyScriptClassRepository repository, Set<String> imports)
  {
    this.repository = repository;
    this.imports.set(imports);
  }

  /**
   * Replaces the project imports. The parsed project imports are reset and
   * will be parsed again on the next use.
   * @param imports the new import statements
   */
  public void setProjectImports(Set<String> imports)
  {
    API.checkParameterNotNull(imports, "imports");
    this.imports.set(imports);
    // The new set is stored before the cache is cleared, so a parse triggered after the reset
    // reads the new imports.
    projectImports.set(null);
  }
  
  /**
   * Creates a new ScriptImportManager with all the script imports set up. 
   * The created ScriptImportManager can be used for a script execution and uses the thread local class repository. 
   * For every script execution a new ScriptImportManager will be created 
   * - and even for the same scripts executed by different threads.
   * @return new ScriptImportManager
   */
  public ScriptImportManager createForScript()
  {
    // Each script gets the thread-local repository. The parsed imports are shared, so this
    // repository is only used when this call is the one that parses.
    var repo = repository.getThreadLocalClassRepository();
    return new ScriptImportManager(repo, getProjectImports(repo));
  }

  /**
   * Parses the ProjectImports only at the first time it is called.
   * After this the same instance will always be returned.
   * If the import list has been changed, the project import will be parsed again.   
   * @return the project imports.
   */
  private ProjectImports getProjectImports(IIvyScriptClassRepository repo)
  {
    var imprt = projectImports.get();
    if (imprt != null)
    {
      return imprt;
    }
    
    var currentImports = getImports();
    var newImports = ProjectImports.parse(currentImports, repo);
    // The result is stored only if no other thread has stored one meanwhile. Two threads may both
    // parse, and each returns its own result even when the stored one differs.
    // If the import set was replaced during the parse, the stored result is cleared again.
    if (projectImports.compareAndSet(imprt, newImports) && imports.get() != currentImports)
    {
      projectImports.compareAndSet(newImports, null);
    }
    return newImports;
  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return repository;
  }

  public Set<String> getImports()
  {
    var currentImports = imports.get();
    if (currentImports == null)
    {
      // should never happen
      currentImports = imports.get();
    }
    
    return currentImports;
  }
}
