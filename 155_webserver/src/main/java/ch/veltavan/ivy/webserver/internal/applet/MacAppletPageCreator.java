/*
 * Replaces the default object tag with a bare embed tag that names the applet class, code base and
 * an explicit jar list instead of a JNLP URL. The jar list joins the ivy ULC index jar, each ULC
 * extension's main jar and the 64-bit Mac native libraries, all below rdLibraryUri. The session
 * id, target request URI, client coder registry provider and look and feel are passed to the
 * applet as tag attributes. Page template, title and sizing still come from the inherited
 * createFileContent.
 */
package ch.veltavan.ivy.webserver.internal.applet;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.ulc.IvyUlcLibraries;
import ch.veltavan.ivy.ulc.UlcExtension;
import ch.veltavan.ivy.ulc.client.coders.IvyClientCoderRegistryProvider;
import ch.veltavan.ivy.webserver.internal.IvyRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("nls")
class MacAppletPageCreator extends AppletPageCreator
{
  private final String rdLibraryUri;

  MacAppletPageCreator(IvyRequest request)
  {
    super(request);

    // Built from absoluteLibBaseUri, which the superclass constructor has already set, and ends in
    // "/" so library names can be appended directly.
    this.rdLibraryUri = this.absoluteLibBaseUri + "/" + RequestPrefixPath.RICH_DIALOG_LIB.getPrefixPath() + "/";
  }

  @Override
  protected String buildAppletTag(IvyRequest ivyRequest, String richDialogInitializerId,
          String width, String height)
  {
    // Uses the inherited request field rather than the ivyRequest argument; createFileContent
    // passes that same field, so both are the same object there.
    String targetRequestUri =
      HttpUtil.createTargetRequestUri(request.getProcessModel(), absoluteLibBaseUri);

    final String appletCodeBaseUri = this.absoluteAppletBaseUri + "/" + RequestPrefixPath.APPLET_CODE_BASE.getPrefixPath() + "/";

    List<String> ulcLibraries = getUlcLibraryPaths();
    // The jar order is index jar, then extension jars, then native libraries, joined with commas
    // for the java_archive attribute.
    String commaSeparatedJars = StringUtils.join(ulcLibraries, ",");

    StringBuilder objectTag = new StringBuilder();
    objectTag.append("    <embed type='application/x-java-applet;version=").
            append(MINIMUM_JAVA_VERSION).append("' \n")
            .append("           width='").append(width).append("' \n")
            .append("           height='").append(height).append("' \n")
            .append("           pluginspage='http://java.sun.com/products/plugin/' \n")
            .append("           code='ch.veltavan.ivy.richdialog.client.RichAppletLauncher.class' \n")
            .append("           codebase='").append(appletCodeBaseUri).append("' \n")
            .append("           java_archive='").append(commaSeparatedJars).append("' \n")
            .append("           user-parameter-names='init' \n")
            .append("           init='").append(richDialogInitializerId).append("' \n")
            .append("           ").append(ReservedRequestParameter.SESSION_ID.getParameter()).
                    append("='").append(ivyRequest.getHttpRequest().getSession().getId()).append("' \n")
            .append("           url-string='").append(targetRequestUri).append("' \n")
            .append("           client-coder-registry-provider='").append(IvyClientCoderRegistryProvider.class.getName()).append("' \n")
            .append("           keep-alive-interval='60' \n")
            .append("           look-and-feel='").append(RichDialogExecEnvironment.getInstance().getLookAndFeelForSimulation()).append("' \n")
            .append("           log-level='WARNING' \n") // ULC Log-Level
            .append("    /> \n")
            .append("    <noembed> \n")
            .append("      Your browser does not support JRE ").append(MINIMUM_JAVA_VERSION).
              append(" or higher for applets. \n")
            .append("    </noembed> \n");

    return objectTag.toString();
  }

  private List<String> getUlcLibraryPaths()
  {
    List<String> jarPaths = new ArrayList<>();
    jarPaths.add(getIvyUlcIndexJarPath());
    jarPaths.addAll(getUlcExtensionsIndexJarPaths());
    jarPaths.addAll(getNativeLibrariesForX64Mac());
    return jarPaths;
  }

  private String getIvyUlcIndexJarPath()
  {
    // first ivy ULC library whose name starts with "ivyUlcExtension"
    for(String ulcLibrary : IvyUlcLibraries.getLibraries(null)) {
      if (StringUtils.startsWith(ulcLibrary, "ivyUlcExtension"))
      {
        return rdLibraryUri + ulcLibrary;
      }
    }
    return null;
  }

  private List<String> getUlcExtensionsIndexJarPaths()
  {
    List<String> extensionPaths = new ArrayList<>();

    // ULC extensions
    for (UlcExtension extension : IvyUlcLibraries.getExtensions())
    {
      // Example shape: rdLibraryUri + "extensions/" + extension name + "/" + the extension's
      // versioned main jar.
      String extensionUri = rdLibraryUri + "extensions/" + extension.getName() + "/";
      extensionPaths.add(extensionUri + extension.getMainJarWithVersion());
    }

    return extensionPaths;
  }

  private List<String> getNativeLibrariesForX64Mac()
  {
    List<String> nativePaths = new ArrayList<>();

    IvyConstants.OS_SYSTEM_TYPE supportedMacOsType = IvyConstants.OS_SYSTEM_TYPE.MAC_64;

    for (String nativeLibrary : IvyUlcLibraries.getNativeLibrariesForOS(null, supportedMacOsType))
    {
      // Each path is rdLibraryUri, then the OS-specific path addition for MAC_64, then "/" and the
      // library name.
      nativePaths.add(rdLibraryUri + IvyUlcLibraries.getPathAdditionForOSSystemType(supportedMacOsType) + "/" + nativeLibrary);
    }

    return nativePaths;
  }

}
