/*
 * Lets a user pick interest tags before entering the main screen. onCreate requests the tag list
 * from the server and sets up a two-column staggered grid. When the server acks with 1, the
 * returned tag strings fill a TagSelectionAdapter, which becomes the grid's adapter. The confirm
 * button reads the adapter's checked tags, requires at least four, and posts them as one
 * comma-separated string. On success it opens MainActivity for a result, and when that activity
 * returns, this one finishes.
 */
package com.alvitra.alvitra.bootstrap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.alvitra.alvitra.util.WaitingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    TagSelectionAdapter mAdapter;
    StaggeredGridLayoutManager mLayoutManager;
    Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootstrap);

        // ready components
        requestTags();
        mRecyclerView = findViewById(R.id.recyclerTags);
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The grid's size may change with its content, since the number of tags is only known once
        // the response arrives.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // ready UI
        mButton = findViewById(R.id.buttonConfirm);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    private void requestTags() {
        // load tags from server
        RequestParams params = new RequestParams();
        String url = "/users/get_major_tags";

        HttpRequestHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);

                try {
                    // getInt throws JSONException when "ack" is missing or not numeric, and the
                    // catch below only prints the trace, so the user sees neither a toast nor any
                    // tags.
                    int ack = res.getInt("ack");
                    WaitingDialog.dismissLoadingDialog();

                    Log.i(Alvitra.TAG, "get_major_tags ack: " + ack);

                    // Any ack other than 1 shows a generic error and leaves the grid without an
                    // adapter, which keeps confirm in its not-loaded branch.
                    if(ack != 1)
                        Toast.makeText(BootstrapActivity.this, "Error!", Toast.LENGTH_LONG).show();
                    else {
                        JSONArray tags = res.getJSONArray("tags");
                        initializeActivity(tags);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                WaitingDialog.dismissLoadingDialog();
            }
        });

    }

    /**
     * Builds a fresh adapter on each call and copies every entry of the JSON array, in order, as a
     * string; getString throws if an entry can't be read, and the caller's catch absorbs that.
     */
    private void initializeActivity(JSONArray tags) throws JSONException {
        mAdapter = new TagSelectionAdapter();

        Log.i(Alvitra.TAG, "get_major_tags tags: " + tags);

        for(int i=0; i< tags.length(); i++) {
            mAdapter.tagList.add(tags.getString(i));
        }

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void confirm() {
        // tags not loaded yet
        if(mAdapter == null) {
            Toast.makeText(this, "Please select more than 4 tags", Toast.LENGTH_SHORT).show();
            return;
        }

        // get selected list
        ArrayList<String> selected = mAdapter.getSelected();

        // Three or fewer checked tags are refused; four or more go to the server.
        if(selected.size() < 4) {
            Toast.makeText(this, "Please select more than 4 tags", Toast.LENGTH_SHORT).show();
            return;
        }

        // send the list to the server
        WaitingDialog.showLoadingDialog(this);
        RequestParams params = new RequestParams();
        // Joins the tags with commas and no spaces, so ["art","food","music","travel"] becomes
        // "art,food,music,travel"; selected.get(0) cannot fail here because at least four entries
        // passed the check above.
        String selectedstring = selected.get(0);
        for (int i=1; i<selected.size(); i++ ){
            selectedstring += ",";
            selectedstring += selected.get(i);
        }
        Log.i(Alvitra.TAG, "selected tags: "+selectedstring);
        params.add("tags", selectedstring);
        String url = "/users/add_tag";
        HttpRequestHelper.post(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                // Only onSuccess moves on; a failure just dismisses the dialog and logs, leaving
                // the user on this screen to try again.
                WaitingDialog.dismissLoadingDialog();
                // go to the next page
                goNextPage();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                WaitingDialog.dismissLoadingDialog();
                Log.i(Alvitra.TAG, "Failure at confirm() in BootstrapActivity");
            }
        });
    }

    private void goNextPage() {
        Intent intent = new Intent(BootstrapActivity.this, MainActivity.class);
        // Started for a result so that onActivityResult below learns when MainActivity returns.
        startActivityForResult(intent, 12311);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with this request code closes the tag screen, whatever its resultCode, so
        // coming back from MainActivity does not land on this screen again.
        if(requestCode == 12311) {
            // back from MainActivity
            finish();
        }
    }
}
