/*
 * Finds project folders under a directory tree or inside .zip/.iar archives and builds a
 * ProjectData for each one. The name comes from the <name> element of the folder's .project file,
 * and the library id, version and required projects come from a library config or pom parser, or
 * from defaults. getContainedProjects is the entry point: getProjectsInFolder walks directories
 * recursively and hands any archive it meets to getProjectsInZipFile. Progress and cancellation
 * live in static fields shared by every caller, so cancelProcess can stop a running scan and
 * getOnProcessingPath reports the directory or archive being visited.
 */
package ch.veltavan.ulc.vwidget.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ProjectExtractionUtils
{
  protected static final String POM_FILE_NAME = "pom.xml";
  private static final String LIB_FILE_NAME = "library.libraryconfig";
  private static final String PROJECT_FILE_NAME = ".project";
  private static final String ZIP_EXTENSION = ".zip";
  private static final String IAR_EXTENSION = ".iar";
  /**
   * Holds the files whose presence marks a folder as a project; with its single entry, a folder
   * qualifies when it holds a .project file.
   */
  private static final List<String> CHECKED_FILES = Arrays.asList(PROJECT_FILE_NAME);
  /**
   * Scan loops and each recursion level check this flag; it only becomes true through
   * cancelProcess while fRunning is set.
   */
  private static boolean fCanceled = false;
  private static boolean fRunning = false;
  /**
   * Updated each time a directory or archive is visited, so it shows the latest place the scan
   * reached.
   */
  private static String fOnProcessingPath = "";

  /**
   * Limits the recursive walk to readable, writable, non-hidden children that are directories,
   * .zip/.iar files or names ending in .project. A matching .project file is visited but yields
   * nothing, because getProjectsInFolder only acts on directories and archives.
   */
  private static FileFilter filter = new FileFilter() {
    @Override
    public boolean accept(File f)
    {
      if (f.canRead() && !f.isHidden() && f.canWrite())
      {
        if (f.isDirectory())
              return true;
        if (f.isFile() && isArchivedFile(f))
              return true;
        for (String tmp : CHECKED_FILES)
        {
          if (f.getName().endsWith(tmp))
                return true;
        }
      }
      return false;
    }
  };

  private ProjectExtractionUtils()
  {

  }

  /**
   * Returns an empty list for an empty path or for a path that is neither a directory nor a
   * .zip/.iar file.
   */
  public static List<ProjectData> getContainedProjects(String filePath) throws IOException
  {
    fRunning = true;
    ArrayList<ProjectData> containedProjects = new ArrayList<>();
    if (!filePath.isEmpty())
    {
      File file = new File(filePath);
      if (file.isDirectory())
      {
        containedProjects.addAll(getProjectsInFolder(file));
      }
      else if (file.isFile() && (filePath.endsWith(ZIP_EXTENSION) || filePath.endsWith(IAR_EXTENSION)))
      {
        containedProjects.addAll(getProjectsInZipFile(file));
      }
    }
    // Both flags are reset here, so a cancel requested during this scan does not carry over to the
    // next call.
    fRunning = false;
    fCanceled = false;
    return containedProjects;
  }

  private static List<ProjectData> getProjectsInZipFile(File file) throws IOException
  {
    fOnProcessingPath = file.getAbsolutePath();
    List<ProjectData> containedProjects = new ArrayList<>();
    try (ZipFile zip = new ZipFile(file))
    {
      // The separator comes from the first entry name that contains a backslash or a slash. If no
      // name has either, it stays '\0', and then every entry counts as a root item and no folder
      // besides the root is found.
      char slashChar = getSlashChar(zip);
      List<String> fItemList = new ArrayList<>();
      List<String> folders = new ArrayList<>();
      // The empty string stands for the archive root, so a .project at the root is matched too.
      folders.add("");
      Enumeration<? extends ZipEntry> e = zip.entries();
      while (e.hasMoreElements() && !fCanceled)
      {
        ZipEntry entry = e.nextElement();
        String folderName = getFolderName(slashChar, entry);
        if (!folders.contains(folderName))
              folders.add(folderName);
        // An entry is added once for every known folder it qualifies for, so the list may hold
        // duplicates; afterwards only containment is checked.
        fItemList.addAll(addEntryToItemList(slashChar, folders, entry));
      }
      // Example: entry "demo/.project" yields folder "demo/" and required item "demo/.project",
      // which is in the item list, so one project is read from that folder.
      for (String folder : folders)
      {
        List<String> requiredItems = createProjectRequiredPath(folder, false);
        if (fItemList.containsAll(requiredItems))
        {
          // The project path is the archive's absolute path, not the folder inside it, so several
          // projects from one archive share the same path.
          containedProjects.add(prepareProjectDataFromArchive(zip, folder, file.getAbsolutePath()));
        }
      }
    }
    return containedProjects;
  }

  private static ProjectData prepareProjectDataFromArchive(ZipFile zip, String folder, String folderPath) throws IOException
  {
    ProjectData projectData = new ProjectData();
    projectData.setProjectPath(folderPath);
    projectData.setProjectName(readProjectFile(zip, new ZipEntry(folder + PROJECT_FILE_NAME)));
    readIvyProjectInformationOnArchive(zip, folder, projectData);
    return projectData;
  }

  /**
   * A library config takes precedence over a pom. If neither exists, or parsing throws anything,
   * defaults are set instead.
   */
  private static void readIvyProjectInformationOnArchive(ZipFile zip, String folder, ProjectData projectData)
  {
    ZipEntry libraryEntry = zip.getEntry(folder + LIB_FILE_NAME);
    ZipEntry pomEntry = zip.getEntry(folder + POM_FILE_NAME);
    try
    {
      if (isEntryExisted(libraryEntry))
      {
        InputStream inLibrary = zip.getInputStream(libraryEntry);
        readIvyProjectInformationOnArchiveFrom(inLibrary, projectData, new LibraryConfigFileParser());
      }
      else if (isEntryExisted(pomEntry))
      {
        InputStream inPOM = zip.getInputStream(pomEntry);
        readIvyProjectInformationOnArchiveFrom(inPOM, projectData, new PomFileParser());
      }
      else
      {
        setDefaultInformation(projectData);
      }
    }
    catch (Exception e)
    {
      setDefaultInformation(projectData);
    }
  }

  private static void readIvyProjectInformationOnArchiveFrom(InputStream inLibrary, ProjectData projectData,
          AbstractProjectConfigurationFileParser configurationParser) throws IOException, ParserConfigurationException, SAXException
  {
    configurationParser.parse(inLibrary, projectData);
  }

  private static boolean isEntryExisted(ZipEntry entry)
  {
    return entry != null;
  }

  private static List<String> addEntryToItemList(char slashChar, List<String> folderList, ZipEntry entry)
  {
    List<String> fItemList = new ArrayList<>();
    for (String folder : folderList)
    {
      // Accepts only entries at most one level deep: names with exactly one separator, or with
      // none. For example, "demo/.project" passes and "demo/src/A.java", with two separators,
      // fails.
      if ((entry.getName().contains(folder) && countCharacter(entry.getName(), slashChar) == 1) || !entry.getName().contains(String.valueOf(slashChar)))
            fItemList.add(entry.getName());
    }
    return fItemList;
  }

  private static String getFolderName(char slashChar, ZipEntry entry)
  {
    String folderName = "";
    // Only names with exactly one separator yield a folder, which is the prefix up to and
    // including it; "demo/pom.xml" gives "demo/". Deeper entries give the root "".
    if (countCharacter(entry.getName(), slashChar) == 1)
    {
      int firstIndex = entry.getName().indexOf(String.valueOf(slashChar));
      folderName = entry.getName().substring(0, firstIndex + 1);
    }
    return folderName;
  }

  private static char getSlashChar(ZipFile zip)
  {
    char slashChar = '\0';
    Enumeration<? extends ZipEntry> e = zip.entries();
    while (e.hasMoreElements() && !fCanceled)
    {
      ZipEntry entry = (e.nextElement());
      if (entry.getName().contains("\\"))
      {
        slashChar = '\\';
        break;
      }
      else if (entry.getName().contains("/"))
      {
        slashChar = '/';
        break;
      }
    }
    return slashChar;
  }

  private static int countCharacter(String str, char character)
  {
    int sum = 0;
    for (int i = 0; i < str.length(); i++)
    {
      if (str.charAt(i) == character)
        sum++;
    }
    return sum;
  }

  /**
   * Every shown caller passes false, so folder names, which already end with their separator, are
   * joined to the file name directly.
   */
  private static List<String> createProjectRequiredPath(String folderName, boolean hasBackSlash)
  {
    List<String> returnList = new ArrayList<>();
    for (String requiredItem : CHECKED_FILES)
    {
      if (hasBackSlash)
        returnList.add(folderName + File.separator + requiredItem);
      else
        returnList.add(folderName + requiredItem);
    }
    return returnList;
  }

  private static String readProjectFile(File file) throws IOException
  {
    String projectName = "";
    // Returns an empty name unless the file is named exactly .project.
    if (file.getName().equals(PROJECT_FILE_NAME))
    {
      FileInputStream inStream = new FileInputStream(file);
      projectName = extractProjectName(inStream);
    }
    return projectName;
  }

  private static void readIvyProjectInformationFrom(File file, ProjectData projectInfo,
          AbstractProjectConfigurationFileParser libParser) throws IOException, ParserConfigurationException, SAXException
  {
    FileInputStream inStream = new FileInputStream(file);
    libParser.parse(inStream, projectInfo);
  }

  private static String readProjectFile(ZipFile zip, ZipEntry entry) throws IOException
  {
    String projectName = "";
    InputStream is = zip.getInputStream(entry); // Get InputStream for
    // this entry.
    projectName = extractProjectName(is);
    return projectName;
  }

  /**
   * Uses only the first line containing <name>, and expects the closing </name> on that same line.
   * Reading stops after that line; if no line matches, the name stays empty. The given stream is
   * closed in every case.
   */
  private static String extractProjectName(InputStream in) throws IOException
  {
    String projectName = "";
    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    try
    {
      String line = br.readLine();
      boolean exit = false;
      while (line != null && !exit)
      {
        int indexOfName = line.indexOf("<name>");
        if (indexOfName != -1)
        {
          int beginIndex = indexOfName + "<name>".length();
          int endIndex = line.indexOf("</name>");
          projectName = line.substring(beginIndex, endIndex);
          exit = true;
        }
        line = br.readLine();
      }
    }
    finally
    {
      in.close();
    }
    return projectName;
  }

  private static List<ProjectData> getProjectsInFolder(File file) throws IOException
  {
    List<ProjectData> fIvyProjectList = new ArrayList<>();
    // The check runs at each level of the recursion, so a cancel ends the walk early while
    // projects already collected by outer calls are still returned.
    if (fCanceled)
      return fIvyProjectList;
    fOnProcessingPath = file.getAbsolutePath();
    if (file.isDirectory())
    {
      if (file.list() != null)
      {
        // A folder recognised as a project is not searched further, so projects nested inside
        // another project are not found.
        if (isIvyProject(file))
        {
          fIvyProjectList.add(prepareProjectDataFrom(file));
        }
        else
        {
          for (File itemFile : file.listFiles(filter))
          {
                fIvyProjectList.addAll(getProjectsInFolder(itemFile));
          }
        }
      }
    }
    else if (isArchivedFile(file))
    {
      fIvyProjectList.addAll(getProjectsInZipFile(file));
    }
    return fIvyProjectList;
  }

  private static ProjectData prepareProjectDataFrom(File folder) throws IOException
  {
    ProjectData projectData = new ProjectData();
    projectData.setProjectPath(folder.getPath());
    projectData.setProjectName(readProjectFile(new File(folder.getPath() + File.separator + PROJECT_FILE_NAME)));
    readIvyProjectInformation(folder, projectData);
    return projectData;
  }

  /**
   * Follows the same rule as the archive variant: library config first, then pom, otherwise or on
   * any exception the defaults.
   */
  private static void readIvyProjectInformation(File folder, ProjectData projectData)
  {
    File libraryFile = new File(folder.getPath() + File.separator + LIB_FILE_NAME);
    File pomFile = new File(folder.getPath() + File.separator + POM_FILE_NAME);
    try
    {
      if (libraryFile.exists())
      {
        readIvyProjectInformationFrom(libraryFile, projectData, new LibraryConfigFileParser());
      }
      else if (pomFile.exists())
      {
        readIvyProjectInformationFrom(pomFile, projectData, new PomFileParser());
      }
      else
      {
        setDefaultInformation(projectData);
      }
    }
    catch (Exception e)
    {
      setDefaultInformation(projectData);
    }
  }

  private static boolean isArchivedFile(File file)
  {
    return (file.getName().endsWith(ZIP_EXTENSION) || file.getName().endsWith(IAR_EXTENSION));
  }

  private static boolean isIvyProject(File file)
  {
    List<String> tmpList = new ArrayList<>();
    File projectFile = new File(file.getPath() + File.separator + PROJECT_FILE_NAME);
    // An empty .project file disqualifies the folder even though the name is present in the
    // listing.
    if (projectFile.exists() && projectFile.length() == 0)
      return false;
    for (String item : file.list())
    {
      tmpList.add(item);
    }
    return tmpList.containsAll(CHECKED_FILES);
  }

  public static void cancelProcess()
  {
    // Copies fRunning, so a cancel only takes effect while a scan runs; when called while idle it
    // leaves the flag false.
    fCanceled = fRunning;
  }

  public static String getOnProcessingPath()
  {
    return fOnProcessingPath;
  }

  public static void restartProgress()
  {
    fCanceled = false;
  }

  /**
   * The library id falls back to the project name read from .project, which may be empty. These
   * three fields overwrite anything a failed parser had already set for them.
   */
  private static void setDefaultInformation(ProjectData project)
  {
    project.setLibraryId(project.getProjectName());
    project.setProjectVersion("1");
    project.setRequireProjects("");
  }
}
