package com.brivevo.securesurf.core.exception;

/**
 * Thrown when the tun descriptor cannot be sent to tun2socks over its local socket.
 */
public class SendFdException extends  Exception {
}
