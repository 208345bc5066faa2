/*
 * Resolves OSGi bundles in a running Eclipse platform and turns their Bundle-ClassPath manifest
 * headers into local file URLs, either for one bundle alone or for the bundle plus everything it
 * requires. The recursive getClassPath walks the bundle's description from the platform resolver
 * state. It first adds the bundle's own entries via getClasspathWithoutDependent, then descends
 * into each required bundle whose name is not yet in a visited list that is shared across the
 * whole recursion. The "." entry maps to the bundle's location on disk, derived from its location
 * string and the osgi.install.area property. Small helpers detect a running platform or test
 * launcher and extract single bundle entries.
 */
package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.internal.runtime.DevClassPathHelper;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.internal.loader.ModuleClassLoader;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class EclipsePlatformUtils
{
  private static final Logger LOGGER = Logger.getPackageLogger(EclipsePlatformUtils.class);

  public EclipsePlatformUtils()
  {
  }

  public static List<String> getClassPathEntries(Bundle bundle) throws BundleException
  {
    // A bundle without a Bundle-ClassPath header gives a null array here, which getClassPath turns
    // into the single OSGi default entry ".".
    ManifestElement manifestElements[] = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH));
    return getClassPath(manifestElements);
   }

  public static Bundle getBundle(String symbolicName)
  {
    Bundle aBundle;
    // Linear scan over every installed bundle; the first match by symbolic name wins, and null is
    // returned when none matches.
    Bundle aiBundle[] = EclipseUtilPlugIn.getDefault().getBundleContext().getBundles();
    for (Bundle candidate : aiBundle) {
      aBundle = candidate;
        if(aBundle.getSymbolicName().equals(symbolicName))
            return aBundle;
    }

     return null;
  }

  public static Bundle getBundle(Class<?> pClz)
  {
    // Only classes loaded by the Equinox ModuleClassLoader map to a bundle; a null class or any
    // other loader gives null.
    if(pClz!=null){
        ClassLoader loader=pClz.getClassLoader();
        if(loader instanceof ModuleClassLoader)
          return ((ModuleClassLoader)loader).getBundle();
    }
    return null;
  }

  private static List<String> getClassPath(ManifestElement[] classpath)
  {
    if(classpath==null)
      return Arrays.asList(new String[]{"."});
    // Flattens the value components of all header elements, so a header "lib/a.jar, bin" yields
    // ["lib/a.jar", "bin"].
    return Arrays.stream(classpath).flatMap(entry -> Arrays.stream(entry.getValueComponents())).collect(Collectors.toList());
  }

  public static URL[] getClassPath(Bundle bundle) throws BundleException, IOException
  {
        ArrayList<URL> entries = new ArrayList<URL>();
        // Holds the names of bundles already visited, so shared or cyclic requirements are walked
        // only once.
        ArrayList<String> bundles = new ArrayList<String>();
        getClassPath(bundles, entries, bundle);
        return entries.toArray(new URL[entries.size()]);
  }

  private static void getClassPath(List<String> bundles, List<URL> entries, Bundle bundle) throws BundleException, IOException
  {
        BundleDescription bundleDescription = getBundleDescription(bundle);
        getClasspathWithoutDependent(entries, bundleDescription, bundle);
        // Recorded before the loop over requirements, so a required bundle that requires this one
        // back is skipped.
        bundles.add(bundleDescription.getName());

        for(BundleSpecification requiredBundleSpec : bundleDescription.getRequiredBundles())
          if(!bundles.contains(requiredBundleSpec.getName()))
          {
                 // Prefers the bundle id of the resolved supplier and falls back to a lookup by
                 // name when the requirement is unresolved; a bundle that cannot be found is
                 // silently left out.
                 Bundle requiredBundle = requiredBundleSpec.getSupplier() != null
                   ? EclipseUtilPlugIn.getDefault().getBundleContext().getBundle(requiredBundleSpec.getSupplier().getSupplier().getBundleId())
                   : getBundle(requiredBundleSpec.getName());
                 if(requiredBundle != null)
                   getClassPath(bundles, entries, requiredBundle);
          }
  }

  private static void getClasspathWithoutDependent(List<URL> entries, BundleDescription aBundleDescriptor, Bundle aBundle) throws BundleException, MalformedURLException, IOException
  {
      List<String> classPathEntries=getClassPathEntries(aBundle);
      // In development mode the dev class path entries replace "." so that compiled output folders
      // are used instead of the bundle root.
      if(DevClassPathHelper.inDevelopmentMode()) {
         classPathEntries=addDevClassPathEntries(aBundleDescriptor, classPathEntries);
      }
      for(String entry : classPathEntries){
        if(".".equals(entry))
           {
                    // "." stands for the bundle root, so its URL is the canonical path of the
                    // bundle's jar or directory on disk.
                    URL url = new URL("file", null, getBundleLocation(aBundle).getCanonicalPath());
                    LOGGER.debug("Add classpath {0}_{1}/{2}->{3}",aBundleDescriptor.getSymbolicName(),aBundleDescriptor.getVersion(),entry,url);
                    entries.add(url);
           }
         else
        {
           URL url = aBundle.getEntry("/"+entry);
           // Entries missing from the bundle are dropped, as are all entries of the system bundle;
           // toFileURL may extract a jar entry to the platform cache.
           if(url!= null && !"system.bundle".equals(aBundle.getSymbolicName()))
            {
                url = FileLocator.toFileURL(url);
                LOGGER.debug("Add classpath {0}_{1}/{2}->{3}",aBundleDescriptor.getSymbolicName(),aBundleDescriptor.getVersion(),entry,url);
                entries.add(url);
           }
        }
      }

   }

   /**
    * This method returns the given cpEntries list without the "." entry, extended by the
    * development class path entries of the bundle. If there are no development entries,
    * the given list is returned unchanged.
    */
   private static List<String> addDevClassPathEntries(
       BundleDescription bundleDescription, List<String> cpEntries) {
     String[] devEntries = DevClassPathHelper.getDevClassPath(bundleDescription.getSymbolicName());
     if(devEntries==null || devEntries.length==0) {
       return cpEntries;
     }
     // Keeps the order of the manifest entries, drops "." and appends only dev entries not already
     // present; for example [".", "lib/x.jar"] with dev ["bin", "lib/x.jar"] gives ["lib/x.jar",
     // "bin"].
     List<String> entries=new ArrayList<>(devEntries.length+cpEntries.size());
     entries.addAll(cpEntries);
     entries.remove(".");
     for(String entry:devEntries) {
       if (!entries.contains(entry)) {
         entries.add(entry);
       }
     }
     return entries;
  }

  /**
   * Strips the known location prefixes; if the remaining path does not exist as given, it is
   * resolved against the install area. For example "reference:file:plugins/foo.jar" is tried
   * relative to the working directory first. A null install area makes the File constructor use
   * the child path alone.
   */
  public static File getBundleLocation(Bundle bundle)
    {
        File eclipseDir = getOsgiInstallArea();
        String entryLocation = bundle.getLocation();
        if(entryLocation.startsWith("update@")) {
          entryLocation = entryLocation.substring("update@".length());
          File entryFile = new File(entryLocation);
          if (entryFile.exists()) {
            return entryFile;
          }
          return new File(eclipseDir,entryLocation);
        }else
        if(entryLocation.startsWith("initial@reference:file:")) {
          entryLocation = entryLocation.substring("initial@reference:file:".length());
          File entryFile = new File(entryLocation);
          if (entryFile.exists()) {
            return entryFile;
          }
          return new File(eclipseDir,entryLocation);
        }else
        if("System Bundle".equals(entryLocation)){
          String OSGI_PLUGIN_NAME="/plugins/org.eclipse.osgi_";
          // The system bundle has no file location, so it is assumed to be
          // plugins/org.eclipse.osgi_<Bundle-Version>.jar under the install area.
          return new File(eclipseDir,OSGI_PLUGIN_NAME+bundle.getHeaders().get("Bundle-Version")+".jar");
        }else
        if(entryLocation.startsWith("reference:file:")) {
          entryLocation = entryLocation.substring("reference:file:".length());
          File entryFile = new File(entryLocation);
          if (entryFile.exists()) {
            return entryFile;
          }
          return new File(eclipseDir,entryLocation);
        } else {
          return new File(entryLocation);
        }
    }

    private static BundleDescription getBundleDescription(Bundle bundle)
    {
        // Reads the resolver state without asking for a mutable copy and picks the description by
        // bundle id.
        return InternalPlatform.getDefault().getPlatformAdmin().getState(false).getBundle(bundle.getBundleId());
    }

    /**
     * Returns only the bundle's own class path entries, without those of the bundles it requires.
     */
    public static URL[] getClasspathWithoutDependent(Bundle bundle) throws BundleException, IOException
    {
      ArrayList<URL> entries = new ArrayList<URL>();
      BundleDescription description = getBundleDescription(bundle);
      getClasspathWithoutDependent(entries, description, bundle);
      return entries.toArray(new URL[entries.size()]);
    }


   private static File getOsgiInstallArea() {
      final String FILE_PREFIX="file:";
      String area = System.getProperty("osgi.install.area");
      // Returns null when the property is unset; otherwise strips "file:" and, on Windows, the
      // leading slash, so "file:/C:/eclipse/" becomes "C:/eclipse/".
      if(area!=null) {
        if(area.startsWith(FILE_PREFIX)) {
           area = area.substring(FILE_PREFIX.length());
           if(SystemUtils.IS_OS_WINDOWS) {
              area = area.startsWith("/") ? area.substring(1) : area;
           }
        }
        return new File(area);
      }
      return null;
   }

  /**
   * True when the platform runs as one of the PDE JUnit or Tycho Surefire test launchers (the
   * eclipse.application system property names it).
   */
  public static boolean isPluginTestRunning()
  {
    List<String> testApps = Arrays.asList(
            "org.eclipse.pde.junit.runtime.uitestapplication",
            "org.eclipse.pde.junit.runtime.coretestapplication",
            "org.eclipse.tycho.surefire.osgibooter.uitest",
            "org.eclipse.tycho.surefire.osgibooter.headlesstest");
    // An unset property gives null, which is not in the list, so the result is false.
    return testApps.contains(System.getProperty("eclipse.application"));
  }

  /**
   * True when the Eclipse platform is up, false e.g. in a plain Java process.
   */
  public static boolean isEclipseRunning()
  {
    // The LinkageError catch covers a process where the Eclipse runtime classes are not on the
    // class path at all.
    try
    {
      return Platform.isRunning();
    }
    catch (RuntimeException | LinkageError ex)
    {
      return false;
    }
  }

  /**
   * Makes a bundle entry available as local file (a bundle packed as jar has its entry extracted
   * to the platform's cache) and returns its URL.
   * @throws FileNotFoundException if the bundle has no such entry
   */
  public static URL extractBundleEntryToLocalUrl(Bundle bundle, String entry) throws IOException
  {
    URL entryUrl = bundle.getEntry(entry);
    if (entryUrl == null)
    {
      throw new FileNotFoundException("Entry '" + entry + "' not found in bundle " + bundle.getSymbolicName());
    }
    return FileLocator.toFileURL(entryUrl);
  }

  /**
   * As {@link #extractBundleEntryToLocalUrl(Bundle, String)}, giving the local file.
   */
  public static File extractBundleEntry(Bundle bundle, String entry) throws IOException
  {
    // Uses the path part of the local file URL returned by extractBundleEntryToLocalUrl.
    return new File(extractBundleEntryToLocalUrl(bundle, entry).getPath());
  }

  /**
   * The class path of the bundle and the bundles it requires ({@link #getClassPath(Bundle)}) as
   * absolute file paths, separated by the platform's path separator.
   */
  public static String getAbsoluteClassPathFromBundle(Bundle bundle) throws BundleException, IOException
  {
    // Each URL path becomes an absolute file path, for example "/a/b.jar:/c/bin" on Unix.
    return Arrays.stream(getClassPath(bundle))
            .map(url -> new File(url.getPath()).getAbsolutePath())
            .collect(Collectors.joining(File.pathSeparator));
  }
}
