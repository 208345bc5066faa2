package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.DataStreamProvider;
import ch.veltavan.ivy.io.impl.DataStreamImpl;
import ch.veltavan.ivy.scripting.objects.internal.IvyFileUtil;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * File represents the access to a local file which is manipulatable with java.
 * <br>
 * The path is relative to the Ivy file area and does not begin with {@link java.io.File#separator}
 * <br>
 * <b>Access</b>: Absolute paths and paths outside the ivy file area are
 * not permitted
 *
 */
@Mutable(false)
@PublicAPI
public class File implements IIvyDataObject, DataStreamProvider
{
  /**
   * Uninitialized File (only for internal usage)
   * @ix.category Internal
   */
  public static final File UNINITIALIZED_FILE;

  /**
   * The sentinel is built without resolving a base directory, so loading this class never touches
   * the file area. Its path is "" and its base dir and java file stay null until first use. That
   * constructor branch cannot actually throw, but the checked IOException still has to be handled
   * here.
   */
  static
  {
    try
    {
      UNINITIALIZED_FILE = new File("",false, false);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not initialize default file",ex);
    }
  }
  private static final long serialVersionUID = 1L;

  /**
   * Path relative to the file area
   */
  private final String relativePath;

  /**
   * Chooses which base directory (temporary or persistent) the relative path is resolved against.
   */
  private final boolean isTemporary;
  /**
   * Not final: filled lazily by getBaseDir() when the instance was built without initialisation.
   */
  private java.io.File baseDir;
  /**
   * Cached resolution of relativePath. It is filled lazily by getJavaFile() when null.
   */
  private java.io.File javaFile;

  /**
   * Constructs a File object which represents the root of the file area.<br>
   * Same as <code>new ch.veltavan.ivy.scripting.objects.File("")</code>, which returns the
   * complete file area of this ivy application.
   * @throws IOException if the file area is invalid
   */
  @PublicAPI
  public File() throws IOException
  {
    this("");
  }

  /**
   * Constructs a File object with given path.<br>
   * <code>new ch.veltavan.ivy.scripting.objects.File("")</code> returns the
   * complete file area of this ivy application.
   * @param path path relative to the file area
   * @throws IOException if the filename is invalid
   */
  @PublicAPI
  public File(String path) throws IOException
  {
    this(path,false);
  }

  /**
   * Construct a File object with the given path and the temporary flag.<br>
   * @param path path of the file
   * @param temp should this file object handle a temporary file
   * @throws IOException if the filename is not valid or not inside File area
   */
  @PublicAPI
  public File(String path, boolean temp) throws IOException
  {
    this(path, temp, true);
  }

  /**
   * With callInitJavaFile false, the path is stored exactly as given. It is neither checked
   * against the file area nor normalized.
   */
  File(String path, boolean temp, boolean callInitJavaFile) throws IOException
  {
    isTemporary = temp;
    if (callInitJavaFile)
    {
      baseDir = IvyFileUtil.baseDir(isTemporary);
      // Null or empty both mean the file area root, with relativePath "".
      if (path == null || path.length() == 0)
      {
        relativePath = "";
        javaFile = this.baseDir;
        return;
      }
      // Absolute paths are rejected outright rather than being combined with the base dir.
      // Relative paths that climb out with ".." are caught by the check below.
      if (new java.io.File(path).isAbsolute())
      {
        throw new IOException("Absolute paths are not permitted as init argument");
      }
      java.io.File jFile = new java.io.File(this.baseDir, path);
      // A null result means jFile lies outside baseDir.
      relativePath = IvyFileUtil.calculateRelativePath(this.baseDir, jFile);
      if (relativePath == null)
      {
        throw new IOException("File location is not valid (outside file area)");
      }
      javaFile = jFile;
    }
    else
    {
      relativePath = path;
      javaFile = null;
      baseDir = null;
    }
  }

  /**
   * Constructs a file object with given path and given baseDir
   *
   * @param baseDir must be the top directory
   * @param path must be the relativePath
   */
  public File(java.io.File baseDir, String path)
  {
    isTemporary = false;
    this.baseDir = baseDir;
    this.relativePath = IvyFileUtil.normalizePath(path);
    javaFile = new java.io.File(baseDir, path);
  }

  /**
   * Get the associated java.io.File object.
   *
   * @return corresponding java.io.File
   */
  @PublicAPI
  public java.io.File getJavaFile()
  {
    // Lazy resolution for instances created without initialisation, e.g. UNINITIALIZED_FILE.
    if (javaFile==null)
    {
      javaFile = new java.io.File(getBaseDir(), relativePath);
    }
    return javaFile;
  }

  private java.io.File getBaseDir()
  {
    // Looked up once and then cached for this instance.
    if (baseDir==null)
    {
      baseDir = IvyFileUtil.baseDir(isTemporary);
    }
    return baseDir;
  }

  /**
   * Name of this file
   *
   * @return Name of this file without path
   */
  @PublicAPI
  public String getName()
  {
    // The root reports "" rather than the name of the base directory.
    if (StringUtils.isEmpty(relativePath))
    {
      return "";
    }
    return getJavaFile().getName();
  }

  /**
   * Path to the parent file
   *
   * @return Path to the parent of this file
   */
  @PublicAPI
  public String getParent()
  {
    java.io.File f = getJavaFile().getParentFile();
    // A parent outside the file area yields null, which is mapped to "".
    String relPath = IvyFileUtil.calculateRelativePath(getBaseDir(), f);
    return relPath == null ? "" : relPath;
  }

  /**
   * File which represent the parent directory (relative to the file
   * area) if this file is not in the root directory
   *
   * @return parent directory as a {@link File} object, or this file (.) if this is the file area root
   * (useful to store files in the file area root)
   * @throws IOException
   *
   */
  @PublicAPI
  public File getParentFile() throws IOException
  {
    String parent = getParent();
    // The area root is its own parent, so createParent() never has to build a File outside the
    // area.
    if (relativePath.length() == 0 && parent.length() == 0)
    {
      return this;
    }
    return new File(parent, isTemporary);
  }

  /**
   * Relative path to this file/directory. <br>
   * Relative = Top folder is file area
   *
   * @return Path from the file area. Not beginning with {@link java.io.File#separator}
   */
  @PublicAPI
  public String getPath()
  {
    return relativePath;
  }

  /**
   * Complete path of the file object
   *
   * @return Absolute path including file area folder
   */
  @PublicAPI
  public String getAbsolutePath()
  {
    return getJavaFile().getAbsolutePath();
  }

  /**
   * Does the file really exists?
   *
   * @return true if the file foldername which this object represent really
   *         exists
   */
  @PublicAPI
  public boolean exists()
  {
    // Identity check so the sentinel never triggers a base dir lookup through toPath().
    if (this == UNINITIALIZED_FILE)
    {
      return false;
    }
    return Files.exists(toPath());
  }

  /**
   * Is this file a real file (not a directory)?
   *
   * @return true if the file which this object represent exists and is a file
   *         (but not a folder)
   */
  @PublicAPI
  public boolean isFile()
  {
    return getJavaFile().isFile();
  }

  /**
   * Is this file represent a folder
   *
   * @return true if the file which this object represent exists and is a
   *         folder (not a file)
   */
  @PublicAPI
  public boolean isDirectory()
  {
    return getJavaFile().isDirectory();
  }

  /**
   * If the file represent a directory, the list of filenames in this folder is returned. The subfolder for instance
   * is in the list, and no view/filter of the fileareas was done.
   * @return List of file names, or <code>null</code> if the file is not a directory or does not exist.
   */
  @PublicAPI
  public List<String> list()
  {
    String[] list = getJavaFile().list();
    // java.io.File.list() returns null for non-directories and on I/O errors.
    if (list == null)
    {
      return null;
    }
    List<String> result = List.create(String.class);
    result.addAll(Arrays.asList(list));
    return result;
  }

  /**
   * @return a list of File objects or null if this isn't a directory.
   * @throws IOException
   */
  @PublicAPI
  public List<File> listFiles() throws IOException
  {
    List<String> fileNames = list();
    if (fileNames == null)
    {
      return null;
    }
    List<File> result = List.create(File.class);
    // Children of the root get no leading separator. "/name" would count as absolute on Unix and
    // be rejected by the constructor.
    String extPath = (relativePath.length() == 0) ? "" : relativePath + java.io.File.separator;
    for (String name : fileNames)
    {
      // Children inherit the temporary flag of this directory.
      result.add(new File(extPath + name, isTemporary));
    }
    return result;
  }

  /**
   * Check for read rights for this file/folder.<br>
   * This is usually true, but it's possible to deny read-access in the
   * Rulesystem of java.
   *
   * @return true if read rights
   */
  @PublicAPI
  public boolean canRead()
  {
    return getJavaFile().canRead();
  }

  /**
   * Check for write rights for this file/folder.<br>
   * This is usually true, but it's possible to deny write-access in the
   * Rulesystem of java.
   *
   * @return true if write rights
   */
  @PublicAPI
  public boolean canWrite()
  {
    return getJavaFile().canWrite();
  }

  /**
   * Creates all directories of this file
   *
   * @return true if successful
   */
  @PublicAPI
  public boolean mkdir()
  {
    // Also creates missing parents. Returns false if the directory already exists.
    return getJavaFile().mkdirs();
  }

  /**
   * Creates a new empty File with this name
   *
   * @return true if successful, false if file already exists
   * @throws IOException if an I/O Error occur of if there are no permission to create or any parent of the file
   */
  @PublicAPI
  public boolean createNewFile() throws IOException
  {
    // java.io.File.createNewFile fails when the parent directory is missing, so the parent is
    // created first.
    createParent();
    return getJavaFile().createNewFile();
  }

  private void createParent() throws IOException
  {
    getParentFile().mkdir();
  }

  /**
   * Delete the corresponding file on the file area disk
   *
   * @return true if successful
   */
  @PublicAPI
  public boolean delete()
  {
    return getJavaFile().delete();
  }

  /**
   * Delete the corresponding file on the file area disk.
   * Deletes recursively directory and all subdirectories
   * @return true is the file/folder exists and is successfull deleted
   */
  @PublicAPI
  public boolean forceDelete()
  {
    Path path = toPath();
    if (!Files.exists(path))
    {
      return false;
    }
    PathUtils.delete(path);
    // Success is judged by whether the path is gone afterwards, not by PathUtils.delete.
    return !exists(); // deletion successful?
  }


  /**
   * Rename this file, only the file name will be changed.<br>
   * No Move to other directories
   *
   * @param newName
   *          new name of the file
   * @param override ignore if the file already exists and override existing file.
   * @return new File object
   * @throws IOException if the new name is illegal or the target file exists but <code>override == false</code>
   */
  @PublicAPI
  public File rename(String newName, boolean override) throws IOException
  {
    // Separators are rejected so a rename can only stay within the current directory.
    checkFileName(newName);
    String newPath = getParent();
    // Files in the root have parent "". Joining with a separator would produce an absolute path.
    if (newPath.length() == 0)
    {
      newPath = newName;
    }
    else
    {
      newPath = newPath + java.io.File.separator + newName;
    }
    // The renamed file stays in the same file area as this file.
    return move(new File(newPath, isTemporary), override);
  }

  private void checkFileName(String newName) throws IOException
  {
    if (newName == null || newName.length() == 0 || newName.indexOf('/') > -1 || newName.indexOf('\\') > -1)
    {
      throw new IOException(newName + " is an illegal FileName");
    }
  }

  /**
   * Move this file to a new location inside the Ivy file Area.<br>
   * New location is relative to file area.
   *
   * @param newPath new location of file, relative to the file fileArea.
   * @param override ignore if the file already exists and override existing
   *        file.
   * @return If move is successful the inital file will be deleted and this
   *         method returns the new File reference.<br>
   *         Otherwise the current File will be returned.
   * @throws IOException if the target file exists but <code>override == false</code>
   */
  @PublicAPI
  public File move(String newPath, boolean override) throws IOException
  {
    if (newPath == null)
    {
      throw new NullPointerException();
    }
    // The target built from a string is always non-temporary, even if this file is temporary.
    return move(new File(newPath), override);
  }

  /**
   * Move (rename) this file to the new File-Object.
   *
   * @param newFile must be a File inside this file area
   * @param override ignore if the file already exists and override existing
   *        file.
   * @return the new File if the move was successful, otherwise this File.
   * @throws IOException if the target file exists but <code>override == false</code>
   */
  @PublicAPI
  public File move(File newFile, boolean override) throws IOException
  {
    if (newFile.exists())
    {
      if (!override)
      {
        throw new IOException("File " + newFile.getPath() + " already exist");
      }
      // With override, an existing target (even a directory tree) is deleted before the copy
      // starts. If the copy then fails, the old target is already gone.
      newFile.forceDelete();
    }
    // The target was cleared above, so no overwrite is needed. The source is deleted only if the
    // target exists afterwards; otherwise this file is returned and the source is kept.
    copy(newFile, false, false);
    // Copying a directory creates only the empty target directory, so its content is copied too.
    if (isDirectory())
    {
      PathUtils.copyDirectory(toPath(), newFile.toPath());
    }
    return newFile.exists() && forceDelete() ? newFile : this;
  }

  /**
   * Copy this file to a new location inside the Ivy file Area.<br>
   * New location is relative to file area.
   *
   * @param newPath new location of file, relative to the file fileArea.
   * @param override ignore if file already exists and override exiting file
   * @param preserveFileDate Copied file date like this one or current date
   */
  @PublicAPI
  public void copy(String newPath, boolean override, boolean preserveFileDate) throws IOException
  {
    // Always resolved in the persistent file area.
    File newFile = new File(newPath);
    copy(newFile, override, preserveFileDate);
  }


  /**
   * Copy this file to a new File.<br>
   * Missing parent directories of the new file are created.
   *
   * @param newFile must be a File inside this file area
   * @param override ignore if the new file already exists and override exiting
   *        file.
   * @param preserveFileDate Copied file date like this one or current date
   * @throws IOException in case of problems
   */
  @PublicAPI
  public void copy(File newFile, boolean override, boolean preserveFileDate) throws IOException
  {
    // The existence check runs only without override. With override, replacement is left to the
    // copy options.
    if (!override)
    {
      if (newFile.exists())
      {
        throw new IOException("File " + newFile.getPath() + " already exists");
      }
    }
    // Missing parent directories of the target are created before copying.
    Path parent = newFile.getJavaFile().getParentFile().toPath();
    if (!Files.exists(parent))
    {
      Files.createDirectories(parent);
    }
    CopyOption[] options = IvyFileUtil.options(override, preserveFileDate);
    Files.copy(getJavaFile().toPath(), newFile.getJavaFile().toPath(), options);
  }

  /**
   * Any file in the Ivy file area can be marked as "temporary".<br>
   * This should mark the files which are not necessary for the execution of the
   * application. This can be temporary working files but also data files which
   * can be clean up when they get old.
   *
   * @return If this is a temporary file of the file area
   */
  @PublicAPI
  public boolean isTemporary()
  {
    return isTemporary;
  }

  /**
   * Makes this file persistent in the file area.<br>
   * @return a new File-Object to access the file in the non-temporary file fileArea directory.
   * @param overwrite ignore if the file already exists and override existing
   *        file.
   * @throws IOException in case of problems
   *
   */
  @PublicAPI
  public File makePersistent(boolean overwrite) throws IOException
  {
      return IvyFileUtil.makePersistent(this, overwrite);
  }

  /**
   * Converts the content of a text-file into a string.
   *
   * @return null if this is not a file, String with content if successful
   * @throws IOException if there is an error during reading / decoding the file
   *
   */
  @PublicAPI
  public String read() throws IOException
  {
    // A null encoding is passed through to IvyFileUtil.toCharset.
    return read(null);
  }
  /**
   * Converts the content of a text-file into a string.
   * @param encoding "ISO-8859-1" or "UTF-8"
   *
   * @return null if this is not a file, String with content if successful
   * @throws IOException if there is an error during reading / decoding the file
   *
   */
  @PublicAPI
  public String read(String encoding) throws IOException
  {
    java.io.File file = getJavaFile();
    // A missing file or a directory yields null instead of an exception.
    if (file.exists() && file.isFile())
    {
      return Files.readString(toPath(), IvyFileUtil.toCharset(encoding));
    }
    return null;
  }

  /**
   * Loads the content of this file in a binary byte array. This
   * has a big impact for large files on ivy engine memory.
   * Consider to use {@link File#dataStream} to stream
   * large files
   *
   * @return the binary content of the file, or null if file does not exist.
   * @throws IOException if an I/O error occurs reading from the stream.
   */
  @PublicAPI
  public Binary readBinary() throws IOException
  {
    java.io.File file = getJavaFile();
    if (file.exists() && file.isFile())
    {
      byte[] content = Files.readAllBytes(toPath());
      return new Binary(content);
    }
    return null;
  }

  /**
   * Write a text-file filled with the given string.
   *
   * @param content Contents of the file as a string
   * @throws IOException if there is an error during writing the file
   */
  @PublicAPI
  public void write(String content) throws IOException
  {
    write(content, null);
  }

  /**
   * Write a text-file filled with the given string in a specified encoding.
   *
   * @param content - Contents of the file as a string
   * @param encoding - "ISO-8859-1" or "UTF-8"
   * @throws IOException if there is an error during writing / encoding the file
   */
  @PublicAPI
  public void write(String content, String encoding) throws IOException
  {
    // Files.writeString with no options creates the file or truncates an existing one.
    createParent();
    Files.writeString(toPath(), content, IvyFileUtil.toCharset(encoding));
  }

  /**
   * create a file containing with the given binary
   *
   * @param content the binary content of the file
   * @throws IOException if an I/O error occurs writing to or creating the file
   */
  @PublicAPI
  public void writeBinary(Binary content) throws IOException
  {
    // Parents are created first, because Files.write does not create directories.
    createParent();
    Files.write(toPath(), content.toByteArray());
  }

  /**
   * Which other objects are equal to a file
   *
   * @param another another file object
   * @return true if the file object is equal to another file object
   */
  @Override
  @PublicAPI
  public boolean equals(Object another)
  {
    if (another == this)
    {
      return true;
    }

    if (another == null)
    {
      return false;
    }

    // Equality uses only relativePath and the temporary flag. Files built with different base dirs
    // via File(java.io.File, String) compare equal if those two match.
    if (another instanceof File)
    {
      File otherFile = (File)another;
      if (Objects.equals(this.relativePath, otherFile.relativePath))
      {
        if (Objects.equals(this.isTemporary, otherFile.isTemporary))
        {
          return true;
        }
      }
      return false;
    }
    else
    {
      return false;
    }
  }

  /**
   * Same handling for hashcode like equals.<br>
   * Returns the hashcode of its path and temporary flag
   */
  @Override
  @PublicAPI
  public int hashCode()
  {
    // Uses the same fields as equals, keeping the hashCode contract.
    return Objects.hash(relativePath, isTemporary);
  }

  /**
   * Timestamp when the file was changed last time (java file long)

   * @return Timestamp in ms, 0=the file does not exist
   */
  @PublicAPI
  public long lastModifiedMillis()
  {
    return getJavaFile().lastModified();
  }

  private Path toPath()
  {
    return getJavaFile().toPath();
  }

  /**
   * timestamp of when the file was changed last time
   * @return DateTime, null if the file does not exist
   */
  @PublicAPI
  public DateTime lastModified()
  {
    long millis = getJavaFile().lastModified();
    // java.io.File.lastModified() returns 0 both for a missing file and on I/O errors; both become
    // null.
    return millis == 0 ? null : new DateTime(new java.util.Date(millis));
  }

  /**
   * @return new {@link File} object with the same values as the
   *         original
   */
  @PublicAPI
  @Override
  public File clone()
  {
    // The sentinel is returned as-is so identity checks such as in exists() keep matching it.
    if (this==UNINITIALIZED_FILE)
    {
      return this;
    }
    try
    {
      // Shallow copy: the cached baseDir and javaFile are shared. java.io.File instances are
      // immutable.
      return (File)super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      //This should not happen...
      return this;
    }
  }

  /**
   * @return {@link #clone()}
   */
  @Override
  @PublicAPI
  public File deepClone()
  {
    return clone();
  }

  /**
   * Print out the path.
   *
   * @return the path of the file
   */
  @Override
  @PublicAPI
  public String toString()
  {
    return relativePath + (isTemporary ? " (temporary)" : "");
  }

  /**
   * @return {@link DataStream} which can read file data. Content type is evaluated.
   */
  public DataStream dataStream()
  {
    String name = getName();
    // The content is given as a method reference, not an open stream; each call of stream() opens
    // a new InputStream.
    return DataStreamImpl.create()
      .name(name)
      .contentType(MimeTypeEvaluator.ofFilename(name))
      .content(this::stream)
      .toDataStream();
  }

  private InputStream stream()
  {
    try
    {
      return Files.newInputStream(toPath());
    }
    catch (IOException ex)
    {
      // Wrapped because a method reference to a supplier cannot throw the checked IOException.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitFile(this);
  }

}
