/*
 * Sends an invitation with task invite and the given email. The reply is decoded as
 * InviteFriendsResponse and handed to listeners under PARAM_RESPONSE_OBJ.
 */
package com.nortavex.ganja2music.webservices;

import com.nortavex.ganja2music.request.InviteFriendsRequest;
import com.nortavex.ganja2music.response.InviteFriendsResponse;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;

public class RestfulInviteFriends
		extends AbstractRestful<InviteFriendsRequest, InviteFriendsResponse> {
	
	private String email;
	/**
	 * Only stored by getRequest and setRequest; the email field is what gets sent.
	 */
	private InviteFriendsRequest request;

	public RestfulInviteFriends(String url, String email) {
		super(url);
		this.email = email;
	}

	public RestfulInviteFriends(String url) {
		super(url);
	}

	public RestfulInviteFriends(String url, InviteFriendsRequest requestBean) {
		super(url, requestBean);
	}

	@Override
	public void release() {
	}

	@Override
	protected String[] getParameters() {
		return new String[] { "task", "email" };
	}

	@Override
	protected String[] getValues() {
		// With the url-only or requestBean constructor email stays null until setEmail is called.
		return new String[] { "invite", this.email };
	}

	@Override
	protected void onRequestResult(InviteFriendsResponse bean) {
		addListenerParams(PARAM_RESPONSE_OBJ, bean);
	}

	@Override
	protected Class<InviteFriendsResponse> presentDecodeType() {
		return InviteFriendsResponse.class;
	}

	public InviteFriendsRequest getRequest() {
		return request;
	}

	public void setRequest(InviteFriendsRequest request) {
		this.request = request;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
