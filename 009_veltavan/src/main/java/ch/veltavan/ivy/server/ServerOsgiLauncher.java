package ch.veltavan.ivy.server;

/**
 * For internal use!
 */
public class ServerOsgiLauncher extends ServerLauncher
{
  /**
   * Starts the server as OSGI process (equinox).
   * @throws Exception
   */
  public void start(String[] args) throws Exception
  {
    // Runs the same start path as main, using the Equinox application arguments.
    _main(args);
  }

  /**
   * Nothing to do. End the server using the OSGI mechanism.
   */
  @Override
  public void destroyServerProcess(int exitCode)
  {    
  }
}
