/*
 * Mutable holder of the three strings a 3-D Secure step needs: the page to post to, the card
 * issuer's ACS url and the PaReq payload; BookingOffer carries one only when the check is needed.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * What the card verification page needs for a 3-D Secure check.
 */
public class ThreeDSecureAuth {
	private String threeDSecurePostPage;
	private String acsUrl;
	private String paReq;

	public String getThreeDSecurePostPage() {
		return threeDSecurePostPage;
	}

	public void setThreeDSecurePostPage(String threeDSecurePostPage) {
		this.threeDSecurePostPage = threeDSecurePostPage;
	}

	public String getAcsUrl() {
		return acsUrl;
	}

	public void setAcsUrl(String acsUrl) {
		this.acsUrl = acsUrl;
	}

	public String getPaReq() {
		return paReq;
	}

	public void setPaReq(String paReq) {
		this.paReq = paReq;
	}
}
