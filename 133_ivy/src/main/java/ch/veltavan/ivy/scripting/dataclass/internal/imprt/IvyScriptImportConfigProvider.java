/*
 * Factory of the IIvyScriptImportProvider kind: for each project importer it creates a new
 * settings-file import source, which registers its own resource listener on construction.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.imprt;

import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.AbstractProjectIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IProjectIvyScriptImporter;

public class IvyScriptImportConfigProvider implements IIvyScriptImportProvider
{
  @Override
  public AbstractProjectIvyScriptImportProvider createProjectImportProvider(IProjectIvyScriptImporter projectImporter)
  {
    return new IvyScriptImportConfig(projectImporter);
  }
}
