/*
 * Stand-in for the BridaNo SDK's player activity (com.bridano.sdkandroid): it holds PlayerFragment
 * (and later LandingFragment) in R.id.vc__container above the video surface, forwards Back to the
 * shown BaseFragment, and when it finishes stops the playback and reports its close status to BridaNo.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;

public class PlayerActivity extends Activity {
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("orientation", -1));
        setContentView(R.layout.vc__activity_player);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.vc__container, PlayerFragment.newInstance(
                    (Campaign) getIntent().getSerializableExtra("campaign"),
                    (AppSettings) getIntent().getSerializableExtra("settings"))).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.vc__container);
        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed) {
            closed = true;
            Fragment worker = getFragmentManager().findFragmentByTag("player_worker_fragment");
            if (worker != null) {
                ((PlayerWorkerFragment) worker).stop();
            }
            BridaNo.getInstance().onPlayerClosed();
        }
    }
}
