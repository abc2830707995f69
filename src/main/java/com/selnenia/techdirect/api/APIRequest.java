/*
 * Base for serializable request bodies, each carrying the session token given to its constructor.
 */
package com.selnenia.techdirect.api;

import java.io.Serializable;

public abstract class APIRequest implements Serializable {
  private String Token;
  public APIRequest(String Token) {
    this.Token = Token;
  }
}
