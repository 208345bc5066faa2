package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ScriptImports extends Imports
{
  /**
   * Inclusive start and end offsets of an import in the script source.
   */
  private  record ImportPosition( int startPos, int endPos ) {}

  /**
   * Only imports added with a position appear here.
   */
  public Map<ImportPosition, String> importsMap = new HashMap<ImportPosition, String>();

  /**
   * Creates an empty imports.
   */
  public ScriptImports()
  {
    super( new ArrayList<>(), new LinkedHashSet<>() );
  }

  public void checkClassConflict(ClassExpander expander) throws ImportManagerException
  {
    ClassExpander.checkClassConflict( classExpanders, expander );
  }

  public String getImportClassNameAtOffset(int offset)
  {
    ImportPosition importPosition = getImportPosAtOffset(offset);
    if (importPosition == null)
    {
      // An empty string, not null, when no import covers the offset.
      return "";
    }
    return importsMap.get( importPosition );
  }

  public int getImportStartPosAsOffset(int cursorOffset)
  {
    ImportPosition importPos = getImportPosAtOffset( cursorOffset );
    if (importPos == null)
    {
      return -1;
    }
    return importPos.startPos;
  }

  private ImportPosition getImportPosAtOffset(int offset)
  {
    return importsMap.keySet()
            .stream()
            .filter(importPos -> importPos.startPos <= offset && importPos.endPos >= offset)
            .findFirst()
            .orElse( null );
  }


  /**
   * Adds an expander for the given class.
   *
   * @param className that got added. Note it has to be resolved
   * @param repository used to resolve
   * @return the expander that has been added
   * @throws ImportManagerException if the class collides or cannot be resolved
   */
  public ClassExpander addClass(String className, IIvyScriptClassRepository repository) throws ImportManagerException
  {
    ClassExpander newExpander = ClassExpander.create( className, repository );
    // Added before the caller's conflict checks, so it stays in the list even if a check then
    // throws.
    classExpanders.add(newExpander);
    return newExpander;
  }

  public ClassExpander addClass(String className, int startPos, int endPos, IIvyScriptClassRepository repository) throws ImportManagerException
  {
    ClassExpander newExpander = addClass(className, repository );
    ImportPosition importPosition = new ImportPosition( startPos, endPos );
    importsMap.put( importPosition, newExpander.fullName() );
    return newExpander;
  }

  /**
   * Adds an expander for the given package.
   * @param packageName that got added
   */
  public void addPackage(String packageName)
  {
    packageExpanders.add( PackageExpander.create( packageName ));
  }
}
