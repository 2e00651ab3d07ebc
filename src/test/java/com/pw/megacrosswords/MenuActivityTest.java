/*
 * Checks MenuActivity's buttons against the default shared preferences, writing preference keys
 * directly to set up each case after Games.reset(). The continue button follows whether a complete
 * save is stored, and the dictionary label comes from the stored choice or else the device locale.
 * The sound button flips its label, its preference, the music and the click sound together.
 */
package com.pw.megacrosswords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private SharedPreferences prefs;

    @Before
    public void reset() {
        Games.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(MenuActivity menu, int id) {
        return ((Button) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void menuStartsWithContinueFollowingTheSave() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        Button cont = menu.findViewById(R.id.continueCrosswordBtn);
        // With no save the continue button is disabled and grey, and it turns white and enabled
        // once a complete save is written.
        assertFalse(cont.isEnabled());
        assertEquals(Color.GRAY, cont.getCurrentTextColor());
        assertEquals("Dictionary: English basic", text(menu, R.id.dictBtn));
        assertEquals("Sound: on", text(menu, R.id.soundBtn));

        prefs.edit().putString("com.pw.megacrosswords.state", "MC#9#9#0#MC").commit();
        // The activity read the preferences when it was created, so setContinueState must run
        // again before it can see the new save.
        menu.setContinueState();
        assertTrue(cont.isEnabled());
        assertEquals(Color.WHITE, cont.getCurrentTextColor());
    }

    @Test
    public void onlyCompleteSavesCount() {
        // Each rejected string drops part of the accepted "MC#9#9#0#MC", namely the middle fields,
        // the closing MC or the opening MC, or is empty.
        for (String save : new String[] {"", "MC#MC", "MC#9#9#0", "XX#9#9#MC"}) {
            prefs.edit().putString("com.pw.megacrosswords.state", save).commit();
            assertFalse(save, ConfigSaverLoader.saveExists(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void deviceLanguagePicksTheDictionaryUnlessOneIsStored() {
        // The default locale is shared by the whole JVM, so it is restored in finally even when an
        // assertion fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pl", "PL"));
            assertEquals("Dictionary: Polish basic", text(Robolectric.setupActivity(MenuActivity.class), R.id.dictBtn));
            // Cleared so that the second activity takes its dictionary from the stored preference
            // rather than from the first activity's choice.
            GC.dict = null;
            prefs.edit().putString("com.pw.megacrosswords.dict", "english_ext").commit();
            assertEquals("Dictionary: English extended", text(Robolectric.setupActivity(MenuActivity.class), R.id.dictBtn));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dictionaryDialogStoresTheChoice() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        String[] dicts = {"english_basic", "polish_basic", "english_ext", "polish_ext", "polish_geo"};
        String[] labels = {"English basic", "Polish basic", "English extended", "Polish extended", "Polish geography"};
        for (int i = 0; i < dicts.length; i++) {
            // Set before every pick and checked false after it, so each choice must clear the flag
            // itself, not just the first.
            GC.wordsLoaded = true;
            menu.findViewById(R.id.dictBtn).performClick();
            Games.chooseItem(i);
            assertEquals(dicts[i], GC.dict);
            assertEquals(dicts[i], prefs.getString("com.pw.megacrosswords.dict", null));
            assertEquals("Dictionary: " + labels[i], text(menu, R.id.dictBtn));
            assertFalse(GC.wordsLoaded);
        }
    }

    @Test
    public void soundSwitchesTextPreferenceMusicAndClick() {
        // Robolectric's MediaPlayer shadow needs media info for a source before it can play, and
        // this gives every source a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = screen.get();
        assertTrue(GC.music.isPlaying());
        assertTrue(GC.music.isLooping());
        // Music follows the lifecycle: it stops on pause and plays again on resume.
        screen.pause();
        assertFalse(GC.music.isPlaying());
        screen.resume();
        assertTrue(GC.music.isPlaying());

        menu.findViewById(R.id.soundBtn).performClick();
        assertEquals("Sound: off", text(menu, R.id.soundBtn));
        assertFalse(prefs.getBoolean("com.pw.megacrosswords.sound", true));
        assertFalse(GC.music.isPlaying());
        // Forgets the plays recorded on GC.sp's shadow, so only the next click is judged.
        shadowOf(GC.sp).clearPlayed();
        menu.findViewById(R.id.newCrosswordBtn).performClick();
        // With sound off, the button click is silent.
        assertFalse(shadowOf(GC.sp).wasResourcePlayed(R.raw.click));

        menu.findViewById(R.id.soundBtn).performClick();
        assertEquals("Sound: on", text(menu, R.id.soundBtn));
        assertTrue(prefs.getBoolean("com.pw.megacrosswords.sound", false));
        assertTrue(GC.music.isPlaying());
        menu.findViewById(R.id.newCrosswordBtn).performClick();
        assertTrue(shadowOf(GC.sp).wasResourcePlayed(R.raw.click));
    }
}
