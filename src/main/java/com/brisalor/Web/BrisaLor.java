/*
 * Builds relative URLs for a web service's public, user, contact, group, predefined-message and
 * device resources, and sends each one through an Engine on an AsyncTask. Every public request
 * method builds its URL, derives an int connection id (usually the URL's hashCode), passes the
 * request kind, id, URL and optional body to _sendToWebEngine, and returns the id at once. The
 * caller later matches that id against the one given to BrisaLorListener.apiDidReceiveResponse.
 * Because ids come from URLs, different operations on the same URL share an id (for example
 * getDeviceContactGroups and addNewContactGroupToDevice), and so do repeated calls of one request.
 * The stored username and password go into user-scoped URLs when the URL is built, and every
 * Engine call receives them when the background task runs.
 */
package com.brisalor.Web;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrisaLor {
  
  /**
   * Internal selectors only, not HTTP status codes: the task's switch uses them to pick the Engine
   * call, and _requestTypeLog uses them to pick the name it logs.
   */
  private static final int HTTP_GET     = 1;
  private static final int HTTP_PUT     = 2;
  private static final int HTTP_POST    = 3;
  private static final int HTTP_DELETE  = 4;
  
  /**
   * One Engine per instance, created in _init and shared by every task this instance starts.
   */
  private Engine _webEngine;
  /**
   * The user-scoped methods append this value to the URL as is, so it must be set before they are
   * called; if it is null, the URL contains the text "null".
   */
  private String _username;
  private String _password;
  
  // CONSTRUCTORS
  public BrisaLor(){
    // Both constructors go through _init, so _webEngine is never null after construction.
    _init();
  }
  
  public BrisaLor(String username, String password){
    _init();
    setUserCredentials(username, password);
  }
  
  private void _init(){
    _webEngine = new Engine();
  }
  
  // CREDENTIALS
  public void setUserCredentials(String username, String password){
    // The background task reads these fields when it runs, not when the request method is called,
    // so changing them right after a call can affect a request that has not yet started.
    _username = username;
    _password = password;
  }
  
  public String username(){
    return _username;
  }
  
  public String password(){
    return _password;
  }
  
  // PUBLIC REQUESTS
  
  //  public resources
  public int getWirelessCarriers(BrisaLorListener listener){
    String url = "public/global/wirelessCarriers";
    // Two calls of this request produce the same id, so a listener cannot tell their responses
    // apart by id.
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    // Recomputes the same hash as connectionId, so the value returned matches the one the listener
    // receives.
    return url.hashCode();
  }
  
  public int getCountries(BrisaLorListener listener){
    String url = "public/global/country";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int getCountryInformation(String countryCode, BrisaLorListener listener){
    // countryCode is concatenated without encoding.
    String url = "public/global/country/"+countryCode;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int getFirmwareVersionInformation(BrisaLorListener listener){
    String url = "public/firmware";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  // USER CREDENTIALS
  
  public static int validateUserCredentials(String username, String password,     BrisaLorListener listener){
    // The throwaway instance supplies both the credentials for the request and its own Engine; the
    // listener receives the same id this method returns.
    BrisaLor spot = new BrisaLor(username, password);
    return spot.validateCredentials(listener);
  }
  
  public int validateCredentials(String username, String password,       BrisaLorListener listener){
    // Stays -1 only if encoding throws; in that case nothing is sent and the listener is never
    // called.
    int connectionId = -1;
    try{
      // Encoding keeps reserved characters from breaking the path or query, e.g. password "p&q"
      // becomes "p%26q" instead of starting a new parameter. A null username or password makes
      // URLEncoder throw NullPointerException, which this catch does not handle.
      String sUsername = URLEncoder.encode(username, "utf-8");
      String sPassword = URLEncoder.encode(password, "utf-8");
      String url = "public/user/"+sUsername+"?password="+sPassword;
      // The id covers the encoded password, so validating the same user with two different
      // passwords yields two different ids.
      connectionId = url.hashCode();
      _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    } catch(UnsupportedEncodingException e){ e.printStackTrace(); }
    return connectionId;
  }
  
  public int validateCredentials(BrisaLorListener listener){   
    // Uses the stored fields, so with no credentials set the encoding step above throws.
    return validateCredentials(_username, _password, listener);
  }
  
  // USER DEVICES
  public int getUserDevices(BrisaLorListener listener){
    String url = "user/"+_username+"/device";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  // ADDRESSES
  public int getAddresses(BrisaLorListener listener){
    String url = "user/"+_username+"/address";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  // CONTACT GROUPS
  public int addAddressToContactGroup(int groupId, int addressIds[], 
                                      BrisaLorListener listener){
    // Repeated adds to the same group share one id, whatever address ids are sent.
    String url = "user/"+_username+"/group/"+groupId+"/address";
    int connectionId = url.hashCode();
    // The body is a JSON array of wrappers; for addressIds {5, 9} it is
    // [{"address":{"addressId":5}},{"address":{"addressId":9}}]. An empty array sends [].
    JSONArray obj; 
    try {
      obj = new JSONArray();
      for(int i=0; i<addressIds.length; i++) {
        JSONObject addr = new JSONObject();
        addr.put("addressId", addressIds[i]);
        JSONObject wrapper = new JSONObject();
        wrapper.put("address", addr);
        obj.put(wrapper);
      }
      // A JSONArray selects the Object overload, so the body is logged raw via toString.
      _sendToWebEngine(HTTP_PUT, connectionId, url, obj, listener);
    } catch (JSONException e) { e.printStackTrace(); }
    return connectionId;
  }
  
  public int removeAddressFromContactGroup(int addressId, int groupId, 
                                           BrisaLorListener listener) {
    String url = "user/"+_username+"/group/"+groupId+"/address/"+addressId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  // CONTACT METHODS
  
  public int getContacts(BrisaLorListener listener){
    String url = "user/"+_username+"/contact";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int createContact(String firstname, String lastname, String email, 
                           String phonenumber, 
                           int carrierId, BrisaLorListener listener){
    String url = "user/"+_username+"/contact";
    // Mixing the names into the id separates creations of different contacts; two creations with
    // the same names share an id, and null names add the text "null".
    int connectionId = (url + firstname + lastname).hashCode();
    try {
      // org.json's put with a null value removes the key, so null email or phone number is left
      // out of the body.
      JSONObject contact = new JSONObject();
      contact.put("firstName", firstname);
      contact.put("lastName", lastname);
      contact.put("email", email);
      contact.put("phoneNumber", phonenumber);
      // A carrier id of 0 or less is left out of the body.
      if (carrierId > 0) 
        contact.put("wirelessCarrierId", carrierId);
      
      JSONObject contactWrapper = new JSONObject();
      contactWrapper.put("contact", contact);
      
      // The body is a one-element array, [{"contact":{...}}], sent with PUT.
      JSONArray contactInfo = new JSONArray();
      contactInfo.put(contactWrapper);
      
      _sendToWebEngine(HTTP_PUT, connectionId, url, contactInfo, listener);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return connectionId;
  }
  
  public int getContactInformation(int contactId, BrisaLorListener listener){
    String url = "user/"+_username+"/contact/"+contactId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int updateContact(int contactId, 
                           String firstname, String lastname, String email, 
                           String phonenumber, 
                           int carrierId, BrisaLorListener listener){
    String url = "user/"+_username+"/contact/"+contactId;
    // The "update" suffix keeps this id apart from getContactInformation and deleteContact, which
    // hash the same URL alone.
    int connectionId = (url + "update").hashCode();
    // Only non-null fields are sent, so a caller can change one field by passing null for the
    // rest; if every field is null and carrierId is 0 or less, the map is empty and is still
    // posted.
    HashMap<String, String> params = new HashMap<String, String>();
    if (firstname != null) params.put("firstName", firstname);
    if (lastname != null) params.put("lastName", lastname);
    if (email != null) params.put("email", email);
    if (phonenumber != null) params.put("phoneNumber", phonenumber);
    if (carrierId > 0) params.put("wirelessCarrierId", ""+carrierId);
    // A HashMap selects the overload whose logging prints each key and value.
    _sendToWebEngine(HTTP_POST, connectionId, url, params, listener);
    
    return connectionId;
  }
  
  public int deleteContact(int contactId, BrisaLorListener listener){
    String url = "user/"+_username+"/contact/"+contactId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  // CONTACT GROUPS
  
  public int getContactGroups(BrisaLorListener listener){
    String url = "user/"+_username+"/group";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int getContactGroupInformation(int groupId, BrisaLorListener listener){
    String url = "user/"+_username+"/group/"+groupId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int createContactGroup(String name, String deviceEsn, BrisaLorListener listener){
    // The trailing slash makes this id differ from getDeviceContactGroups and
    // addNewContactGroupToDevice, which hash the URL without it.
    String url = "device/"+deviceEsn+"/group/";
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("groupName", name);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int createContactGroup(String name, BrisaLorListener listener){
    // The trailing slash likewise makes this id differ from getContactGroups.
    String url = "user/"+_username+"/group/";
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("groupName", name);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int deleteContactGroup(int groupId, BrisaLorListener listener){
    String url = "user/"+_username+"/group/"+groupId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  // PREDEFINED MESSAGES
  public int createPredefinedMessage(String text, String devceEsn, BrisaLorListener listener){
    String url = "device/"+devceEsn+"/predef";
    
    int connectionId = url.hashCode();

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("text", text);
    // This device-scoped create uses POST, while the user-scoped create below uses PUT.
    _sendToWebEngine(HTTP_POST, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int getPredefinedMessages(BrisaLorListener listener){
    String url = "user/"+_username+"/predef";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int createPredefinedMessage(String text, BrisaLorListener listener){
    String url = "user/"+_username+"/predef";
    // Same URL, and therefore the same id, as getPredefinedMessages.
    int connectionId = url.hashCode();
    
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("text", text);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int updatePredefinedMessage(int messageId, String text, BrisaLorListener listener){
    String url = "user/"+_username+"/predef/"+messageId;
    // updatePredefinedMessage and deletePredefinedMessage hash the same URL, so their ids are
    // equal for a given message.
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("text", text);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int deletePredefinedMessage(int messageId, BrisaLorListener listener){
    String url = "user/"+_username+"/predef/"+messageId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  // DEVICE METHODS
  
  public int getDeviceInformation(String deviceEsn, BrisaLorListener listener){
    String url = "device/"+deviceEsn;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  /**
   * CONTACT GROUPS
   **/
  
  public int getDeviceContactGroups(String deviceEsn, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/group";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  
  /**
   * To add a contact group to the device -- call as addGroupToDevice()
   * To change contact group's position on device -- call as setGroupIndexForDevice()
   **/
  
  public int addGroupToDevice(String deviceEsn, int groupId, int index, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/group/"+groupId;
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    // An index of 0 or less is left out, so the two-argument form (which passes 0) and
    // setGroupIndexForDevice with index 0 send the same empty-map PUT.
    if (index > 0)
      params.put("index", ""+index);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int addNewContactGroupToDevice(String deviceEsn, String groupName, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/group";
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("groupName", groupName);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int addGroupToDevice(String deviceEsn, int groupId, BrisaLorListener listener){
    return addGroupToDevice(deviceEsn, groupId, 0, listener);
  }
  
  public int setGroupIndexForDevice(String deviceEsn, int groupId, int index, BrisaLorListener listener){
    // Uses the same PUT as adding; only a positive index changes what is sent.
    return addGroupToDevice(deviceEsn, groupId, index, listener);
  }
  
  public int removeContactGroupFromDevice(String deviceEsn, int groupId, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/group/"+groupId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  // DEVICE MESSAGES
  
  public int getDeviceMessages(String deviceEsn, boolean latestOnly, BrisaLorListener listener){
    // The query selects mode=LATESTONLY or mode=ALL.
    String url = "device/"+deviceEsn+"/message?mode="+(latestOnly ? "LATESTONLY" : "ALL");
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  public int getDeviceMessages(String deviceEsn, Date startDate, Date endDate, BrisaLorListener listener){
    // Converts to whole Unix seconds by integer division, which truncates: 1500 ms becomes 1 and
    // -1500 ms becomes -1. A null Date throws NullPointerException here, before anything is sent.
    long start = startDate.getTime() / 1000;
    long end = endDate.getTime() / 1000;
    String url = "device/"+deviceEsn+"/message?startDate="+start+"&endDate="+end;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  // DEVICE PREDEFINED MESSAGES
  
  public int getDevicePredefinedMessages(String deviceEsn, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/predef";
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_GET, connectionId, url, listener);
    return connectionId;
  }
  
  /** 
   * To add a new message to a device's message index -- call as addPredefinedMessageToDevice() 
   * To change message's position on device -- call as setPredefinedMessageIndexForDevice()   
   * INDEX specifies position on device -- uses default of 0 if not specified 
   **/
  
  public int setPredefinedMessageIndexForDevice(String deviceEsn, int messageId, int index, BrisaLorListener listener){
    // An index of 0 or less sends no index, the same request as a plain add.
    return addPredefinedMessageToDevice(deviceEsn, messageId, index, listener);
  }
  
  public int addPredefinedMessageToDevice(String deviceEsn, int messageId, BrisaLorListener listener){
    return addPredefinedMessageToDevice(deviceEsn, messageId, 0, listener);
  }
  
  public int addPredefinedMessageToDevice(String deviceEsn, int messageId, int index, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/predef/"+messageId;
    int connectionId = url.hashCode();
    HashMap<String, String> params = new HashMap<String, String>();
    // Same rule as addGroupToDevice: only a positive index is sent.
    if (index > 0)
      params.put("index", ""+index);
    _sendToWebEngine(HTTP_PUT, connectionId, url, params, listener);
    return connectionId;
  }
  
  public int removePredefinedMessageFromDevice(String deviceEsn, int messageId, BrisaLorListener listener){
    String url = "device/"+deviceEsn+"/predef/"+messageId;
    int connectionId = url.hashCode();
    _sendToWebEngine(HTTP_DELETE, connectionId, url, listener);
    return connectionId;
  }
  
  /**
   * INTERNAL METHODS
   * 
   **/
  
  private void _sendToWebEngine(final int requestType, final int connectionId, final String url,
                                final BrisaLorListener listener){  
    // A null literal fits both overloads, and Java picks the more specific HashMap one, so GET and
    // DELETE requests are logged through _logApiCallWithHashParams, which masks the password query
    // parameter.
    _sendToWebEngine(requestType, connectionId, url, null, listener);
  }
  
  private void _sendToWebEngine(final int requestType, final int connectionId, final String url,
                                final HashMap<String, String> params,
                                final BrisaLorListener listener){
    // doInBackground runs on a worker thread, and onPostExecute runs afterwards on the thread
    // AsyncTask posts results to. Each task has its own response object, so concurrent requests
    // share no response state.
    new AsyncTask<String, Integer, String>() {  
      private BrisaLorResponse _spotresponse = new BrisaLorResponse();
      @Override
      protected String doInBackground(String... params_) {
        try{
          HttpResponse response = null;
          // An unrecognised request type leaves response null, which gives a statusCode of -1.
          switch(requestType){
            case HTTP_GET : response = _webEngine.getDataFromServer(url, _username, _password); break;
            case HTTP_PUT : response = _webEngine.putDataToServer(url, _username, _password, params); break;
            case HTTP_POST : response = _webEngine.postDataToServer(url, _username, _password, params); break;
            case HTTP_DELETE : response = _webEngine.deleteDataOnServer(url, _username, _password); break;
          }
          // setResponse reads and parses the body here, so the network stream is consumed off the
          // main thread.
          _spotresponse.setResponse(response);
        } catch(Exception e){ e.printStackTrace();  }
        return null;
      }
      
      @Override
      protected void onPostExecute(String result){
        // All request and response logging uses error level, including the full response body.
        Log.e("BrisaLor", "---------------------------------------------");
        _logApiCallWithHashParams(url, requestType, params);
        Log.e("BrisaLor", "Status Code : "+_spotresponse.statusCode());
        Log.e("BrisaLor", ""+_spotresponse.toString());
        Log.e("BrisaLor", "---------------------------------------------");
        // Runs after logging, so the listener sees the response only once the log lines are
        // written.
        _notifyListenerOfResponse(_spotresponse, connectionId, listener);
      }
    }.execute("");
  }
  
  /**
   * Chosen for JSON bodies, whose static type here is not HashMap; it behaves like the overload
   * above except that the URL is logged unmasked and the body is logged as raw text.
   */
  private void _sendToWebEngine(final int requestType, final int connectionId, final String url,
                                final Object params,
                                final BrisaLorListener listener){
    new AsyncTask<String, Integer, String>() {  
      private BrisaLorResponse _spotresponse = new BrisaLorResponse();
      @Override
      protected String doInBackground(String... params_) {
        try{
          HttpResponse response = null;
          switch(requestType){
            case HTTP_GET : response = _webEngine.getDataFromServer(url, _username, _password); break;
            case HTTP_PUT : response = _webEngine.putDataToServer(url, _username, _password, params); break;
            case HTTP_POST : response = _webEngine.postDataToServer(url, _username, _password, params); break;
            case HTTP_DELETE : response = _webEngine.deleteDataOnServer(url, _username, _password); break;
          }
          _spotresponse.setResponse(response);
        } catch(Exception e){ e.printStackTrace();  }
        return null;
      }
      
      @Override
      protected void onPostExecute(String result){
        Log.e("BrisaLor", "---------------------------------------------");
        _logApiCall(url, requestType, params);
        Log.e("BrisaLor", "Status Code : "+_spotresponse.statusCode());
        Log.e("BrisaLor", ""+_spotresponse.toString());
        Log.e("BrisaLor", "---------------------------------------------");
        _notifyListenerOfResponse(_spotresponse, connectionId, listener);
      }
    }.execute("");
  }
  
  /**
   * Returns null for an unknown code, which then appears in the log as "null".
   */
  private String _requestTypeLog(int requestType){
    String methodCall = null;
    switch(requestType){
      case HTTP_GET : methodCall="GET"; break;
      case HTTP_PUT : methodCall="PUT"; break;
      case HTTP_POST : methodCall="POST"; break;
      case HTTP_DELETE : methodCall="DELETE"; break;
    }
    return methodCall;
  }
  
  private void _logApiCallWithHashParams(String url, int requestType, HashMap<String, String> params){
    String methodCall = _requestTypeLog(requestType);
    // keep the password query parameter out of the log
    Log.e("BrisaLor", methodCall+" : "+url.replaceAll("password=[^&]*", "password=****"));
    // GET and DELETE requests arrive here with null params.
    if (params == null) return;
    Set<String> keys = params.keySet();
    Iterator<String> it = keys.iterator();
    while(it.hasNext()){
      String key = it.next();
      // Parameter values are logged without masking.
      Log.e("Param:", key + " : "+ params.get(key));
    }
  }
  
  private void _logApiCall(String url, int requestType, Object json){
    String methodCall = _requestTypeLog(requestType);
    Log.e("BrisaLor", methodCall+" : "+url);
    if (json != null)
      Log.e("RAW Param: ", ""+json.toString());
  }
  
  private void _notifyListenerOfResponse(final BrisaLorResponse response, 
                                         final int connectionId, final BrisaLorListener listener){
    // A null listener means the response is dropped silently. A null response is replaced with an
    // empty one, whose statusCode is -1.
    if (listener != null)
      listener.apiDidReceiveResponse((response == null) ? new BrisaLorResponse() : response, connectionId);
  }
}
