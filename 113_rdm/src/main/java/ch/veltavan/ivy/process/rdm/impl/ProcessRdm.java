/*
 * Base process data model that derives its name, namespace, group and paths from where its file is
 * stored, and writes the process JSON. getPath caches its result in callByNamePath on first use,
 * and getProcessGroup builds on that path. writeJson serializes with the line separator currently
 * set, so setLineSeparator has to come before a write to affect it. After a write it records the
 * latest process format as the current version.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IPath;

/**
 * TODO XXX missing equals/hashCode (overriding preferred)
 */
public abstract class ProcessRdm extends AbstractSavableResourceDataModel implements IProcess
{
  /**
   * Filled lazily by getPath; it stays null, and is recomputed on every call, when the file does
   * not sit under a processes folder with a .p.json suffix.
   */
  private String callByNamePath;
  protected String lineSeparator;
  protected JsonVersion formatVersion;

  public ProcessRdm(IDataModelStorage resource, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(resource, (AbstractResourceDataModelProvider) provider);
  }

  @Override
  public String getProcessGroup()
  {
    String path = getPath();
    if (path == null)
    {
      // A null path means getPath found no processes prefix or no .p.json suffix, e.g. a file
      // under src_hd.
      return "User Dialog Processes"; // TODO XXX Translation
    }
    if (path.indexOf('/') < 0)
    {
      return "Main Processes"; // TODO XXX Translation
    }
    // For "bx20s_all/CallableSubTest" the group is "bx20s_all"; a path without a slash was already
    // handled above.
    return getPath().substring(0, getPath().lastIndexOf('/'));
  }

  @Override
  public String getName()
  {
    if (getStorage().isResource())
    {
      String name = getStorage().getResource().getName();
      if (name.endsWith(ProcessNameExtensions.EXTENSION))
      {
        // For "MyProc.p.json" this gives "MyProc"; the suffix check is case-sensitive, unlike
        // ProcessNameExtensions.isProcess.
        return name.substring(0, name.length() - ProcessNameExtensions.EXTENSION.length());
      }
    }
    return getStorage().getName();
  }

  @Override
  public String getNamespace()
  {
    if (getStorage().isResource())
    {
      IPath path = getStorage().getProjectRelativePath();
      // Drops the top folder and the file name: "src_hd/a/b/Proc.p.json" gives "a/b".
      IPath processPath = path.removeFirstSegments(1).removeLastSegments(1);
      return processPath.toPortableString();
    }
    return "unknown";
  }

  /**
   * e.g. bx20s_all/CallableSubTest
   */
  @Override
  public String getPath()
  {
    if (callByNamePath == null)
    {
      this.callByNamePath = getProcessPath(this);
    }
    return callByNamePath;
  }

  private static String getProcessPath(IProcess process)
  {
    IPath processPath = process.getStorage().getProjectRelativePath();
    // The folder name is matched ignoring case, while the extension check below is case-sensitive.
    if ("processes".equalsIgnoreCase(processPath.segment(0)))
    {
      String path = processPath.removeFirstSegments(1).toPortableString();
      if (path.endsWith(ProcessNameExtensions.EXTENSION))
      {
        path = Strings.CS.removeEnd(path, ProcessNameExtensions.EXTENSION);
        return path;
      }
    }
    return null;
  }

  @Override
  public String getRequestPath()
  {
    // Drops three segments (leading empty, project, top folder). The extension is cut: ".p.json"
    // as a whole, otherwise the text after the last dot.
    String path = getStorage().getFullPath().toString(); // /SomeProject/src_hd/process/ProcessAWebService
    // returns the "url" for this process -> Call elements + jump elements
    // set ? could be multiple entries:
    // - /SomeProject/JsfProcessAWebService
    // - /AnotherProject/JsfProcessAWebservice
    int pos = path.indexOf('/');
    path = path.substring(pos + 1);
    // SomeProject/src_hd/process/ProcessAWebService

    pos = path.indexOf('/');
    path = path.substring(pos + 1);
    // src_hd/process/ProcessAWebService

    pos = path.indexOf('/');
    path = path.substring(pos + 1);
    // process/ProcessAWebService

    pos = path.endsWith(PROCESSFILE_EXTENSION) ? path.length() - PROCESSFILE_EXTENSION.length() : path.lastIndexOf('.');
    // pos is -1 only when there is no dot at all, and the path is then kept whole;
    // "process/Foo.p.json" becomes "process/Foo".
    if (pos >= 0)
    {
      path = path.substring(0, pos);
    }
    return path;
  }

  @Override
  public int countProcessElements()
  {
    // findDeep also descends into grouped elements, which is what makes this count include them.
    return getModel().search().findDeep().size();
  }

  public JsonVersion getJsonVersion()
  {
    return this.formatVersion;
  }

  public void setLineSeparator(String lf)
  {
    this.lineSeparator = lf;
  }

  @Override
  public String getType()
  {
    return getModel().getDataType().fullQualifiedName();
  }

  protected void writeJson(OutputStream out, ObjectNode root) throws IOException
  {
    String json = new JsonProcSerializer().lineFeed(lineSeparator).serialize(root);
    out.write(json.getBytes(StandardCharsets.UTF_8));
    // Marks the content as the latest format, whatever version it was read in.
    this.formatVersion = ProcessVersion.LATEST;
    out.flush();
  }

}
