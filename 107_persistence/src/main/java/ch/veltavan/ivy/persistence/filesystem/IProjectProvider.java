package ch.veltavan.ivy.persistence.filesystem;

import ch.veltavan.ivy.application.IProcessModelVersion;

import java.util.List;

/**
 * Provides the process model versions whose projects the resource persistency service of the
 * engine serves from the file system.
 */
public interface IProjectProvider
{
  List<IProcessModelVersion> getProcessModelVersions();
}
