/*
 * Runs one HTTP request off the main thread and returns a Gson-serialized ResultTask. On a 200
 * response the body goes in json_str; on any other code or on an exception, a ResultError goes in
 * error. Parameters are positional: the URL, the Authorization header value, an optional request
 * body, and the HTTP method. Whenever more than two parameters are given, both the body and the
 * method are read, so a body can't be sent without a method.
 */
package Utils;

import Networking.ResultError;
import Networking.ResultTask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionTask extends AsyncTask<String, Void, String>
{
    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            Log.d("Background task","Starting");
            Log.d("Background task","Url Called: " + params[0]);
            URL aURL = new URL(params[0]);
            Log.d("Background task","Url Instanced");

            String token = params[1];
            HttpURLConnection aHttpURLConnection = (HttpURLConnection) aURL.openConnection();
            aHttpURLConnection.setConnectTimeout(10000);
            aHttpURLConnection.addRequestProperty("Authorization", token);
            // With three or more parameters params[3] is read, so a body without a method fails
            // with an index error and lands in the catch block. Methods other than POST or PUT get
            // neither the content type nor setDoOutput.
            if(params.length > 2){
                if(params[3].equals("POST") || params[3].equals("PUT")) {
                    aHttpURLConnection.addRequestProperty("Content-Type", "application/json");
                    Log.d("Background task", "Method " + params[3]);
                    aHttpURLConnection.setRequestMethod(params[3]);
                    aHttpURLConnection.setDoInput(true);
                    aHttpURLConnection.setDoOutput(true);
                }
            }
            else{
                Log.d("Background task", "Method GET");
            }

            // For a method other than POST or PUT, doOutput stays false, so getOutputStream throws
            // and the catch block builds the error result.
            if(params.length > 2) {
                String strOutputMessage = params[2];
                byte[] outputInBytes = strOutputMessage.getBytes("UTF-8");
                OutputStream os = aHttpURLConnection.getOutputStream();
                os.write(outputInBytes);
                os.close();
            }

            int response_code;
            response_code = aHttpURLConnection.getResponseCode();

            Log.d("Background task","Response Code: " + Integer.toString(response_code));

            InputStream aInputStream;
            // Codes 200 to 399 read the normal stream and all others the error stream. Only
            // exactly 200 counts as success below, so a 201 or 204 body goes down the
            // error-parsing path. getErrorStream can return null when there is no body; reading it
            // then throws, and the outer catch handles it.
            if(response_code >= 200 && response_code < 400){
                aInputStream = aHttpURLConnection.getInputStream();
            }
            else{
                aInputStream = aHttpURLConnection.getErrorStream();
            }

            Log.d("Background task", "InputStream feeded");
            BufferedInputStream aBufferedInputStream = new BufferedInputStream(aInputStream);
            Log.d("Background task","Buffered Stream Instanced");
            //READ BYTES
            ByteArrayOutputStream aByteArrayBuffer = new ByteArrayOutputStream();
            // Copies the body byte by byte until read returns -1 at end of stream; the buffered
            // stream keeps each read from reaching the socket.
            int current = 0 ;
            current = aBufferedInputStream.read();
            Gson gson = new Gson();
            while (current != -1)
            {
                aByteArrayBuffer.write((byte)current);
                current = aBufferedInputStream.read();
            }
            aBufferedInputStream.close();
            aHttpURLConnection.disconnect();
            Log.d("Background task","byte array Filled");

            // Decodes with the platform default charset.
            String responsedata = new String(aByteArrayBuffer.toByteArray());

            ResultTask result = new ResultTask();

            if(response_code == 200){

                Log.d("result", "Code: 200" + responsedata);
                result.json_str = responsedata;
                result.error = null;
                return gson.toJson(result);
            }
            else{
                ResultError resultError = null;
                try {
                    // The server's error body is expected to be ResultError JSON. Empty or
                    // unparseable bodies become a 404 "Non expected error" result.
                    resultError = new Gson().fromJson(responsedata, ResultError.class);
                } catch (Exception ex) {
                    resultError = new ResultError(404, "Non expected error", ex.getMessage());
                }
                if (resultError == null) resultError = new ResultError(404, "Non expected error", null);

                Log.d("result-task-error", "Error: " + resultError.message);
                Log.d("result-task-error", "Error: " + resultError.realEx);

                ResultTask resulttask = new ResultTask();
                resulttask.json_str = null;
                resulttask.error = resultError;

                return gson.toJson(resulttask);
            }

        }
        catch (Exception ex)
        {
            // A malformed URL, a connect timeout or a stream failure anywhere above ends here and
            // becomes an error result instead of propagating.
            Gson gson = new Gson();
            ResultError resultError;
            try {
                // Treats the exception message as ResultError JSON first, falling back to a 404
                // result carrying the message, also when there is no message.
                resultError = new Gson().fromJson(ex.getMessage(),ResultError.class);
            } catch (Exception parseEx) {
                resultError = new ResultError(404, "Non expected error", ex.getMessage());
            }
            if (resultError == null) resultError = new ResultError(404, "Non expected error", null);
            Log.d("result-task-error", "Error: " + ex.getMessage() + " cause: " + ex.getCause());
            ex.printStackTrace();

            ResultTask result = new ResultTask();
            result.json_str = null;
            result.error = resultError;

            return gson.toJson(result);
        }
    }
}
