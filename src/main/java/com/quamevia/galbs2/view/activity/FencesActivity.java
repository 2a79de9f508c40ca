/*
 * Manages the watch's electronic fences on one screen. fetchFences loads the list into two
 * parallel collections: fences holds the objects and adapter holds their display rows, filled in
 * the same order so one list position indexes both. Tapping a row copies that fence into selected
 * and the two edit fields. The save button then modifies selected, or adds a new fence when
 * nothing is selected. Saves and deletes go through GAlHttp with both a packet and an SMS command,
 * and doneCallback resets the form and refetches the list on success.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.message.BasePacket;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.FenceNamePacket;
import com.quamevia.galbs2.message.FencePacket;
import com.quamevia.galbs2.message.NamePacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's fences (the FENCE menu item): lists them, and adds one, changes the one tapped or
 * deletes the one long-pressed.
 * A new fence is centred on the watch's last position (or the last fence centre).
 */
public class FencesActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Parallel to the adapter rows: list position i shows fences.get(i).
     */
    private final List<EleFence> fences = new ArrayList<EleFence>();
    private ArrayAdapter<String> adapter;
    private EditText titleEdit, radiusEdit;
    /**
     * The fence being edited, or null when the save button should add a new fence; reset to null
     * after each successful save or delete.
     */
    private EleFence selected;
    private AppPreferences settings = AppPreferences.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fences_activity);
        setTitleRes(R.string.fences);
        titleEdit = (EditText) findViewById(R.id.fence_title);
        radiusEdit = (EditText) findViewById(R.id.fence_radius);
        findViewById(R.id.fence_save).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.fence_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        fetchFences();
    }

    private void fetchFences() {
        ServiceRequest header = new ServiceRequest(this, RequestCode.ModuleType.LOCATION,
                RequestCode.CommandType.ELETRONIC_FENCE_LIST_QUERY);
        HttpHelper.post(this, getString(R.string.url_position),
                new ByteArrayEntity(new EmptyMessage(header).getWriter().toByteArray()), null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        ErrorReporter.report(FencesActivity.this, "FencesActivity", ErrorReporter.NETWORK_FAILURE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // An empty body is ignored and the current list stays on screen.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        FetchFencesResp resp = JsonParser.fromJson(response, FetchFencesResp.class);
                        if (resp.getState() != 1) {
                            ErrorReporter.report(FencesActivity.this, "FencesActivity", resp.getState());
                            return;
                        }
                        // Both collections are cleared together and refilled in the same loop
                        // order, keeping positions aligned; a null item list leaves the screen
                        // empty.
                        fences.clear();
                        adapter.clear();
                        if (resp.getItems() != null) {
                            fences.addAll(resp.getItems());
                        }
                        for (EleFence f : fences) {
                            adapter.add(getString(R.string.fence_item, f.getTitle(), f.getRadius()));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a row switches the save button from adding to modifying this fence.
        selected = fences.get(position);
        titleEdit.setText(selected.getTitle());
        radiusEdit.setText(String.valueOf(selected.getRadius()));
    }

    @Override
    public void onClick(View v) {
        String title = titleEdit.getText().toString().trim();
        String radius = radiusEdit.getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise a toast is shown and nothing is
        // sent.
        if (title.isEmpty() || radius.isEmpty()) {
            ToastUtils.show(this, R.string.fence_input_empty);
            return;
        }
        // When editing, this is the same object held in fences, so its title and radius change in
        // the local list before the server replies.
        EleFence fence = selected;
        if (fence == null) {
            fence = new EleFence();
            Track last = settings.getLastPosition();
            // A new fence is centred on the stored last position of the watch; with no stored
            // position, the stored fence centre is used instead.
            LatLng center = last != null ? new LatLng(last.getLat(), last.getLon()) : settings.getFenceCenter();
            fence.setLat(center.latitude);
            fence.setLon(center.longitude);
        }
        fence.setTitle(title);
        fence.setRadius(Integer.parseInt(radius));

        BasePacket packet;
        String command;
        // Adding sends ELETRONIC_FENCE_ADD with a FencePacket and the SMS command XZWL. Modifying
        // sends ELETRONIC_FENCE_MODIFY with the fence id in a FenceNamePacket and the command
        // XGWL.
        if (selected == null) {
            packet = new FencePacket(fence, new ServiceRequest(this, RequestCode.ModuleType.LOCATION,
                    RequestCode.CommandType.ELETRONIC_FENCE_ADD));
            command = CommandBuilder.XZWL(fence);
        } else {
            String fenceId = String.valueOf(fence.getId());
            packet = new FenceNamePacket(fenceId, fence, new ServiceRequest(this,
                    RequestCode.ModuleType.LOCATION, RequestCode.CommandType.ELETRONIC_FENCE_MODIFY));
            command = CommandBuilder.XGWL(fenceId, fence);
        }
        packet.setFlag(true);
        new GAlHttp(getString(R.string.url_position), packet).post(this, command, doneCallback(R.string.fence_saved));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The id and the title are read when the dialog opens, from the fence at the pressed
        // position.
        final String fenceId = String.valueOf(fences.get(position).getId());
        DialogHelper.showMessageDialogWithButtons(this, getString(R.string.fence_delete),
                getString(R.string.fence_delete_confirm, fences.get(position).getTitle()), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialogs before sending; the delete carries the id in a
                        // NamePacket with the SMS command SCWL.
                        DialogHelper.dismissAllDialogs();
                        NamePacket packet = new NamePacket(fenceId, new ServiceRequest(FencesActivity.this,
                                RequestCode.ModuleType.LOCATION, RequestCode.CommandType.ELETRONIC_FENCE_DELETE));
                        packet.setFlag(true);
                        new GAlHttp(getString(R.string.url_position), packet).post(FencesActivity.this,
                                CommandBuilder.SCWL(fenceId), doneCallback(R.string.fence_deleted));
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissAllDialogs();
                    }
                });
        // Returning true consumes the long press, so the same row is not also treated as a tap and
        // selected.
        return true;
    }

    /**
     * One callback for both save and delete; done is the string resource shown in the toast on
     * success.
     */
    private GAlHttp.ResponseCallback doneCallback(final int done) {
        return new GAlHttp.ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // A failure with status GAlHttp.SMS_FALLBACK is not reported; every other failure
                // is reported as NETWORK_FAILURE.
                if (statusCode != GAlHttp.SMS_FALLBACK) {
                    ErrorReporter.report(FencesActivity.this, "FencesActivity", ErrorReporter.NETWORK_FAILURE);
                }
            }

            @Override
            public void onSuccess(String content) {
                OnlyMsgIdResp resp = JsonParser.fromJson(content, OnlyMsgIdResp.class);
                if (resp.getState() != 1) {
                    ErrorReporter.report(FencesActivity.this, "FencesActivity", resp.getState());
                    return;
                }
                ToastUtils.show(FencesActivity.this, getString(done), Toast.LENGTH_SHORT);
                // Clearing selected and both fields returns the form to add mode, and fetchFences
                // reloads the list so ids and rows match the server.
                selected = null;
                titleEdit.setText("");
                radiusEdit.setText("");
                fetchFences();
            }
        };
    }
}
