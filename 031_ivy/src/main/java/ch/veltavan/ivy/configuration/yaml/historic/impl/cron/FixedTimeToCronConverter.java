/*
 * Rewrites each security system's scheduled user sync time, given as hour:minute, into a daily
 * cron pattern under a Cron key. convert finds the SecuritySystems map and hands every system's
 * value node to convertSystem. convertSystem asks NodeOperator to call toCron for the
 * UserSynch.OnSchedule.Time entry. toCron then replaces that tuple in the entries list it
 * receives, or removes it when the time cannot be split.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.cron;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.NodeOperator;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Converts 
 * {@code
 * SecuritySystems:
 *   Default:
 *     UserSynch.OnSchedule.Time=3:23
 *     
 *     #to
 *     
 * SecuritySystems:
 *   Default:
 *     UserSynch.OnSchedule.Cron=23 3 * * *
 * }
 */
public class FixedTimeToCronConverter implements YamlConverter
{
  @Override
  public YamlVersion version()
  {
    return new YamlVersion("0.0.1");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    Optional<MappingNode> systems = yaml.findMap("SecuritySystems");
    if (systems.isEmpty()) {
      return;
    }
    var vals = systems.get().getValue();
    if (vals == null) {
      return;
    }
    vals.stream()
        .map(NodeTuple::getValueNode)
        .forEachOrdered(this::convertSystem);
  }

  private void convertSystem(Node secSystem)
  {
    NodeOperator.operateOn(secSystem, "UserSynch.OnSchedule.Time", this::toCron);
  }

  private void toCron(List<NodeTuple> entries, NodeTuple match)
  {
    // Only scalar values and keys can be rewritten; any other shape leaves the entry untouched.
    if (!(match.getValueNode() instanceof ScalarNode scalar))
    {
      return;
    }
    if (!(match.getKeyNode() instanceof ScalarNode keyScalar))
    {
      return;
    }
    var pattern = timeToCron(scalar.getValue());
    if (pattern == null) {
      // time value is not in the form hour:minute, drop the entry
      entries.remove(match);
      return;
    }
    String key = keyScalar.getValue();
    // Every occurrence of Time in the key becomes Cron, so UserSynch.OnSchedule.Time turns into
    // UserSynch.OnSchedule.Cron.
    var cronKey = YNode.scalar(key.replace("Time", "Cron"));
    // The new tuple is set at the same index, so the entry keeps its position among its siblings.
    int index = entries.indexOf(match);
    NodeTuple updated = new NodeTuple(cronKey, YNode.scalar(pattern));
    entries.set(index, updated);
  }

  private static String timeToCron(String time)
  {
    if (time.isBlank())
    {
      return null;
    }
    // Splitting on the colon must give exactly two parts: 3:23 yields hour 3 and minute 23,
    // returned as 23 3 * * * with the minute first, then any day, month and weekday; 3 or 3:23:00
    // give null.
    String[] parts = time.split(":");
    if (parts.length != 2) {
      return null;
    }
    String hour = parts[0];
    String minute = parts[1];
    return minute+" "+hour+" * * *";
  }
}
