/*
 * Copies a source workspace file to a target path, makes the target writable, reads the copy as
 * text, lets a subclass transform that text and writes the result back to the target.
 * createResourcesInternal runs these steps in that fixed order, because reading and writing act on
 * the target, so the copy must exist and be writable first. Text is decoded and encoded with the
 * given encoding, or with the platform default charset when it is null. The one-argument
 * modifyContent is the one called, and by default it forwards to the monitor form with a
 * NullProgressMonitor, so overriding either form takes effect.
 */
package ch.veltavan.ivy.resource;

import ch.veltavan.eclipse.util.EclipseResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractCopyAndModifyResourceCreator extends AbstractResourceCreator
{

  private final IFile source;
  private final IFile target;
  private final String encoding;

  public AbstractCopyAndModifyResourceCreator(IFile source, IFile target, String encoding)
  {
    this.source = source;
    this.target = target;
    this.encoding = encoding;
  }

  /**
   * @param taskName name of the copy task; the copy reports no progress, so it is not shown
   */
  public AbstractCopyAndModifyResourceCreator(IFile source, IFile target, String encoding, String taskName)
  {
    this(source, target, encoding);
  }

  /**
   * Creators written in the monitor form override {@link #modifyContent(String, IProgressMonitor)} instead.
   */
  protected String modifyContent(String toModify)
  {
    return modifyContent(toModify, new NullProgressMonitor());
  }

  /**
   * @return the content unmodified unless a creator overrides this or {@link #modifyContent(String)}
   */
  protected String modifyContent(String toModify, IProgressMonitor monitor)
  {
    return toModify;
  }

  @Override
  protected IResource[] createResourcesInternal() throws Exception
  {
    copy();
    makeTargetWritable();
    String content = readContent();
    content = modifyContent(content);
    writeContent(content);
    return new IResource[] { target };
  }

  private void writeContent(String content) throws IOException, CoreException
  {
    if (encoding == null)
    {
      // A null encoding falls back to the platform default, as readContent does, so the text is
      // encoded with the same charset it was decoded with.
      try (var in = new ByteArrayInputStream(content.getBytes(Charset.defaultCharset())))
      {
        // Force is true, so the write goes ahead even when the workspace is out of sync with the
        // file system; no local history is kept.
        target.setContents(in, true, false, null);
      }
    }
    else
    {
      try (var in = new ByteArrayInputStream(content.getBytes(encoding)))
      {
        target.setContents(in, true, false, null);
      }
    }
  }

  private String readContent() throws CoreException, IOException
  {
    try (var in = target.getContents())
    {
      if (encoding == null)
      {
        return new String(in.readAllBytes(), Charset.defaultCharset());
      }
      else
      {
        return new String(in.readAllBytes(), encoding);
      }
    }
  }

  private void copy() throws CoreException
  {
    EclipseResourceUtil.createParents(target, true, true);
    // Eclipse's copy fails when a resource already exists at the target path, and createResources
    // passes that CoreException on unchanged.
    source.copy(target.getFullPath(), true, new NullProgressMonitor());
  }

  private void makeTargetWritable() throws CoreException
  {
    ResourceAttributes attributes = target.getResourceAttributes();
    // Without attributes there is no read-only flag to clear, so the step is skipped.
    if (attributes == null)
    {
      return;
    }
    attributes.setReadOnly(false);
    target.setResourceAttributes(attributes);
  }

  protected IFile getTarget()
  {
    return target;
  }

  protected IFile getSource()
  {
    return source;
  }
}
