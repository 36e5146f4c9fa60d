/*
 * Holds the signed-in state (session id, username, school) in static fields and wraps every call
 * to the remote JSON API behind one shared OkHttp client. The public request methods build
 * URL-encoded query strings or form bodies and hand them to four generic senders. Each sender
 * checks connectivity, runs the call synchronously and parses the body with the parse helpers.
 * startApi must run before any request, and because execute() blocks, request methods belong off
 * the main thread. The two AsyncTask classes do that for reporting and ist-ing a post, then act on
 * the result on the UI thread. A missing network yields status "no_network" (or a one-element
 * array holding it), while I/O or parse failures yield null.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class spottedApi {
    /**
     * Prefix for image paths given to loadImage; every API call is built on apiUrl instead.
     */
    public static String requestUrl = "http://campus-board.example";
    public static String apiUrl = "https://api.campus-board.example";
    /**
     * Session values start as empty strings and are filled through the setters; several requests
     * send them along.
     */
    private static String sessionId = "";
    private static String username = "";
    private static String school = "";
    /**
     * Post ids the user has ist-ed: replaced wholesale by getIstForUser, appended to by
     * istPostTask on success, read by isIsted.
     */
    private static ArrayList<Integer> istedPosts = new ArrayList<>();
    /**
     * Null until startApi runs, so any request made before that throws NullPointerException on
     * client.newCall.
     */
    public static OkHttpClient client ;
    private static final MediaType FORM
            = MediaType.parse("application/x-www-form-urlencoded");


    public static void startApi(){
        // Each call replaces the shared client, so it only needs to run once before the first
        // request.
        client = new OkHttpClient();

    }
    public static void setSessionId(String newSessionId){
        sessionId = newSessionId;
    }
    public static String getSessionId(){
        return sessionId;
    }
    public static void setUsername(String newUsername){
        username = newUsername;
    }
    public static String getUsername(){
        return username;
    }
    public static void setSchool(String newSchool){
        school = newSchool;
    }
    public static String getSchool(){
        return school;
    }
    /**
     * A null active network, as with no connection at all, counts as down; every sender calls this
     * first and skips the HTTP call when it returns false.
     */
    public static boolean isNetworkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
            return true;
        }
        return false;
    }
    public static void task(){

    }
    /**
     * Linear scan; the Integer element is unboxed and compared as an int, so equal ids match. An
     * empty list gives false.
     */
    public static boolean isIsted(int postId){
        for(int i=0;i<istedPosts.size();i++){
            if(istedPosts.get(i) == postId){
                return true;
            }
        }
        return false;
    }
    /**
     * String.valueOf turns null into the text "null" instead of throwing; Java always supports
     * UTF-8, so the catch is not expected to run.
     */
    private static String encode(String value){
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    public static void loadImage(Context context, ImageView target, String subUrl){
        // Enables Picasso's debug markers, which show on each image whether it came from memory,
        // disk or network.
        Picasso.with(context).setIndicatorsEnabled(true);

        Picasso.with(context).load(requestUrl + subUrl).into(target);

    }




    // Request Methods

    public static void setSchoolList(Context context){
        // Expects an object whose every value is itself an object with slug, pretty and full; each
        // becomes a School in SchoolLibrary.
        JSONObject schoolReply = makeGetRequest(context, "platform/schools", "");
        if (schoolReply == null) return;
        Log.v("KEYS ARE:", schoolReply.toString());
        Iterator<?> keys = schoolReply.keys();

        while( keys.hasNext() ) {
            String name = keys.next().toString();
            // Each entry is parsed on its own, so one bad entry is logged and skipped without
            // stopping the rest. A no-network reply has only a string "status" entry, so
            // getJSONObject throws here and no school is added.
            try {
                JSONObject school = schoolReply.getJSONObject(name);
                SchoolLibrary.addSchool(new School(school.getString("slug"),school.getString("pretty"), school.getString("full")));
                Log.v("School Data", school.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static void reportPost(Context context, String postId){
        // Returns at once; the request runs on the task's background thread.
        new reportPostTask(context).execute(postId);
    }
    public static JSONObject loginRequest(Context context, String username, String password){
        // URLEncoder turns spaces into plus signs, so username "ann lee" is sent as "ann+lee".
        return makeGetRequest(context, "login", "?username=" + encode(username) + "&password="+ encode(password));
    }

    public static JSONObject accountRequest(Context context, String username_account, String email_account, String password_account){
        // Account creation and verification both post to "users" and differ only in the form
        // fields sent.
        return makePostRequest(context, "users", "email=" + encode(email_account) + "&username="+ encode(username_account) + "&password=" + encode(password_account));
    }
    public static JSONObject accountVerification(Context context, String username_account, String code){
        return makePostRequest(context, "users", "username=" + encode(username_account) + "&verificationCode=" + encode(code));
    }
    public static JSONObject checkSession(Context context, String username, String sessionId){
        return makeGetRequest(context, "session", "?username=" + encode(username) + "&sessionId=" + encode(sessionId));
    }
    public static JSONArray getPostsBySchool(Context context, String school, int fromIndex, int toIndex){
        // "myposts" lists the current user's own posts instead of a school's
        if(school.compareTo("myposts") == 0){
            // fromIndex and toIndex are ignored here, and the stored username and session id are
            // used rather than any argument.
            return makeGetRequestArray(context,
                    "posts", "?username=" + encode(username) + "&sessionId=" + encode(sessionId));
        }
        // For school "abc" with 0 and 20 the URL ends in "/posts?school=abc&from=0&to=20".
        return makeGetRequestArray(context,
                "posts", "?school=" + encode(school) + "&from=" + fromIndex + "&to=" + toIndex);
    }
    public static JSONObject submitPost(Context context, String username, String sessionId, String location, String content){
        return makePostRequest(context, "posts", "username=" + encode(username) + "&sessionId=" + encode(sessionId) +
                "&location=" + encode(location) + "&content=" + encode(content));
    }
    /**
     * Takes no Context and skips the network check, so without a connection the IOException is
     * caught below and null is returned.
     */
    public static JSONObject getIstForUser(){
        Request request = new Request.Builder()
                .url(apiUrl + "/ist" + "?username=" + encode(getUsername()) + "&sessionId=" + encode(getSessionId()))
                .build();
        Call call = client.newCall(request);
        JSONObject object;

        try {
            Response response = call.execute();
            object = parseJSONObject(response.body().string());
            if (object == null) return null;

            // get throws JSONException when "istposts" is absent, which the catch below turns into
            // null; a JSONArray prints as "[4,7]".
            String istedItems = object.get("istposts").toString();

            String[] splitInts = new String[] {};
            // "[4,7]" has a comma, so the brackets are cut and "4,7" splits into "4" and "7";
            // "[9]" becomes "9"; "[]" is only two characters and leaves the list empty. Each
            // element must print as a plain integer for parseInt.
            if(istedItems.length() > 2 && istedItems.contains(",")) {
                String SubtractedIsted = istedItems.substring(1, istedItems.length()-1);
                splitInts = SubtractedIsted.split(",");
            }else if(istedItems.length() > 2){
                splitInts = new String[] {istedItems.replace("[","").replace("]","")};
            }

            istedPosts = new ArrayList<>();

            for(int i=0;i<splitInts.length;i++){
                istedPosts.add(Integer.parseInt(splitInts[i]));

            }
            return object;


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    public static JSONObject submitIstPost(Context context, String postId, String username, String sessionId){
        return makePostRequest(context, "ist", "postId=" + encode(postId) +
                "&username=" + encode(username) + "&sessionId=" + encode(sessionId));
    }
    public static void istPost(Context context, String postId){

        // Order must match the indexes read in istPostTask.doInBackground: post id, username,
        // session id. Session values are captured now, on the calling thread.
        String[] istSettings = new String[] {postId, getUsername(), getSessionId()};
        // parseInt throws NumberFormatException for a non-numeric postId before the task is even
        // created.
        new istPostTask(context, Integer.parseInt(postId)).execute(istSettings);

    }




    // Network Methods
    public static JSONObject makeGetRequest(Context context, String requestSection, String requestParams){
        JSONObject object;
        if(!isNetworkUp(context)){
            Log.v("Network", "No network connection");
            // A synthetic {"status":"no_network"} is returned without touching the client.
            object = new JSONObject();

            try {
                object.put("status", "no_network");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Request request = new Request.Builder()
                    .url(apiUrl + "/" + requestSection + requestParams)
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // The body is parsed whatever the HTTP status code; text that is not a JSON object
                // becomes null.
                object = parseJSONObject(response.body().string());

            } catch (IOException e) {
                e.printStackTrace();
                object = null;
            }
        }
        return object;
    }
    public static JSONArray makeGetRequestArray(Context context, String requestSection, String requestParams){
        JSONArray object;
        if(!isNetworkUp(context)){
            Log.v("Network", "No network connection");
            object = new JSONArray();
            // The array form of the no-network marker is ["no_network"], a single string element.
            object.put("no_network");
        }else {

            Request request = new Request.Builder()
                    .url(apiUrl + "/" + requestSection + requestParams)
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                object = parseJSONArray(response.body().string());

            } catch (IOException e) {
                e.printStackTrace();
                object = null;
            }
        }
        return object;
    }
    public static JSONObject makePostRequest(Context context, String requestSection, String requestParams) {

        JSONObject object;
        if(!isNetworkUp(context)){
            Log.v("Network", "No network connection");
            object = new JSONObject();

            try {
                object.put("status", "no_network");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // requestParams must already be encoded key=value pairs joined by "&", without a
            // leading "?".
            RequestBody body = RequestBody.create(FORM, requestParams);
            Request request = new Request.Builder()
                    .url(apiUrl + "/" + requestSection)
                    .post(body)
                    .build();
            Call call = client.newCall(request);

            try {
                Response response = call.execute();
                object = parseJSONObject(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
                object = null;
            }

        }
        return object;
    }

    public static JSONArray makePostRequestArray(Context context, String requestParams){
        JSONArray object;
        if(!isNetworkUp(context)){
            Log.v("Network", "No network connection");
            object = new JSONArray();
            object.put("no_network");
        }else {
            RequestBody body = RequestBody.create(FORM, requestParams);
            Request request = new Request.Builder()
                    .url(apiUrl + "/users")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                Log.v("Network", "Time to return");
                object = parseJSONArray(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
                object = null;
            }
        }
        return object;
    }
    public static JSONObject parseJSONObject(String message){
        JSONObject object = null;
        try {
            // Malformed text, including an empty body, leaves object null.
            object = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("Error parsing:", "Interpreting as JSON Object: " + message);

        }
        return object;
    }

    public static JSONArray parseJSONArray(String message){
        JSONArray object = null;
        try {
            object = new JSONArray(message);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("Error parsing:", "Interpreting as JSON Array: " + message);
        }
        return object;
    }
    public static void shortToast(Context context, String message){
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Reports a post using the stored school, then shows a toast on the UI thread when the network
     * was unreachable.
     */
    private static class reportPostTask extends AsyncTask<String, Void, JSONObject> {
        public Context context;
        public reportPostTask(Context context){
            this.context = context;
        }
        @Override
        protected JSONObject doInBackground(String... arg0) {
            // arg0[0] is the post id from reportPost; getSchool is read on the background thread
            // when the task runs.
            return makePostRequest(context, "report", "school=" + encode(getSchool()) + "&postId=" + encode(arg0[0]));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A request that failed or got no JSON back is told like a missing network.
                if (result == null) result = new JSONObject().put("status", "no_network");
                Log.v("reportPostTask", result.toString());
                // get throws JSONException if the reply has no "status", which is caught below, so
                // no toast is shown. A numeric 200 also prints as "200".
                if((result.get("status")).toString().compareTo("no_network") == 0){
                    CharSequence text = "Cannot connect to network";
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }else if((result.get("status")).toString().compareTo("200") == 0) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Keeps the post id as an int so it can be added to istedPosts once the server confirms.
     */
    private static class istPostTask extends AsyncTask<String, Void, JSONObject> {
        public Context context;
        private int postId;

        public istPostTask(Context context, int postId){
            this.context = context;
            this.postId = postId;
        }
        @Override
        protected JSONObject doInBackground(String... arg0) {

            return submitIstPost(context, arg0[0], arg0[1], arg0[2]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result == null) result = new JSONObject().put("status", "no_network");
                Log.v("istPostTask", result.toString());
                if((result.get("status")).toString().compareTo("no_network") == 0){
                    CharSequence text = "Cannot connect to network";
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }else if((result.get("status")).toString().compareTo("200") == 0) {
                    // Runs on the UI thread; the id is added without a duplicate check, so ist-ing
                    // twice stores it twice while isIsted still returns true.
                    istedPosts.add(postId);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
