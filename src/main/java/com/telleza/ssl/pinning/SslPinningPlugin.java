/*
 * Sends HTTP requests for the web layer through one OkHttp client, whose certificate pinner is set
 * once by the "initialize" action. "initialize" turns the config into a CertificatePinner and
 * rebuilds the client. "sendRequest" validates on the bridge thread, then builds and runs the call
 * on Cordova's thread pool, copying WebView cookies in and Set-Cookie values back into the
 * WebView. "certPinningEnabled" reports the pinning flag. The client, the pinner and both flags
 * are fields shared by the bridge thread and the pool threads. A sendRequest made before
 * initialize builds an unpinned client, which is used until configure replaces it.
 */
package com.telleza.ssl.pinning;

import android.net.Uri;
import android.util.Base64;

import com.telleza.commons.PluginUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SslPinningPlugin extends CordovaPlugin {
   /**
    * Null until configure runs. After that it holds the pins, possibly none, that ensureClient
    * installs.
    */
   private CertificatePinner certificatePinner;
   /**
    * True only when configure received at least one domain entry. An empty "certs" array still
    * builds a pinner, but with no pins, and leaves this false.
    */
   private boolean pinningEnabled;
   private boolean configured;
   private OkHttpClient client;
   /**
    * Used as the request Content-Type when the config's headers do not set one.
    */
   private final MediaType jsonMediaType;
   /**
    * Compared with the request's Content-Type to switch from a raw body to form-encoded fields.
    */
   private final MediaType formMediaType;

   public SslPinningPlugin() {
      this.jsonMediaType = MediaType.parse("application/json; charset=utf-8");
      this.formMediaType = MediaType.parse("application/x-www-form-urlencoded");
   }

   /**
    * Builds only when no client exists. configure drops a client built before it, so the pinner
    * applies to every later sendRequest.
    */
   private final void ensureClient() {
      if (this.client == null) {
         OkHttpClient.Builder builder = new OkHttpClient.Builder();
         if (this.certificatePinner != null) {
            builder.certificatePinner(this.certificatePinner);
         }

         this.client = builder.build();
      }

   }

   /**
    * Rejects blank values and the literal strings "null" and "undefined". For example, header
    * {"Authorization":"undefined"} is dropped instead of being sent.
    */
   private final boolean isUsableValue(String value) {
      return !StringsKt.isBlank(value) && !Intrinsics.areEqual(value, "null") && !Intrinsics.areEqual(value, "undefined");
   }

   /**
    * Copies the cookies that the WebView cookie manager holds for the base URL into the request.
    * The cookie string is split on ";" and each piece becomes its own Cookie header, e.g. "a=1;
    * b=2" gives "a=1" and " b=2".
    */
   private final void addCookies(String baseUrl, Request.Builder builder) {
      String cookieString = this.webView.getCookieManager().getCookie(baseUrl);
      if (cookieString != null && !StringsKt.isBlank(cookieString)) {
         String[] delimiters = new String[]{";"};
         Iterator<String> cookies = StringsKt.split(cookieString, delimiters, false, 0).iterator();

         while(cookies.hasNext()) {
            String cookie = cookies.next();
            builder.addHeader("Cookie", cookie);
         }
      }

   }

   /**
    * Adds each usable header value; a key whose value getString cannot read is skipped without
    * failing the request.
    */
   private final void addHeaders(Request.Builder builder, JSONObject headers) {
      Iterator<String> keys = headers.keys();

      while(keys.hasNext()) {
         String key = keys.next();

         try {
            String value = headers.getString(key);
            if (this.isUsableValue(value)) {
               builder.addHeader(key, value);
            }
         } catch (JSONException ignored) {
         }
      }
   }

   /**
    * Expects a first argument shaped like
    * {"certs":[{"domain":d,"certs":[h,...],"subdomains":bool}]}. Each hash gets a "sha256/"
    * prefix, and "subdomains" true prefixes the domain with "**.". For example,
    * {"domain":"example.com","subdomains":true,"certs":["h1"]} pins "**.example.com" to
    * "sha256/h1". Only the first call builds anything; every call reports the current status.
    */
   private final boolean configure(CallbackContext callbackContext, JSONArray args) throws JSONException {
      if (!this.configured) {
         JSONArray configsParams = PluginUtils.helpers.getFirstArgument(args).getJSONArray("certs");
         CertificatePinner.Builder builder = new CertificatePinner.Builder();
         if (configsParams.length() > 0) {
            int i = 0;

            for(int configsParamsLength = configsParams.length(); i < configsParamsLength; ++i) {
               JSONObject configParams = configsParams.getJSONObject(i);
               JSONArray certs = configParams.getJSONArray("certs");
               List<String> certsList = new ArrayList<>();
               int j = 0;

               for(int certsLength = certs.length(); j < certsLength; ++j) {
                  certsList.add("sha256/" + certs.getString(j));
               }

               String domain = configParams.getString("domain");
               if (configParams.optBoolean("subdomains", false)) {
                  domain = "**." + domain;
               }

               builder.add(domain, certsList.toArray(new String[0]));
            }

            this.pinningEnabled = true;
         }

         this.certificatePinner = builder.build();
         // Dropping the old client forces ensureClient to build a new one with the pinner.
         // Otherwise a client created by an earlier sendRequest would stay unpinned.
         this.client = null;
         this.ensureClient();
      }

      // Set even on repeat calls, so a later initialize never rebuilds the pinner or the client.
      this.configured = true;
      this.reportPinningStatus(callbackContext);
      return true;
   }

   private final boolean reportCertPinningEnabled(CallbackContext callbackContext) throws JSONException {
      this.reportPinningStatus(callbackContext);
      return true;
   }

   private final String buildBaseUrl(Uri uri) {
      String baseUrl = uri.getScheme() + "://" + uri.getHost();
      return (uri.getPort() > -1 ? baseUrl + ":" + uri.getPort() : baseUrl) + "/frontend-web";
   }

   /**
    * Form fields are filtered with the same rules as headers. For example, {"a":"1","b":"null"}
    * encodes only a=1.
    */
   private final FormBody buildFormBody(JSONObject data) {
      FormBody.Builder builder = new FormBody.Builder();
      Iterator<String> keys = data.keys();

      while(keys.hasNext()) {
         String key = keys.next();

         try {
            String value = data.getString(key);
            if (this.isUsableValue(value)) {
               builder.add(key, value);
            }
         } catch (JSONException ignored) {
         }
      }

      return builder.build();
   }

   /**
    * Resolves with a JSON string such as {"certPinningEnabled":true}, not with a JSON object.
    */
   private final void reportPinningStatus(CallbackContext callbackContext) throws JSONException {
      JSONObject message = new JSONObject();
      message.put("certPinningEnabled", this.pinningEnabled);
      PluginUtils.Helpers helpers = PluginUtils.helpers;
      helpers.resolveWith(callbackContext, message.toString());
   }

   /**
    * Returns true in every case, because the outcome is delivered through the callback. Only the
    * missing-body check happens synchronously. A method OkHttp requires a body for, such as POST,
    * with no "body" key is rejected before any thread work.
    */
   private final boolean handleSendRequest(final CallbackContext callbackContext, JSONArray args) throws JSONException {
      this.ensureClient();
      PluginUtils.Helpers helpers = PluginUtils.helpers;
      final JSONObject requestConfig = helpers.getFirstArgument(args);
      final String url = requestConfig.getString("url");
      final String method = requestConfig.getString("method");
      // Wraps responseType so that the Runnable can capture it; it defaults to "json" when the
      // config omits it.
      final Ref.ObjectRef<String> responseType = new Ref.ObjectRef<>();
      responseType.element = "json";
      if (requestConfig.has("responseType")) {
         responseType.element = requestConfig.getString("responseType");
      }

      if (HttpMethod.requiresRequestBody(method) && !requestConfig.has("body")) {
         helpers.rejectWith(callbackContext, "error", "Method " + method + " require to have body");
         return true;
      } else {
         final SslPinningPlugin plugin = this;
         this.cordova.getThreadPool().execute(new Runnable() {
            public final void run() {
               SslPinningPlugin.performRequest(requestConfig, plugin, method, url, callbackContext, responseType);
            }
         });
         return true;
      }
   }

   /**
    * Builds the request from the config, runs it on the shared client, and reports it through the
    * callback. 2xx responses go to success and other statuses to error, both as
    * {"headers","status","data"}. Pin failures give status -1, other call failures give -10, and
    * errors while building the request are rejected as strings.
    */
   private static final void performRequest(JSONObject requestConfig, SslPinningPlugin plugin, String method, String url, final CallbackContext callbackContext, Ref.ObjectRef<String> responseType) {
      try {
         JSONObject headersValue;
         if (requestConfig.has("headers")) {
            headersValue = requestConfig.getJSONObject("headers");
         } else {
            headersValue = null;
         }

         // A "headers" object is required. When it is absent, the null check below fails the
         // request.
         JSONObject headers = headersValue;
         Intrinsics.checkNotNull(headers);
         MediaType contentType;
         if (headers.has("Content-Type")) {
            contentType = MediaType.parse(headers.getString("Content-Type"));
         } else {
            contentType = plugin.jsonMediaType;
         }

         RequestBody requestBody = null;
         // A "body" is used only for methods that require one, so a body sent with GET is ignored.
         if (requestConfig.has("body")) {
            if (HttpMethod.requiresRequestBody(method)) {
               requestBody = RequestBody.create(requestConfig.getString("body"), contentType);
            }
         }

         Intrinsics.checkNotNull(contentType);
         // A form Content-Type replaces any raw body with fields from "data", and it needs "data"
         // to be present.
         if (Intrinsics.areEqual(contentType, plugin.formMediaType)) {
            requestBody = plugin.buildFormBody(requestConfig.getJSONObject("data"));
         }

         String baseUrl = plugin.buildBaseUrl(Uri.parse(url));
         Request.Builder builder = new Request.Builder();
         builder.url(url);
         plugin.addHeaders(builder, headers);
         // Cookies are added after the configured headers, so they are appended to any Cookie
         // header the caller supplied.
         plugin.addCookies(baseUrl, builder);
         builder.method(method, requestBody);
         Request request = builder.build();

         try {
            OkHttpClient httpClient = plugin.client;
            Intrinsics.checkNotNull(httpClient);
            Response response = httpClient.newCall(request).execute();
            JSONObject reply = new JSONObject();
            JSONObject resultHeaders = new JSONObject();

            // Header names are lower-cased and repeated values are collected into arrays, e.g. two
            // Set-Cookie headers give "set-cookie":["x=1","y=2"]. Each Set-Cookie is also stored
            // in the WebView under the base URL, so later requests to that host send it back.
            for (Pair<? extends String, ? extends String> header : response.headers()) {
               String headerName = header.component1();
               String headerValue = header.component2();
               String key = headerName.toLowerCase(Locale.ROOT);
               if (!StringsKt.isBlank(headerValue)) {
                  if (!resultHeaders.has(key)) {
                     resultHeaders.put(key, new JSONArray());
                  }

                  resultHeaders.getJSONArray(key).put(headerValue);
               }

               if (Intrinsics.areEqual(key, "set-cookie")) {
                  plugin.webView.getCookieManager().setCookie(baseUrl, headerValue);
               }
            }

            reply.put("headers", resultHeaders);
            reply.put("status", response.code());
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
               // A "json" response type passes the text through toJsonIfPossible. Any other value
               // returns the raw bytes as Base64 with DEFAULT flags, which inserts line breaks.
               if (Intrinsics.areEqual("json", responseType.element)) {
                  reply.put("data", PluginUtils.helpers.toJsonIfPossible(responseBody.string()));
               } else {
                  reply.put("data", Base64.encodeToString(responseBody.bytes(), Base64.DEFAULT));
               }
            }

            // isSuccessful covers codes 200 to 299, e.g. 404 still carries its headers and data
            // but goes to error.
            if (response.isSuccessful()) {
               callbackContext.success(reply);
            } else {
               callbackContext.error(reply);
            }
         } catch (SSLPeerUnverifiedException sslException) {
            JSONObject errorJson = new JSONObject();
            errorJson.put("status", -1);
            JSONObject errorData = new JSONObject();
            errorData.put("text", "SSL_NOT_VERIFIED");
            errorJson.put("data", errorData);
            callbackContext.error(errorJson);
         } catch (Exception exception) {
            JSONObject errorJson = new JSONObject();
            JSONObject errorData = new JSONObject();
            errorJson.put("status", -10);
            // Without a message the error data is an empty object.
            if (exception.getMessage() != null) {
               errorData.put("text", exception.getMessage());
            }

            errorJson.put("data", errorData);
            callbackContext.error(errorJson);
         }
      } catch (Throwable thrown) {
         // A config that no request can be built from (no "headers", an unparseable Content-Type,
         // a form without "data") is rejected like a POST without a body.
         PluginUtils.helpers.rejectWith(callbackContext, "error", String.valueOf(thrown));
      }

   }

   @Override
   public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(args, "args");
      Intrinsics.checkNotNullParameter(callbackContext, "callbackContext");
      // Anything unmatched falls through to rejectUnknownAction.
      switch(action) {
      case "sendRequest":
         return this.handleSendRequest(callbackContext, args);
      case "initialize":
         return this.configure(callbackContext, args);
      case "certPinningEnabled":
         return this.reportCertPinningEnabled(callbackContext);
      }

      return PluginUtils.helpers.rejectUnknownAction(callbackContext, action);
   }

   @Override
   public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
   }
}
