package com.server.api.model;

/**
 * The server's reply: code 1 is success, otherwise message says why not.
 */
public class CommonReturn {
    public int code;
    public String message;
}
