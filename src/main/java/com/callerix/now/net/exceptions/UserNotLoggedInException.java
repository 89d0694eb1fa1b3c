package com.callerix.now.net.exceptions;

/**
 * The user is not logged in when using an auth error
 * <p/>
 */
public class UserNotLoggedInException extends NullPointerException {

  public UserNotLoggedInException() {
  }

  public UserNotLoggedInException(String detailMessage) {

    super(detailMessage);
  }
}
