// Stand-in for the SPOT web REST API (…/spot-main-web/consumer/rest-api/2.0) that com.brisalor.Web.Engine and the SDK's HttpManager call, and for the map tile servers: an in-memory server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Accounts, their devices and the reference data (countries, wireless carriers, firmware) come
 * from webapi-data.json beside this class; contacts, addresses, groups, predefined messages and
 * device messages are kept in memory until stop() or the next start().
 *
 * Every body is {"response":{…}}. Errors are {"response":{"errors":{"error":{code,text,description}}}}:
 * HTTP 200 with E-0328 for a refused sign-in (public/user/{u}), as both clients read it; HTTP 401
 * (E-0328) for bad credentials or another user's path elsewhere; HTTP 404 for an unknown path,
 * device (E-0404), contact (E-0302), group (E-0304), group address (E-0317), device group (E-0308)
 * or message (E-0309); HTTP 200 for an empty list (contacts E-0302, addresses E-0326, groups
 * E-0304, device groups E-0308, predefined messages I-0309) and a duplicate group name (E-0336).
 * DELETE answers 204 with no body. Device groups and predefined messages are ordered lists: an
 * index is a 1-based position, a missing one appends.
 *
 * Shapes inside "response": countryRepsonse.country[]; wirelessCarriersResponse.wirelessCarriers
 * .wirelessCarrier[]; deviceFirmwareResponse[] {deviceType, major, minor, location, …};
 * userResponse.user; deviceResponse.device (one, or [] for user/{u}/device); contactsResponse
 * .contact[] {contactId, firstName, lastName, email, phoneNumber, phoneCarrierId, phoneCarrier,
 * address[]}; addressResponse.address[] {addressId, addressID, contactId, type "sms"/"smtp",
 * addressText, label, email or phoneNumber, wirelessCarrierId, carrierId, wirelessCarrier};
 * groupsResponse.group[] (one object for user/{u}/group/{gid}…) {groupId, groupName, address[],
 * device[] {deviceId, groupIndex}}; deviceGroupsResponse.group[] (the same plus index);
 * PredefMessagesResponse.predefinedMessage[] {id, text}; devicePredefMessagesResponse
 * .predefinedMessage[] {id, text, index}; messageResponse.message[] (device messages, and
 * {externalId, deliveryStatus} for the status and tracking uploads); tilesAuthorized (boolean).
 *
 * It also stands in for the map tile servers: /tiles/{mapType}/{zoom}/{x}/{y}.png answers a blank
 * 256×256 PNG for a tile inside the zoom's grid, 404 otherwise; start() sets spotconnect.tiles to
 * that folder's URL.
 */
public final class WebApiStandIn implements HttpHandler
{
	public static final String PROPERTY = "spotconnect.api";
	public static final String BASE_PATH = "/spot-main-web/consumer/rest-api/2.0";
	public static final String TILES_PROPERTY = "spotconnect.tiles";
	/**
	 * The first segment after /tiles/ is matched but not captured, so every map type gets the same
	 * tile, and zoom, x and y serve only the bounds check; real tile servers send images that
	 * differ by map type, zoom and position.
	 */
	private static final Pattern TILE = Pattern.compile("/tiles/\\d+/(\\d+)/(\\d+)/(\\d+)\\.png");

	private static WebApiStandIn sRunning;

	private final JSONObject mData;
	private final List<Account> mAccounts = new ArrayList<Account>();
	private final HttpServer mServer;
	private final String mBaseUrl;
	private int mNextId = 1000;

	/**
	 * Starts a server with fresh data from webapi-data.json on a free port of 127.0.0.1, stopping
	 * one started before, and sets the system property spotconnect.api to its base URL.
	 */
	public static synchronized String start() throws IOException
	{
		stop();
		try(InputStream in = WebApiStandIn.class.getResourceAsStream("webapi-data.json"))
		{
			sRunning = new WebApiStandIn(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		catch(JSONException e)
		{
			throw new IOException("webapi-data.json: " + e.getMessage(), e);
		}
		System.setProperty(PROPERTY, sRunning.mBaseUrl);
		System.setProperty(TILES_PROPERTY, sRunning.mBaseUrl.replace(BASE_PATH, "/tiles/"));
		return sRunning.mBaseUrl;
	}

	public static synchronized void stop()
	{
		if(sRunning == null) return;
		sRunning.mServer.stop(0);
		sRunning = null;
		// the property keeps the closed loopback address, so that a late request never leaves this machine
	}

	public static synchronized String baseUrl()
	{
		return sRunning == null ? null : sRunning.mBaseUrl;
	}

	private WebApiStandIn(JSONObject data) throws IOException, JSONException
	{
		mData = data;
		JSONArray accounts = data.getJSONArray("accounts");
		for(int i = 0; i < accounts.length(); i++)
		{
			JSONObject o = accounts.getJSONObject(i);
			Account account = new Account(o.getJSONObject("user"), o.getString("password"));
			JSONArray devices = o.getJSONArray("devices");
			for(int j = 0; j < devices.length(); j++)
				account.devices.add(new Device(devices.getJSONObject(j)));
			mAccounts.add(account);
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
	}

	private static final class Account
	{
		final JSONObject user;
		final String password;
		final List<Device> devices = new ArrayList<Device>();
		final List<Contact> contacts = new ArrayList<Contact>();
		final List<Address> addresses = new ArrayList<Address>();
		final List<Group> groups = new ArrayList<Group>();
		final List<Predef> predefs = new ArrayList<Predef>();

		Account(JSONObject user, String password)
		{
			this.user = user;
			this.password = password;
		}

		String name()
		{
			return user.optString("userName");
		}
	}

	private static final class Device
	{
		final JSONObject info;
		final JSONObject firmware;
		final List<Integer> groups = new ArrayList<Integer>();
		final List<Integer> predefs = new ArrayList<Integer>();
		final List<JSONObject> messages = new ArrayList<JSONObject>();

		Device(JSONObject info)
		{
			this.info = info;
			JSONObject f = info.optJSONObject("firmware");
			firmware = (f == null) ? new JSONObject() : f;
		}

		String id()
		{
			return info.optString("deviceId");
		}
	}

	private static final class Contact
	{
		int id;
		String first;
		String last;
	}

	private static final class Address
	{
		int id;
		int contactId;
		int carrierId = -1;
		String type;
		String text;
	}

	private static final class Group
	{
		int id;
		String name;
		final List<Integer> addresses = new ArrayList<Integer>();
	}

	private static final class Predef
	{
		int id;
		String text;
	}

	private static final class Request
	{
		String method;
		String[] p;
		final Map<String, String> query = new HashMap<String, String>();
		final Map<String, String> form = new HashMap<String, String>();
		Object json;
		Account account;
		Device device;
	}

	private static final class Failure extends Exception
	{
		final int status;
		final String code;

		Failure(int status, String code, String text)
		{
			super(text);
			this.status = status;
			this.code = code;
		}
	}

	// HTTP

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
		if(tile.matches())
		{
			_tile(exchange, Integer.parseInt(tile.group(1)), Long.parseLong(tile.group(2)), Long.parseLong(tile.group(3)));
			return;
		}
		int status = 200;
		JSONObject inner;
		try
		{
			synchronized(this)
			{
				inner = _route(_read(exchange));
			}
			if(inner == null) status = 204;
		}
		catch(Failure f)
		{
			status = f.status;
			inner = _error(f.code, f.getMessage());
		}
		catch(Exception e)
		{
			status = 500;
			inner = _error("E-0500", String.valueOf(e));
		}
		byte[] body = null;
		if(inner != null)
		{
			try
			{
				body = new JSONObject().put("response", inner).toString().getBytes(StandardCharsets.UTF_8);
			}
			catch(JSONException e)
			{
				throw new IOException(e);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if(body != null)
		{
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		exchange.close();
	}

	/** A blank grey 256×256 PNG (8-bit greyscale) when x and y lie in the 2^zoom × 2^zoom grid, else 404. */
	private static void _tile(HttpExchange exchange, int zoom, long x, long y) throws IOException
	{
		if(zoom > 30 || x >= (1L << zoom) || y >= (1L << zoom))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try(DeflaterOutputStream rows = new DeflaterOutputStream(pixels))
		{
			byte[] row = new byte[257];
			Arrays.fill(row, 1, row.length, (byte)0xdd);
			for(int i = 0; i < 256; i++) rows.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		_chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(256).putInt(256).put((byte)8).array());
		_chunk(png, "IDAT", pixels.toByteArray());
		_chunk(png, "IEND", new byte[0]);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try(OutputStream out = exchange.getResponseBody())
		{
			png.writeTo(out);
		}
		exchange.close();
	}

	private static void _chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException
	{
		byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
		CRC32 crc = new CRC32();
		crc.update(typed);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(typed);
		png.write(ByteBuffer.allocate(4).putInt((int)crc.getValue()).array());
	}

	private Request _read(HttpExchange exchange) throws Exception
	{
		Request r = new Request();
		r.method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		if(!path.startsWith(BASE_PATH + "/"))
			throw new Failure(404, "E-0404", "Not found: " + path);
		r.p = path.substring(BASE_PATH.length() + 1).split("/");
		_parsePairs(exchange.getRequestURI().getRawQuery(), r.query);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-type");
		if(type != null && type.startsWith("application/json"))
			r.json = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
		else
			_parsePairs(body, r.form);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if(auth != null && auth.startsWith("Basic "))
		{
			try
			{
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				if(colon >= 0) r.account = _login(pair.substring(0, colon), pair.substring(colon + 1));
			}
			catch(IllegalArgumentException e)
			{
				// not Base64: no account
			}
		}
		return r;
	}

	private static void _parsePairs(String text, Map<String, String> into)
	{
		if(text == null || text.isEmpty()) return;
		for(String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private Account _login(String user, String password)
	{
		for(Account a : mAccounts)
			if(a.name().equalsIgnoreCase(user) && a.password.equals(password)) return a;
		return null;
	}

	private static Failure _unauthorized()
	{
		return new Failure(401, "E-0328", "Unauthorized");
	}

	private static JSONObject _error(String code, String text)
	{
		try
		{
			JSONObject error = new JSONObject().put("code", code).put("text", text).put("description", text);
			return new JSONObject().put("errors", new JSONObject().put("error", error));
		}
		catch(JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ROUTES

	private JSONObject _route(Request r) throws Exception
	{
		String[] p = r.p;
		if(!p[0].equals("public"))
		{
			if(r.account == null) throw _unauthorized();
			if(p[0].equals("user") && !(p.length > 1 && p[1].equalsIgnoreCase(r.account.name()))) throw _unauthorized();
			if(p[0].equals("device")) r.device = _device(r.account, p.length > 1 ? p[1] : "");
		}
		StringBuilder shape = new StringBuilder(r.method);
		for(int i = 0; i < p.length; i++)
			shape.append(i == 0 ? " " : "/").append(_isVariable(p, i) ? "*" : p[i]);

		Account a = r.account;
		Device d = r.device;
		switch(shape.toString())
		{
			case "GET public/global/country":
				return _wrap("countryRepsonse", "country", mData.getJSONArray("countries"));
			case "GET public/global/country/*":
				return _wrap("countryRepsonse", "country", _find(mData.getJSONArray("countries"), "countryCode", p[3]));
			case "GET public/global/wirelessCarriers":
				return _wrap("wirelessCarriersResponse", "wirelessCarriers", _wrap("wirelessCarrier", mData.getJSONArray("wirelessCarriers")));
			case "GET public/firmware":
			case "GET public/global/firmware":
				return _firmwareList(r.query.get("deviceType"));
			case "GET public/global/firmware/*":
			case "GET public/global/firmware/*/download":
				return _firmwareResponse(_firmwareJson(_find(mData.getJSONArray("firmware"), "firmwareId", p[3])));
			case "GET public/user/*":
				a = _login(p[2], r.query.get("password"));
				if(a == null) return _error("E-0328", "Invalid user name or password");
				return _wrap("userResponse", "user", a.user);
			case "GET public/location/*":
			case "GET public/location/*/*":
			case "GET public/location/*/*/*":
				return _location(p[2]);

			case "GET user/*":
				return _wrap("userResponse", "user", a.user);
			case "GET user/*/device":
				JSONArray devices = new JSONArray();
				for(Device each : a.devices) devices.put(_deviceJson(each));
				return _wrap("deviceResponse", "device", devices);
			case "GET user/*/tile-download/*":
				return new JSONObject().put("tilesAuthorized", a.user.optBoolean("tilesAuthorized"));

			case "GET user/*/contact":
				List<Contact> found = new ArrayList<Contact>();
				for(Contact c : a.contacts)
					if(_matches(a, c, r.query)) found.add(c);
				return _contacts(a, found);
			case "PUT user/*/contact":
				List<Contact> created = new ArrayList<Contact>();
				if(r.json instanceof JSONArray)
				{
					JSONArray list = (JSONArray)r.json;
					for(int i = 0; i < list.length(); i++)
						created.add(_saveContact(a, new Contact(), list.getJSONObject(i).getJSONObject("contact")));
				}
				else
					created.add(_saveContact(a, new Contact(), new JSONObject(r.form)));
				return _contacts(a, created);
			case "GET user/*/contact/*":
				return _contacts(a, List.of(_contact(a, p[3])));
			case "POST user/*/contact/*":
				return _contacts(a, List.of(_saveContact(a, _contact(a, p[3]), new JSONObject(r.form))));
			case "DELETE user/*/contact/*":
				Contact gone = _contact(a, p[3]);
				a.contacts.remove(gone);
				for(Address ad : new ArrayList<Address>(a.addresses))
					if(ad.contactId == gone.id) _removeAddress(a, ad);
				return null;

			case "GET user/*/address":
				JSONArray addresses = new JSONArray();
				for(Address ad : a.addresses) addresses.put(_addressJson(a, ad));
				return _list("addressResponse", "address", addresses, "E-0326", "No addresses found");

			case "GET user/*/group":
				List<Integer> excluded = _excluded(a, r.query.get("excludeDevice"), true);
				JSONArray groups = new JSONArray();
				for(Group g : a.groups)
					if(!excluded.contains(g.id)) groups.put(_groupJson(a, g));
				return _list("groupsResponse", "group", groups, "E-0304", "No contact groups found");
			case "PUT user/*/group":
				Group made = _saveGroup(a, r.form);
				if(made == null) return _error("E-0336", "A group with this name already exists");
				return _wrap("groupsResponse", "group", new JSONArray().put(_groupJson(a, made)));
			case "GET user/*/group/*":
				return _wrap("groupsResponse", "group", _groupJson(a, _group(a, p[3])));
			case "PUT user/*/group/*":
			case "PUT user/*/group/*/address":
				Group target = _group(a, p[3]);
				JSONArray ids = (r.json instanceof JSONArray) ? (JSONArray)r.json : new JSONArray();
				for(int i = 0; i < ids.length(); i++)
				{
					Address ad = _address(a, ids.getJSONObject(i).getJSONObject("address").getInt("addressId"));
					if(!target.addresses.contains(ad.id)) target.addresses.add(ad.id);
				}
				return _wrap("groupsResponse", "group", _groupJson(a, target));
			case "DELETE user/*/group/*":
				Group dropped = _group(a, p[3]);
				a.groups.remove(dropped);
				for(Device each : a.devices) each.groups.remove((Integer)dropped.id);
				return null;
			case "DELETE user/*/group/*/address/*":
				if(!_group(a, p[3]).addresses.remove((Integer)_number(p[5])))
					throw new Failure(404, "E-0317", "Address not in group");
				return null;

			case "GET user/*/predef":
				return _userPredefs(a, _excluded(a, r.query.get("excludeDevice"), false));
			case "PUT user/*/predef":
				_newPredef(a, r.form.get("text"));
				return _userPredefs(a, new ArrayList<Integer>());
			case "PUT user/*/predef/*":
				Predef edited = _predef(a, p[3]);
				edited.text = r.form.get("text");
				return _wrap("PredefMessagesResponse", "predefinedMessage", new JSONArray().put(_predefJson(edited)));
			case "DELETE user/*/predef/*":
				Predef removed = _predef(a, p[3]);
				a.predefs.remove(removed);
				for(Device each : a.devices) each.predefs.remove((Integer)removed.id);
				return null;

			case "GET device/*":
				return _wrap("deviceResponse", "device", _deviceJson(d));
			case "GET device/*/group":
				return _deviceGroups(a, d);
			case "PUT device/*/group":
				Group added = _saveGroup(a, r.form);
				if(added == null) return _error("E-0336", "A group with this name already exists");
				if(!d.groups.contains(added.id)) d.groups.add(added.id);
				return _deviceGroups(a, d);
			case "PUT device/*/group/*":
			case "POST device/*/group/*":
				_place(d.groups, _group(a, p[3]).id, r.form.get("index"));
				return _deviceGroups(a, d);
			case "DELETE device/*/group/*":
				if(!d.groups.remove((Integer)_number(p[3])))
					throw new Failure(404, "E-0308", "Group not on device");
				return null;

			case "GET device/*/predef":
				return _devicePredefs(a, d);
			case "POST device/*/predef":
				d.predefs.add(_newPredef(a, r.form.get("text")).id);
				return _devicePredefs(a, d);
			case "PUT device/*/predef/*":
			case "POST device/*/predef/*":
				_place(d.predefs, _predef(a, p[3]).id, r.form.get("index"));
				return _devicePredefs(a, d);
			case "DELETE device/*/predef/*":
				if(!d.predefs.remove((Integer)_number(p[3])))
					throw new Failure(404, "E-0309", "Message not on device");
				return null;

			case "GET device/*/message":
				return _messages(d, r.query);
			case "PUT device/*/message":
			case "POST device/*/message-status":
				return _uploadMessages(d, r.json, r.method.equals("PUT"));
			case "POST device/*/message-status.json":
			case "POST device/*/message-tracking.json":
				return _syncMessages(d, (JSONObject)r.json, p[2].startsWith("message-tracking"));

			case "GET device/*/firmware":
				return _firmwareResponse(_deviceFirmwareJson(d));
			case "PUT device/*/firmware":
				String version = r.form.get("firmwareVersion");
				if(version != null)
				{
					String[] parts = version.split("\\.");
					d.firmware.put("major", Integer.parseInt(parts[0].trim()));
					d.firmware.put("minor", parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
				}
				if(r.form.containsKey("status")) d.firmware.put("status", r.form.get("status"));
				if(r.form.containsKey("attemptedDate")) d.firmware.put("attemptedDate", r.form.get("attemptedDate"));
				return _firmwareResponse(_deviceFirmwareJson(d));
			case "GET device/*/firmware/latest":
			case "GET device/*/firmware/latest/download":
				return _firmwareResponse(_firmwareJson(_latestFirmware(d.info.optString("deviceType"))));
		}
		throw new Failure(404, "E-0404", "Not found: " + String.join("/", p));
	}

	/**
	 * User and device paths carry the user or device at 1 and ids at 3 and 5; public paths carry
	 * a code or id at 3, and the user or location at 2 onwards.
	 */
	private static boolean _isVariable(String[] p, int i)
	{
		if(p[0].equals("public"))
			return (i >= 2 && (p[1].equals("user") || p[1].equals("location"))) || i == 3;
		return i == 1 || i == 5 || (i == 3 && !p[2].equals("firmware"));
	}

	// HELPERS

	private static JSONObject _wrap(String key, String item, Object value) throws JSONException
	{
		return new JSONObject().put(key, new JSONObject().put(item, value));
	}

	private static JSONObject _wrap(String key, Object value) throws JSONException
	{
		return new JSONObject().put(key, value);
	}

	private static JSONObject _list(String key, String item, JSONArray items, String emptyCode, String emptyText) throws JSONException
	{
		return items.length() == 0 ? _error(emptyCode, emptyText) : _wrap(key, item, items);
	}

	private static JSONObject _find(JSONArray list, String key, String value) throws Exception
	{
		for(int i = 0; i < list.length(); i++)
			if(list.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return list.getJSONObject(i);
		throw new Failure(404, "E-0404", "Not found: " + value);
	}

	private static int _number(String id) throws Failure
	{
		try
		{
			return Integer.parseInt(id);
		}
		catch(NumberFormatException e)
		{
			throw new Failure(404, "E-0404", "Not an id: " + id);
		}
	}

	/** Moves or adds id to the 1-based position index, or to the end without one. */
	private static void _place(List<Integer> order, int id, String index)
	{
		order.remove((Integer)id);
		int at = (index == null) ? order.size() : Math.max(0, Math.min(order.size(), Integer.parseInt(index.trim()) - 1));
		order.add(at, id);
	}

	private Device _device(Account a, String id) throws Failure
	{
		for(Device d : a.devices)
			if(d.id().equals(id)) return d;
		throw new Failure(404, "E-0404", "No such device: " + id);
	}

	private JSONObject _deviceJson(Device d) throws JSONException
	{
		JSONObject json = new JSONObject(d.info.toString());
		json.remove("firmware");
		json.remove("locationId");
		json.put("groupCount", d.groups.size());
		json.put("predefinedMessageCount", d.predefs.size());
		json.put("predefinedMsgsCount", d.predefs.size());
		return json;
	}

	/** Ids of the groups or predefined messages on the account's device deviceId; none without one. */
	private List<Integer> _excluded(Account a, String deviceId, boolean groups) throws Failure
	{
		if(deviceId == null) return new ArrayList<Integer>();
		Device d = _device(a, deviceId);
		return groups ? d.groups : d.predefs;
	}

	// contacts and addresses

	private Contact _contact(Account a, String id) throws Failure
	{
		int number = _number(id);
		for(Contact c : a.contacts)
			if(c.id == number) return c;
		throw new Failure(404, "E-0302", "No such contact: " + id);
	}

	private Address _address(Account a, int id) throws Failure
	{
		for(Address ad : a.addresses)
			if(ad.id == id) return ad;
		throw new Failure(404, "E-0317", "No such address: " + id);
	}

	private Address _addressOf(Account a, Contact c, String type)
	{
		for(Address ad : a.addresses)
			if(ad.contactId == c.id && ad.type.equals(type)) return ad;
		return null;
	}

	/** Sets the fields present in f; an e-mail or phone number becomes the contact's smtp or sms address, an empty one removes it. */
	private Contact _saveContact(Account a, Contact c, JSONObject f) throws JSONException
	{
		if(c.id == 0)
		{
			c.id = mNextId++;
			a.contacts.add(c);
		}
		if(f.has("firstName")) c.first = f.getString("firstName");
		if(f.has("lastName")) c.last = f.getString("lastName");
		int carrier = f.has("wirelessCarrierId") ? f.optInt("wirelessCarrierId", -1) : f.optInt("phoneCarrierId", -1);
		String[][] fields = {{"email", "smtp"}, {"phoneNumber", "sms"}};
		for(String[] field : fields)
		{
			if(!f.has(field[0])) continue;
			String text = f.getString(field[0]).trim();
			Address ad = _addressOf(a, c, field[1]);
			if(text.isEmpty())
			{
				if(ad != null) _removeAddress(a, ad);
				continue;
			}
			if(ad == null)
			{
				ad = new Address();
				ad.id = mNextId++;
				ad.contactId = c.id;
				ad.type = field[1];
				a.addresses.add(ad);
			}
			ad.text = text;
			if(field[1].equals("sms") && carrier != -1) ad.carrierId = carrier;
		}
		return c;
	}

	private void _removeAddress(Account a, Address ad)
	{
		a.addresses.remove(ad);
		for(Group g : a.groups) g.addresses.remove((Integer)ad.id);
	}

	private boolean _matches(Account a, Contact c, Map<String, String> q)
	{
		Address email = _addressOf(a, c, "smtp");
		Address phone = _addressOf(a, c, "sms");
		return _same(q.get("fisrtName"), c.first) && _same(q.get("lastName"), c.last)
			&& _same(q.get("email"), email == null ? null : email.text)
			&& _same(q.get("phoneNumber"), phone == null ? null : phone.text);
	}

	private static boolean _same(String wanted, String value)
	{
		return wanted == null || wanted.equalsIgnoreCase(value);
	}

	private JSONObject _contacts(Account a, List<Contact> contacts) throws JSONException
	{
		JSONArray list = new JSONArray();
		for(Contact c : contacts)
		{
			JSONObject json = new JSONObject().put("contactId", c.id).put("firstName", c.first).put("lastName", c.last);
			JSONArray addresses = new JSONArray();
			for(Address ad : a.addresses)
			{
				if(ad.contactId != c.id) continue;
				JSONObject address = _addressJson(a, ad);
				addresses.put(address);
				if(ad.type.equals("smtp"))
					json.put("email", ad.text);
				else
					json.put("phoneNumber", address.get("phoneNumber")).put("phoneCarrierId", ad.carrierId)
						.put("phoneCarrier", address.opt("wirelessCarrier"));
			}
			list.put(json.put("address", addresses));
		}
		return _list("contactsResponse", "contact", list, "E-0302", "No contacts found");
	}

	/** A phone number of digits alone goes out as a number, one with a prefix ("+44-207…") as text. */
	private JSONObject _addressJson(Account a, Address ad) throws JSONException
	{
		JSONObject json = new JSONObject().put("addressId", ad.id).put("addressID", ad.id).put("contactId", ad.contactId)
			.put("type", ad.type).put("addressText", ad.text);
		for(Contact c : a.contacts)
			if(c.id == ad.contactId) json.put("label", c.first + " " + c.last);
		if(ad.type.equals("smtp"))
			return json.put("email", ad.text);
		json.put("phoneNumber", ad.text.matches("\\d{1,18}") ? (Object)Long.valueOf(ad.text) : ad.text);
		JSONArray carriers = mData.getJSONArray("wirelessCarriers");
		for(int i = 0; i < carriers.length(); i++)
		{
			JSONObject carrier = carriers.getJSONObject(i);
			if(carrier.getInt("carrierId") == ad.carrierId)
				json.put("wirelessCarrierId", ad.carrierId).put("carrierId", ad.carrierId).put("wirelessCarrier", carrier.getString("carrierName"));
		}
		return json;
	}

	// groups

	private Group _group(Account a, String id) throws Failure
	{
		int number = _number(id);
		for(Group g : a.groups)
			if(g.id == number) return g;
		throw new Failure(404, "E-0304", "No such group: " + id);
	}

	/** The group named by groupId (renamed to groupName), or a new one; null when another group has that name. */
	private Group _saveGroup(Account a, Map<String, String> form)
	{
		String name = form.get("groupName");
		Group group = null;
		for(Group g : a.groups)
		{
			if(String.valueOf(g.id).equals(form.get("groupId"))) group = g;
			else if(g.name.equalsIgnoreCase(name)) return null;
		}
		if(group == null)
		{
			group = new Group();
			group.id = mNextId++;
			a.groups.add(group);
		}
		group.name = name;
		return group;
	}

	private JSONObject _groupJson(Account a, Group g) throws JSONException
	{
		JSONArray addresses = new JSONArray();
		for(Address ad : a.addresses)
			if(g.addresses.contains(ad.id)) addresses.put(_addressJson(a, ad));
		JSONArray devices = new JSONArray();
		for(Device d : a.devices)
			if(d.groups.contains(g.id))
				devices.put(new JSONObject().put("deviceId", d.id()).put("groupIndex", d.groups.indexOf(g.id) + 1));
		return new JSONObject().put("groupId", g.id).put("groupName", g.name).put("address", addresses).put("device", devices);
	}

	private JSONObject _deviceGroups(Account a, Device d) throws Exception
	{
		JSONArray list = new JSONArray();
		for(int i = 0; i < d.groups.size(); i++)
			list.put(_groupJson(a, _group(a, String.valueOf(d.groups.get(i)))).put("index", i + 1));
		return _list("deviceGroupsResponse", "group", list, "E-0308", "No groups on this device");
	}

	// predefined messages

	private Predef _predef(Account a, String id) throws Failure
	{
		int number = _number(id);
		for(Predef m : a.predefs)
			if(m.id == number) return m;
		throw new Failure(404, "E-0309", "No such message: " + id);
	}

	private Predef _newPredef(Account a, String text)
	{
		Predef m = new Predef();
		m.id = mNextId++;
		m.text = text;
		a.predefs.add(m);
		return m;
	}

	private static JSONObject _predefJson(Predef m) throws JSONException
	{
		return new JSONObject().put("id", m.id).put("text", m.text);
	}

	private JSONObject _userPredefs(Account a, List<Integer> excluded) throws JSONException
	{
		JSONArray list = new JSONArray();
		for(Predef m : a.predefs)
			if(!excluded.contains(m.id)) list.put(_predefJson(m));
		return _list("PredefMessagesResponse", "predefinedMessage", list, "I-0309", "No predefined messages found");
	}

	private JSONObject _devicePredefs(Account a, Device d) throws Exception
	{
		JSONArray list = new JSONArray();
		for(int i = 0; i < d.predefs.size(); i++)
			list.put(_predefJson(_predef(a, String.valueOf(d.predefs.get(i)))).put("index", i + 1));
		return _list("devicePredefMessagesResponse", "predefinedMessage", list, "I-0309", "No predefined messages on this device");
	}

	// device messages (times kept in unix seconds; the SDK sends milliseconds)

	private JSONObject _messages(Device d, Map<String, String> q) throws JSONException
	{
		JSONArray list = new JSONArray();
		long start = q.containsKey("startDate") ? Long.parseLong(q.get("startDate")) : Long.MIN_VALUE;
		long end = q.containsKey("endDate") ? Long.parseLong(q.get("endDate")) : Long.MAX_VALUE;
		List<JSONObject> chosen = "LATESTONLY".equals(q.get("mode")) && !d.messages.isEmpty()
			? d.messages.subList(d.messages.size() - 1, d.messages.size()) : d.messages;
		for(JSONObject m : chosen)
			if(m.getLong("unixTime") >= start && m.getLong("unixTime") <= end) list.put(m);
		return _wrap("messageResponse", "message", list);
	}

	/** PUT device/{esn}/message stores each message; message-status reports DELIVERED for those stored, else UNKNOWN. */
	private JSONObject _uploadMessages(Device d, Object json, boolean store) throws JSONException
	{
		JSONArray in = (json instanceof JSONArray) ? (JSONArray)json : new JSONArray();
		JSONArray out = new JSONArray();
		for(int i = 0; i < in.length(); i++)
		{
			JSONObject m = in.getJSONObject(i).getJSONObject("message");
			JSONObject kept = new JSONObject().put("deviceId", d.id()).put("messageType", m.opt("messageType"))
				.put("latitude", m.opt("latitude")).put("longitude", m.opt("longitude")).put("altitude", m.opt("altitude"))
				.put("unixTime", m.optLong("unixTime") / 1000);
			if(store)
			{
				d.messages.add(kept);
				out.put(kept);
				continue;
			}
			String status = "UNKNOWN";
			for(JSONObject held : d.messages)
				if(held.getLong("unixTime") == kept.getLong("unixTime") && held.optString("messageType").equals(kept.optString("messageType")))
					status = "DELIVERED";
			out.put(new JSONObject().put("externalId", m.optLong("unixTime")).put("deliveryStatus", status));
		}
		return _wrap("messageResponse", "message", out);
	}

	/** Stores the messages or tracking points of a message-status.json or message-tracking.json upload. */
	private JSONObject _syncMessages(Device d, JSONObject body, boolean tracking) throws JSONException
	{
		JSONObject messages = (body == null) ? new JSONObject() : body.optJSONObject("messages");
		JSONArray in = (messages == null) ? null : messages.optJSONArray("message");
		JSONArray out = new JSONArray();
		for(int i = 0; in != null && i < in.length(); i++)
		{
			JSONObject m = in.getJSONObject(i);
			d.messages.add(new JSONObject().put("deviceId", d.id()).put("externalId", m.opt("externalId"))
				.put("messageType", tracking ? "TRACK" : m.opt("type")).put("text", m.opt("messageText"))
				.put("latitude", m.opt("latitude")).put("longitude", m.opt("longitude")).put("altitude", m.opt("altitude"))
				.put("unixTime", m.optLong("sentTime") / 1000));
			out.put(new JSONObject().put("externalId", m.opt("externalId")).put("deliveryStatus", tracking ? "HIFISYNCED" : "SYNCED"));
		}
		return _wrap("messageResponse", "message", out);
	}

	/** The latest message of the device whose locationId is the shared page's id. */
	private JSONObject _location(String locationId) throws Exception
	{
		for(Account a : mAccounts)
			for(Device d : a.devices)
				if(locationId.equals(d.info.optString("locationId")) && !d.messages.isEmpty())
				{
					JSONObject last = new JSONObject(d.messages.get(d.messages.size() - 1).toString());
					last.put("deviceName", d.info.optString("deviceName")).put("modelId", d.info.optString("deviceType"))
						.put("messageTime", last.getLong("unixTime"));
					return _wrap("messageResponse", "message", new JSONArray().put(last));
				}
		throw new Failure(404, "E-0404", "No location shared as " + locationId);
	}

	// firmware

	private JSONObject _firmwareJson(JSONObject f) throws JSONException
	{
		return new JSONObject(f.toString()).put("location", mBaseUrl + "/public/global/firmware/" + f.get("firmwareId") + "/download");
	}

	private static JSONObject _firmwareResponse(JSONObject f) throws JSONException
	{
		return _wrap("deviceFirmwareResponse", new JSONArray().put(f));
	}

	private JSONObject _firmwareList(String deviceType) throws JSONException
	{
		JSONArray all = mData.getJSONArray("firmware");
		JSONArray list = new JSONArray();
		for(int i = 0; i < all.length(); i++)
			if(deviceType == null || deviceType.equalsIgnoreCase(all.getJSONObject(i).optString("deviceType")))
				list.put(_firmwareJson(all.getJSONObject(i)));
		return _wrap("deviceFirmwareResponse", list);
	}

	private JSONObject _latestFirmware(String deviceType) throws Exception
	{
		JSONArray all = mData.getJSONArray("firmware");
		JSONObject latest = null;
		for(int i = 0; i < all.length(); i++)
		{
			JSONObject f = all.getJSONObject(i);
			if(f.optString("deviceType").equalsIgnoreCase(deviceType) && (latest == null
				|| f.getInt("major") * 1000 + f.getInt("minor") > latest.getInt("major") * 1000 + latest.getInt("minor")))
				latest = f;
		}
		if(latest == null) throw new Failure(404, "E-0404", "No firmware for " + deviceType);
		return latest;
	}

	private static JSONObject _deviceFirmwareJson(Device d) throws JSONException
	{
		JSONObject json = new JSONObject(d.firmware.toString()).put("deviceId", d.id()).put("deviceType", d.info.optString("deviceType"));
		if(d.firmware.has("major")) json.put("firmware", d.firmware.getInt("major") + "." + d.firmware.optInt("minor"));
		return json;
	}
}
