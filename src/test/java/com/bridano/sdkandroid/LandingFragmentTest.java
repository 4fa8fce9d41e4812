package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest {
    private static String title(String campaign, boolean withSettings) throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings settings = withSettings ? new AppSettings(new JSONObject("{itemPlaceholder:'[ITEM]',playerPlaceholder:'[PLAYER]',"
                + "strings:{android_landing_label_header_item:'Reward for',android_landing_label_header_access:Unlocked,"
                + "android_landing_label_header_unknown:Thanks}}")) : null;
        screen.getFragmentManager().beginTransaction().add(android.R.id.content,
                LandingFragment.newInstance(new Campaign(new JSONObject(campaign), "v.mp4"), settings)).commitNow();
        return ((TextView) screen.findViewById(R.id.vc__landing_top_textview)).getText().toString();
    }

    @Test
    public void theTitleIsTheHeaderTemplateWithItsKnownPlaceholdersElseTheTargetTypesText() throws Exception {
        assertEquals("Ann won Sword", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann,itemName:Sword,targetType:ITEM}", true));
        assertEquals("Ann won [ITEM]", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann}", true));
        assertEquals("[PLAYER] won [ITEM]", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann,itemName:Sword}", false));
        assertEquals("Reward for Ann Sword", title("{playerName:Ann,itemName:Sword,targetType:ITEM}", true));
        assertEquals("Unlocked", title("{targetType:ACCESS}", true));
        assertEquals("Thanks", title("{targetType:GIFT}", true));
        assertEquals("Thank you for watching!", title("{targetType:ITEM}", false));
    }
}
