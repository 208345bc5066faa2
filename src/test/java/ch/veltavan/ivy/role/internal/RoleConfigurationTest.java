/*
 * Loads a tree of Everybody with the child Sales, then imports a file whose root is also Sales,
 * with the child Clerk, below the existing Sales. It checks that the import throws and that Sales
 * is still found afterwards.
 */
package ch.veltavan.ivy.role.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoleConfigurationTest
{
  /**
   * The storage proxy answers false to boolean calls and null to the rest, so loading runs without
   * real storage.
   */
  static RoleConfiguration load(String xml) throws Exception
  {
    var storage = (IDataModelStorage) Proxy.newProxyInstance(IDataModelStorage.class.getClassLoader(),
            new Class<?>[] {IDataModelStorage.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    var config = new RoleConfiguration(storage, new RoleConfigurationManager(null));
    config.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    return config;
  }

  @Test
  void importContainingTargetParentKeepsExistingRoles(@TempDir Path dir) throws Exception
  {
    var config = load("<role><identifier>Everybody</identifier><role><identifier>Sales</identifier></role></role>");
    var file = dir.resolve("import.xml");
    Files.writeString(file, "<role><identifier>Sales</identifier><role><identifier>Clerk</identifier></role></role>");

    // The target parent is Sales and the imported root is also Sales, so the import would put a
    // role named Sales beneath itself. An exception is required here.
    assertThrows(Exception.class, () -> config.importRolesFromFile(file.toFile(), config.findRole("Sales")));

    // The failed import must leave the existing Sales in place.
    assertNotNull(config.findRole("Sales"));
  }
}
