/*
 * Copies a data class file to a new target file and rewrites the stored simple name and namespace
 * so they match where the target sits in the project. The new identifier comes from the target's
 * path. The constructor checks the target and caches that identifier. The base class then passes
 * the source text through modifyContent, which loads the model, renames it and writes it back with
 * the original line feeds.
 */
package ch.veltavan.ivy.scripting.dataclass.resource;

import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;
import ch.veltavan.util.serialization.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class DataClassCopy extends AbstractCopyAndModifyResourceCreator
{
  private final IDataClass dataClass;
  private String targetDataClassId;

  private static final DataClassSerializer SERIALIZER = DataClassSerializer.builder().build();

  public DataClassCopy(IDataClass source, IFile target)
  {
    // The source's resource is cast to IFile, so the source must be backed by a file.
    super((IFile) source.getResource(), target, "UTF-8");
    // The check ignores case, so a target ending in ".D.JSON" is also accepted.
    if (!DataClassFileExtensions.isDataClass(target))
    {
      throw new IllegalArgumentException("File "+target+" is not a data class resource");
    }
    dataClass = source;
    // Called here so that a target path that cannot be turned into an identifier fails during
    // construction.
    getNewDataClassIdentifier(); // compute and cache the target identifier
  }

  @Override
  protected String modifyContent(String content)
  {
    var newDataclassId = getNewDataClassIdentifier();
    var oldName = dataClass.getSimpleName();
    var oldNamespace = dataClass.getNamespace();
    var newName = ClassUtils.getShortClassName(newDataclassId);
    var newNamespace = ClassUtils.getPackageName(newDataclassId);
    // If the target keeps the same name and namespace, the text is returned unchanged and is never
    // re-serialized.
    if (oldName.equals(newName) && oldNamespace.equals(newNamespace))
    {
      return content;
    }
    var bytes = content.getBytes(StandardCharsets.UTF_8);
    // Detected from the original bytes so the rewritten file keeps the source's line separators.
    var lineFeed = SerializationUtil.evalLineFeed(bytes);
    DataClassModel model;
    try(var in = new ByteArrayInputStream(bytes))
    {
      model = SERIALIZER.load(in).model();
    }
    catch (IOException ex)
    {
      // IOException is wrapped because modifyContent cannot throw checked exceptions.
      throw new RuntimeException("Failed to load data class model '" + dataClass.getName() + "'", ex);
    }
    model.setSimpleName(newName);
    model.setNamespace(newNamespace);
    try (var out = new ByteArrayOutputStream())
    {
      SERIALIZER.write(out, model, lineFeed);
      return out.toString(StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to write data class model '" + dataClass.getName() + "'", ex);
    }
  }

  public String getNewDataClassIdentifier()
  {
    // Computed once and cached. Changing the target afterwards does not change the identifier.
    if (targetDataClassId == null)
    {
      String name = DataClassFileExtensions.removeDataClassFileExtension(getTarget().getName());
      // The first segment (the project folder holding the classes) and the file name are dropped.
      // For example, "dataclasses/com/acme/Order.d.json" gives the path "com/acme", which becomes
      // namespace "com.acme" and id "com.acme.Order".
      IPath targetPath = getTarget().getProjectRelativePath().removeFirstSegments(1).removeLastSegments(1);
      String namespace = targetPath.toString().replace('/', '.');
      targetDataClassId = namespace + '.' + name;
    }
    return targetDataClassId;
  }
  
}
