/*
 * Converts legacy ".ivyClass" data class files under the project's "dataclasses" and "src_hd"
 * folders as conversion step 114005. handleMembers walks each folder recursively and passes every
 * file to convertDataClass. That method parses the file with IvyScriptParser and puts "@" in front
 * of each class and field annotation. It then serializes the model with the shared SERIALIZER
 * using the parser's line separator and writes the result into the same folder under the class's
 * simple name. The source is deleted only after that write succeeds. Failures are logged per file
 * or per folder instead of stopping the conversion.
 */
package ch.veltavan.ivy.project.conversion.v114005;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

import lombok.SneakyThrows;

public class DataClassToJsonConversion  implements ProjectConversion
{

  private static final DataClassSerializer SERIALIZER = DataClassSerializer.builder().build();

  @Override
  public String name()
  {
    return "Convert Data Classes to JSON";
  }

  public int version()
  {
    return 114005;
  }

  @Override
  public void convert(ProjectConversionContext ctx)
  {
    run(ctx, "dataclasses");
    run(ctx, "src_hd");
  }

  private static void run(ProjectConversionContext ctx, String folderName)
  {
    var folder = ctx.project().fs().root().folder(folderName);

    if (folder.exists())
    {
      handleMembers(folder, ctx);
    }
    else
    {
      ctx.log().info(folder + " does not exist. Nothing to convert.");
    }
  }

  private static void handleMembers(FolderResource folder, ProjectConversionContext context)
  {
    try
    {
      // An exception escaping convertDataClass ends the loop for this folder only; a parent
      // folder's loop goes on, because each recursive call catches its own failures.
      for (Resource member : folder.resources().toList())
      {
        if (member instanceof FolderResource)
        {
          handleMembers((FolderResource) member, context);
        }
        else if (member instanceof FileResource)
        {
          convertDataClass((FileResource) member, folder, context);
        }
      }
    }
    catch (Exception ex)
    {
      context.log().error("Failed to convert data classes in '" + folder.path() + "'", ex);
    }
  }


  @SneakyThrows
  private static void convertDataClass(FileResource originalFile, FolderResource parentFolder, ProjectConversionContext context)
  {
    if (!hasPreLe114DataClassFileExtension(originalFile))
    {
      return;
    }

    // A new parser for each file keeps the line separator later handed to the serializer tied to
    // this file's input.
    var parser = new IvyScriptParser();

    IvyScriptClassInfo classInfo;
    try(InputStream in = originalFile.read().inputStream())
    {
      classInfo = parser.parse(in);
    }
    catch (Exception ex)
    {
      context.log().error("Failed to load data class '" + originalFile.path() + "'", ex);
      return;
    }

    classInfo.setAnnotations(convertAnnotations(classInfo.getAnnotations()));
    // Field annotations get the same "@" prefix as class annotations, replacing each field's list
    // with a new one.
    classInfo.getFields().forEach((IvyScriptFieldInfo field) -> field.setAnnotations(convertAnnotations(field.getAnnotations())));

    String newFileContent;
    try(var out = new ByteArrayOutputStream())
    {
      SERIALIZER.write(out, IvyScriptClassInfoMapper.toDataClassModel(classInfo), parser.getLineSeparator());
      newFileContent = new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      context.log().error("Failed to parse data class '" + originalFile.path() + "' as JSON", ex);
      return;
    }

    // The target name comes from the parsed class's simple name, not from the old file name, so
    // the two can differ.
    var newFile = parentFolder.file(DataClassFileExtensions.addDataClassFileExtension(classInfo.getSimpleName()));
    try
    {
      setContentUTF8(newFile, newFileContent);
    }
    catch (Exception ex)
    {
      context.log().error("Failed to create data class '" + newFile.path() + "'", ex);
      return;
    }

    // Deleting last means any earlier failure returns with the source still present, so that file
    // can be converted again on a later run.
    originalFile.delete();
  }

  private static void setContentUTF8(FileResource fileToSetContent, String newContentToSet)
  {
    fileToSetContent.write().bytes(newContentToSet.getBytes(StandardCharsets.UTF_8));
  }

  private static List<DataClassAnnotation> convertAnnotations(List<DataClassAnnotation> annotations)
  {
    // Each annotation's fullAnnotation text gets a leading "@"; for a text X the new annotation is
    // built from "@X".
    return annotations.stream().map(annotation -> new DataClassAnnotation("@" + annotation.fullAnnotation())).collect(Collectors.toList());
  }

  private static boolean hasPreLe114DataClassFileExtension(FileResource resource)
  {
    // The check ignores case, so a name ending in ".IVYCLASS" is converted too.
    return Strings.CI.endsWith(resource.name(), ".ivyClass");
  }

}
