package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for TaskEndRequest nodes
 * 
 */
public class DataWrapperEndPage extends DataWrapperNode<TaskEndPage> {

	/**
	 * @param taskEndPage the end for TaskEndRequest.
	 * @param motherProject the project related to the element
	 */
	public DataWrapperEndPage(TaskEndPage taskEndPage, IIvyProject motherProject) {
		super(taskEndPage, motherProject);
	}

	/**
	 * @see ch.veltavan.ivy.datawrapper.DataWrapper#getCompleteInfo() get complete info. about a TaskEndRequest
	 */
	@Override
	public void getCompleteInfo(Map<String, String> infoMap) {
		// Reports only the page template path, under the same "TemplateURL" key that
		// DataWrapperDialog uses.
		infoMap.put("TemplateURL", getElement().getPageTemplatePath().getPath());
	}
}
