/*
 * Adapts a legacy ZObject as a task switch gateway. Task configurations live in the element's
 * in-memory attributes under "tasks". The case configuration, output mapping and page template are
 * kept in legacy aspects and converted by their converters on every read and write. Each getter
 * decodes its stored value freshly, and each setter replaces that value whole.
 */
package ch.veltavan.ivy.process.acl.element.gateway;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.end.TemplateUrlConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskSwitchGatewayZ extends ProcessElementZ implements TaskSwitchGateway
{

  public TaskSwitchGatewayZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public TaskConfigs getTaskConfigs()
  {
    // Without stored tasks, an empty TaskConfigs is returned instead of null.
    return inMemory().getObj("tasks", TaskConfigs.class).orElse(new TaskConfigs(Map.of()));
  }
  
  @Override
  public void setTaskConfigs(TaskConfigs newConfig)
  {
     // A LinkedHashMap together with forEachOrdered keeps the tasks in the order that
     // getAllTaskIdentifiers gives.
     LinkedHashMap<TaskIdentifier, TaskConfig> tasks = new LinkedHashMap<>();
     newConfig.getAllTaskIdentifiers().stream().forEachOrdered(id -> {
       // Each config is copied with the identifier it is stored under, so the
       // map key and the config's id always match.
       tasks.put(id, TaskConfig.copy(newConfig.getTaskConfig(id), id));
     });
     // The whole stored value is replaced, so tasks missing from newConfig are dropped.
     inMemory().put("tasks", new TaskConfigs(tasks));
  }

  @Override
  public CaseConfig getCaseConfig()
  {
    // The case configuration is decoded from the case data aspect on every call; nothing is
    // cached.
    return CaseConfigConverter.toConfig(findAspect(Aspects.CASE_DATA));
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig)
  {
    setAspect(Aspects.CASE_DATA, CaseConfigConverter.toAspect(newConfig));
  }

  @Override
  public void setOutput(MappingCode raw)
  {
    // Mappings and code go into separate aspects; getOutput reads both back into one MappingCode.
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(raw.getMappings()));
    setAspect(Aspects.ACTION_CODE, raw.getCode());
  }

  @Override
  public MappingCode getOutput()
  {
    return new MappingCode(
     MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
     findAspect(Aspects.ACTION_CODE)
    );
  }

  @Override
  public void setPageTemplatePath(TemplateUrl endPageTemplatePath)
  {
    // The template path is stored as a legacy template aspect and decoded again by
    // getPageTemplatePath.
    setAspect(Aspects.TEMPLATE, TemplateUrlConverter.toTemplateAspect(endPageTemplatePath));
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return TemplateUrlConverter.createFromTemplateAspect(findAspect(Aspects.TEMPLATE));
  }
}
