package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.Locale;
import java.util.Properties;

/**
 * Wrapper for the task specific properties. Because of the multiple languages
 * it also contains language specific property handling.
 */
public class TaskInfoWrapper
{

   /**
    * Each suffix is appended to the task id to form a property key, e.g. task "Start" and PRIORITY
    * give "Start.PRI". NAME and DESCRIPTION also get the language appended: German gives
    * "Start.NAMde", and no locale gives "Start.NAM".
    */
   private enum TaskInfoAttribute
   {
      NAME(".NAM"),
      DESCRIPTION(".DESC"),
      CATEGORY(".CATEGORY"),
      PRIORITY(".PRI"),
      EXPIRY_DURATION(".EXP"),
      EXPIRY_PRIORITY(".EXPRI"),
      EXPIRY_EXCEPTION(".EXC"),
      EXPIRY_ACTIVATOR(".EXROL"),
      EXPIRY_ACTIVATOR_TYPE(".EXTYPE"),
      TRIGGER_DELAY_DURATION(".DEL"),
      TRIGGER_ACTIVATOR(".ROL"),
      TRIGGER_ACTIVATOR_TYPE(".TYPE"),
      BUSINESS_TASK_STAGE_CODE(".KINDC"),
      BUSINESS_TASK_STAGE_NAME(".KINDN"),
      BUSINESS_MILESTONE(".BIZMSTS"),
      BUSINESS_CALENDAR_NAME(".BIZCALNAME"),
      SKIP_TASK_LIST(".SKIP_TASK_LIST"),
      URI(".URI");


      public final String key;

      private TaskInfoAttribute(String key)
      {
         this.key = key;
      }
   }

   // / <code>ivp_ext</code> is the file extension OR the Decorator for a TaskID
   private final String ivp_ext = ".ivp";

   // / <code>lang</code> is the language specific suffix of the properties
   private String lang = ""; //$NON-NLS-1$

   // / <code>taskid</code> is the name of the task
   private String taskid = ""; //$NON-NLS-1$
   
   /**
    * This is the caller's Properties object, not a copy, so every setter writes straight into it.
    */
   private Properties props;
   
   /**
    * Constructs a <code>TaskInfoWrapper</code> object.
    * 
    * @param taskIvp name of the task
    * @param properties property file to read from
    */   
   public TaskInfoWrapper(String taskIvp, Properties properties)
   {
     this.props = properties;
     // The task id drops at most two trailing ".ivp", so "a.ivp.ivp" becomes "a" and
     // "a.ivp.ivp.ivp" becomes "a.ivp". A null name throws NullPointerException.
     setTaskIvp(taskIvp);
   }

   /**
    * Constructs a <code>TaskInfoWrapper</code> object.
    * 
    * @param taskIvp name of the task
    * @param properties property file to read from
    * @param locale language to handle
    */
   public TaskInfoWrapper(String taskIvp, Properties properties, Locale locale)
   {
     this.props = properties;
     setTaskIvp(taskIvp);
     // A null locale leaves the language empty, so names and descriptions use the keys without a
     // suffix.
     setLanguage(locale);
   }
   
   /**
    * Delivers the task info property file, as a Properties object
    * 
    * @return the properties file
    */
   public Properties getTaskInfoProperties()
   {
     return props;
   }
   
   /**
    * sets the name of the task the Wrapper is working with.
    * @param taskIvp the name of the task
    */
   public void setTaskIvp(String taskIvp)
   {
      // removes the ivp extension
      taskid = taskIvp.endsWith(ivp_ext) ? taskIvp.substring(0, taskIvp.length() - ivp_ext.length()):taskIvp;

      // removes the second ivp extension if it exists
      taskid = taskid.endsWith(ivp_ext) ? taskid.substring(0, taskid.length() - ivp_ext.length()): taskid;
   }

   /**
    * sets the language the Wrapper is working with.
    * @param locale the language to be worked with
    */
   public void setLanguage(Locale locale)
   {
     // A null locale keeps whatever language was set before.
     if (locale!=null)
     {
       lang = locale.getLanguage();
     }
   }
   
   /**
    * Delivers the name of the task the Wrapper works with.
    * @return the name of the task
    */
   public String getTaskId()
   {
      return taskid;
   }

   /**
    * @param propKey
    *           suffix for the task attribute such as PRIORITY, NAME, ...
    * @param val
    *           value of this attribute
    * @see #getProperty(String)
    */
   private void setProperty(String propKey, String val)
   {
      // A null or empty value removes the key instead of storing "", so a stored value is never
      // empty.
      if (val != null && val.length() > 0)
      {
         props.setProperty(taskid + propKey , val);
      } 
      else
      {
         if (props.getProperty(taskid + propKey, null) != null)
         {
            props.remove(taskid + propKey);
         }
      }
   }

   /**
    * Accesses a property in the properties file.
    * @param propKey
    *           suffix for the task attribute such as PRIORITY, NAME, ...
    * @return the wanted property
    * @see #setProperty(String, String)
    */
   public String getProperty(String propKey)
   {
      // A missing key yields "" and never null, which is why callers can call equals on the result
      // directly.
      return props.getProperty(taskid + propKey, "");
   }

   /**
    * Accesses the Prio.-value saved in the properties file.
    * @return Prio.-value
    */
   public String getPrio()
   {
      // The default "2" applies whenever the key is absent, including after setPrio with an empty
      // value removed it.
      return props.getProperty(taskid + TaskInfoAttribute.PRIORITY.key, "2");
   }

   /**
    * Saves the Prio.-value in the properties file
    * @param val Prio.-value
    */
   public void setPrio(String val)
   {
      setProperty(TaskInfoAttribute.PRIORITY.key, val);
   }

   /**
    * Accesses the Expiry-Prio.-value saved in the properties file
    * @return Expiry-Prio.-value
    */
   public String getExpiryPriority()
   {
      // This has the same default "2" as the main priority, and it is independent of it.
      return props.getProperty(taskid + TaskInfoAttribute.EXPIRY_PRIORITY.key, "2");
   }

   /**
    * Saves the Expire-Prio.-value in the properties file
    * @param val Expire-Prio.-value
    */
   public void setExpiryPriority(String val)
   {
      setProperty(TaskInfoAttribute.EXPIRY_PRIORITY.key, val);
   }

   /**
    * Accesses the Expire-Duration.-value saved in the properties file
    * @return Expire-duration-value
    */
   public String getExpiry()
   {
      return getProperty(TaskInfoAttribute.EXPIRY_DURATION.key);
   }

   /**
    * Saves the Expire-duration.-value in the properties file
    * @param val Expire-Duration-value
    */
   public void setExpiry(String val)
   {
      setProperty(TaskInfoAttribute.EXPIRY_DURATION.key, val);
   }

   /**
    * Accesses the delay-value saved in the properties file
    * @return Delay-value
    */
   public String getDelay()
   {
      return getProperty(TaskInfoAttribute.TRIGGER_DELAY_DURATION.key);
   }

   /**
    * Saves the delay-value in the properties file
    * @param val Delay-value
    */
   public void setDelay(String val)
   {
      setProperty(TaskInfoAttribute.TRIGGER_DELAY_DURATION.key, val);
   }

   /**
    * Access the skip task list -value saved in the properties file
    * @return skip task list -value
    */
   public boolean isSkipTaskList()
   {
      String property = getProperty(TaskInfoAttribute.SKIP_TASK_LIST.key);
      // Only "true", in any case, gives true; a missing key or any other text gives false.
      return Boolean.valueOf(property);
   }

   /**
    * Sets the skip task list -value saved in the properties file
    * @param skipTaskList  skip task list -value
    */   
   public void setSkipTaskList(boolean skipTaskList)
   {
      // False is stored as "false" and not removed, because the string is not empty.
      setProperty(TaskInfoAttribute.SKIP_TASK_LIST.key, Boolean.toString(skipTaskList));
   }   
   
   /**
    * gets the Role value saved in the properties file
    * @return Role value
    */
   public String getRole()
   {
      return getProperty(TaskInfoAttribute.TRIGGER_ACTIVATOR.key);
   }
 
   /**
    * sets the role value in the properties file
    * @param val new Role value
    */
   public void setRole(String val)
   {
      setProperty(TaskInfoAttribute.TRIGGER_ACTIVATOR.key, val);
   }

   /**
    * gets the Type-Id saved in the properties file
    * @return Type-Id
    */
   public int getType()
   {
      return getType(TaskInfoAttribute.TRIGGER_ACTIVATOR_TYPE.key);
   }

   /**
    * gets the TypeEx-Id saved in the properties file
    * @return TypeEx-Id
    */
   public int getExType()
   {
      return getType(TaskInfoAttribute.EXPIRY_ACTIVATOR_TYPE.key);
   }
   
   /**
    * @param key suffix of the type attribute
    * @return the stored type id, or 0 if it is missing or not a number
    */
   private int getType(String key)
   {
      String type = getProperty(key);

      // A missing or empty value gives 0, and non-numeric text also gives 0 below. A stored 0
      // therefore cannot be told apart from no value.
      if (type == null || type.length() == 0)
      {
         return 0;
      }

      try
      {
         return Integer.parseInt(type);
      }
      catch (NumberFormatException ex)
      {
         return 0;
      }
   }

   /**
    * Saves the Type-Id in the properties file
    * @param type Type-Id
    */
   public void setType(int type)
   {
      // The range 0..3 is enforced only with assertions enabled, and unlike setExType it is not
      // checked against ActivatorType.
      assert (type >= 0 && type <= 3) : "Illegal type value for a task: "+type;
      setProperty(TaskInfoAttribute.TRIGGER_ACTIVATOR_TYPE.key, String.valueOf(type));
   }

   /**
    * Saves the TypeEx-Id in the properties file
    * @param type TypeEx-Id
    */
   public void setExType(int type)
   {
      // This is checked only when assertions are enabled.
      assert(ActivatorType.valueOf(type) != null) : "Illegal type value for a task: "+type;
      setProperty(TaskInfoAttribute.EXPIRY_ACTIVATOR_TYPE.key, String.valueOf(type));
   }

   /**
    * Retrieves the Exception-Role saved in the properties file
    * @return Exception-Role
    */
   public String getExcRole()
   {
      // The comparison is on text, so only the exact decimal id matches; "03" would not. The
      // stored role is kept, only hidden.
      if (getProperty(TaskInfoAttribute.EXPIRY_ACTIVATOR_TYPE.key).equals(String.valueOf(ActivatorType.DELETE_TASK.id)))
      {
         //exception role is not needed
         return null;
      }
      return getProperty(TaskInfoAttribute.EXPIRY_ACTIVATOR.key);
   }

   /**
    * Saves the Exception-Role in the properties file
    * @param val Exception-Role
    */
   public void setExcRole(String val)
   {
      setProperty(TaskInfoAttribute.EXPIRY_ACTIVATOR.key, val);
   }

   /**
    * Retrieves the Exception (Entryname) saved in the properties file
    * @return Entryname
    */
   public String getException()
   {
      return getProperty(TaskInfoAttribute.EXPIRY_EXCEPTION.key);
   }
   
   /**
    * Saves the Exception (Entryname) in the properties file
    * @param val Entryname
    */
   public void setException(String val)
   {
      setProperty(TaskInfoAttribute.EXPIRY_EXCEPTION.key, val);
   }

   /**
    * Retrieves the Task name saved in the properties file
    * @return Task name
    */
   public String getTaskName()
   {
      // Only name and description are language-specific; all other attributes share one key across
      // languages.
      return getProperty(TaskInfoAttribute.NAME.key + lang);
   }

   /**
    * Saves the Task name in the properties file
    * @param val Task name
    */
   public void setTaskName(String val)
   {
      setProperty(TaskInfoAttribute.NAME.key + lang, val);
   }

   /**
    * Access the Task category name saved in the properties file
    * @return Task category name
    */   
   public CategoryPath getCategoryPath()
   {
     return new CategoryPath(getProperty(TaskInfoAttribute.CATEGORY.key));
   }
      
   /**
    * Sets the Task category name saved in the properties file
    * @param categoryPath
    *          name
    */
   public void setCategoryPath(CategoryPath categoryPath)
   {
     // A null path throws NullPointerException, so the category cannot be cleared this way.
     setProperty(TaskInfoAttribute.CATEGORY.key, categoryPath.getRawPath());
   }
   
   /**
    * Retrieves the Task description saved in the properties file
    * @return Task description
    */
   public String getTaskDescription()
   {
      return getProperty(TaskInfoAttribute.DESCRIPTION.key + lang);
   }

   /**
    * Saves the Task description in the properties file
    * @param val Task description
    */
   public void setTaskDescr(String val)
   {
      setProperty(TaskInfoAttribute.DESCRIPTION.key + lang, val);
   }

   /**
    * Retrieves the Task kind code saved in the properties file
    * @return Task kind code
    */
   public String getTaskKindCode()
   {
      return getProperty(TaskInfoAttribute.BUSINESS_TASK_STAGE_CODE.key);
   }
   
   /**
    * Saves the Task kind code in the properties file
    * @param val Task kind code 
    */
   public void setTaskKindCode(String val)
   {
      setProperty(TaskInfoAttribute.BUSINESS_TASK_STAGE_CODE.key, val);
   }

   /**
    * Retrieves the Task kind name saved in the properties file
    * @return Task kind name
    */
   public String getTaskKindName()
   {
      return getProperty(TaskInfoAttribute.BUSINESS_TASK_STAGE_NAME.key);
   }
   
   /**
    * Saves the Task kind name in the properties file
    * @param val Task kind name
    */
   public void setTaskKindName(String val)
   {
      setProperty(TaskInfoAttribute.BUSINESS_TASK_STAGE_NAME.key, val);
   }
   
   /**
    * Retrieves the business milestone timestamp saved in the properties file
    * @return milestone timestamp
    */
   public String getBusinessMilestoneTimestamp()
   {
      return getProperty(TaskInfoAttribute.BUSINESS_MILESTONE.key);
   }
   
   /**
    * Saves the business milestone timestamp in the properties file
    * @param val milestone timestamp
    */
   public void setBusinessMilestoneTimestamp(String val)
   {
      setProperty(TaskInfoAttribute.BUSINESS_MILESTONE.key, val);
   }
   
   /**
    * Saves the business calendar name in the properties file
    * @param val businessCalendar name
    */
   public void setBusinessCalendarName(String val)
   {
      setProperty(TaskInfoAttribute.BUSINESS_CALENDAR_NAME.key, val);
   }
   
   /**
    * Retrieves the business calendar name saved in the properties file
    * @return businessCalendar name
    */
   public String getBusinessCalendarName()
   {
      return getProperty(TaskInfoAttribute.BUSINESS_CALENDAR_NAME.key);
   }

   /**
    * Retrieves the URI saved in the properties file
    * @return URI
    */
   public String getURI()
   {
      return getProperty(TaskInfoAttribute.URI.key);
   }

   /**
    * Saves the URI in the properties file
    * @param val
    *           URI
    */
   public void setURI(String val)
   {
      setProperty(TaskInfoAttribute.URI.key, val);
   }	
   
   
}
