/*
 * Builds a JAR manifest for a generated client, holding fixed title and vendor entries plus the
 * spec URI, the namespace and the creation time. It serializes the manifest to memory and then
 * copies it into an open Zipper archive as META-INF/MANIFEST.MF.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

class ManifestWriter
{
  static void writeManifest(Zipper zipper, URI specUri, String namespace) throws IOException
  {
    Manifest manifest = createManifest(specUri, namespace);
    writeManifest(zipper, manifest);
  }

  private static Manifest createManifest(URI uri, String namespace)
  {
    Manifest manifest = new Manifest();
    // generate META-INF/MANIFEST.MF
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    main.put( Attributes.Name.IMPLEMENTATION_VENDOR, "Axon Ivy");
    main.put( Attributes.Name.SPECIFICATION_TITLE, "OpenAPIv3 Client");
    // GENERATED_AT holds the current time as Date.toString text, so two builds of the same spec
    // give different manifests.
    main.putValue("GENERATED_AT", new Date(System.currentTimeMillis()).toString());
    // uri must be non-null, since a null URI fails here with a NullPointerException.
    main.putValue("SERVICE_SPEC", uri.toString());
    main.putValue("NAMESPACE", namespace);
    return manifest;
  }

  private static void writeManifest(Zipper zipper, Manifest manifest)
      throws IOException
  {
    try (InputStream is = inStream(manifest))
    {
      Path metaInf = zipper.getPath("META-INF");
      // Files.createDirectory throws FileAlreadyExistsException when META-INF is already in the
      // archive, so this must be the only writer of that directory.
      Files.createDirectory(metaInf);
      Files.copy(is, metaInf.resolve("MANIFEST.MF"), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static InputStream inStream(Manifest manifest) throws IOException
  {
    try (ByteArrayOutputStream manifestOut = new ByteArrayOutputStream())
    {
      manifest.write(manifestOut);
      return new ByteArrayInputStream(manifestOut.toByteArray());
    }
  }
}
