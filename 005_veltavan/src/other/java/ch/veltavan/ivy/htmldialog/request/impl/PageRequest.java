/*
 * Project request for a CMS or web content page served over HTTP. It stores the servlet request
 * and the page type, and answers session and base-path queries from that servlet request.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestType;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.security.ISession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Map;

public class PageRequest extends ProjectRequestImpl implements IPageRequest
{
	private final HttpServletRequest httpServletRequest;
	private final PageRequestType pageRequestType;

	public PageRequest(HttpServletRequest httpServletRequest, PageRequestType pageType, Project procModelVersion,
            String requestPath, Map<String, Object> parameters, ISession session)
	{
		super(procModelVersion, requestPath, parameters, session);
		this.httpServletRequest = httpServletRequest;
		this.pageRequestType = pageType;
	}

	@Override
	public HttpServletRequest getHttpServletRequest()
	{
		return httpServletRequest;
	}

	@Override
	public HttpSession getHttpSession()
	{
		// Per the servlet API, getSession() without an argument creates an HTTP session if none
		// exists yet.
		return httpServletRequest.getSession();
	}

	@Override
	public String getServletBasePath()
	{
		// The context path is empty for an application in the root context, or for example /app
		// when it is deployed under /app.
		return httpServletRequest.getContextPath();
	}

	@Override
	public boolean originatesFromHtmlClient()
	{
		// Returns true unconditionally for every page request.
		return true;
	}

	@Override
	public PageRequestType getPageRequestType()
	{
		return pageRequestType;
	}
}
