package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.app.IApplicationRepository;

/**
 * Used to initialize the IApplicationRepository.
 */
public interface IApplicationConfigurationInitializer
{
  /**
   * fill / modify the application repository data if necessary.
   *
   * @param appRepository The repository holding the application
   */
  public void initializeApplicationConfiguration(IApplicationRepository appRepository);
}
