/*
 * Shows a feed of posts for one school in a pull-to-refresh list, with a side drawer listing the
 * schools plus "My Posts" and "Logout". onCreate takes the school from the launching intent's
 * "school" extra, or from spottedApi if the extra is absent. It then builds the drawer and the
 * list and starts getPostsTask. The task fetches posts off the UI thread, and its onPostExecute
 * clears mList, rebuilds it through updatePostList and stops the spinner. Because mList is shared
 * with the CardHolder adapter, changes appear only after notifyDataSetChanged. Drawer clicks
 * either switch currentSchool and fetch again, or leave for the login screen.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPadActivity extends AppCompatActivity implements DrawerAdapter.OnItemClickListener {

    /**
     * Set to this activity on every onCreate, so it refers to the most recently created instance.
     */
    public static Context LaunchPadContext;
    /**
     * Replaced in onCreate; the value "myposts" selects the user's own posts instead of a school
     * name.
     */
    private String currentSchool = "error";
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView sideList;
    /**
     * The same list object is handed to CardHolder; index 0 holds a one-element title row and
     * later rows are six-field post rows.
     */
    private ArrayList<String[]> mList = new ArrayList<String[]>();
    private RecyclerView mRecyclerView;
    /**
     * Passed to the task as a string in the third argument slot and parsed back to an int there.
     */
    private static final int NUM_POSTS = 100;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private void refreshContent(){
        // Queues the spinner update on the view's message queue instead of setting it inline.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

            }
        });
        // The task takes String parameters, so the numbers travel as text; "0" and "100" become
        // ints in doInBackground.
        new getPostsTask().execute(currentSchool, "0", NUM_POSTS+"");
    }
    /**
     * Appends one row per reply entry: {location, content, istcount, id, school, postdate}.
     * Location and content get emoji shortnames converted and <br>, &quot; and &apos; unescaped.
     * An entry that fails to parse is logged and skipped.
     */
    public void updatePostList(JSONArray reply){
        ArrayList<String[]> list = new ArrayList<String[]>();
        for(int i=0; i< reply.length(); i++) {
            try {
                // Each array element is turned back into text and parsed again as its own
                // JSONObject.
                JSONObject post = new JSONObject(reply.get(i).toString());
                Log.v("thing",post.toString());
                String[] tmp = {
                        Emojione.shortnameToUnicode(post.get("location").toString(),false)
                                .replaceAll("<br>","\n")
                                .replaceAll("&quot;","\"")
                                .replaceAll("&apos;","'"),
                        Emojione.shortnameToUnicode(post.get("content").toString(),false)
                                .replaceAll("<br>","\n")
                                .replaceAll("&quot;","\"")
                                .replaceAll("&apos;","'"),
                        post.get("istcount").toString(),
                        post.get("id").toString(),
                        currentSchool,
                        post.get("postdate").toString()
                };
                list.add(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v("JSON error", "In updatePostList method");
            }
        }

        // Appends in reverse reply order: a reply [A, B, C] adds C, B, A to mList. mList is not
        // cleared here, so the caller must clear it first or rows and title rows pile up.
        for(int i=0; i<list.size(); i++)
            mList.add(list.get(list.size()-i-1));

        // The title row is inserted at index 0 after the posts are added, so it sits above them.
        // "myposts" maps back to "My Posts"; any other value shows the matching School's name
        // field.
        String[] tmp = new String[1];
        if(currentSchool.compareTo("myposts")==0)
            tmp[0] = "My Posts";
        else
            tmp[0] = SchoolLibrary.getSchoolByName(currentSchool).name;
        mList.add(0,tmp);


        // The adapter reads mList directly, so a redraw has to be requested after each change.
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Arguments are school, then two numeric strings; the result is delivered to the UI thread in
     * onPostExecute.
     */
    private class getPostsTask extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... strings) {
            // Called before every fetch; its return value is not used.
            spottedApi.getIstForUser();
            return  spottedApi.getPostsBySchool(getApplicationContext(), strings[0], Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
        }

        protected void onPostExecute(JSONArray result) {
            // Clearing before the rebuild makes a refresh replace the feed. A null result becomes
            // an empty array, so the title row is still added and the spinner still stops.
            mList.clear();
            updatePostList(result == null ? new JSONArray() : result);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_pad);

        LaunchPadContext = this;

        // MasterActivity passes the school in this extra.
        Intent kickoff = getIntent();
        if (kickoff.getStringExtra("school") != null)
            currentSchool = (kickoff.getStringExtra("school"));
        else
            currentSchool = spottedApi.getSchool();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // School names come first, then two fixed labels; onClick dispatches on these exact
        // strings.
        ArrayList<String> drawerItemsList = SchoolLibrary.getSchoolNames();
        drawerItemsList.add("My Posts");
        drawerItemsList.add("Logout");
        String[] drawerItems = new String[drawerItemsList.size()];
        for(int i=0; i<drawerItemsList.size(); i++){drawerItems[i] = drawerItemsList.get(i);}
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideList = (RecyclerView) findViewById(R.id.left_drawer);
        sideList.setHasFixedSize(true);
        sideList.setLayoutManager(new LinearLayoutManager(this));
        sideList.setAdapter(new DrawerAdapter(getApplicationContext(), drawerItems, this));

        // Rebuilds the action bar menu each time the drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(){
                refreshContent();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the mList reference itself, and updatePostList later mutates that
        // list.
        mAdapter = new CardHolder(getApplicationContext(), mList);
        mRecyclerView.setAdapter(mAdapter);

        // The same initial load that refreshContent performs, for the school chosen above.
        new getPostsTask().execute(currentSchool, "0", NUM_POSTS+"");
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });






    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lauchpad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The toggle consumes Home taps and uses them to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        }

        // The settings item is consumed without any action.
        if (handled || id == R.id.action_settings) {
            return true;
        }
        else if (id == R.id.action_compose) {
            // After starting the composer, the item still goes to the superclass handler below.
            Intent compose = new Intent(this, ComposeActivity.class);
            startActivity(compose);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v, int position, String text) {
        switch (text){
            // Stores the "myposts" sentinel, which updatePostList turns back into the "My Posts"
            // title.
            case "My Posts":
                currentSchool = "myposts";
                mDrawerLayout.closeDrawers();
                refreshContent();
                break;
            case "Logout":
                mDrawerLayout.closeDrawers();
                // Starts login and finishes this activity, so Back does not return to the feed.
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
                finish();
                break;
            default:
                // Any other label is treated as a school name; the drawer labels come from
                // getSchoolNames, so they match School.name.
                currentSchool = text;
                mDrawerLayout.closeDrawers();
                refreshContent();
                break;
        }
    }
}
