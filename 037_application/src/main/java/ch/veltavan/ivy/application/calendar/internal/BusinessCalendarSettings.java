/*
 * Manages the named business calendar configurations of an application. They are stored in the
 * application's configuration and arranged as a tree under one root calendar, the one without a
 * parent. Every method fetches the configuration again through config(), so the only state held
 * here is the application. New calendars are attached directly to the root, which is created on
 * demand. Deletion refuses calendars with children and the root itself. When nothing is stored,
 * the listing methods fall back to a root calendar, and createTree links the stored calendars to
 * their parents by name.
 */
package ch.veltavan.ivy.application.calendar.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class BusinessCalendarSettings implements IBusinessCalendarSettings
{
  private static final Logger LOGGER = Logger.getPackageLogger(BusinessCalendarSettings.class);
  private final IApplication app;

  public BusinessCalendarSettings(IApplication app)
  {
    this.app = app;
  }

  private IConfiguration config()
  {
    return IApplicationInternal.of(app).getConfiguration();
  }

  @Override
  public BusinessCalendarConfiguration createBusinessCalendarConfiguration(String name)
  {
    API.checkParameterNotBlank(name, "calendarName");
    
    // The name was already checked as not blank, so a null here can only mean that no calendar of
    // that name exists.
    BusinessCalendarConfiguration config = findBusinessCalendarConfiguration(name);
    if (config != null)
    {
      throw new IllegalStateException("Calendar with name "+name+" already exists");
    }
    
    config = new BusinessCalendarConfiguration(name, config());
    
    // The root is saved together with the new calendar because getOrCreateRoot may have only just
    // made it.
    BusinessCalendarConfiguration rootCalendar = BusinessCalendarConfiguration.getOrCreateRoot(config());
    config.setParent(rootCalendar);
  
    //persist
    rootCalendar.save();
    config.save();
    
    return config;
  }

  @Override
  public BusinessCalendarConfiguration findBusinessCalendarConfiguration(String name)
  {
    if (StringUtils.isBlank(name))
    {
      return null;
    }
    
    return BusinessCalendarConfiguration.find(name, config());
  }

  public BusinessCalendarConfiguration createRootCalendarConfiguration()
  {
    return BusinessCalendarConfiguration.createRoot(config());
  }

  @Override
  public void saveBusinessCalendarConfiguration(final IBusinessCalendarConfiguration config)
  {
    API.checkParameterNotNull(config, "config");
    ((BusinessCalendarConfiguration)config).save();
  }

  @Override
  public void deleteBusinessCalendarConfiguration(IBusinessCalendarConfiguration config)
  {
    API.checkParameterNotNull(config, "config");

    BusinessCalendarConfiguration calConfig = ((BusinessCalendarConfiguration)config);
    
    // The child check comes first, so a root that still has children fails with the children
    // message rather than the root message.
    if (calConfig.hasChildren())
    {
      throw new PersistencyException("Could not delete calendar '"+config.getName()+"', because it has at least one child");
    }
    
    // A calendar with no parent name is the root.
    if (!calConfig.getParentName().isPresent())
    {
      throw new PersistencyException("It is not allowed to delete the root calendar");
    }
    
    calConfig.delete();
  }
  
  @Override
  public IBusinessCalendarConfiguration getRootBusinessCalendarConfiguration()
  {
    return BusinessCalendarConfiguration.getOrCreateRoot(config());
  }

  @Override
  public Tree getAllBusinessCalendarConfigurations()
  {
    List<BusinessCalendarConfiguration> allConfigs = BusinessCalendarConfiguration.findAll(config());
    // Nothing stored: a root is made with createRoot and returned as a tree node that may not have
    // children.
    if (allConfigs.isEmpty())
    {
      BusinessCalendarConfiguration rootCal = createRootCalendarConfiguration();
      return new Tree(rootCal, rootCal.getName(), false);
    }

    // A single stored calendar is returned as a leaf node without building the parent links.
    if (allConfigs.size()==1)
    {
      BusinessCalendarConfiguration item = allConfigs.get(0);
      return new Tree(item, item.getName(), false);
    }
    
    return createTree(allConfigs);
  }
  
  @Override
  public ch.veltavan.ivy.scripting.objects.List<IBusinessCalendarConfiguration> getAllBusinessCalendarConfigurationsAsList()
  {
    ch.veltavan.ivy.scripting.objects.List<IBusinessCalendarConfiguration> result = ch.veltavan.ivy.scripting.objects.List.create(IBusinessCalendarConfiguration.class);
    List<BusinessCalendarConfiguration> allConfigs = BusinessCalendarConfiguration.findAll(config());
    if (allConfigs.isEmpty())
    {
      // Unlike the tree variant, this falls back to getOrCreateRoot rather than createRoot.
      result.add(getRootBusinessCalendarConfiguration());
    }
    else
    {
      result.addAll(allConfigs);
    }
    
    return result;
  }

  private static Tree createTree(List<BusinessCalendarConfiguration> calendarConfigs)
  {
    // Collectors.toMap throws IllegalStateException if two calendars share a name.
    Map<String, Tree> treeMap = calendarConfigs.stream().collect(
        Collectors.toMap(BusinessCalendarConfiguration::getName, 
            item -> new Tree(item, item.getName())));
    
    Tree rootTree = null;
    for (Tree entry : treeMap.values())
    {
      BusinessCalendarConfiguration calConfig = (BusinessCalendarConfiguration) entry.getValue();
      
      Optional<String> parentName = calConfig.getParentName();
      if (parentName.isPresent())
      {
        // Each calendar's parent must be among the loaded calendars, since the map lookup is
        // dereferenced at once.
        Tree parentTree = treeMap.get(parentName.get());
        parentTree.setMayHaveChildren(true);
        parentTree.add(entry);
      }
      else
      {
        // If several calendars lack a parent, the last one met in the map's iteration order
        // becomes the root; if none lacks one, null is returned.
        rootTree = entry;
      }
    }
    
    return rootTree;
  }
  
  /**
   * Checks if the passed calendar is configured and will return <code>null</code>
   * if it is not. Logs a warning with a stack trace in that case.
   * 
   * @param calendarName
   * @return <code>null</code> if the calendar is not configured, otherwise the name.
   */
  public String validBusinessCalendarName(String calendarName)
  {
    String validCalendarName = calendarName;
    
    // A blank or null name also yields null here, so it is logged and replaced by null.
    BusinessCalendarConfiguration configuration = findBusinessCalendarConfiguration(calendarName);
    if (configuration == null)
    {
      validCalendarName = null;
      // The new Exception is only logged, never thrown, so the warning shows the caller's stack.
      LOGGER.warn("Calendar with name '"+ calendarName+"' is not configured. Will use default calendar instead.", new Exception());
    }
    return validCalendarName;
  }
}
