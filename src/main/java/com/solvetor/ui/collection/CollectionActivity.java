/*
 * Shows the stored pictures as a three-column grid and switches between a browse mode and a select
 * mode held in selectMode. In browse mode a tap opens the picture's pages. A long press enters
 * select mode, where taps toggle each picture's selected flag inside a Realm transaction. onCancel
 * returns to browse mode, clears every listed flag and swaps the edit buttons back for the add
 * button. It is reached from back, the toolbar, a tap on empty grid space or onPause. onDelete
 * removes the selected pictures after confirmation and reloads the list from Database.
 */
package com.solvetor.ui.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pixplicity.easyprefs.library.Prefs;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.capture.CaptureActivity;
import com.solvetor.ui.page.PagesActivity;
import com.solvetor.ui.settings.SettingsActivity;

import java.util.List;

import io.realm.Realm;

public class CollectionActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FloatingActionButton fabAdd;
    LinearLayout fabsEdit;
    View emptyLayout;

    private CollectionAdapter adapter;
    /**
     * True while taps toggle selection instead of opening pictures; only a long press sets it and
     * only onCancel clears it.
     */
    private boolean selectMode = false;

    /**
     * isFromStart travels as the app_start extra that onCreate reads to decide on opening the
     * capture screen; CLEAR_TOP reuses an instance already in the task by finishing the activities
     * above it.
     */
    public static Intent newIntent(Context context, boolean isFromStart) {
        return new Intent(context, CollectionActivity.class)
                .putExtra("app_start", isFromStart)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are used right after this call, so they must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // Starts in browse mode. The selected flags mirror which buttons belong to the current
        // mode, and ScrollAwareLLBehavior only shows a LinearLayout's buttons again when its flag
        // is set.
        selectMode = false;
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setSelected(true);
        fabsEdit.setVisibility(View.GONE);
        fabsEdit.setSelected(false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CollectionAdapter(this, new CollectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PictureModel item) {
                if (selectMode) {
                    // Model fields may only change inside a write transaction; the instance is
                    // closed at once and notifyDataSetChanged redraws the selection markers.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    item.setSelected(!item.isSelected());
                    realm.commitTransaction();
                    realm.close();
                    adapter.notifyDataSetChanged();

                    // Deselecting the last picture leaves select mode: with one picture selected,
                    // tapping it again gives a count of 0 and calls onCancel.
                    if (Database.getSelectedPictures().size() == 0) {
                        onCancel();
                    }
                } else {
                    startActivity(PagesActivity.newIntent(CollectionActivity.this, item.getId()));
                }
            }

            @Override
            public void onItemLongClick(PictureModel item) {
                // A long press enters select mode and marks the pressed picture as selected,
                // without toggling, even when select mode is already on.
                selectMode = true;
                fabAdd.setVisibility(View.GONE);
                fabAdd.setSelected(false);
                fabsEdit.setVisibility(View.VISIBLE);
                fabsEdit.setSelected(true);

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                item.setSelected(true);
                realm.commitTransaction();
                realm.close();
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A release over empty grid space, where findChildViewUnder returns null, cancels
                // select mode and consumes the event; releases over a cell pass through so item
                // clicks still work.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    View view = rv.findChildViewUnder(e.getX(), e.getY());
                    if (view != null) return false;
                    onCancel();
                    return true;
                }
                return false;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // Toolbar taps also leave select mode.
        toolbar.setOnClickListener(v -> onCancel());
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // Opens the capture screen at once only when the preference is on and the intent came from
        // app start; an intent without the extra counts as app start, because the default is true.
        if (Prefs.getBoolean("pref-launch-capture", false)) {
            if (getIntent().getBooleanExtra("app_start", true)) {
                startActivity(CaptureActivity.newIntent(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that pictures added or removed on other screens appear; the
        // empty layout then follows the new item count.
        adapter.setItems(Database.getPictures());

        if (adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only in browse mode does it close the activity.
        if (selectMode) {
            onCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Clears selections whenever the screen is left, so coming back always starts in browse
        // mode.
        onCancel();
        super.onPause();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_collection;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(SettingsActivity.newIntent(this));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onAdd() {
        startActivity(CaptureActivity.newIntent(this));
    }

    public void onCancel() {
        selectMode = false;
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setSelected(true);
        fabsEdit.setVisibility(View.GONE);
        fabsEdit.setSelected(false);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Clears flags through the adapter's items, so only the pictures currently listed are
        // reset, all within one transaction.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.getItem(i).setSelected(false);
        }
        realm.commitTransaction();
        realm.close();

        adapter.notifyDataSetChanged();
    }

    public void onDelete() {
        new MaterialDialog.Builder(this)
                .title(R.string.label_delete)
                .content(R.string.label_delete_description_many)
                .theme(Theme.LIGHT)
                .positiveText(R.string.label_delete)
                .positiveColor(getResources().getColor(R.color.red_btn))
                .negativeText(R.string.label_cancel)
                .negativeColor(getResources().getColor(R.color.text_dark))
                .onPositive((dialog, which) -> {
                    // The selected pictures are collected before any removal, and the list is then
                    // reloaded from Database so the adapter no longer holds removed items.
                    List<PictureModel> selectedPictures = Database.getSelectedPictures();
                    for (PictureModel item : selectedPictures) {
                        Database.removePicture(item.getId());
                    }
                    adapter.setItems(Database.getPictures());

                    if (adapter.getItemCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    // onCancel runs last, so it clears flags on the freshly loaded items and
                    // returns to browse mode.
                    onCancel();
                })
                .show();
    }
}
