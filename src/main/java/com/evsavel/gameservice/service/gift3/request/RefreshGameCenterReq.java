package com.evsavel.gameservice.service.gift3.request;

import com.evsavel.gameservice.network.BaseRequest;

/**
 * Sent empty: the user id travels in the path.
 */
public class RefreshGameCenterReq extends BaseRequest {
}
