/*
 * Wraps a params object with a task name for sending; the task is copied from params when they
 * implement RequestTemplateInterface.
 */
package com.nortavex.ganja2music.webservices.restful.templates;

public class RequestTemplate {

	private String task;
	private Object params;
	
	public RequestTemplate() {
		super();
	}
	
	public RequestTemplate(Object params) {
		super();
		setParams(params);
	}
	
	public String getTask() {
		return task;
	}
	public void setTask(String task) {
		this.task = task;
	}
	public Object getParams() {
		return params;
	}
	public void setParams(Object params) {
		// Other params leave task unchanged, and a later setTask overrides the copied value.
		if(params instanceof RequestTemplateInterface)
			this.task = ((RequestTemplateInterface) params).getTask();
		this.params = params;
	}
	
}
