/*
 * Mutable holder of a server message's code, summary, details and optional url, each a string that
 * stays null until it is set from the reply.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A message the server returns with a reply. A non-null url asks the user to update the app.
 */
public class ResponseMessage {
	private String code;
	private String details;
	private String summary;
	private String url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
