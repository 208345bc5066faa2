/*
 * Describes the driver a connector supplies. build starts a Builder from the class name and
 * subprotocol, optional steps set the name, database and connection style, and toDriverInfo
 * finishes it.
 */
package ch.veltavan.ivy.db.jdbc.spi;

import ch.veltavan.ivy.db.jdbc.spi.impl.DriverInfoImpl;

public interface DriverInfo {

  interface ConnectionConfigurator {

    Builder url();

    Builder server(int defaultPort);

    Builder databaseName();
  }

  interface Builder {

    Builder name(String name);

    Builder database(String name);

    ConnectionConfigurator configurator();

    DriverInfo toDriverInfo();
  }

  static Builder build(String driverClassName, String subprotocol) {
    return DriverInfoImpl.build(driverClassName, subprotocol);
  }

}
