/*
 * Reads and writes the users configuration XML through a JAXB marshaller bound to the generated
 * model package. The marshaller is built on the first load or save and reused by this instance
 * afterwards.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.user.internal.model.UserConfig;
import ch.veltavan.util.concurrent.Lazy;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

public class ProjectUsersSerializer
{
  private static final String GENERATED_JAXB_PACKAGE = "ch.veltavan.ivy.user.internal.model";

  private final Lazy<SimpleJaxbMarshaller<UserConfig>> marshaller = Lazy.of(
      () -> new SimpleJaxbMarshaller<>(GENERATED_JAXB_PACKAGE, getClass().getClassLoader()));

  public UserConfig load(InputStream in) throws JAXBException
  {
    return marshaller.get().load(in);
  }

  public void save(UserConfig config, OutputStream out) throws JAXBException
  {
    marshaller.get().save(config, out);
  }
}
