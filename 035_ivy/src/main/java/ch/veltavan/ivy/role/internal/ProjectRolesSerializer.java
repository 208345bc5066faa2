/*
 * Reads and writes a role tree as XML through a JAXB marshaller for the role model package; the
 * marshaller is created on first use and then reused by load and save on the same instance.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.role.internal.model.Role;
import ch.veltavan.util.concurrent.Lazy;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

@SuppressWarnings("restriction")
public class ProjectRolesSerializer
{
  private static final String GENERATED_CLASSES_PACKAGE = "ch.veltavan.ivy.role.internal.model";
  private final Lazy<SimpleJaxbMarshaller<Role>> marshaller =
          Lazy.of(() -> new SimpleJaxbMarshaller<>(GENERATED_CLASSES_PACKAGE, getClass().getClassLoader()));

  public Role load(InputStream in) throws JAXBException
  {
    return marshaller.get().load(in);
  }

  public void save(Role role, OutputStream out) throws JAXBException
  {
    marshaller.get().save(role, out);
  }
}
