/*
 * Sends one HTTP request to a REST base address and returns the response body as text. Callers get
 * the shared instance, store a request body through one of the setRequestEntity overloads, then
 * call getServerData with a path suffix, a method code and an auth flag. The stored body lives in
 * instance fields and stays set after the call, so later calls reuse it until another setter
 * replaces it. Each call picks a base address from SDKSharedData, builds a fresh pooled client,
 * sends GET, POST, PUT or DELETE, turns a non-success status into a SpotException and shuts the
 * client's pool down before returning.
 */
package com.velretor.spotconnect.sdk.httphandler;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.Base64Converter;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP Request handler for all HTTP request.
 */
public class HttpManager implements HttpConstants.HttpRequestType {

	/**
	 * HTTP object.
	 */
	private static HttpManager sHttpManagerObject = null;

	/**
	 * Object holding the name/value pair.
	 */
	private List<NameValuePair> nameValuePairs = null;

	/**
	 * Array (Pair : Value) => add multiple data.
	 * 
	 */
	private JSONArray jsonArray = null;

	/**
	 * Object (Key : Value) => add only One data per time.
	 * 
	 */
	private JSONObject jsonObject = null;

	/**
	 * Holds the simple class name, "HttpManager", used as the log tag.
	 */
	private final String TAG = HttpManager.class.getSimpleName();

	/**
	 * Read once when the single instance is built, so changing the debug setting in SDKSharedData
	 * afterwards does not switch request and response logging on or off.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Private constructor
	 */
	private HttpManager() {
	}

	/**
	 * Static method to return only one object of the class for
	 * all time.
	 * 
	 * @return HttpManager : Httpmanagaer object.
	 */
	public static HttpManager getInstance() {
		// Creates the instance on the first call; later calls return that same object and so share
		// its stored entity fields.
		if (sHttpManagerObject == null) {
			sHttpManagerObject = new HttpManager();
		}
		return sHttpManagerObject;
	}

	/**
	 * Method to set the request entity.
	 * 
	 * @param entity
	 *            : entity.
	 */
	public void setRequestEntity(final List<NameValuePair> entity) {
		// Setting one kind of body clears the other two, so at most one entity field is non-null
		// at a time; passing null clears every body and the next request goes without one.
		nameValuePairs = entity;
		jsonArray = null;
		jsonObject = null;
	}

	/**
	 * Method to set the request entity.
	 * 
	 * @param entity
	 *            : entity.
	 */
	public void setRequestEntity(final JSONArray entity) {
		// getServerData sends this array as a JSON body for POST and PUT, and for GET and DELETE
		// uses it only to pick the content type.
		jsonArray = entity;
		nameValuePairs = null;
		jsonObject = null;
	}

	/**
	 * Method to set the request entity.
	 * 
	 * @param entity
	 *            : entity.
	 */
	public void setRequestEntity(final JSONObject entity) {
		// The other entity fields are cleared, so only this object is sent.
		jsonObject = entity;
		nameValuePairs = null;
		jsonArray = null;
	}

	/**
	 * Builds commons-httpclient params with the shared timeout for both the connection-manager
	 * wait and the socket read; createHttpClient sets its own timeouts and does not call this.
	 */
	public HttpClientParams getHttpParamas() {
		HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(SDKSharedData.getInstance().getTimeOut());
		mConnectionParams.setSoTimeout(SDKSharedData.getInstance().getTimeOut());
		return mConnectionParams;
	}

	/**
	 * Builds a client whose thread-safe pool routes plain http on port 80 and https on port 443
	 * through the default socket factories.
	 */
	private DefaultHttpClient createHttpClient() {

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		final HttpParams params = new BasicHttpParams();
		// Caps the pool at 30 open connections overall and 30 per route; because a fresh pool is
		// made for every request, these caps apply within one call only.
		params.setParameter("http.conn-manager.max-total", 30);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(
				30));
		// With expect-continue off, POST and PUT bodies are sent at once instead of waiting for a
		// 100 Continue reply.
		params.setParameter("http.protocol.expect-continue", false);

		// The connection-manager wait, the connect wait and the socket read wait all use the same
		// timeout value from SDKSharedData.
		ConnManagerParams.setTimeout(params, SDKSharedData.getInstance().getTimeOut());
		HttpConnectionParams.setConnectionTimeout(params, SDKSharedData.getInstance()
				.getTimeOut());
		params.setParameter("http.socket.timeout", SDKSharedData.getInstance()
				.getTimeOut());

		// Requests go out as HTTP/1.1.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		return new DefaultHttpClient(cm, params);

	}

	/**
	 * Reads the stream line by line and rejoins the lines with "\n", so "a\r\nb" becomes "a\nb\n"
	 * and an empty stream gives "". Bytes are decoded with the platform default charset because
	 * the InputStreamReader is given none.
	 */
	public static String convertHttpResponseToString(final InputStream inputStream) throws IOException {
		String response = "";
		final StringBuilder stringBuilder = new StringBuilder();
		String line = null;

		try {
			final BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));

			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			// A read error is passed on rather than returning partial text; the stream is closed
			// either way.
		} finally {
			try {
				// A failure while closing is only printed, so it never replaces the text already
				// read or an earlier read error.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		response = stringBuilder.toString();
		return response;
	}

	/**
	 * Connect and get the response from server.
	 * 
	 * @param reqestURL
	 *            : URL path for HTTP connection.
	 * @param requestType
	 *            : Identify the request type.
	 * @param isSecureRequest
	 *            : Whether to send the basic authorization header.
	 * @return Response string.
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws IllegalArgumentException
	 * @throws UnknownHostException
	 * @throws SocketException
	 * @throws SpotException
	 */
	@SuppressWarnings("deprecation")
	public String getServerData(final String reqestURL, final int requestType,
			boolean isSecureRequest) throws IOException,
			ClientProtocolException, IllegalArgumentException, UnknownHostException,
			SocketException, SpotException {
		
		// Stays null unless a method branch succeeds, so an unmatched request code returns null.
		String sResponse = null;
		String hostURL = "";
		
		// Codes 1 to 5 each pick a fixed base address; any other value, including 0, falls to the
		// default, which is the same address as code 4.
		int serverSelection = SDKSharedData.getInstance().getServerSelection();
		switch (serverSelection) {
		case 1:
			hostURL = "http://dev-server.example:8083/spot-main-web/consumer/rest-api/2.0";
			break;

		case 2:
			hostURL = "https://dc-server.example:4450/spot-gen2/consumer/rest-api/2.0";
			break;

		case 3:
			hostURL = "https://login-test.example/spot-main-web/consumer/rest-api/2.0";
			break;

		case 4:
			hostURL = "https://api.example/spot-main-web/consumer/rest-api/2.0";
			break;

		case 5:
			hostURL = "https://api-test.example/spot-main-web/consumer/rest-api/2.0";
			break;

		default:
			hostURL = "https://api.example/spot-main-web/consumer/rest-api/2.0";
			break;
		}
		// A system property named spotconnect.api, when set, overrides the chosen address whatever
		// the server selection is.
		hostURL = System.getProperty("spotconnect.api", hostURL);

		// A new client and a new connection pool are built on every call, so connections are
		// not reused between requests. The pool is shut down when the call ends.
		DefaultHttpClient httpClient = createHttpClient();
		try {

			// The path is appended as is, so reqestURL must start with a slash or other separator;
			// none of the base addresses ends with one.
			hostURL = hostURL + reqestURL;
			if (DEBUG) {
				SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
						"HOST URL: " + hostURL);
			}

			// Codes 0, 1, 2 and 3 send GET, POST, PUT and DELETE; any other code sends nothing and
			// returns null.
			switch (requestType) {

			case 0:

				HttpGet httpGet = new HttpGet(hostURL);
				if (isSecureRequest) {
					// The Authorization header carries "Basic " plus the Base64Converter encoding
					// of userId + ":" + password, both read from SDKSharedData at request time;
					// the same block repeats in each method branch.
					httpGet.setHeader(
							"Authorization",
							"Basic "
									+ new Base64Converter().encode(SDKSharedData
											.getInstance().getUserId()
											+ ":" + SDKSharedData.getInstance().getUserPassword()));
				}
				// A GET carries no body, so the stored entity only decides the Content-type
				// header: JSON when a JSONArray is set, form-encoded otherwise, including when a
				// JSONObject is set.
				if (jsonArray != null) {
					httpGet.setHeader("Content-type",
							"application/json");
				} else {
					httpGet.setHeader("Content-type",
							"application/x-www-form-urlencoded");
				}

				if (nameValuePairs != null) {
					for (int i = 0; i < nameValuePairs.size(); i++) {
						// The pairs go into the request's HttpParams, not the URL query string;
						// each setParams call replaces the previous set, so after the loop only
						// the last pair is attached.
						httpGet.setParams(new BasicHttpParams().setParameter(
								nameValuePairs.get(i).getName(), nameValuePairs
										.get(i).getValue()));
					}
				}

				HttpResponse httpResponse = httpClient.execute(httpGet);

				// Only 200 counts as success; any other status, 201 or 204 included, raises
				// SpotException with code 1025, the numeric status as a string and the full status
				// line text.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The body is read in full here, before the finally block shuts the pool and
					// its connections down when the method exits.
					sResponse = convertHttpResponseToString(httpResponse
							.getEntity().getContent());
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Response: " + sResponse);
					}

				} else {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(
								Level.INFO,
								TAG,
								"SERVER_RESPONSE_EXECPTION: "
										+ httpResponse.getStatusLine());
					}
					throw new SpotException(
							1025, ""
									+ httpResponse.getStatusLine().getStatusCode(),
							String.valueOf(httpResponse.getStatusLine()), null);
				}
				break;

			case 1:
				HttpPost httpPost = new HttpPost(hostURL);
				if (isSecureRequest) {
					httpPost.setHeader(
							"Authorization",
							"Basic "
									+ new Base64Converter().encode(SDKSharedData
											.getInstance().getUserId()
											+ ":" + SDKSharedData.getInstance().getUserPassword()));
				}
				// POST checks the entity fields in the order JSONObject, JSONArray, name/value
				// pairs; JSON bodies go as the bytes of toString(), and pairs as a form-encoded
				// body.
				if (jsonObject != null) {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Json Object: " + jsonObject.toString());
					}
					httpPost.setHeader("Content-type",
							"application/json");
					// getBytes with the charset name "UTF8" can throw
					// UnsupportedEncodingException, an IOException subtype this method already
					// declares.
					httpPost.setEntity(new ByteArrayEntity(jsonObject.toString()
							.getBytes("UTF8")));
				} else if (jsonArray != null) {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Json Array: " + jsonArray.toString());
					}
					httpPost.setHeader("Content-type",
							"application/json");
					httpPost.setEntity(new ByteArrayEntity(jsonArray.toString()
							.getBytes("UTF8")));
				} else if (nameValuePairs != null) {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"nameValuePairs: " + nameValuePairs.toString());
					}
					httpPost.setHeader("Content-type",
							"application/x-www-form-urlencoded");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} else {
					// With no stored entity the POST goes with an empty body but still a form
					// content type.
					httpPost.setHeader("Content-type",
							"application/x-www-form-urlencoded");
				}

				httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					sResponse = convertHttpResponseToString(httpResponse
							.getEntity().getContent());
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Response: " + sResponse);
					}

				} else {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(
								Level.INFO,
								TAG,
								"SERVER_RESPONSE_EXECPTION: "
										+ httpResponse.getStatusLine());
					}
					throw new SpotException(
							1025, ""
									+ httpResponse.getStatusLine().getStatusCode(),
							String.valueOf(httpResponse.getStatusLine()), null);
				}
				break;

			case 2:
				HttpPut httpPut = new HttpPut(hostURL);
				if (isSecureRequest) {
					httpPut.setHeader(
							"Authorization",
							"Basic "
									+ new Base64Converter().encode(SDKSharedData
											.getInstance().getUserId()
											+ ":" + SDKSharedData.getInstance().getUserPassword()));
				}
				// PUT checks only the JSONArray and then the pairs; a stored JSONObject is not
				// consulted, so with only that set the request goes without a body.
				if (jsonArray != null) {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Json Array: " + jsonArray.toString());
					}
					httpPut.setHeader("Content-type",
							"application/json");
					httpPut.setEntity(new ByteArrayEntity(jsonArray.toString()
							.getBytes("UTF8")));
				} else if (nameValuePairs != null) {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"nameValuePairs: " + nameValuePairs.toString());
					}
					httpPut.setHeader("Content-type",
							"application/x-www-form-urlencoded");
					httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} else {
					httpPut.setHeader("Content-type",
							"application/x-www-form-urlencoded");
				}

				httpResponse = httpClient.execute(httpPut);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					sResponse = convertHttpResponseToString(httpResponse
							.getEntity().getContent());

					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Response: " + sResponse);
					}

				} else {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(
								Level.INFO,
								TAG,
								"SERVER_RESPONSE_EXECPTION: "
										+ httpResponse.getStatusLine());
					}
					throw new SpotException(
							1025, ""
									+ httpResponse.getStatusLine().getStatusCode(),
							String.valueOf(httpResponse.getStatusLine()), null);
				}
				break;

			case 3:
				HttpDelete httpDelete = new HttpDelete(hostURL);
				if (isSecureRequest) {

					httpDelete
							.setHeader(
									"Authorization",
									"Basic "
											+ new Base64Converter()
													.encode(SDKSharedData.getInstance()
															.getUserId()
															+ ":"
															+ SDKSharedData.getInstance()
																	.getUserPassword()));
				}
				// DELETE sends no body either; as with GET, the stored entity only picks the
				// Content-type header.
				if (jsonArray != null) {
					httpDelete.setHeader("Content-type",
							"application/json");
				} else {
					httpDelete.setHeader("Content-type",
							"application/x-www-form-urlencoded");
				}

				httpResponse = httpClient.execute(httpDelete);

				// Both 200 and 204 count as success; the body is not read, and the fixed text
				// "Executed Successfully" is returned instead.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						|| httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
					sResponse = "Executed Successfully";
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(Level.INFO, TAG,
								"Response: " + sResponse);
					}

				} else {
					if (DEBUG) {
						SpotSDKLogger.getInstance().logToConsole(
								Level.INFO,
								TAG,
								"HTTP_CONNECTION_EXECPTION: "
										+ httpResponse.getStatusLine());
					}
					throw new SpotException(
							1025, ""
									+ httpResponse.getStatusLine().getStatusCode(),
							String.valueOf(httpResponse.getStatusLine()), null);
				}

				break;

			default:

				break;

			}
			return sResponse;

		} catch (Throwable e) {
			// The caught Throwable is rethrown unchanged, so callers see the original exception
			// type; the finally block still runs before it leaves.
			throw e;
		} finally {
			// Runs on success and failure alike, closing the per-call pool so its connections do
			// not outlive the request.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
