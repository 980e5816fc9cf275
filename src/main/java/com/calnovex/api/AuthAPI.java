/*
 * Wraps the backend's account endpoints (sign-up, login, logout, token validation, username
 * lookup, push registration, bank account and card details) as static methods that each start an
 * AsyncTask. Each task sends one request in doInBackground and parses a JSON reply carrying a
 * "success" flag. Errors go through publishProgress to onProgressUpdate; results go through
 * onPostExecute, which skips the success callback when the result is null. Both callbacks run on
 * the UI thread. signUp and login share the static httpclient and its params, while the other
 * methods build their own client. login also writes the static fields, SessionManager and the
 * application config.
 */
package com.calnovex.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.models.Token;
import com.calnovex.passengerapp.PassengerApplication;
import com.calnovex.passengerapp.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPI {
	private static final String TAG = "AuthAPI";
	/**
	 * 60 * 1000 = 60000 ms, applied by login as the connection timeout on the shared client.
	 */
	private static final int REGISTRATION_TIMEOUT = 60 * 1000;
	/**
	 * 60000 - 20000 = 40000 ms, applied by login as the socket read timeout.
	 */
	private static final int WAIT_TIMEOUT = 60 * 1000 - 20000;
	/**
	 * Shared by signUp and login only; the other methods declare a local httpclient that shadows
	 * this field.
	 */
	private static final HttpClient httpclient = new DefaultHttpClient();
	/**
	 * This is the shared client's own params object, so the timeouts login sets here stay on the
	 * client and also govern any later signUp request.
	 */
	final static HttpParams paramsP = httpclient.getParams();

	private static final long DEFAULT_CONNECT_TIMEOUT = 10 * 60;
	private static final long DEFAULT_READ_TIMEOUT = 10 * 60;
	/**
	 * login overwrites contentS with the raw body of the last HTTP 200 reply, and mobile, type and
	 * otp_status with values from it, so each new login replaces what the previous one stored.
	 */
	static String contentS = null, mobile, emergency_mobile, type, otp_status;

	/**
	 * In the shown tasks, each call reports through at most one of these: onFailure from
	 * onProgressUpdate, or onSuccess from onPostExecute with a non-null token.
	 */
	public interface OnAuthResultListener {
		public void onSuccess(Token token);

		public void onFailure(Exception error);
	}

	/**
	 * Receives true only when the server replies with success true and response true; every other
	 * outcome reports false.
	 */
	public interface UsernameCallback {
		public void usernameAvaibale(boolean available);
	}

	public interface OnGcmRegListener {
		public void onRegistered();

		public void onUnregistered();

		public void onError(Exception error);
	}

	public interface BankAccountCallback {
		public void onSuccess();

		public void onError(Exception error);
	}

	public interface CreditCardCallback {
		public void onSuccess();

		public void onError(Exception error);
	}

	/**
	 * Posts every entry of details as a form field. On success it builds a Token from the reply's
	 * "response" object, passing the id again as a string in the last argument.
	 */
	public static void signUp(final HashMap<String, String> details,
			final OnAuthResultListener listener) {
		AsyncTask<Void, Exception, Token> signupTask = new AsyncTask<Void, Exception, Token>() {

			@Override
			protected Token doInBackground(Void... params) {
				// Process-wide system property, set again before every request in this class.
				System.setProperty("http.keepAlive", "false");
				HttpPost httpPost = new HttpPost("https://api.ridebooking.example/api/auth/signup");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Each map entry becomes one form field; HashMap iteration order is
					// unspecified, so field order in the body can vary between calls.
					for (Map.Entry<String, String> entry : details.entrySet())
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), entry.getValue()));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Unlike login, the status code is not checked, so any body is parsed as JSON;
					// a non-JSON error page ends in JSONException and onFailure.
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					JSONObject jObject = new JSONObject(json);
					// Expected shape is {"success":true,"response":{...}} or
					// {"success":false,"error":{"message":...}}; any missing key raises
					// JSONException, which is reported the same way.
					if (jObject.getBoolean("success")) {
						jObject = jObject.getJSONObject("response");
						Token authToken = new Token(
								jObject.getLong("id"),
								jObject.getString("userName"),
								jObject.getString("firstname"),
								jObject.getString("lastname"),
								jObject.getString("token"),
								jObject.getBoolean("hasPayableAccount"),
								jObject.getLong("createdOn"),
                                jObject.getLong("expiry"),jObject.getString("id"));


									Log.e(TAG, authToken.toString());
									return authToken;


					} else {

						JSONObject errorObject = jObject.getJSONObject("error");
						// The server's message becomes the exception text; execution then falls
						// through to return null, so onPostExecute does not call onSuccess.
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// Only the first value is used, because each run publishes at most one exception
				// before returning.
				listener.onFailure(values[0]);
			}

			@Override
			protected void onPostExecute(Token token) {
				if (listener != null && token != null) {
                    listener.onSuccess(token);
				}
			}
		};
		// AsyncTask must be started from the UI thread, so signUp and the other methods here must
		// be called there too.
		signupTask.execute();
	}

	/**
	 * Like signUp, but it also needs a Context to update SessionManager and the application config
	 * from the same reply.
	 */
	public static void login(final Context context,
			final HashMap<String, String> details,
			final OnAuthResultListener listener) {
		AsyncTask<Void, Exception, Token> loginTask = new AsyncTask<Void, Exception, Token>() {
			@Override
			protected Token doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpPost httpPost = new HttpPost("https://api.ridebooking.example/api/auth/login");
				try {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : details.entrySet())
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), entry.getValue()));
					// Timeouts are set on the shared params before every login, since the client
					// field is reused across calls.
					HttpConnectionParams.setConnectionTimeout(paramsP,
							REGISTRATION_TIMEOUT);
					HttpConnectionParams
							.setSoTimeout(paramsP, WAIT_TIMEOUT);

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpclient.execute(httpPost);
					StatusLine statusLine = response.getStatusLine();
					// Only HTTP 200 is parsed. Any other status closes the body stream and throws
					// IOException carrying the reason phrase; the catch below reports it through
					// onFailure.
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						// The body is buffered in full before parsing; out.toString() decodes it
						// with the platform default charset.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						String responseString = out.toString();
						contentS = responseString;
						JSONObject jObject = new JSONObject(responseString);
						if (jObject.getBoolean("success")) {
							jObject = jObject.getJSONObject("response");
							Token authToken = new Token(
									jObject.getLong("id"),
									jObject.getString("userName"),
									jObject.getString("firstname"),
									jObject.getString("lastname"),
									jObject.getString("token"),
									jObject.getBoolean("hasPayableAccount"),
									jObject.getLong("createdOn"),
                                    jObject.getLong("expiry"),jObject.getString("otp_status"));
							// Stale mobile entries are removed from the session editor before the
							// new values are saved below.
							SessionManager ss=new SessionManager(context);
							ss.editor.remove("mobilee");
							ss.editor.remove("mobile");
                            type = jObject.getString("type");
							mobile = jObject.getString("mobile");
							otp_status = jObject.getString("otp_status");
                            // Stores only the account type; the emergency number argument is null
                            // here.
                            ss.saveEmergencyMob(null,jObject.getString("type"));
                            ss.savemobile(mobile, otp_status);

                            ss.savep_id(Long.toString(jObject.getLong("id")));
							// A missing "config" key throws JSONException after the session writes
							// above have already happened. In that case the session is partly
							// updated while the listener still gets onFailure.
							JSONObject configObj = jObject
									.getJSONObject("config");
							((PassengerApplication) context
									.getApplicationContext())
									.saveConfig(configObj);
							Log.e(TAG, authToken.toString());
							return authToken;


						} else {
							JSONObject errorObject = jObject
									.getJSONObject("error");
							publishProgress(new Exception(errorObject
									.getString("message")));
						}
					} else {
						// The stream is closed before throwing so the unread entity does not keep
						// the shared client's connection busy.
						Log.w("HTTP1:", statusLine.getReasonPhrase());
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				listener.onFailure(values[0]);
			}

			@Override
			protected void onPostExecute(Token token) {
				if (listener != null && token != null) {
                    listener.onSuccess(token);
				}
			}
		};
		loginTask.execute();
	}

	/**
	 * Sends the token in the query string of a GET. On success it hands the listener a new empty
	 * Token, not the one passed in, so callers cannot read the old session back from it.
	 */
	public static void logout(final Token authToken,
			final OnAuthResultListener listener) {
		AsyncTask<Void, Exception, Token> task = new AsyncTask<Void, Exception, Token>() {

			@Override
			protected Token doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				// The token is appended as is, without Uri.encode.
				HttpGet httpPost = new HttpGet("https://api.ridebooking.example/api/auth/logout?token="


                        + authToken.token);
				try {
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e(TAG, json);
					JSONObject jObject = new JSONObject(json);
					if (jObject.getBoolean("success")) {
						// A non-null value is needed here only so that onPostExecute can tell
						// success from the null returned after a failure.
						return new Token();
					} else {
						JSONObject errorObject = jObject.getJSONObject("error");
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				listener.onFailure(values[0]);
			}

			@Override
			protected void onPostExecute(Token result) {
				super.onPostExecute(result);
				if (result != null) {
					listener.onSuccess(result);
				}
			}
		};
		task.execute();
	}

	/**
	 * Checks the token by putting it as the last path segment of a GET. On success the same
	 * authToken object is passed back to onSuccess.
	 */
	public static void validate(final Token authToken,
			final OnAuthResultListener listener) {
		AsyncTask<Void, Exception, Token> task = new AsyncTask<Void, Exception, Token>() {

			@Override
			protected Token doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpPost = new HttpGet("https://api.ridebooking.example/api/auth/validate/token/"

                        + authToken.token);
				try {
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e(TAG, json);
					final JSONObject jObject = new JSONObject(json);
					if (jObject.getBoolean("success")) {
						return authToken;
					} else {
						JSONObject errorObject = jObject.getJSONObject("error");
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				listener.onFailure(values[0]);
			}

			@Override
			protected void onPostExecute(Token result) {
				super.onPostExecute(result);
				if (result != null) {
					listener.onSuccess(result);
				}
			}
		};
		task.execute();
	}

	/**
	 * The username is Uri.encode'd into the path, so characters like "/" or spaces cannot change
	 * the endpoint.
	 */
	public static void usernameExists(final String username,
			final UsernameCallback callback) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpPost = new HttpGet("https://api.ridebooking.example/api/auth/exists/username/"

                        + Uri.encode(username));
				try {
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					final JSONObject jObject = new JSONObject(json);
					boolean available = false;
					// When success is false, nothing is published and null is returned, which
					// onPostExecute turns into false.
					if (jObject.getBoolean("success")) {
						available = jObject.getBoolean("response");
						return available;
					}
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// On an exception, the callback gets false here and then false again from
				// onPostExecute, because doInBackground returns null after publishing.
				if (callback != null) {
					callback.usernameAvaibale(false);
				}
			}

			@Override
			protected void onPostExecute(Boolean available) {
				super.onPostExecute(available);
				if (callback != null) {
					// The value is the server's "response" flag, passed through unchanged; null
					// and false both map to false.
					if (available != null && available)
						callback.usernameAvaibale(true);
					else
						callback.usernameAvaibale(false);
				}
			}
		};
		task.execute();
	}

	/**
	 * Posts the push registration id as "code" with type "android", and puts the auth token in the
	 * query string.
	 */
	public static void registerGCM(final String authToken,
			final String regId, final OnGcmRegListener listener) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://api.ridebooking.example/api/auth/regcm?token="

                        + authToken);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("code", regId));
					nameValuePairs.add(new BasicNameValuePair("type", "android"));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e(TAG, json);
					// only checks that the reply is valid JSON
					final JSONObject jObject = new JSONObject(json);
					// Reaching this line means the body parsed; the "success" value is not read,
					// so onRegistered fires for either value.
					return true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// The listener is not null-checked here, unlike in unregisterGCM.
				listener.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result)
					listener.onRegistered();
			}
		};
		task.execute();
	}

	/**
	 * Sends a DELETE with regId in the path and the token in the query string; both callbacks
	 * check the listener for null.
	 */
	public static void unregisterGCM(final String authToken,
			final String regId, final OnGcmRegListener listener) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpDelete httpDelete = new HttpDelete("https://api.ridebooking.example/api/auth/regcm/code/"

                        + regId + "?token=" + authToken);
				try {
					HttpResponse response = httpclient.execute(httpDelete);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e(TAG, json);
					final JSONObject jObject = new JSONObject(json);
					// Only this branch leads to onUnregistered; the error message path reaches
					// onError instead.
					if (jObject.getBoolean("success")) {
						return true;
					} else {
						JSONObject errorObject = jObject.getJSONObject("error");
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				if (listener != null)
					listener.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (listener != null && result != null && result)
					listener.onUnregistered();
			}
		};
		task.execute();
	}

	/**
	 * Posts every details entry as a form field, with the auth token in the query string.
	 */
	public static void updateBankAccount(final String authToken,
			final HashMap<String, String> details,
			final BankAccountCallback callback) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://api.ridebooking.example/api/auth/bank-account?token="

                        + authToken);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : details.entrySet())
						nameValuePairs.add(new BasicNameValuePair(entry
								.getKey(), entry.getValue()));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e("TAG", json);
					JSONObject jObject = new JSONObject(json);
					if (jObject.getBoolean("success")) {
						return true;
					} else {
						JSONObject errorObject = jObject.getJSONObject("error");
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				if (callback != null) {
					callback.onError(values[0]);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (callback != null) {
					// On failure the callback gets onError twice: first with the real exception
					// from onProgressUpdate, then with an empty-message exception from here,
					// because doInBackground returned null.
					if (result != null && result)
						callback.onSuccess();
					else
						callback.onError(new Exception(""));
				}
			}
		};
		task.execute();
	}

	/**
	 * Sends the Stripe token's id in the "stripeCustomer" field along with the card description.
	 * UnsupportedEncodingException is handled by the IOException catch, since it is a subclass of
	 * it.
	 */
	public static void updateCreditCard(final String authToken,
			final com.stripe.android.model.Token stripeToken, final String cardDesc,
			final CreditCardCallback callback) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://api.ridebooking.example/api/auth/credit-card?token="

                        + authToken);
				try {
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();
					nvp.add(new BasicNameValuePair("stripeCustomer", stripeToken
							.getId()));
					nvp.add(new BasicNameValuePair("cardDescription", cardDesc));
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse response = httpclient.execute(httpPost);
					String json = IoUtils.inputStreamToString(response
							.getEntity().getContent());
					Log.e(TAG, json);
					JSONObject jObject = new JSONObject(json);
					if (jObject.getBoolean("success")) {
						return true;
					} else {
						JSONObject errorObject = jObject.getJSONObject("error");
						publishProgress(new Exception(errorObject
								.getString("message")));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				if (callback != null) {
					callback.onError(values[0]);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure, only onProgressUpdate reaches the callback, so onError is called
				// once with the real exception.
				if (callback != null && result != null && result) {
					callback.onSuccess();
				}
			}
		};
		task.execute();
	}
}
