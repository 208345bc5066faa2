/*
 * Models a process element whose outgoing arcs each lead to a task, and each task is named by an
 * ivp link held in its arc's condition. The constructor parses the element's TASK_DATA text into
 * one Properties object and gives that same object to every task it builds from the out links.
 * saveProperties writes the object back as text and then rewrites the arc conditions. getOutLinks
 * and setOutLinks convert between conditions of the form ivp=="TaskA.ivp" and plain link names,
 * pairing arcs with array slots by position.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperElementWithAction;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.ITaskInfo;
import ch.veltavan.ivy.datawrapper.ITasksInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.SortedProperties;
import ch.veltavan.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;

public class TasksInfo extends ActionBaseInfo implements ITasksInfo
{
  private List<ITaskInfo> fTasks = new ArrayList<>();
  private SortedProperties fTaskData;

  public TasksInfo(DataWrapperElementWithAction<?> dataWrapper, boolean canHaveMultipleTasks) {
		super(dataWrapper);
    // fTaskData must be loaded before createTasks runs, because the tasks receive this object
    // itself rather than the raw text.
    fTaskData = loadTaskProperties(getText(Aspects.TASK_DATA, ""));
    fTasks = createTasks(fTaskData, canHaveMultipleTasks);
	}

  static final String ivp_name = "ivp";
  static final String task_name = "Task";
  static final String outdata_name = "data";

  
  /**
   * Parses text in java.util.Properties format; on an IOException the entries loaded so far are
   * returned, and empty text yields empty properties.
   */
  private static SortedProperties loadTaskProperties(String rawProperties)
  {
    SortedProperties props = new SortedProperties();
    try
    {
      try (ByteArrayInputStream input = new ByteArrayInputStream(rawProperties.getBytes()))
      {
        props.load(input);
      }
    }
    catch (IOException ex)
    {
    }

    return props;
  }
  
  private List<ITaskInfo> createTasks(Properties taskData, boolean canHaveMultipleTasks)
  {
    String[] taskNames = getOutLinks();
    // An element without out arcs gets an immutable empty list.
    if (ArrayUtils.isEmpty(taskNames))
    {
      return Collections.emptyList();
    }
    List<ITaskInfo> tasks = new ArrayList<>();
    if (canHaveMultipleTasks)
    {
      for (String taskName : taskNames)
      {
        // Creates one task for each out link, and all of them share the same taskData.
        tasks.add(new TaskInfoInX((DataWrapperNode) getContainingDataWrapper(), taskName, taskData));
      }
      return tasks;
    }
    else
    {
      // Only the first out link becomes a task, and any further links are ignored.
      String firstTaskIdentifier = taskNames[0];
      tasks.add(new TaskInfo((DataWrapperNode) getContainingDataWrapper(), firstTaskIdentifier, taskData));
      return tasks;
    }
  }

  @Override
  public List<ITaskInfo> getTasks()
  {
    return fTasks;
  }

  @Override
	public void updateElement(IProcessConfigurator configurator)
  {
	}

  @Override
	public boolean updateOutDecl()
  {
		return false;
	}

  @Override
	public void saveProperties()
  {
		// Serializes the same Properties object the tasks were created with, so the stored text
		// reflects that shared state.
		String rawProperties = PropertiesUtil.toString(fTaskData, true);
    setText(Aspects.TASK_DATA, rawProperties);
		// Passing true makes setTaskAction reapply the current links, which normalizes each arc's
		// condition and name.
		setTaskAction(true);
	}
  
  @Override
	public String[] getOutLinks()
  {
    // Arcs are numbered in the order connectedSiblings returns them; setOutLinks depends on the
    // same order to pair links with arcs.
    List<ZObject> arcs = this.getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.OUT);
    ArrayList<String> arcIvps = new ArrayList<String>();

    int nbOuts=0;
    for (ZObject arc : arcs)
    {
      arcIvps.add(DatawrapperHelper.getText(arc, Aspects.OUT_COND, ""));
      nbOuts++;
    }

    String[] links = new String[nbOuts];
    for (int r = 0; r < nbOuts; r++)
    {
      String ivp = arcIvps.get(r);
      // For the condition ivp=="TaskA.ivp", "ivp" is found at 0, so the name starts at 0+3+3=6,
      // after the == and the opening quote; dropping the last character removes the closing quote,
      // giving TaskA.ivp.
      int start = ivp.indexOf(ivp_name);
      if (start >= 0)
        links[r] = ivp.substring(start + ivp_name.length() + 3, ivp.length() - 1);
    }
    // Arcs with no ivp in their condition get the first generated name from TaskA.ivp, TaskB.ivp
    // and so on that is not yet in links; names generated earlier in this loop count as taken, so
    // two such arcs get distinct names.
    for (int r = 0; r < nbOuts; r++)
    {
      if (links[r] == null)
      {
        boolean alreadyUsed = true;
        String newIvp = "";
        for (int i = 0; alreadyUsed; i++)
        {
          newIvp = task_name + Character.valueOf((char) ('A' + i)) + "." + ivp_name;
          alreadyUsed = false;
          for (int j = 0; j < nbOuts; j++)
          {
            if (links[j] != null)
            {
              if (newIvp.equals(links[j]))
              {
                alreadyUsed = true;
              }
            }
          }
        }
        links[r] = newIvp;
      }
    }
    return links;
  }

  @Override
	public void setOutLinks(String[] outLinks, boolean setOutArcNames)
  {
    for (int o = 0; o < outLinks.length; o++)
    {
      if (outLinks[o] != null)
      {
        // A missing .ivp suffix is appended in place, which changes the caller's array; the suffix
        // check ignores case.
        if (!outLinks[o].toLowerCase().endsWith(".ivp"))
          outLinks[o] += ".ivp";
      }
    }

		this.setText(Aspects.OUT_LINKS, StringUtil.stringArray2LiteralSequence(outLinks));
    List<ZObject> arcs = this.getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.OUT);

		int idx = 0;
		for (ZObject arc : arcs)
    {
			// An empty link clears the arc condition instead of writing ivp=="".
			if (outLinks.length > idx && outLinks[idx].length() > 0)
      {
        DatawrapperHelper.setText(arc, Aspects.OUT_COND, "ivp==\""
            + outLinks[idx] + "\"", getZFacade());
				if (setOutArcNames)
        {
          String existingName = DataWrapperUtils.getName(arc);
					// An arc name is replaced only when it is unset or is a different .ivp name,
					// so a name that doesn't end in .ivp is kept.
					if (existingName == null ||
              existingName.endsWith(".ivp") && !existingName.equals(outLinks[idx]))
          {
            DataWrapperUtils.setStyledName(
                arc,
                StyledTextUtil.convertText2Doc(outLinks[idx]),
                this.getZFacade());
					}
				}
			}
			else
      {
        DatawrapperHelper.setText(arc, Aspects.OUT_COND, "", getZFacade());
			}
      // Every out arc, with or without a condition, gets the "data" expression.
      DatawrapperHelper.setText(arc, Aspects.EXPR, outdata_name, getZFacade());
			idx++;
		}
	}

  @Override
	public void setTaskAction(boolean setOutArcNames)
  {
		if (setOutArcNames)
    {
			setOutLinks(getOutLinks(), setOutArcNames);
		}
	}
	
  @Override
	public boolean representsAspect(String aspect)
  {
		return Aspects.TASK_DATA.equals(aspect);
	}
	
}
