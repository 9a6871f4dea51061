/*
 * Runs a single HTTP GET or POST on an AsyncTask, can AES-encode the outgoing data and decode the
 * reply, and reports the result to an HTTPCallback. StartRequest checks connectivity first.
 * doInBackground builds and sends the request, and ParseResponce turns the body into a call to
 * Succesed or Error. These calls happen on the background thread, because onPostExecute does
 * nothing. The callback field is read only when a result arrives, and if it is null the result is
 * dropped.
 */
package core.http;

import android.os.AsyncTask;

import core.AES;
import core.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPAdapter {

    private String _url;
    private String _jsonPost;
    private String _method = "GET";
    private boolean _encoded = false;

    public HTTPCallback callback = null;

    public HTTPAdapter(String url, String method, String jsonPost, boolean encoded) {
        _encoded = encoded;
        _jsonPost = jsonPost;
        // Only the exact string "GET" is treated as GET; every other value, including "get", is
        // sent as POST.
        _method = method;
        _url = url;
    }

    public void StartRequest() {
        Utils.Log("Request: " + _url + "; " + _jsonPost);
        // When offline, the failure callback runs at once on the caller's thread, and no task is
        // started.
        if (Utils.isOnline())
            new HTTPRequestAsync().execute();
        else {
            Utils.Log("Request.Error.NoConnection");
            Error();
        }
    }

    private void ParseResponce(String responce) {
        Utils.Log("Responce: " + _url + " / " + responce);
        // An empty body counts as a failure even with status 200. The status code itself is never
        // checked.
        if (responce.equals("")) {
            Utils.Log("Responce error empty responce");
            Error();
        } else {
            if (!_encoded) {
                Succesed(responce);
            } else {
                // Encoded GET replies are pure ciphertext. Encoded POST replies are a JSON
                // envelope whose "data" field holds the ciphertext and whose "success" must equal
                // 1.
                if (_method.equals("GET")) {
                    Succesed(AES.Decode(responce));
                } else {
                    try {
                        JSONObject json = new JSONObject(responce);
                        // If the reply is not JSON, or "success" or "data" is missing or of the
                        // wrong type, a JSONException is thrown and the catch below reports Error.
                        if (json.getInt("success") == 1) {
                            String encodedData = json.getString("data");
                            String decoded = AES.Decode(encodedData);
                            Utils.Log("Responce decoded: " + decoded);
                            Succesed(decoded);
                        } else {
                            Utils.Log("Responce error succeses != 1");
                            Error();
                        }
                    } catch (JSONException e) {
                        Utils.Log("Responce error json error " + e.getMessage());
                        Error();
                    }
                }
            }
        }
    }

    private void Succesed(String result) {
        if (callback != null)
            callback.onRequsetSucceded(result);
    }

    private void Error() {
        Utils.Log("Responce ERROR " + _url);
        if (callback != null)
            callback.onRequestFailed();
    }


    /**
     * Inner (non-static) class, so it reads the outer request's _url, _method, _jsonPost and
     * _encoded fields directly.
     */
    class HTTPRequestAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... data) {
            // Creates a new client for each request, so no connections or cookies are shared
            // between requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;
            try {
                if (_method.equals("GET")) {
                    Utils.Log("HTTP.GET.Request :" + _url);
                    HttpGet http = new HttpGet(_url);
                    response = httpclient.execute(http);
                } else {
                    Utils.Log("HTTP.POST.Request :" + _url);
                    HttpPost http = new HttpPost(_url);
                    if (!_encoded) {

                        // An empty _jsonPost sends a POST with no body.
                        if (!_jsonPost.equals(""))
                        {
                            try {
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                JSONObject json = new JSONObject(_jsonPost);
                                // Each top-level key becomes one form field, and getString turns
                                // numbers into text. For example, {"id":5,"name":"a"} becomes
                                // id=5&name=a. Field order follows keys() and is not guaranteed.
                                Iterator<String> iterator = json.keys();
                                while(iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = json.getString(key);
                                    nameValuePairs.add(new BasicNameValuePair(key, value));
                                    Utils.Log("HTTP.POST.Pair: " + key + "-" + value);
                                }
                                http.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            } catch (JSONException e) {
                                Utils.Log("ERROR:JSONException "+ e.getMessage());
                                Error();
                                // Returns before sending, so a JSONException still produces
                                // exactly one Error and no network call.
                                return null;
                            }
                        }
                    } else {
                        // In encoded mode the whole JSON string is encrypted and sent as the
                        // single form field "data", without being split into fields.
                        String dataPost = AES.Encrypt(_jsonPost);
                        Utils.Log("HTTP.POST.Encoded :" + dataPost);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("data", dataPost));
                        http.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    }
                    response = httpclient.execute(http);
                }
                if (response != null) {
                    String responseBody = EntityUtils.toString(response.getEntity());
                    // The reply is parsed, and the callback fired, right here on the background
                    // thread.
                    ParseResponce(responseBody);
                } else {
                    Utils.Log("ERROR:response Null");
                    Error();
                }
            } catch (ClientProtocolException e) {
                Utils.Log("ERROR:ClientProtocolException "+ e.getMessage());
                Error();
            } catch (UnsupportedEncodingException e) {
                Utils.Log("ERROR:UnsupportedEncodingException "+ e.getMessage());
                Error();
            } catch (IOException e) {
                Utils.Log("ERROR:IOException "+ e.getMessage());
                Error();
            }
            // The task result is not used; results are delivered only through the callback.
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
        }
    }
}
