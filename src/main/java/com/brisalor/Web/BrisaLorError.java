/*
 * Reads code, text and description from a nested "error" object; getString throws at the first
 * missing key, so that field and every field after it stay null.
 */
package com.brisalor.Web;

import org.json.JSONException;
import org.json.JSONObject;

public class BrisaLorError {
  private String _code;
  private String _text;
  private String _description;
  
  public BrisaLorError(JSONObject jsonObj){
    try{
      JSONObject obj = jsonObj.getJSONObject("error");
      _code = obj.getString("code");
      _text = obj.getString("text");
      _description = obj.getString("description");
    } catch(JSONException e){}
  }

  public String getCode(){
    return _code;
  }
  
  public String getText(){
    return _text;
  }
  
  public String getDescription(){
    return _description;
  }
}
