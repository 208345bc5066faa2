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
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides means to work with files in a secure way.
 * Handles physical paths and perform basic operations like creating, reading, writing and deleting of files.
 */
@PublicAPI
@Mutable(false)
public class File implements IIvyDataObject, DataStreamProvider {
  /**
   * Assigned in the static block because the constructor declares IOException. It is built without
   * resolving a base directory, so loading this class does not touch the file system.
   */
  final static public File UNINITIALIZED_FILE;

  private static final long serialVersionUID = 1L;

  private final String relativePath;

  private final boolean isTemporary;
  /**
   * baseDir and javaFile are not final because instances created without initialization fill them
   * lazily in getBaseDir() and getJavaFile().
   */
  private java.io.File baseDir;
  private java.io.File javaFile;

  static {
    try {
      UNINITIALIZED_FILE = new File("", false, false);
    } catch (IOException ex) {
      throw new RuntimeException("Could not initialize default file", ex);
    }
  }

  /**
   * Create a File object pointing to the base directory of the non temporary file area.
   */
  @PublicAPI
  public File() throws IOException {
    this("");
  }

  /**
   * Create a non temporary File object with the given relative path in the non temporary file area
   *
   * @param path Relative path of the new file
   * @throws IOException File location is not valid
   */
  @PublicAPI
  public File(String path) throws IOException {
    this(path, false);
  }

  /**
   * Create a File object with the given relative path in the temporary or non temporary file area
   *
   * @param path Relative path of the new file
   * @param temporary If true, create a temporary file
   * @throws IOException File location is not valid
   */
  @PublicAPI
  public File(String path, boolean temporary) throws IOException {
    this(path, temporary, true);
  }

  /**
   * With initializeJavaFile false, the path is stored as given, without the absolute-path or
   * outside-area checks and without creating the base directory.
   */
  File(String path, boolean temporary, boolean initializeJavaFile) throws IOException {
    isTemporary = temporary;
    if (initializeJavaFile) {
      baseDir = IvyFileUtil.baseDir(isTemporary);
      if (baseDir != null) {
        // The result of mkdirs() is ignored; an already existing directory is fine.
        baseDir.mkdirs();
      }
      // A null or empty path denotes the file area directory itself, with relative path "".
      if (path == null || path.length() == 0) {
        relativePath = "";
        javaFile = baseDir;
        return;
      }
      // Absolute paths are rejected before resolving. Relative paths that escape the area, e.g.
      // with "..", make the calculation below return null.
      if (new java.io.File(path).isAbsolute()) {
        throw new IOException("Absolute paths are not permitted as init argument");
      }
      java.io.File jFile = new java.io.File(baseDir, path);
      // The stored path is the one computed against the base directory, not the raw argument.
      relativePath = IvyFileUtil.calculateRelativePath(baseDir, jFile);
      if (relativePath == null) {
        throw new IOException("File location is not valid (outside file area)");
      }
      javaFile = jFile;
    } else {
      relativePath = path;
      javaFile = null;
      baseDir = null;
    }
  }

  /**
   * Creates a non temporary file relative to the given base directory.
   *
   * @param baseDir base directory of the file
   * @param path path relative to the base directory
   */
  public File(java.io.File baseDir, String path) {
    // This constructor performs no absolute-path or outside-area check and does not create the
    // base directory.
    this.isTemporary = false;
    this.baseDir = baseDir;
    this.relativePath = IvyFileUtil.normalizePath(path);
    this.javaFile = new java.io.File(baseDir, path);
  }

  /**
   * Get the wrapped java.io.File for this file object
   * @return the wrapped java.io.File
   */
  @PublicAPI
  public java.io.File getJavaFile() {
    // Resolved once on first use; this happens for instances created without initialization.
    if (javaFile == null) {
      javaFile = new java.io.File(getBaseDir(), relativePath);
    }
    return javaFile;
  }

  private java.io.File getBaseDir() {
    if (baseDir == null) {
      baseDir = IvyFileUtil.baseDir(isTemporary);
      if (baseDir != null) {
        baseDir.mkdirs();
      }
    }
    return baseDir;
  }

  /**
   * Gets the file name
   *
   * @return the file name
   */
  @PublicAPI
  public String getName() {
    // The area directory itself has the name "" rather than the name of the base directory.
    if (StringUtils.isEmpty(relativePath)) {
      return "";
    }
    return getJavaFile().getName();
  }

  /**
   * Gets the relative path of a parent directory.<br/>
   * Return an empty String if this File represents no file area entry
   * or the parent of this File is the file area directory.
   *
   * @return the relative parent path
   */
  @PublicAPI
  public String getParent() {
    java.io.File parent = getJavaFile().getParentFile();
    // A parent outside the area, as for the area directory itself, gives a null result, mapped to
    // "".
    String relPath = IvyFileUtil.calculateRelativePath(getBaseDir(), parent);
    return relPath == null ? "" : relPath;
  }

  /**
   * Gets the parent of this file object.
   *
   * @return the parent (this File object if this File represents no file area entry;
   *         a File for the file area directory if the parent of this File is the file area directory).
   * @throws IOException
   */
  @PublicAPI
  public File getParentFile() throws IOException {
    String parent = getParent();
    // The area directory is its own parent. Any other parent is a new File in the same area and
    // goes through the constructor checks again.
    if (relativePath.length() == 0 && parent.length() == 0) {
      return this;
    }
    return new File(parent, isTemporary);
  }

  /**
   * Gets the relative path to this file object
   *
   * @return The relative path to this file object
   */
  @PublicAPI
  public String getPath() {
    return relativePath;
  }

  /**
   * Gets the absolute path to this file object file area path
   *
   * @return the absolute path to this file object file area path
   */
  @PublicAPI
  public String getAbsolutePath() {
    return getJavaFile().getAbsolutePath();
  }

  /**
   * Checks if this file or directory exists.
   *
   * @return <code>true</code> if this file or directory exists, <code>false</code> otherwise
   */
  @PublicAPI
  public boolean exists() {
    // The constant reports false without resolving a base directory.
    if (this == UNINITIALIZED_FILE) {
      return false;
    }
    return Files.exists(toPath());
  }

  /**
   * Checks whether this file object represents a normal file
   *
   * @return <code>true</code> if the file exists and is a normal file. Returns false in all other cases (Directory, does not exist).
   */
  @PublicAPI
  public boolean isFile() {
    return getJavaFile().isFile();
  }

  /**
   * Checks whether this file object represents a directory
   *
   * @return <code>true</code> if the file exists and is a directory. Returns false in all other cases (File, does not exist).
   */
  @PublicAPI
  public boolean isDirectory() {
    return getJavaFile().isDirectory();
  }

  /**
   * Returns a list of strings naming the files and directories in the directory denoted by this File object.
   *
   * @return a list of strings naming the files and directories in the directory denoted by this File object. Returns <code>null</code> if this file object is not a directory.
   */
  @PublicAPI
  public List<String> list() {
    String[] list = getJavaFile().list();
    if (list == null) {
      return null;
    }
    List<String> result = List.create(String.class);
    result.addAll(Arrays.asList(list));
    return result;
  }

  /**
   * Retrieves a list of all child files and directories contained in the directory represented by this File object. Returns <code>null</code> if this object doesn't represent a directory.
   * Elements in the list are of type ch.veltavan.ivy.scripting.objects.File
   *
   * @return a List containing reference to abstract pathnames denoting the files and directories in this directory or <code>null</code> if this File does not represent a directory.
   * @throws IOException
   */
  @PublicAPI
  public List<File> listFiles() throws IOException {
    List<String> fileNames = list();
    if (fileNames == null) {
      return null;
    }

    List<File> result = List.create(File.class);
    // No separator is added for the area directory, so its children get bare names. Inside "docs",
    // "a.txt" becomes "docs/a.txt" on Unix.
    String extPath = relativePath.length() == 0 ? "" : relativePath + java.io.File.separator;
    for (String name : fileNames) {
      result.add(new File(extPath + name, isTemporary));
    }
    return result;
  }

  /**
   * Checks whether this file object represents a file that can be read through {@link #read}
   *
   * @return <code>true</code> if the file exists and can be read. Returns <code>false</code> in all other cases.
   */
  @PublicAPI
  public boolean canRead() {
    return getJavaFile().canRead();
  }

  /**
   * Checks whether this file object represents a file that can be written through a write method (like {@link #write}, {@link #createNewFile}, {@link #move} etc.)
   *
   * @return <code>true</code> if the file exists and can be written. Returns <code>false</code> in all other cases.
   */
  @PublicAPI
  public boolean canWrite() {
    return getJavaFile().canWrite();
  }

  /**
   * Makes a new directory with this file object.<br/>
   * Base directories will made if they dont exist.
   *
   * @return <code>true</code> if the directory has been created.
   *         Returns <code>false</code> if creation failed or directory already existed.
   */
  @PublicAPI
  public boolean mkdir() {
    // mkdirs() also creates missing parents; it returns false when the directory already exists.
    return getJavaFile().mkdirs();
  }

  /**
   * Creates a empty file for this file object.<br/>
   * Base directories will made if they dont exist.
   *
   * @return <code>true</code> if the file has been made. Returns <code>false</code> if file already existed.
   * @throws IOException i/o failure occurs
   */
  @PublicAPI
  public boolean createNewFile() throws IOException {
    // Parents are created first because java.io.File.createNewFile throws IOException when the
    // parent directory is missing.
    createParent();
    return getJavaFile().createNewFile();
  }

  /**
   * Creates the parent directory for this java.io.File object
   * @throws IOException
   */
  private void createParent() throws IOException {
    // For the area directory, getParentFile() returns this, so the area directory itself is
    // created.
    getParentFile().mkdir();
  }

  /**
   * Deletes this file object. Empty directories will be deleted too.
   *
   * @return <code>true</code> if the file or directory has been deleted.
   *         Returns <code>false</code> if deletion failed.
   */
  @PublicAPI
  public boolean delete() {
    return getJavaFile().delete();
  }

  /**
   * Forces deleting a file or directory. Deletes also non-empty directories.
   *
   * @return <code>true</code> if the file or directory has been deleted.
   */
  @PublicAPI
  public boolean forceDelete() {
    Path path = toPath();
    // A missing path returns false without attempting a delete.
    if (!Files.exists(path)) {
      return false;
    }

    PathUtils.delete(path);
    // Success is judged by checking existence again, not by any result of the delete call.
    return !exists();
  }

  /**
   * Renames this file with the given <code>newName</code> and
   * returns the new File object.
   *
   * @param newName new name of this File
   * @param override If true, overwrites any existing File with the same name
   * @return Returns the new file object
   * @throws IOException If a new file object cannot be generated (e.g. destination exists)
   */
  @PublicAPI
  public File rename(String newName, boolean override) throws IOException {
    checkFileName(newName);
    String newPath = getParent();
    if (newPath.length() == 0) {
      newPath = newName;
    } else {
      newPath += java.io.File.separator + newName;
    }
    // A rename is a move inside the same parent directory, in the same file area as this file.
    return move(new File(newPath, isTemporary), override);
  }

  private void checkFileName(String newName) throws IOException {
    // The name must be non-empty and free of '/' and '\', so it cannot leave the parent directory.
    // A null name gives the message "null is an illegal FileName".
    if (newName != null && newName.length() != 0 && newName.indexOf('/') <= -1 && newName.indexOf('\\') <= -1) {
      return;
    }
    throw new IOException(newName + " is an illegal FileName");
  }

  /**
   * Moves this file to a new <code>newPath</code> and
   * returns the new File object.
   *
   * @param newPath path of this new File (relative path)
   * @param override if true an existing file will be overwritten
   * @return new File object
   * @throws IOException if path already exists
   * @throws NullPointerException if path is null
   */
  @PublicAPI
  public File move(String newPath, boolean override) throws IOException {
    if (newPath == null) {
      throw new NullPointerException();
    }
    // File(String) is always non-temporary, so a path target lands in the persistent area even if
    // this file is temporary.
    return move(new File(newPath), override);
  }

  /**
   * Moves this file to a new <code>newFile</code> and
   * returns the new File object.
   *
   * @param newFile new File
   * @param override if true an existing File will be overwritten
   * @return The new file object
   * @throws IOException if path already exists
   * @throws NullPointerException if path is null
   */
  @PublicAPI
  public File move(File newFile, boolean override) throws IOException {
    // An existing target is removed first when overriding, which lets the copy below run with
    // override false.
    if (newFile.exists()) {
      if (override) {
        newFile.forceDelete();
      } else {
        throw new IOException("File " + newFile.getPath() + " already exist");
      }
    }

    // A move is a copy followed by deleting the source. If the source cannot be deleted, both
    // files remain and this object is returned.
    copy(newFile, false, false);
    if (isDirectory()) {
      copyDirectoryContent(newFile.toPath());
    }
    if (newFile.exists()) {
      if (forceDelete()) {
        return newFile;
      }
    }
    return this;
  }

  /**
   * Copies this file to the destination file denoted by <code>newPath</code>.
   *
   * @param newPath Destination Filename (relative path)
   * @param override If true, overwrites any existing File with the same name
   * @param preserveFileDate Sets the last modification date
   * @throws IOException The copy process failed (see message text)
   */
  @PublicAPI
  public void copy(String newPath, boolean override, boolean preserveFileDate) throws IOException {
    copy(new File(newPath), override, preserveFileDate);
  }

  /**
   * Copies this file to the destination file denoted by <code>newFile</code>.
   *
   * @param newFile Destination Filename
   * @param override If true, overwrites any existing File with the same name
   * @param preserveFileDate sets the last modification date
   * @throws IOException The copy process failed (see message text)
   */
  @PublicAPI
  public void copy(File newFile, boolean override, boolean preserveFileDate) throws IOException {
    // Checked explicitly so an existing target fails with this message when overriding is off.
    if (!override && newFile.exists()) {
      throw new IOException("File " + newFile.getPath() + " already exists");
    }
    // Missing directories above the target are created so that the copy does not fail on them.
    Path parent = newFile.getJavaFile().getParentFile().toPath();
    if (!Files.exists(parent)) {
      Files.createDirectories(parent);
    }
    CopyOption[] options = IvyFileUtil.options(override, preserveFileDate);
    Files.copy(getJavaFile().toPath(), newFile.getJavaFile().toPath(), options);
  }

  /**
   * Checks, if this file object is a temporary file
   *
   * @return <code>true</code> if this file object is a temporary file
   */
  @PublicAPI
  public boolean isTemporary() {
    return isTemporary;
  }

  /**
   * Makes this file persistent by bringing it into the non-temporary file area.
   *
   * @param overwrite Set to <code>true</code> to overwrite an existing non-temporary file
   * @return Reference to a non-temporary <code>File</code>
   * @throws IOException Persistent file already exists and can't be overwritten (<code>overwrite</code>==<code>false</code>)
   *         or the copy process failed
   */
  @PublicAPI
  public File makePersistent(boolean overwrite) throws IOException {
    return IvyFileUtil.makePersistent(this, overwrite);
  }

  /**
   * Reads the entire file with the default encoding into a String and returns this String.
   *
   * @return entire content of the file as String, or <code>null</code> if the file does not exist
   * @throws IOException If a read error occurred
   */
  @PublicAPI
  public String read() throws IOException {
    return read(null);
  }

  /**
   * Reads the entire file with specified encoding into a String and returns this String.
   *
   * @param encoding encoding used to read content, <code>null</code> means the default encoding
   * @return entire content of the file as String, or <code>null</code> if the file does not exist
   * @throws IOException If a read error occurred
   */
  @PublicAPI
  public String read(String encoding) throws IOException {
    java.io.File file = getJavaFile();
    // A missing file or a directory returns null instead of throwing.
    if (!(file.exists() && file.isFile())) {
      return null;
    }

    return Files.readString(toPath(), IvyFileUtil.toCharset(encoding));
  }

  /**
   * Reads the entire file into a binary object.
   *
   * @return entire content of the file, or <code>null</code> if the file does not exist
   * @throws IOException If a read error occurred
   */
  @PublicAPI
  public Binary readBinary() throws IOException {
    java.io.File file = getJavaFile();
    if (!(file.exists() && file.isFile())) {
      return null;
    }
    byte[] content = Files.readAllBytes(toPath());
    return new Binary(content);
  }

  /**
   * Write the String <code>content</code> into the file using the default encoding.
   *
   * @param content The content which gets written to the file.
   * @throws IOException If the data cannot be written to the file
   */
  @PublicAPI
  public void write(String content) throws IOException {
    write(content, null);
  }

  /**
   * Write the String <code>content</code> into the file using specified encoding
   *
   * @param content The content which gets written to the file.
   * @param encoding encoding used to write content, <code>null</code> means the default encoding
   * @throws IOException If the data cannot be written to the file
   */
  @PublicAPI
  public void write(String content, String encoding) throws IOException {
    // The parent is created first so writing into a new subdirectory works. Files.writeString
    // creates the file or truncates existing content.
    createParent();
    Files.writeString(toPath(), content, IvyFileUtil.toCharset(encoding));
  }

  /**
   * Writes the binary object into the file.
   *
   * @param content The binary object which gets written to the file.
   * @throws IOException If the data cannot be written to the file
   */
  @PublicAPI
  public void writeBinary(Binary content) throws IOException {
    // As in write(), the parent directory is created first. A null content throws
    // NullPointerException.
    createParent();
    Files.write(toPath(), content.toByteArray());
  }

  /**
   * @param another to compare with
   * @return <code>true</code> if and only if <code>another</code> != <code>null</code> and file represent the same relative path and are both non/temporary.
   */
  @PublicAPI
  @Override
  public boolean equals(Object another) {
    if (another == this) {
      return true;
    }
    if (another == null) {
      return false;
    }
    // Only the relative path and the temporary flag count; the base directory is ignored. Two
    // files built with File(baseDir, path) from different base directories but the same path are
    // equal.
    if (another instanceof File otherFile) {
      if (!Objects.equals(relativePath, otherFile.relativePath) ||
              !Objects.equals(isTemporary, otherFile.isTemporary)) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Hashcode is based on relativePath and isTemporary.
   *
   * @return a hash code value for this object.
   * @see Object#hashCode()
   */
  @PublicAPI
  @Override
  public int hashCode()
  {
    return Objects.hash(relativePath, isTemporary);
  }

  /**
   * @return number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this file object. 0 if file does not exist.
   */
  @PublicAPI
  public long lastModifiedMillis() {
    // java.io.File.lastModified returns 0 for a missing file.
    return getJavaFile().lastModified();
  }

  private Path toPath() {
    return getJavaFile().toPath();
  }

  private void copyDirectoryContent(Path target) throws IOException {
    Path source = toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path p : (Iterable<Path>) paths::iterator) {
        if (!p.equals(source)) {
          Files.copy(p, target.resolve(source.relativize(p)));
        }
      }
    }
  }

  /**
   * @return the date and time when this file was last modified or null when the date is not set.
   */
  @PublicAPI
  public DateTime lastModified() {
    long l = getJavaFile().lastModified();
    // 0, meaning missing or unknown, is mapped to null.
    return (l == 0) ? null : new DateTime(new java.util.Date(l));
  }

  /**
   * Returns a clone of this file object.<br/>
   * If this = {@link #UNINITIALIZED_FILE}, this file object will be returned
   *
   * @return new cloned file object
   */
  @PublicAPI
  @Override
  public File clone() {
    // The constant keeps its identity when cloned.
    if (this == UNINITIALIZED_FILE) {
      return this;
    }
    try {
      // Shallow copy: the clone shares the cached baseDir and javaFile references.
      File f = (File) super.clone();
      return f;
    } catch (CloneNotSupportedException ex) {
      // If cloning is refused, the same instance is returned.
      return this;
    }
  }

  /**
   * Returns a clone of this file object.<br/>
   * If this = {@link #UNINITIALIZED_FILE}, this file object will be returned
   *
   * @return new cloned file object
   */
  @PublicAPI
  @Override
  public File deepClone() {
    return this.clone();
  }

  @Override
  @PublicAPI
  public String toString() {
    return relativePath + (isTemporary ? " (temporary)" : "");
  }

  @Override
  public DataStream dataStream() {
    String name = getName();

    // The content is opened through stream(), which opens a new stream on each call.
    return DataStreamImpl.create().name(name)
            .contentType(MimeTypeEvaluator.ofFilename(name))
            .content(this::stream)
            .toDataStream();
  }

  private InputStream stream() {
    try {
      return Files.newInputStream(toPath());
    } catch (IOException ex) {
      // The IOException is rethrown unchecked because stream() declares no checked exceptions.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception {
    return visitor.visitFile(this);
  }

}
