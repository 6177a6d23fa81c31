package com.lanvera.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs one request per execute call off the UI thread; result holds the response body once
 * onPostExecute has run.
 */
class RequestTask extends AsyncTask<Map, Integer, String> {

  public String result  = null;
  private HttpURLConnection connection = null;

  @Override
  protected String doInBackground(Map... params) {
    return sendRequest(params);
  }

  @Override
  protected void onPostExecute(String result) {
    setResult(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  /**
   * Only the first map is read. Keys endpoint, method, authorization and deviceid set the URL and
   * headers. Every other entry is left out here: RemoteApi also puts each one in the endpoint's
   * query string, which is what the server reads, or it is a cache flag for RequestHelper.
   */
  protected String sendRequest(Map... params) {
    URL url = null;
    String result = "";
    String endpoint = "";
    String method = "POST";
    String authorization = "";
    String deviceid = "";
    Map<String, String> paramsMap = params[0];
    for (Iterator<Map.Entry<String, String>> it = paramsMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> entry = it.next();
      String key = entry.getKey();
      if (key.equals("endpoint")) {
        endpoint = entry.getValue();
      } else if (key.equals("method")) {
        method = entry.getValue();
      } else if (key.equals("authorization")) {
        authorization = entry.getValue();
      } else if (key.equals("deviceid")) {
        deviceid = entry.getValue();
      }
    }
    try {
    	// A missing endpoint stays empty and fails here as an invalid URL.
    	url = new URL(endpoint);
    } catch (MalformedURLException e) {
    	throw new IllegalArgumentException("invalid url: " + endpoint);
    }
    HttpsURLConnection conn = null;
    try {
      // The URL and the device id may carry the device's session values, so only the method is
      // printed.
      System.out.println("request method: " + method);

      // A plain http endpoint fails this cast; conn is still null then, so the error is rethrown.
      conn = (HttpsURLConnection) url.openConnection();
      conn.setRequestMethod(method);
      conn.setRequestProperty("Accept", "application/json");
      conn.setRequestProperty("Authorization", authorization);
      conn.setRequestProperty("Device", deviceid);
      // Any status other than 200 throws. The Throwable handler swallows it because conn is set,
      // and an empty string is returned.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new RuntimeException("Failed : HTTP error code : "
            + conn.getResponseCode());
      }
      BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
      String output;
      while ((output = br.readLine()) != null) {
		// Lines are joined without separators.
		result += output;
	  }
      // The body may carry the session token, so only its size is logged
      Log.d("serverout", "response length: " + result.length());
      conn.disconnect();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Throwable e) {
      // other failures are only passed on when no connection was opened
      if (conn == null) {
        throw e;
      }
    } finally {
        if (conn != null) {
        	conn.disconnect();
        }
    }
    return result;
  }

protected void setResult(String result) {
	super.onPostExecute(result);
	if (connection != null) {
		connection = null;
		connection.disconnect();
		connection = null;
	}
	this.result = result;
}

}
