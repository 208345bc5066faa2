package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base resolution shared by script and project imports.
 */
abstract class Imports
{
  protected final List<ClassExpander> classExpanders;
  protected final Set<PackageExpander> packageExpanders;

  protected Imports(List<ClassExpander> classExpanders, Set<PackageExpander> packageExpanders )
  {
    this.classExpanders = classExpanders;
    this.packageExpanders = packageExpanders;
  }

  /**
   * Gets the qualified class name of a simple name.
   * 
   * @param simpleClassName the simple class name
   * @param repository used to resolve package imports
   * @return qualified class name. If found in imports a full name else null
   * @throws ImportManagerException if the name is ambiguous between package imports
   */
  public String qualifiedClassName(String simpleClassName, IIvyScriptClassRepository repository) throws ImportManagerException
  {
    // Class imports win over package imports, and the first matching class import is used.
    for (ClassExpander expander : classExpanders) 
    {
      String expandedName = expander.expand(simpleClassName);
      if (expandedName != null) {
        return expandedName;
      }
    }
    String packageExpandedName = null;
    // Every package import is tried; a name found through two of them is reported as ambiguous only
    // when they expand it to different qualified names.
    for (PackageExpander expander : packageExpanders)
    {
      String newExpandedName = expander.expand(simpleClassName, repository);
      if (newExpandedName != null) {
        if (packageExpandedName == null)
        {
          packageExpandedName = newExpandedName;
        }
        else if (!packageExpandedName.equals(newExpandedName))
        {
          throw ImportManagerException.ambigue( simpleClassName );
        }
      }
    }
    return packageExpandedName;
  }

  public Set<String> getImports() {
    // Class imports come first, then packages, in insertion order. Duplicates collapse.
    Set<String> imports = new LinkedHashSet<>();
    for (ClassExpander expander : classExpanders) {
      imports.add(expander.fullName());
    }
    for (PackageExpander expander : packageExpanders) {
      imports.add(expander.packageName() + "*");
    }
    return imports;
  }



}
