/*
 * Request that carries a token plus a technician filter, a status list and a start time for a
 * dispatch-list query. The fields are only stored here.
 */
package com.selnenia.techdirect.api;

public class DispatchListRequest extends APIRequest {
	private String sTechFilter;
	private String sFromDateTime;
    private String[] sStatuslist;

	public DispatchListRequest(String Token, String TechFilter, String[] StatusList, String FromDateTime) {
		super(Token);
		this.sTechFilter = TechFilter;
        this.sStatuslist = StatusList;
		this.sFromDateTime = FromDateTime;
	}
}
