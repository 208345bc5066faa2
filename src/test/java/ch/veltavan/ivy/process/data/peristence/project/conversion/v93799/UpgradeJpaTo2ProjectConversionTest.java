/*
 * Checks that the JPA upgrader, loading a persistence.xml of version 1.0 whose unit has no
 * properties, raises the version to 2.2 and adds a generator property to that unit.
 */
package ch.veltavan.ivy.process.data.peristence.project.conversion.v93799;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.data.persistence.datamodel.internal.ProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.peristence.project.conversion.v93799.UpgradeJpaTo2ProjectConversion.JpaUpgrader;
import ch.veltavan.ivy.project.conversion.InMemoryProjectConversionLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UpgradeJpaTo2ProjectConversionTest
{
  @Test
  void unitWithoutPropertiesGetsGeneratorProperty() throws Exception
  {
    // The unit has no properties element, so the upgrader must create one before adding to it.
    String xml = """
            <?xml version="1.0" encoding="UTF-8"?>
            <persistence xmlns="http://java.sun.com/xml/ns/persistence" version="1.0">
              <persistence-unit name="unit"/>
            </persistence>
            """;

    var model = new JpaUpgrader(ProjectProcessDataPersistenceConfigManager.createMarshaller(), new InMemoryProjectConversionLog())
            .load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    assertEquals("2.2", model.getVersion());
    // The added property is the first entry of the new properties element.
    var property = model.getPersistenceUnit().get(0).getProperties().getProperty().get(0);
    assertEquals("hibernate.id.new_generator_mappings", property.getName());
    assertEquals("false", property.getValue());
  }
}
