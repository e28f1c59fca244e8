/*
 * Wraps an HttpResponse. setResponse reads the body into a string once, parses the "response"
 * object out of it, and looks for an "errors" object inside that, caching all three. Status
 * accessors read the HttpResponse directly and give -1 when none was set. A null response or a 204
 * leaves the body, the JSON and the error all null.
 */
package com.brisalor.Web;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class BrisaLorResponse {
  private HttpResponse _responseFromServer;
  private String _responseString;
  private JSONObject _jsonObj;
  private BrisaLorError _error;
  
  public BrisaLorResponse(){
    _responseFromServer = null;
    _responseString = null;
    _jsonObj = null;
  }
  
  public BrisaLorResponse(HttpResponse response){
    setResponse(response);
  }
  
  /**
   * The order of steps matters: toJson reads _responseString, and _findError reads the _jsonObj it
   * produced. Reading the entity consumes its stream, so this runs once per HttpResponse.
   */
  void setResponse(HttpResponse response){
    _responseFromServer = response;
    
    if (_responseFromServer == null) return;
    // A 204 carries no body to read, so json() and error() stay null.
    if (statusCode() == 204) return;
    
    _responseString = _convertHttpResponseToString(response);
    
    _jsonObj = toJson();
    
    _error = _findError();
  }
  
  public boolean didComplete(){
    // True for any status the server returned, including 4xx and 5xx; false only when no status
    // line exists.
    return (statusCode() != -1);
  }
  
  public boolean wasSuccessful(){
    return ((_responseFromServer != null) && ((statusCode() >= 200) && (statusCode() <= 299)));
  }
  
  private static String _convertHttpResponseToString(HttpResponse serverResponse){
    // Convert the response stream to a string
    StringBuilder sbResponseString = new StringBuilder();
    InputStream httpInputStream = null;
    try{
      httpInputStream = serverResponse.getEntity().getContent();
      BufferedReader bReader = new BufferedReader( new InputStreamReader(httpInputStream) );
      String sline = null;
      // Lines are rejoined with "\n", so the text gains a trailing newline. The reader uses the
      // platform default charset.
      while((sline = bReader.readLine()) != null){
        sbResponseString.append(sline + "\n");
      }
      httpInputStream.close();
    } catch(IOException e){
      Log.e("BrisaLorResponse", "EXCEPTION PARSING RESPONSE: "+e.getLocalizedMessage());
      // An empty string fails JSON parsing, so json() ends up null.
      return "";
    } finally {
      if (httpInputStream != null){
        try{ httpInputStream.close(); } catch(IOException e){}
      }
    }
    return sbResponseString.toString();
  }
  
  public int statusCode(){
    if ((_responseFromServer != null) && (_responseFromServer.getStatusLine() != null))
      return _responseFromServer.getStatusLine().getStatusCode();
    return -1;
  }
  
  /**
   * Parses the text on every call, whereas json() returns the copy cached by setResponse. The
   * method expects text like {"response":{...}}, returns the inner object, and returns null if the
   * text is not JSON or has no "response" object.
   */
  public JSONObject toJson(){
    JSONObject returnData = null;
    String rawText = this.toString();
    if (rawText == null) return returnData;
    try{
      JSONObject response = new JSONObject(rawText);
      returnData = response.getJSONObject("response");
    } catch(JSONException e){}
    return returnData;
  }
  
  public JSONObject json(){
    return _jsonObj;
  }
  
  public boolean isUnauthorized(){
    // True for HTTP 401, or when the parsed error's code equals "E-0328" in any letter case.
    return (statusCode() == 401) 
            || ((hasErrors()) && ("E-0328".equalsIgnoreCase(error().getCode()))) ;
  }
  
  public boolean hasErrors(){
    return (_error != null) ? true : false;
  }
  
  public BrisaLorError error(){
    return _error;
  }
  
  private BrisaLorError _findError(){
    BrisaLorError error = null;
    if (_jsonObj != null){
      String errorKey = "errors";
      try{
        // The expected shape is response.errors.error, with code, text and description. Once an
        // "errors" object exists, hasErrors is true even if none of the error's fields parse.
        error = new BrisaLorError(_jsonObj.getJSONObject(errorKey));
      } catch(JSONException e){}
    }
    return error;
  } 
  
  @Override
  public String toString(){
    // Null when no body was read (no response, or a 204).
    return _responseString;
  }
}
