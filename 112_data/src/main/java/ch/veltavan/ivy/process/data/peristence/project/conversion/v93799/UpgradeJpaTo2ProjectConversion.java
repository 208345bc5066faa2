/*
 * Converts a project's src/META-INF/persistence.xml from JPA 1.0 to 2.2 in place. convert returns
 * early if the file is absent. Otherwise JpaUpgrader loads the file into a model, which convert
 * then writes back to the same file with the same marshaller. JpaUpgrader first rewrites the old
 * namespace and schema text so the marshaller parses the file as the newer format. Only for
 * version "1.0" does it then raise the version and add a hibernate property to every persistence
 * unit. Files with any other version are still parsed and written back, with the model unchanged.
 */
package ch.veltavan.ivy.process.data.peristence.project.conversion.v93799;

import ch.veltavan.eclipse.util.IFileOutputStream;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.data.persistence.datamodel.internal.ProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.ObjectFactory;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit.Properties.Property;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

public class UpgradeJpaTo2ProjectConversion implements ProjectConversion
{
  private static final String NAMESPACE = "http://xmlns.jcp.org/xml/ns/persistence";
  private static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/persistence/persistence_2_2.xsd";

  @Override
  public String name()
  {
    return "Upgrade JPA To 2.2";
  }

  @Override
  public int version()
  {
    return 93799;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    var file = EclipseProjectMapper.from(context.project()).getFolder("src").getFolder("META-INF").getFile("persistence.xml");
    if (!file.exists())
    {
      context.log().info("persistence.xml does not exist. Nothing to do.");
      return;
    }

    SimpleJaxbMarshaller<Persistence> marshaller = ProjectProcessDataPersistenceConfigManager.createMarshaller();
    Persistence jpaModel;
    // The input stream is closed by this try block before the output stream on the same file is
    // opened below. Checked failures from reading or parsing are wrapped in RuntimeException
    // because convert declares no exceptions.
    try (var is = file.getContents())
    {
      jpaModel = new JpaUpgrader(marshaller, context.log()).load(is);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }

    try (var os = new IFileOutputStream(file, true))
    {
      marshaller.save(jpaModel, os);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public static class JpaUpgrader
  {
    private final SimpleJaxbMarshaller<Persistence> marshaller;
    private final ProjectConversionLog log;

    public JpaUpgrader(SimpleJaxbMarshaller<Persistence> marshaller, ProjectConversionLog log)
    {
      this.marshaller = marshaller;
      this.log = log;
    }

    public Persistence load(InputStream is) throws JAXBException, IOException
    {
      // The whole file is read as UTF-8 text so the namespace replacement can work on plain
      // strings before any XML parsing.
      String content = new String(is.readAllBytes(), StandardCharsets.UTF_8);
      content = replaceLegacyPersistence10Namespace(content);

      try (var in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))
      {
        var model = marshaller.load(in);
        migrateLegacyPersistence10Model(model);
        return model;
      }
    }

    /**
     * 1.0 used a different XML namespace. So we need to do string replacements in the XML content.
     */
    private static String replaceLegacyPersistence10Namespace(String content)
    {
      // The schema location must be replaced first. Otherwise the namespace replacement would turn
      // the 1.0 schema URL into NAMESPACE plus "/persistence_1_0.xsd", and the full schema URL
      // would no longer match.
      return content.replace("http://java.sun.com/xml/ns/persistence/persistence_1_0.xsd", SCHEMA_LOCATION)
              .replace("http://java.sun.com/xml/ns/persistence", NAMESPACE);
    }

    /**
     * hibernate needs to be configured explicitly for the old default behavior for the {@code GeneratedValue}
     * annotation.
     */
    private void migrateLegacyPersistence10Model(Persistence model)
    {
      // The version is compared as the exact string "1.0". A null version falls into the else
      // branch.
      if ("1.0".equals(model.getVersion()))
      {
        log.info("Upgrade persistence.xml from 1.0 to 2.2");
        model.setVersion("2.2");
        for (var unit : model.getPersistenceUnit())
        {
          // A fresh Property is created for each unit, so no two units share one instance.
          var property = createPropertyToChangeDefaultOfGeneratedValueAnnotation();
          // A unit without a properties element gets an empty one before the property is added.
          if (unit.getProperties() == null)
          {
            unit.setProperties(new ObjectFactory().createPersistencePersistenceUnitProperties());
          }
          unit.getProperties().getProperty().add(property);
        }
      }
      else
      {
        log.info("persistence.xml is up to date. Nothing to do.");
      }
    }

    private static Property createPropertyToChangeDefaultOfGeneratedValueAnnotation()
    {
      Property property = new ObjectFactory().createPersistencePersistenceUnitPropertiesProperty();
      property.setName("hibernate.id.new_generator_mappings");
      property.setValue("false");
      return property;
    }

  }

}
