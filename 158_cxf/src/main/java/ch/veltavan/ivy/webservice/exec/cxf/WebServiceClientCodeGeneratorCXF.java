package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator;
import ch.veltavan.ivy.webservice.exec.cxf.internal.ReflectionUtil;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsService;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.util.PackageUtils;
import org.apache.cxf.tools.common.ToolContext;
import org.apache.cxf.tools.common.model.JavaPort;
import org.apache.cxf.tools.common.model.JavaServiceClass;
import org.apache.cxf.tools.wsdlto.WSDLToJava;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Element;

/**
 * Generates the JAX-WS client of a web service with CXF's wsdl2java. The sources and a copy of the
 * WSDL go to the project's source folder src_ws (the WSDL beside the service class, which reads it
 * from the class path); the service class and its ports go to the client's configuration, where
 * {@link WebServiceClientCXF} finds them at run time.
 */
public class WebServiceClientCodeGeneratorCXF implements IWebserviceClientCodeGenerator {

  private static final String SRC_WS = "src_ws";
  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  /**
   * JAXB global binding for "keep underscores": an underscore stays a character of the name.
   */
  private static final String UNDERSCORE_BINDING = "<jaxb:bindings xmlns:jaxb=\"http://java.sun.com/xml/ns/jaxb\" version=\"2.1\">"
          + "<jaxb:globalBindings underscoreBinding=\"asCharInWord\"/></jaxb:bindings>";

  @Override
  public boolean isResponsible(String wsClientLibraryId) {
    return WebServiceCallLibraryCXF.ID.equals(wsClientLibraryId);
  }

  /**
   * The package wsdl2java puts the types of a namespace into when it is not mapped, e.g.
   * "http://acme.com/Banking" gives "com.acme.banking".
   */
  @Override
  public String suggestPackageName(String wsdlNamespace) {
    return PackageUtils.getPackageNameByNameSpaceURI(wsdlNamespace);
  }

  @Override
  public void generateClient(GeneratorContext context) throws Exception {
    IProgressMonitor monitor = context.monitor();
    monitor.beginTask("Generate CXF client of " + context.wsdl(), 3);
    byte[] wsdl;
    try (InputStream in = context.wsdl().toURL().openStream()) {
      wsdl = in.readAllBytes();
    }
    String wsdlPath = wsdlPath(wsdl, context.codegenOpts());
    Path out = Files.createTempDirectory("wsClient");
    try {
      monitor.subTask("wsdl2java " + context.wsdl());
      ToolContext tool = wsdl2java(context, wsdlPath, out);
      monitor.worked(1);
      FolderResource srcWs = context.project().fs().root().folder(SRC_WS);
      try (Stream<Path> files = Files.walk(out.resolve("src"))) {
        for (Path file : files.filter(Files::isRegularFile).toList()) {
          srcWs.file(FilePath.of(out.resolve("src").relativize(file))).write().bytes(Files.readAllBytes(file));
        }
      }
      srcWs.file(wsdlPath).write().bytes(wsdl);
      monitor.worked(1);
      JavaServiceClass serviceClass = tool.getJavaModel().getServiceClasses().values().iterator().next();
      setService(context.config().getService(), serviceClass);
      addSourceFolder(context.project(), monitor);
      monitor.worked(1);
    } finally {
      FileUtils.deleteDirectory(out.toFile());
    }
  }

  /**
   * The WSDL copy lies in the package of the service class: the package of the WSDL's target
   * namespace, and is named after its first service, e.g. com/acme/banking/BankService.wsdl.
   */
  private String wsdlPath(byte[] wsdl, CodegenOpts opts) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Element definitions = factory.newDocumentBuilder().parse(new ByteArrayInputStream(wsdl)).getDocumentElement();
    String namespace = definitions.getAttribute("targetNamespace");
    String pkg = opts.nsMappings().getOrDefault(namespace, suggestPackageName(namespace));
    Element service = (Element) definitions.getElementsByTagNameNS(WSDL_NS, "service").item(0);
    String name = service == null ? definitions.getAttribute("name") : service.getAttribute("name");
    return pkg.replace('.', '/') + "/" + StringUtils.defaultIfEmpty(name, "service") + ".wsdl";
  }

  private static ToolContext wsdl2java(GeneratorContext context, String wsdlPath, Path out) throws Exception {
    List<String> args = new ArrayList<>(List.of("-d", out.resolve("src").toString(), "-wsdlLocation", "classpath:" + wsdlPath));
    context.codegenOpts().nsMappings().forEach((namespace, pkg) -> args.addAll(List.of("-p", namespace + "=" + pkg)));
    if (context.codegenOpts().underscoreNames()) {
      Path binding = Files.writeString(out.resolve("underscore.xjb"), UNDERSCORE_BINDING);
      args.addAll(List.of("-b", binding.toString()));
    }
    args.add(context.wsdl().toString());
    ToolContext tool = new ToolContext();
    // CXF finds its front end and data binding through the context class loader
    ReflectionUtil.cxfTcl().callInContext(() -> {
      new WSDLToJava(args.toArray(String[]::new)).run(tool);
      return null;
    });
    return tool;
  }

  /**
   * Ports that the configuration already has keep their endpoints; new ones get the WSDL's address.
   */
  private static void setService(WsService service, JavaServiceClass serviceClass) {
    service.setServiceClass(serviceClass.getFullClassName());
    List<WsPort> ports = new ArrayList<>();
    for (JavaPort javaPort : serviceClass.getPorts()) {
      WsPort port = service.getPorts().stream()
              .filter(known -> javaPort.getPortName().equals(known.getName()))
              .findAny()
              .orElseGet(WsPort::new);
      if (port.getName() == null) {
        port.setName(javaPort.getPortName());
        port.setLocationUri(javaPort.getBindingAdress());
      }
      ports.add(port);
    }
    service.getPorts().clear();
    service.getPorts().addAll(ports);
  }

  /**
   * In the designer the project's Java builder compiles src_ws into the project's classes; a new
   * project does not have it as source folder yet. Outside the designer the project's build
   * compiles src_ws.
   */
  private static void addSourceFolder(Project project, IProgressMonitor monitor) throws CoreException {
    IProject eclipseProject = EclipseProjectMapper.from(project);
    if (eclipseProject == null) {
      return;
    }
    IFolder srcWs = eclipseProject.getFolder(SRC_WS);
    srcWs.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    IJavaProject javaProject = JavaCore.create(eclipseProject);
    IClasspathEntry[] classpath = javaProject.getRawClasspath();
    if (Arrays.stream(classpath).noneMatch(entry -> entry.getPath().equals(srcWs.getFullPath()))) {
      javaProject.setRawClasspath(ArrayUtils.insert(0, classpath, JavaCore.newSourceEntry(srcWs.getFullPath())), monitor);
    }
  }

  /**
   * Deletes the files of the client's packages in src_ws: the package of its service class (with
   * the WSDL copy) and the packages its namespaces were mapped to. Sub-packages stay.
   */
  @Override
  public void removeClient(Project project, WsConfig config, Consumer<Resource> unlocker) {
    Set<String> packages = new LinkedHashSet<>(config.getCodegen().getNamespaceMappings().values());
    if (config.getService() != null && config.getService().getServiceClass() != null) {
      packages.add(StringUtils.substringBeforeLast(config.getService().getServiceClass(), "."));
    }
    FolderResource srcWs = project.fs().root().folder(SRC_WS);
    for (String pkg : packages) {
      FolderResource folder = srcWs.folder(pkg.replace('.', '/'));
      if (!folder.exists()) {
        continue;
      }
      for (FileResource file : folder.files().toList()) {
        unlocker.accept(file);
        file.delete();
      }
      if (folder.resources().findAny().isEmpty()) {
        folder.delete();
      }
    }
    IProject eclipseProject = EclipseProjectMapper.from(project);
    if (eclipseProject != null) {
      try {
        eclipseProject.getFolder(SRC_WS).refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
      } catch (CoreException ex) {
        throw new RuntimeException("Failed to refresh " + SRC_WS + " of " + eclipseProject.getName(), ex);
      }
    }
  }
}
