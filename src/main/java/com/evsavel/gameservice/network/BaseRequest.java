package com.evsavel.gameservice.network;

/**
 * Body of the game server's calls that carry no parameters; the request classes extend it.
 */
public class BaseRequest {
}
