/*
 * Builds an immutable driver description and turns it into a JdbcDriver. build rejects an empty
 * class name or subprotocol. By default the name and database product both come from the
 * subprotocol, and the connection style is URL. ConfiguratorImpl writes the chosen configurator
 * back into the builder it was made from and returns that builder, so the last choice wins.
 */
package ch.veltavan.ivy.db.jdbc.spi.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade;
import ch.veltavan.ivy.db.jdbc.spi.DriverInfo;

@SuppressWarnings("restriction")
public final class DriverInfoImpl implements DriverInfo {

  private final String className;
  private final String subprotocol;
  private final String name;
  private final DatabaseProduct databaseProduct;
  private final ch.veltavan.db.jdbc.ConnectionConfigurator configurator;

  /**
   * Copies the builder's current values, so later builder calls do not change this instance.
   */
  private DriverInfoImpl(BuilderImpl builder) {
    this.name = builder.name;
    this.className = builder.className;
    this.subprotocol = builder.subprotocol;
    this.databaseProduct = builder.databaseProduct;
    this.configurator = builder.configurator;
  }

  public JdbcDriver toJdbcDriver() {
    return JdbcDriver.create()
            .driverName(className)
            .name(name)
            .subProtocol(subprotocol)
            .databaseProduct(databaseProduct)
            .connectionConfigurator(configurator)
            .toDriver();
  }

  public static Builder build(String className, String subprotocol) {
    API.checkParameterNotEmpty(className, "className");
    API.checkParameterNotEmpty(subprotocol, "subprotocol");
    return new BuilderImpl(className, subprotocol);
  }

  private final static class BuilderImpl implements Builder {

    private final String className;
    private final String subprotocol;
    private String name;
    private DatabaseProduct databaseProduct;
    /**
     * URL style unless a configurator() step picks another one.
     */
    private ch.veltavan.db.jdbc.ConnectionConfigurator configurator = ConnectionConfiguratorFacade.createUrl();

    public BuilderImpl(String className, String subprotocol) {
      this.className = className;
      this.subprotocol = subprotocol;
      // For example, build("org.h2.Driver", "h2") yields the name "h2" and a product created from
      // ("h2", "h2") until name or database override them.
      this.name = subprotocol;
      this.databaseProduct = DatabaseProduct.create(subprotocol, subprotocol);
    }

    @Override
    public DriverInfo toDriverInfo() {
      return new DriverInfoImpl(this);
    }

    @Override
    public Builder name(String name) {
      API.checkParameterNotEmpty(name, "name");
      this.name = name;
      return this;
    }

    @Override
    public Builder database(String name) {
      API.checkParameterNotEmpty(name, "name");
      // Replaces the product and uses the given name for both of its arguments; name() leaves the
      // product unchanged.
      this.databaseProduct = DatabaseProduct.create(name, name);
      return this;
    }

    @Override
    public ConnectionConfigurator configurator() {
      // Each call returns a new ConfiguratorImpl, but all of them write into this same builder.
      return new ConfiguratorImpl(this);
    }

  }

  public static class ConfiguratorImpl implements ConnectionConfigurator {

    private final BuilderImpl builder;

    public ConfiguratorImpl(BuilderImpl builder) {
      this.builder = builder;
    }

    @Override
    public Builder url() {
      // Sets the same URL configurator that the builder starts with, undoing an earlier server or
      // databaseName choice.
      builder.configurator = ConnectionConfiguratorFacade.createUrl();
      return builder;
    }

    @Override
    public Builder server(int defaultPort) {
      // defaultPort is passed on as is, with no range check here.
      builder.configurator = ConnectionConfiguratorFacade.createServer(defaultPort);
      return builder;
    }

    @Override
    public Builder databaseName() {
      builder.configurator = ConnectionConfiguratorFacade.createDatabaseName();
      return builder;
    }

  }

}
