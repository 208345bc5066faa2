package ch.veltavan.ivy.market.installer;

/**
 * Interface for an installer of a market product.
 */
public interface MarketProductInstaller
{
  /**
   * Unique identifier of the installer
   */
  String id();

  /**
   * Description of the installed product.
   */
  String description();

  /**
   * Install the product into an existing project
   * @param context holds everything to install the product
   */
  void execute(InstallContext context);

  /**
   * An installer can define that it would work without
   * an existing target (= working) project.
   *
   * @return true when a target project is needed
   */
  default boolean needsTargetProject()
  {
    // Default: the installer requires a target project.
    return true;
  }

  default Class<?> payload()
  {
    // Default: no payload type is declared.
    return null;
  }

  /**
   * All additional project config(s) that this installer creates.
   *
   * @param data the installer data
   * @return identifiable configs
   */
  default InstallConfig installConfig(InstallerData data)
  {
    // Default: the installer creates no additional project config.
    return InstallConfig.EMPTY;
  }
}
