/*
 * Reply carrying the alarm strings returned by the alerts call, read through getAlarms. Its field
 * is handed to APIResponse for status checks.
 */
package com.selnenia.techdirect.api;

public class AlertsResponse extends APIResponse {
  private AlertsResponseField responseField;
  @Override
  ResponseField getResponseField() { return responseField; }

  public String[] getAlarms() {
    return responseField.alarmsField;
  }
  class AlertsResponseField extends ResponseField  {
    private String[] alarmsField;
  }
}
