package ch.veltavan.ivy.designer.market.product;

import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.market.installer.BaseUriResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A product.json whose included file is missing is not handed on with the include marker left in it.
 */
class ProductJsonDeserializerTest
{
  @Test
  void missingIncludeFails(@TempDir Path dir) throws IOException
  {
    var product = Files.writeString(dir.resolve("product.json"),
            "{\"name\":\"Demo\",\"installers\":[{\"id\":\"maven-import\",\"data\":{\"...\":\"<maven.json>\"}}]}");
    var resolver = new BaseUriResolver(dir.toUri());
    assertThrows(RuntimeException.class, () -> ProductJsonDeserializer.json(product.toUri(), resolver));
  }
}
