package com.ralvirex.premium.taxipro.model.respsonses;

/**
 * The booked offer, or one that waits for a 3-D Secure check, read like a search reply.
 */
public class ConfirmOfferResponse extends SearchBestOfferResponse {
}
