package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts one project, created by IIvyProjectConverterFactory for that project.
 * AbstractIvyProjectConverter substitutes a monitor when progressMonitor is null.
 */
public interface IIvyProjectConverter 
{
  /**
   * Gets a human readable description for this converter.
   */
  String getDescription();

  /**
   * @return the converted project
   */
  IIvyProject getProject();
  
  /**
   * @return the file name of the log file
   */
  String getLogFileName();
  
  /**
   * @return <code>true</code>, if the project can be converted. This function can be used to perform some initial checks.
   */
  boolean canConvert();

  /**
   * Convert this project
   * @param projectConversionLog A log for the conversion.
   * @param progressMonitor the progress monitor to indicate progress. Must not be <code>null</code>
   */
  void convertProject(IIvyProjectConverterLog projectConversionLog, IProgressMonitor progressMonitor) throws Exception;
}
