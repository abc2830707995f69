/*
 * Reply to a case note update. It exposes the returned CaseInfo and the message text, and hands
 * its field to APIResponse for status and token checks.
 */
package com.selnenia.techdirect.api;

final public class AddCaseNoteResponse extends APIResponse  {

  public CaseInfoResponseField responseField;

  final public CaseInfo getCaseInfo() {
    return responseField.caseInfoField;
  }

  final public String getMessage() {
    return responseField.responseFieldField;
  }

  ResponseField getResponseField() { return responseField; }

  public class CaseInfoResponseField extends ResponseField  {
    public CaseInfo caseInfoField;
  }
}
