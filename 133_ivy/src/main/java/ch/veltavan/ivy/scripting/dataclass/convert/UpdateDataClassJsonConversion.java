/*
 * Rewrites every data class of the current project by calling save on it, logging the JSON version
 * it was read with. canRun decides whether the conversion is needed, and convert then loads the
 * same set through readDataClasses. Both paths cast each model to DataClass to read its JSON
 * version, so a model of another implementation type throws ClassCastException.
 */
package ch.veltavan.ivy.scripting.dataclass.convert;

import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClass;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * Ensures all data classes are saved in the latest json format
 */
public class UpdateDataClassJsonConversion implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Convert DataClasses to format " + DataClassVersion.LATEST;
  }

  @Override
  public int version()
  {
    return 120000;
  }

  @Override
  public boolean canRun(ProjectConversionContext context)
  {
    // Projects at conversion version 114008 or lower always convert, without loading any data
    // class: 114008 returns true here, while 114009 goes on to inspect the data classes.
    if (context.version() <= 114008)
    {
      // always run > 12.0 conversion
      return true;
    }
    Set<IDataClass> forms = readDataClasses(context);
    // Work is needed only if some data class has a JSON version other than LATEST. A project with
    // no data classes makes allMatch true, so canRun returns false.
    return !forms.stream()
            .map(DataClass.class::cast)
            .map(DataClass::getJsonVersion)
            .allMatch(DataClassVersion.LATEST::equals);
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    // Every data class is saved, including those already at LATEST, because convert does not
    // repeat the filter from canRun.
    for (IDataClass data : readDataClasses(context))
    {
      JsonVersion version = ((DataClass)data).getJsonVersion();
      IPath path = data.getResource().getProjectRelativePath();
      context.log().info("Migrating " + path + " from " + version + " to " + DataClassVersion.LATEST);
      data.save();
    }
  }

  private Set<IDataClass> readDataClasses(ProjectConversionContext context)
  {
    // CURRENT_PROJECT limits the lookup to this project's own data classes, so data classes from
    // other projects are not touched.
    var procManager = IDataClassManager.instance().getProjectDataModelFor(context.project());
    return procManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

}
