/*
 * Resolves simple class names for one script. It combines the imports the script adds through
 * addClass and addPackage with a shared ProjectImports. A name is tried first as a class the
 * repository knows directly, then against the script imports, then against the project imports.
 * Imports added with positions can be found again from a cursor offset.
 */
package ch.veltavan.ivy.scripting.imprt;

import ch.veltavan.ivy.scripting.imprt.impl.ClassExpander;
import ch.veltavan.ivy.scripting.imprt.impl.ProjectImports;
import ch.veltavan.ivy.scripting.imprt.impl.ScriptImports;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.Set;

public class ScriptImportManager
{
  private final ScriptImports scriptImports = new ScriptImports();
  private final ProjectImports projectImports;
  private final IIvyScriptClassRepository repository;

  public ScriptImportManager(IIvyScriptClassRepository repository, ProjectImports projectImports)
  {
    this.repository = repository;
    this.projectImports = projectImports;
  }

  public Set<String> getImports() {
    return scriptImports.getImports();
  }
  
  /**
   * This method does not record the script import position.
   * Use variant addClass(String, int, int) to pass the correct values.
   */
  public void addClass(String className) throws ImportManagerException 
  {
    // The conflict checks run after the new expander is already in the script list; it does not
    // clash with itself because its full name is equal.
    ClassExpander expander = scriptImports.addClass(className, repository);
    scriptImports.checkClassConflict( expander );
    projectImports.checkClassConflict( expander );
  }

  public void addClass(String className, int startPos, int endPos) throws ImportManagerException 
  {
    ClassExpander expander = scriptImports.addClass(className, startPos, endPos, repository );
    scriptImports.checkClassConflict( expander );
    projectImports.checkClassConflict( expander );
  }

  public void addPackage(String packageName)
  {
    scriptImports.addPackage(packageName);
  }

  public String qualifiedClassNameOrNull(String simpleClassName) throws ImportManagerException
  {
    IIvyScriptClassRepository repo = repository.getThreadLocalClassRepository();
    // A name the thread-local repository already knows is returned as it is, so no import is
    // consulted.
    if (repo.hasIvyClass( simpleClassName )) {
      return simpleClassName;
    }

    String qualifiedClassName = scriptImports.qualifiedClassName( simpleClassName, repo );
    if (qualifiedClassName != null) {
      return qualifiedClassName;
    }
    // Project imports are only asked when the script imports give null, and they may return null
    // too.
    return projectImports.qualifiedClassName( simpleClassName, repo );
  }

  public String qualifiedClassName(String simpleClassName) throws ImportManagerException
  {
    String expandedName = qualifiedClassNameOrNull( simpleClassName );
    // With no match the simple name comes back unchanged, so "Foo" stays "Foo".
    return expandedName != null ? expandedName : simpleClassName;

  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return repository;
  }

  public String getImportClassNameAtOffset(int offset)
  {
      // Returns an empty string when no recorded import spans the offset.
      return scriptImports.getImportClassNameAtOffset(offset);
  }

  public int getImportStartPosAtOffset(int cursorOffset)
  {
    // Returns -1 when no recorded import spans the offset.
    return scriptImports.getImportStartPosAsOffset(cursorOffset);
  }


}
