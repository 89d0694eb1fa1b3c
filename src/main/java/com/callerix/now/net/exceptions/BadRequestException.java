package com.callerix.now.net.exceptions;

/**
 * The request is bad.
 * <p>
 */
public class BadRequestException extends NullPointerException {

  public BadRequestException() {
  }

  public BadRequestException(String detailMessage) {

    super(detailMessage);
  }
}
