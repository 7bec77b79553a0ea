/*
 * Reads display metrics from the application context on every call for unit conversion and screen
 * size. Also holds helpers that add fragments to R.id.fragment_container and open the note search
 * screen.
 */
package com.belterix.lzxnote.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.search.NoteSearchFolderActivity;

public class UIhelper {

    private static DisplayMetrics metrics() {
        return AppContext.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: 3 dp at
        // density 2.625 is 7.875, which becomes 8.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(int sp) {
        // scaledDensity includes the user's font scale, so text sizes follow the system font
        // setting.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment) {
        // The activity layout must contain R.id.fragment_container. add stacks the fragment over
        // any already there, and commit throws if called after the activity has saved its state.
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    public static void addFragmentToStack(FragmentActivity activity, Fragment fragment) {
        // With addToBackStack, Back pops this fragment again.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Opens the note search, within the notebook when notebookId is given.
     */
    public static void showSearchView(Activity activity, String notebookId) {
        Intent intent = new Intent(activity, NoteSearchFolderActivity.class);
        // These extra keys must match what NoteSearchFolderActivity reads. A null notebookId is
        // stored as a null extra.
        intent.putExtra("key_search_notes", true);
        intent.putExtra("key_notebook_id", notebookId);
        activity.startActivity(intent);
    }
}
