/*
 * Sends a contact form. task is fixed to contactUs, and name, email and message go alongside it,
 * matched position by position with getParameters. The reply is decoded as ContactUsResponse and
 * handed to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.ContactUsRequest;
import com.nortavex.ganja2music.response.ContactUsResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulContactUs extends AbstractRestful<ContactUsRequest, ContactUsResponse>{

	/**
	 * Only held for getRequest and setRequest; getValues reads the three string fields instead.
	 */
	private ContactUsRequest request;
	
	private String name;
	private String email;
	private String message;

	public RestfulContactUs(String url, String name, String email,
			String message) {
		super(url);
		this.name = name;
		this.email = email;
		this.message = message;
	}

	public RestfulContactUs(String url) {
		super(url);
	}

	public RestfulContactUs(String url, ContactUsRequest requestBean) {
		super(url, requestBean);
	}

	@Override
	public void release() {}

	@Override
	protected String[] getParameters() {
		return new String[]{"task", "name", "email", "message"};
	}

	@Override
	protected String[] getValues() {
		// After the url-only or requestBean constructor these fields are null until their setters
		// run, so set them before the request is built.
		return new String[]{ "contactUs", this.name, this.email, this.message};
	}

	@Override
	protected void onRequestResult(ContactUsResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<ContactUsResponse> presentDecodeType() {
		return ContactUsResponse.class;
	}

	public ContactUsRequest getRequest() {
		return request;
	}

	public void setRequest(ContactUsRequest request) {
		this.request = request;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
