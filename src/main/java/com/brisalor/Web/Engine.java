/*
 * Builds GET, POST, PUT and DELETE requests against a base URL and runs them through one lazily
 * created, pooled HTTP client. Each public method creates a request and, for POST and PUT, binds a
 * body with a _bindParametersToRequest overload: either a URL-encoded form from a string map or
 * the UTF-8 bytes of an object's toString. It then hands the request to _fetchFromServer, which
 * resolves the full URI, adds Basic credentials and executes it. Body methods return null when
 * binding fails, while transport errors surface as exceptions.
 */
package com.brisalor.Web;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends requests to the BrisaLor REST API, with optional HTTP Basic authentication.
 */
class Engine
{
	public static final String BRISALOR_ENDPOINT = "https://api.brisalor.com/spot-main-web/consumer/rest-api/2.0/";
	/**
	 * "UTF8" is a Java alias for the UTF-8 charset, used by getBytes in the object-body overload.
	 */
	private static final String BYTE_ENCODING = "UTF8";

	private static final String FORM_CONTENT = "application/x-www-form-urlencoded";
	private static final String JSON_CONTENT = "application/json";
	private static final String CONTENT_TYPE_HEADER = "Content-type";
	private static final String BASIC_HTTP_AUTH_HEADER = "Authorization";

	/**
	 * Static, so every Engine instance shares the same client and connection pool; it is read and
	 * written only inside the synchronized block in _fetchFromServer.
	 */
	private static DefaultHttpClient sHttpClient;
	
	/**
	 * A null map yields an empty list, so the request gets an empty form body instead of failing.
	 * Pair order follows HashMap iteration, not insertion order.
	 */
	private List<NameValuePair> _hashMapToNameValuePair(HashMap<String, String> parameters)
	{
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if(parameters != null)
		{
			Set<String> keys = parameters.keySet();
			
			for(String key : keys)
				formparams.add(new BasicNameValuePair(key, parameters.get(key)));
		}
		
		return formparams;
	}
	
	/**
	 * Returns false only if the UTF-8 charset is unsupported; callers then skip sending and return
	 * null.
	 */
	private boolean _bindParametersToRequest(HttpEntityEnclosingRequestBase request, HashMap<String, String> parameters)
	{
		boolean was_successful = false;
		List<NameValuePair> formparams = _hashMapToNameValuePair(parameters);
		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			request.setEntity(entity);
			request.setHeader(CONTENT_TYPE_HEADER, FORM_CONTENT);
			was_successful = true;
		}
		catch(UnsupportedEncodingException e)
		{
			// pass
		}

		return was_successful;
	}
	
	/**
	 * Sends object.toString() as the body with a JSON content type, so the caller must pass
	 * something whose toString is the JSON text; a null object throws NullPointerException, which
	 * is not caught here.
	 */
	private boolean _bindParametersToRequest(HttpEntityEnclosingRequestBase request, Object object)
	{
		boolean was_successful = false;
		try
		{
			ByteArrayEntity entity = new ByteArrayEntity(object.toString().getBytes(BYTE_ENCODING));
			request.setEntity(entity);
			request.setHeader(CONTENT_TYPE_HEADER, JSON_CONTENT);
			was_successful = true;
		}
		catch(UnsupportedEncodingException e)
		{
			// pass
		}

		return was_successful;
	}
	
	public HttpResponse getDataFromServer(String endpoint, String user, String pass) throws ClientProtocolException, IOException
	{
		HttpGet httpRequest = new HttpGet();
		return _fetchFromServer(httpRequest, endpoint, user, pass);
	}
	
	/**
	 * Returns null without contacting the server if the body could not be bound; otherwise returns
	 * the raw response, which the caller must consume.
	 */
	public HttpResponse postDataToServer(String endpoint, String user, String pass, HashMap<String, String> parameters) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		HttpPost httpRequest = new HttpPost();
	
		if(_bindParametersToRequest(httpRequest, parameters))
			httpResponse = _fetchFromServer(httpRequest, endpoint, user, pass);
		
		return httpResponse;
	}
	
	public HttpResponse postDataToServer(String endpoint, String user, String pass, Object JSONObject) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		HttpPost httpRequest = new HttpPost();
	
		if(_bindParametersToRequest(httpRequest, JSONObject))
			httpResponse = _fetchFromServer(httpRequest, endpoint, user, pass);
		
		return httpResponse;
	}
	
	public HttpResponse putDataToServer(String endpoint, String user, String pass, HashMap<String, String> parameters) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		HttpPut httpRequest = new HttpPut();
	
		if(_bindParametersToRequest(httpRequest, parameters))
			httpResponse = _fetchFromServer(httpRequest, endpoint, user, pass);
		
		return httpResponse;
	}
	
	public HttpResponse putDataToServer(String endpoint, String user, String pass, Object JSONObject) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		HttpPut httpRequest = new HttpPut();
	
		if(_bindParametersToRequest(httpRequest, JSONObject))
			httpResponse = _fetchFromServer(httpRequest, endpoint, user, pass);
		
		return httpResponse;
	}
	
	public HttpResponse deleteDataOnServer(String endpoint, String user, String pass) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		HttpDelete httpRequest = new HttpDelete();
		// DELETE carries no body, yet the JSON content type is still sent.
		httpRequest.setHeader(CONTENT_TYPE_HEADER, JSON_CONTENT);
	
		httpResponse = _fetchFromServer(httpRequest, endpoint, user, pass);
		
		return httpResponse;
	}
	
	private HttpResponse _fetchFromServer(HttpRequestBase httpRequest, String endpoint, String user, String pass) throws ClientProtocolException, IOException
	{
		HttpResponse httpResponse = null;
		// One client and connection manager is built on first use and shared by all requests.
		DefaultHttpClient httpClient;
		// Locking on the class makes concurrent first calls create exactly one client instead of
		// racing to build several.
		synchronized(Engine.class)
		{
			if(sHttpClient == null)
				sHttpClient = _createHttpClient();
			httpClient = sHttpClient;
		}
		
		String request_url = System.getProperty("spotconnect.api", BRISALOR_ENDPOINT).replaceFirst("/*$", "/") + endpoint;
		httpRequest.setURI(URI.create(request_url));
		// The Authorization header is added only when both user and pass are non-null; otherwise
		// the request goes out unauthenticated.
		if(user != null && pass != null)
		{
			// NO_WRAP keeps the encoded value on one line, which a header value requires; for user
			// "a" and pass "b", "a:b" encodes to "YTpi". getBytes() uses the platform default
			// charset.
			String header = Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP);
			httpRequest.setHeader(BASIC_HTTP_AUTH_HEADER, "Basic " + header);
		}
		
		httpResponse = httpClient.execute(httpRequest);
		
		return httpResponse;
	}

	private DefaultHttpClient _createHttpClient()
	{
	    SchemeRegistry supportedSchemes = new SchemeRegistry();

	    supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	    HttpParams params = new BasicHttpParams();
	    // Allows up to 30 pooled connections overall and 30 to any single host.
	    params.setParameter("http.conn-manager.max-total", Integer.valueOf(30));
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		// Disabling expect-continue sends the body at once rather than waiting for a 100 Continue
		// reply.
		params.setParameter("http.protocol.expect-continue", Boolean.valueOf(false));
		params.setParameter("http.connection-manager.timeout", 0);
		// A socket timeout of 0 means reads block with no time limit.
		params.setParameter("http.socket.timeout", 0);
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

	    // A thread-safe connection manager is needed because the single shared client may serve
	    // requests from several threads at once.
	    ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, supportedSchemes);
	    DefaultHttpClient client = new DefaultHttpClient(connectionManager, params);

	    return client;
	}
}
