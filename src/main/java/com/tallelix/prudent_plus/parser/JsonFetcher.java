/*
 * Downloads the text at a URL and parses it as a JSON object, returning null when opening, reading
 * or parsing fails. The single static method runs three guarded stages in order: open the stream,
 * read it line by line into a string, then parse that string. A failure at any stage is logged
 * only when DemoActivity.debugFlag equals "true", ignoring case.
 */
package com.tallelix.prudent_plus.parser;

import android.util.Log;

import com.tallelix.prudent_plus.DemoActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {

    public static JSONObject fetch(String urlString) {
        InputStreamReader is = null;
        //reading data
        try {
            URL url = new URL(urlString);
            is = new InputStreamReader(url.openStream());
        } catch (Exception e) {
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
        }

        //get results as a string
        String result = "";
        // If opening failed, is is still null, so wrapping it throws here. The catch logs it and
        // result stays empty, which the parse step then rejects, giving null.
        try {
            BufferedReader reader = new BufferedReader(
                    is);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline because readLine strips line terminators.
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();

        } catch (Exception e) {
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }

        //parse json data
        JSONObject json_data = null;

        try {
            json_data = new JSONObject(result);
        } catch (JSONException e) {
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
        return json_data;
    }
}
