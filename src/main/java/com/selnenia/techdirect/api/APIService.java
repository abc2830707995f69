/*
 * Declares the Retrofit endpoints of the remote service, grouped by messages, dispatches, techs,
 * user, parts, tech support cases, addresses and others. Many calls come in pairs on the same
 * path. The variant ending in a Callback returns void and delivers the parsed response
 * asynchronously. The other returns the response object and blocks its caller, so on Android it
 * must run off the main thread. Request objects marked @Body are serialized into the POST body by
 * the converter.
 */
package com.selnenia.techdirect.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface APIService {

    //////   Messages  //////

    String[] MESSAGE_SORT_VALUES = {"date", "oldest", "priority"};

    /**
     * PageNumber and RowsCount choose the page. The fixed getMarkedAsRead=true in the path is sent
     * with every request, alongside the four query values.
     */
    @GET("/Messages?getMarkedAsRead=true")
    public void messages(@Query("SortBy") String sortBy,
                         @Query("PageNumber") int pageNumber,
                         @Query("RowsCount") int rows,
                         @Query("Priority") String priority,
                         Callback<MessagesResponse> cb);

    /**
     * Blocking twin of the call above, with the same query.
     */
    @GET("/Messages?getMarkedAsRead=true")
    public MessagesResponse messages(@Query("SortBy") String sortBy,
                                     @Query("PageNumber") int pageNumber,
                                     @Query("RowsCount") int rows,
                                     @Query("Priority") String priority);

    /**
     * Deletes several messages listed in the request body. The single-message variant below uses a
     * GET with one MessageID and returns the same response type.
     */
    @POST("/DeleteMessages")
    public DeleteMessagesResponse deleteMessages(@Body DeleteMessagesRequest request);

    @GET("/DeleteMessage")
    public DeleteMessagesResponse deleteMessage(@Query("MessageID") String messageID);

    /**
     * Both update variants post the whole request object as the body.
     */
    @POST("/UpdateMessage")
    public void updateMessage(@Body UpdateMessageRequest request, Callback<UpdateMessageResponse> cb);

    @POST("/UpdateMessage")
    public UpdateMessageResponse updateMessage(@Body UpdateMessageRequest request);

    //////  Dispatches  ///////

    @POST("/CreateDispatch")
    public CreateDispatchResponse createDispatch(@Body CreateDispatchRequest createDispatchRequest);


    /**
     * Every map entry becomes one query parameter, so callers choose filters through the keys they
     * put in.
     */
    @GET("/GetDispatchListEx")
    public void dispatchListEx(@QueryMap Map<String, String> queryFields,
                               Callback<DispatchListExResponse> cb);

    @GET("/GetDispatchListEx")
    public DispatchListExResponse dispatchListEx(@QueryMap Map<String, String> queryFields);

    /**
     * Resubmitting reuses the creation request type as its body.
     */
    @POST("/ResubmitDispatch")
    public ResubmitDispatchResponse resubmitDispatch(@Body CreateDispatchRequest request);


    ////// Techs //////

    @GET("/GetValidTechs")
    public void validTechs(Callback<ValidTechsResponse> cb);

    @GET("/GetValidTechs")
    public ValidTechsResponse validTechs();

    /**
     * ServiceTag and Region are both sent as query parameters.
     */
    @GET("/GetServiceTagInfo")
    public void serviceTagInfo(@Query("ServiceTag") String serviceTag,
                               @Query("Region") String region,
                               Callback<ServiceTagInfoResponse> cb);


    @GET("/GetServiceTagInfo")
    public ServiceTagInfoResponse serviceTagInfo(@Query("ServiceTag") String serviceTag,
                                                 @Query("Region") String region);

    ////// User //////
    @GET("/GetUserInfo")
    public UserInfoResponse userInfoToken(@Query("sToken") String token);

    /**
     * All six GetUserInfo methods hit the same path and differ only in whether sToken, sEmail,
     * both or neither are added to the query.
     */
    @GET("/GetUserInfo")
    public UserInfoResponse userInfoToken(@Query("sToken") String token, @Query("sEmail") String email);

    @GET("/GetUserInfo")
    public void userInfoToken(@Query("sToken") String token, Callback<UserInfoResponse> cb);

    @GET("/GetUserInfo")
    public void userInfo(Callback<UserInfoResponse> cb);

    @GET("/GetUserInfo")
    public UserInfoResponse userInfo();

    @GET("/GetUserInfo")
    public void userInfo(@Query("sEmail") String email, Callback<UserInfoResponse> cb);

    @GET("/GetUserInfo")
    public UserInfoResponse userInfo(@Query("sEmail") String email);

    @GET("/GetMessagePreferences")
    public MessagePreferencesResponse getPreferences();

    @GET("/GetMessagePreferences")
    public void getPreferences(Callback<MessagePreferencesResponse> cb);

    /**
     * Preference updates go out as a GET, with the preference Id and both flags in the query.
     */
    @GET("/UpdateMessagePreferences")
    public void updatePreferences(@Query("Id") int messagePreference,
                                                       @Query("SendMessage") boolean sendMessage,
                                                       @Query("SendEmail") boolean sendEmail,
                                                       Callback<UpdateMessagePreferencesResponse> cb);

    @GET("/Validate")
    public ValidateResponse validate();

    //////  Parts  ////////
    @GET("/GetPartsByServiceTag")
    public PartsResponse partsByServiceTag(@Query("ServiceTag") String serviceTag);

    @GET("/GetPartsByServiceTag")
    public void partsByServiceTag(@Query("ServiceTag") String serviceTag, Callback<PartsResponse> cb);

    /**
     * One overload sends sToken explicitly in the query; the other sends only ModelCode.
     */
    @GET("/GetPartsByModel")
    public void getPartsByModel(@Query("ModelCode") String modelCode, @Query("sToken") String sToken, Callback<PartsResponse> cb);

    @GET("/GetPartsByModel")
    public void getPartsByModel(@Query("ModelCode") String modelCode, Callback<PartsResponse> cb);


    //////  Tech  ///////
    @POST("/CreateTechSupportCase")
    public CreateTechSupportCaseResponse createTechSupportCase(@Body CreateTechSupportCaseRequest request);

    /**
     * Case lists can be filtered by an arbitrary map of query values or, below, by a single
     * sCaseNumber.
     */
    @GET("/GetTechSupportList")
    public void getTechSupportList(@QueryMap Map<String, String> queryFields,
                                   Callback<TechSupportCaseListResponse> cb);

    @GET("/GetTechSupportList")
    public void getTechSupportList(@Query("sCaseNumber") String caseNumber,
                                   Callback<TechSupportCaseListResponse> cb);

    @GET("/GetTechSupportList")
    public TechSupportCaseListResponse getTechSupportList(@QueryMap Map<String, String> queryFields);

    /**
     * Adding a note posts to UpdateTechSupportCase, with the note carried inside
     * AddCaseNoteRequest.
     */
    @POST("/UpdateTechSupportCase")
    public void addCaseNote(@Body AddCaseNoteRequest request, Callback<AddCaseNoteResponse> cb);

    @POST("/UpdateTechSupportCase")
    public AddCaseNoteResponse addCaseNote(@Body AddCaseNoteRequest request);


    //////  Shipping Address  ////////
    @GET("/GetAddressInfo")
    public void addressInfo(@Query("sType") String type, Callback<AddressInfoResponse> cb);

    @GET("/GetAddressInfo")
    public AddressInfoResponse addressInfo(@Query("sType") String type);

    /**
     * This variant always sends bWithSuggestion=true with six named address fields. The map
     * variants below send only what the map holds, so suggestions are requested there only if the
     * caller adds that key.
     */
    @GET("/ValidateAddress?bWithSuggestion=true")
    public void validateAddress(@Query("sCountryCode") String countryCode,
                                @Query("sCity") String city,
                                @Query("sStateCode") String stateCode,
                                @Query("sZipPostCode") String zipPostCode,
                                @Query("sAddressLine1") String address1,
                                @Query("sAddressLine2") String address2, Callback<ValidateAddressResponse> cb);

    @GET("/ValidateAddress")
    void validateAddress(@QueryMap Map<String, String> queryAddressFields,
                                    Callback<ValidateAddressResponse> cb);

    @GET("/ValidateAddress")
    public ValidateAddressResponse validateAddress(@QueryMap Map<String, String> queryAddressFields);


    /**
     * The asynchronous city lookup takes country and state codes as parameters, while the blocking
     * one takes them from a map.
     */
    @GET("/GetCityInfo")
    public void cityInfo(@Query("sCountryCode") String countryCode,
                         @Query("sStateCode") String stateCode,
                         Callback<CityInfoResponse> cb);

    @GET("/GetCityInfo")
    public CityInfoResponse cityInfo(@QueryMap Map<String, String> queryAddressFields);

    /**
     * The asynchronous country lookup sends no filters; the blocking one sends the map's entries.
     */
    @GET("/GetCountryInfo")
    public void countryInfo(Callback<CountryInfoResponse> cb);

    @GET("/GetCountryInfo")
    public CountryInfoResponse countryInfo(@QueryMap Map<String, String> queryAddressFields);


    @GET("/GetStateInfo")
    public void stateInfo(@Query("sCountryCode") String countryCode,
                          Callback<StateInfoResponse> cb);

    @GET("/GetStateInfo")
    public StateInfoResponse stateInfo(@QueryMap Map<String, String> queryAddressFields);


    /**
     * Creates an address book entry from up to four address lines, city, state, zip and time zone.
     * It always adds bWithSuggestion=true; the map variant below sends only the map's entries.
     */
    @GET("/CreateAddress?bWithSuggestion=true")
    public void createAddress(@Query("sAddressBookName") String addressBookName,
                              @Query("sCountryCode") String countryCode,
                              @Query("sCity") String city,
                              @Query("sStateCode") String stateCode,
                              @Query("sZip") String zip,
                              @Query("sAddressLine1") String address1,
                              @Query("sAddressLine2") String address2,
                              @Query("sAddressLine3") String address3,
                              @Query("sAddressLine4") String address4,
                              @Query("sTimeZone") String timeZone,
                              Callback<CreateAddressResponse> cb);


    @GET("/CreateAddress")
    CreateAddressResponse createAddress(@QueryMap Map<String, String> queryFields);

    //////  Others  ////////
    @GET("/GetAlerts")
    public void alerts(Callback<AlertsResponse> cb);

    @GET("/GetAlerts")
    public AlertsResponse alerts();

    /**
     * Asks for a password reset for the given login name.
     */
    @GET("/ResetPassword")
    public ResetPasswordResponse resetPassword(@Query("sLogin") String sLogin);

    @GET("/ValidatePPID")
    public void validatePPID(@Query("sPPID") String sPPID, Callback<ValidatePPIDResponse> cb);

    @GET("/ValidatePPID")
    public ValidatePPIDResponse validatePPID(@Query("sPPID") String sPPID);

    /**
     * The only form-encoded call: login, password and language go as url-encoded form fields in
     * the POST body, and the reply is returned synchronously.
     */
    @FormUrlEncoded
    @POST("/Login")
    LoginResponse login(@Field("login") String login,
                        @Field("password") String password,
                        @Field("language") String language);
}
