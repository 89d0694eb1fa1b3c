package com.callerix.now.net.exceptions;

/**
 * The App Configuration is corrupt.
 * <p/>
 */
public class BadAppConfigException extends NullPointerException {

  public BadAppConfigException() {
  }

  public BadAppConfigException(String detailMessage) {

    super(detailMessage);
  }
}
