/*
 * Runs the log-in screen: onLoginButton checks both fields locally, LoginTask sends the request
 * off the main thread, and interpretLogin reads the reply back on it. A 200 reply saves the
 * session with SessionStore, copies the user, session and school into spottedApi, and replaces
 * this screen with LaunchPadActivity. Other replies only show a toast. The register button opens
 * RegisterActivity.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen. A good log-in stores the session and opens the feed of the user's school.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Button login = (Button) findViewById(R.id.login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButton(v);
            }
        });

        Button register = (Button) findViewById(R.id.register_button);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    public void onLoginButton(View v) {
        EditText username_view = (EditText) findViewById(R.id.login_username);
        String username = username_view.getText().toString();

        EditText password_view = (EditText) findViewById(R.id.login_password);
        String password = password_view.getText().toString();

        // Only empty strings are refused; a value made of spaces is sent to the server unchanged.
        if (username.length() == 0 || password.length() == 0) {
            spottedApi.shortToast(getApplicationContext(), "Please complete all fields");
        } else {
            new LoginTask().execute(username, password);
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute hands the reply back on the UI
     * thread.
     */
    private class LoginTask extends AsyncTask<String, Void, JSONObject> {
        private String username;

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Kept in the task so that the session is stored under the name that was sent, even if
            // the field is edited while the request runs.
            username = strings[0];
            return spottedApi.loginRequest(getApplicationContext(), strings[0], strings[1]);
        }

        protected void onPostExecute(JSONObject result) {
            interpretLogin(result, username);
        }
    }

    /**
     * "200" stores the session and opens the feed, "400" shows the server's reason and
     * "no_network" the network toast.
     */
    public void interpretLogin(JSONObject result, String username) {
        try {
            // A null reply is treated like an explicit no_network status, so both show the same
            // toast.
            if (result == null) result = new JSONObject().put("status", "no_network");
            // toString makes a numeric status such as 200 compare equal to the string "200".
            String status = result.get("status").toString();
            Context context = getApplicationContext();
            if (status.compareTo("no_network") == 0) {
                spottedApi.shortToast(context, "Cannot connect to network");
            } else if (status.compareTo("400") == 0) {
                spottedApi.shortToast(context, result.get("reason").toString());
            } else if (status.compareTo("200") == 0) {
                // The session is stored before spottedApi is set and the feed starts; a status
                // other than the three handled here shows nothing.
                String sessionId = result.get("sessionId").toString();
                SessionStore.storeId(username, sessionId);
                spottedApi.setUsername(username);
                spottedApi.setSessionId(sessionId);
                spottedApi.setSchool(result.get("school").toString());

                Intent launchPad = new Intent(this, LaunchPadActivity.class);
                launchPad.putExtra("school", spottedApi.getSchool());
                startActivity(launchPad);
                // Finishing takes the login screen off the back stack, so Back from the feed
                // doesn't return here.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
