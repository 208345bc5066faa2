/*
 * Loads users whose stored user name ends in a blank, imports a file holding the same name without
 * it, and expects a single user, so the import treats both as the same user.
 */
package ch.veltavan.ivy.user.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserConfigurationTest
{
  @Test
  void importReplacesUserStoredWithSurroundingWhitespace(@TempDir Path dir) throws Exception
  {
    // The storage is a dynamic proxy that answers false to every boolean method and null to all
    // others, so the model runs without a real store.
    var storage = (IDataModelStorage) Proxy.newProxyInstance(IDataModelStorage.class.getClassLoader(),
            new Class<?>[] {IDataModelStorage.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    var config = new UserConfiguration(storage, new UserConfigurationManager(null));
    config.load(new ByteArrayInputStream("<users><user><username>bob </username></user></users>".getBytes(StandardCharsets.UTF_8)));
    var file = dir.resolve("users.xml");
    Files.writeString(file, "<users><user><username>bob</username><fullName>Bob</fullName></user></users>");

    config.importConfiguration(file);

    assertEquals(1, config.getUsers().size());
  }
}
