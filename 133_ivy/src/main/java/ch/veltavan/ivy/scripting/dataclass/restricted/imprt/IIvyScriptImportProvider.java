/*
 * Factory for a per-project import provider bound to the given importer.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.imprt;

public interface IIvyScriptImportProvider {

  AbstractProjectIvyScriptImportProvider createProjectImportProvider(IProjectIvyScriptImporter importer);
}
