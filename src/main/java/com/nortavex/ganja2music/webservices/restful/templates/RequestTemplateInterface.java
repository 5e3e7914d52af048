/*
 * Exposes a task name that Jackson leaves out when it serializes the implementing object.
 */
package com.nortavex.ganja2music.webservices.restful.templates;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface RequestTemplateInterface {
	
	@JsonIgnore
	String getTask();
}
