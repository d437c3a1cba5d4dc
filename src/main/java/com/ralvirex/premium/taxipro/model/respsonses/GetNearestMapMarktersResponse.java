package com.ralvirex.premium.taxipro.model.respsonses;

/**
 * The places nearest to a point, read like any other markers reply.
 */
public class GetNearestMapMarktersResponse extends MapMarkersResponse {
}
