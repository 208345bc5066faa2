package ch.veltavan.ivy.market.installer;

/**
 * Installs a market product of a specific type.
 */
public interface MarketProductInstaller {
  /**
   * Identifies the product type to install.
   * 
   * @return the product's identifier
   */
  String id();

  /**
   * Describes the product type of this installer.
   * 
   * @return Human readable product type description
   */
  String description();

  /**
   * Runs the installation.
   * 
   * @param ctx the context including all necessary inputs
   */
  void execute(InstallContext ctx);
  
  /**
   * Whether an extension can be installed only for a specific target project.
   * @return true if this installer requires a target project. Default is false
   */
  default boolean needsTargetProject() {
    return false;
  }
  
  /**
   * A class whose instances are carried to this installer as {@link InstallerData} payload.
   * 
   * @return the class; it needs to be serializable by the {@link InstallerDataSerializer}
   */
  default Class<?> payload() {
    // Null means this installer declares no payload class.
    return null;
  }
  
  /**
   * Configuration offered for the given data; the default ignores the data.
   */
  default InstallConfig installConfig(InstallerData data) {
    return InstallConfig.EMPTY;
  }
}
