/*
 * Represents one package import, kept with a trailing dot so that appending a simple name gives a
 * qualified candidate. parse turns the ".*" imports of a set into expanders, in import order.
 */
package ch.veltavan.ivy.scripting.imprt.impl;

import ch.veltavan.ivy.scripting.imprt.ImportIterator;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

class PackageExpander
{
  private final String packageName;

  private PackageExpander(String aPackageName)
  {
    // For example, "java.util" is stored as "java.util.".
    this.packageName = aPackageName + ".";
  }

  static Set<PackageExpander> parse( Set<String> imports)
  {
    Set<PackageExpander> packageExpanders = new LinkedHashSet<>();
    for( String packageName: ImportIterator.forPackageImports(imports) )
    {
      PackageExpander expander = create(packageName);
      packageExpanders.add( expander );
    }
    return Collections.unmodifiableSet( packageExpanders );
  }

  static PackageExpander create(String packageName)
  {
    return new PackageExpander( packageName);
  }

  String expand(String simpleName, IIvyScriptClassRepository respository)
  {
    if (respository != null) {
      // A name the repository already knows unqualified is returned before the package prefix is
      // tried.
      if (respository.hasIvyClass( simpleName ))
      {
        return simpleName;
      }
      String qName = packageName + simpleName;
      if (respository.hasIvyClass( qName )) {
        return qName;
      }
    }
    // Also reached when the repository is null.
    return null;
  }

  String packageName()
  {
    return packageName;
  }
}
