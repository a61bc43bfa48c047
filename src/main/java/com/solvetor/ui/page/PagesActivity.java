/*
 * Pages through every stored picture with a ViewPager, opening at the picture whose id came in the
 * intent. The adapter is filled from Database on creation and again on each resume, so changes
 * made elsewhere show up on return. Delete asks for confirmation, removes the current picture and
 * reloads the list. Modify opens EditActivity for the current picture.
 */
package com.solvetor.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.edit.EditActivity;

import java.util.List;

import timber.log.Timber;

public class PagesActivity extends BaseActivity {

    Toolbar toolbar;
    ViewPager viewPager;

    PagesAdapter adapter;

    public static Intent newIntent(Context context, int id ) {
        return new Intent(context, PagesActivity.class).putExtra("id",id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is attached and filled before the starting page is chosen, since
        // setCurrentItem is limited to the pages the adapter reports.
        adapter = new PagesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        List<PictureModel> items = Database.getPictures();
        adapter.setItems(items);

        // A linear search finds the matching id. When none matches, including the -1 default, the
        // pager stays on page 0.
        int id = getIntent().getIntExtra("id",-1);
        for(int i=0;i <items.size();i++){
            if(items.get(i).getId().intValue()==id) {
                viewPager.setCurrentItem(i);
                break;
            }
        }

        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setItems(Database.getPictures());
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pages;
    }

    public void onDelete(){
        new MaterialDialog.Builder(this)
                            .title(R.string.label_delete)
                            .content(R.string.label_delete_description)
                            .theme(Theme.LIGHT)
                            .positiveText(R.string.label_delete)
                            .positiveColor(getResources().getColor(R.color.red_btn))
                            .negativeText(R.string.label_cancel)
                            .negativeColor(getResources().getColor(R.color.text_dark))
                            .onPositive((dlg,which) -> {
                                // The index is taken before reloading because the rebuilt adapter
                                // has one page fewer. With three pictures, deleting page 2 leaves
                                // two, so the pager moves to page 1. Deleting page 0 keeps index
                                // 0, which now shows the former second picture. Deleting the only
                                // picture finishes the activity.
                                int currentPage = viewPager.getCurrentItem();
                                Database.removePicture(adapter.getPictureItem(viewPager.getCurrentItem()).getId());
                                adapter.setItems(Database.getPictures());
                                Timber.d("DELETED " + adapter.getCount());
                                if(adapter.getCount()<=0) {
                                    finish();
                                } else if(currentPage >= adapter.getCount()) {
                                    viewPager.setCurrentItem(adapter.getCount()-1);
                                }else {
                                    if(adapter.getCount()>0)
                                        viewPager.setCurrentItem(currentPage);
                                }
                            })
                            .show();
    }

    public void onModify(){
        // getPictureItem also saves that page's current zoom and focus before its id is passed on.
        startActivity(EditActivity.newIntent(this,adapter.getPictureItem(viewPager.getCurrentItem()).getId().intValue()));
    }

    public void onClose(){
        finish();
    }
}
