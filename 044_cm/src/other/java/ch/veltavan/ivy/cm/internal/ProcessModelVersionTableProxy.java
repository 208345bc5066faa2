/*
 * Serves ProcessModelVersionData through the application configuration manager instead of a table.
 * A key lookup resolves a PmvKey by application, process model and version number, and passes any
 * other key to the manager unchanged. A filter lookup uses either a project or a process model
 * name. readAll converts every process model version the manager returns. Every result carries the
 * version's id as a Long and its project, and lookups that find nothing return null.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.cm.internal.eclipse.PmvKey;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ProcessModelVersionTableProxy extends BaseClassPersistencyServiceImplementation<ProcessModelVersionData>
{
  private IApplicationConfigurationManager fAppMgr;
  
  public ProcessModelVersionTableProxy(IApplicationConfigurationManager appMgr)
  {
    super(ProcessModelVersionData.class);
    fAppMgr = appMgr;
  }

  @Override
  public ProcessModelVersionData read(IPersistentTransaction transaction, Object key, boolean lockForUpdate) throws PersistencyException
  {
    // Callers must pass false. No locking is done, and the check runs only with assertions
    // enabled.
    assert !lockForUpdate : "Do not use lockForUpdate=true with ProcessModelVersionTableProxy";
    IProcessModelVersion pmv;
    if (key instanceof PmvKey)
    {
      PmvKey pmvKey = (PmvKey)key;
      pmv = fAppMgr.findProcessModelVersion(
              pmvKey.getApplication(),
              pmvKey.getProcessModel(),
              pmvKey.getProcessModelVersionNumber());
    }
    else
    {
      pmv = fAppMgr.getProcessModelVersion(key);
    }
    return pmv==null ? null : new ProcessModelVersionData(Long.valueOf(pmv.getId()), pmv.getProject());
  }

  @Override
  public ProcessModelVersionData read(IPersistentTransaction transaction, Object parentKey, FieldValuePair[] uniqueFilter) throws PersistencyException
  {
    IProject project = null;
    String appName = null;
    String pmName = null;
    int pmvNumber = 0;
    // Field names match case-insensitively, unknown fields are ignored, and a repeated field keeps
    // its last value. The version number stays 0 when no ProcessModelVersionNumber filter is
    // given.
    for (FieldValuePair filter : uniqueFilter)
    {
      String fieldName = filter.getField();
      if (fieldName.equalsIgnoreCase("Project"))
        project = (IProject)filter.getValue();
      else if (fieldName.equalsIgnoreCase("ApplicationName"))
        appName = (String)filter.getValue();
      else if (fieldName.equalsIgnoreCase("ProcessModelName"))
        pmName = (String)filter.getValue();
      else if (fieldName.equalsIgnoreCase("ProcessModelVersionNumber"))
       pmvNumber = (Integer)filter.getValue();
    }
    assert project != null || pmName != null
        : "Either filter <Project> or <ProcessModelName> must be defined";
    IProcessModelVersion pmv;    
    // A Project filter takes precedence, so the name, application and number filters are then
    // ignored.
    if (project!=null)
    {
      pmv = fAppMgr.getProcessModelVersion(project);
    }
    else if (pmName!=null)
    {
      // appName stays null when no ApplicationName filter was given.
      pmv = fAppMgr.findProcessModelVersion(appName, pmName, pmvNumber);
    }
    else
    {
      // Reached only when assertions are disabled and neither Project nor ProcessModelName was
      // supplied.
      return null;
    }
    return pmv==null ? null : new ProcessModelVersionData(Long.valueOf(pmv.getId()), pmv.getProject());
  }

  public List<ProcessModelVersionData> readAll(IPersistentTransaction transaction, Object parentKey) throws PersistencyException
  {
    List<ProcessModelVersionData> pmvList = new ArrayList<ProcessModelVersionData>();
    for (IProcessModelVersion pmv: fAppMgr.getProcessModelVersions())
    {
      pmvList.add(new ProcessModelVersionData(Long.valueOf(pmv.getId()), pmv.getProject()));
    }
    return pmvList;
  }
}
