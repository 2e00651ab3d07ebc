/*
 * Drives MenuActivity under Robolectric to generate crosswords and checks the grid left in GC, the
 * dialogs shown on the way and when the game starts. Each test begins from Games.reset() and a
 * fresh menu. Games.chooseItem answers the dialog that the preceding click opened, so the click
 * must always come first.
 */
package com.pw.megacrosswords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GenerationTest {
    private MenuActivity menu;

    @Before
    public void start() {
        Games.reset();
        menu = Robolectric.setupActivity(MenuActivity.class);
    }

    /**
     * Reads a raw dictionary in the "WORD;clue;clue..." form that MakeDictionaries writes, so
     * "CAT;a;b" maps CAT to [a, b].
     */
    private Map<String, List<String>> dictionary(int rawId) throws Exception {
        Map<String, List<String>> words = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                menu.getResources().openRawResource(rawId), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] parts = line.split(";");
            words.put(parts[0], Arrays.asList(parts).subList(1, parts.length));
        }
        return words;
    }

    @Test
    public void newCrosswordFillsAGridFromTheChosenDictionary() throws Exception {
        // Listed in the dictionary dialog's order, so chooseItem(d) selects raws[d], while d % 2
        // alternates the size choice between 0 and 1.
        int[] raws = {R.raw.dict_english_basic, R.raw.dict_polish_basic, R.raw.dict_english_ext,
                R.raw.dict_polish_ext, R.raw.dict_polish_geo};
        for (int d = 0; d < raws.length; d++) {
            menu.findViewById(R.id.dictBtn).performClick();
            Games.chooseItem(d);
            Games.newCrossword(menu, d % 2);
            // With this rule, d = 3 must build a grid at least 12 wide from the Polish extended
            // list.
            assertTrue(d % 2 == 0 ? GC.cwWidth <= 10 : GC.cwWidth >= 12);

            Map<String, List<String>> words = dictionary(raws[d]);
            Map<String, String> used = new HashMap<>();
            Map<String, Character> cells = new HashMap<>();
            for (TileConfig q : GC.questions) {
                assertTrue(q.answer, words.containsKey(q.answer));
                assertTrue(q.content, words.get(q.answer).contains(q.content));
                assertEquals(q.length, q.answer.length());
                // put returns the clue already stored for that answer, so a non-null result means
                // one answer was placed twice in the grid.
                assertNull("used twice: " + q.answer, used.put(q.answer, q.content));
                for (int l = 0; l < q.length; l++) {
                    // A length-3 'h' answer at (2,5) covers 2,5, 3,5 and 4,5, and any other
                    // direction advances y instead.
                    String cell = q.dir == 'h' ? (q.sX + l) + "," + q.sY : q.sX + "," + (q.sY + l);
                    Character before = cells.put(cell, q.answer.charAt(l));
                    // Crossing answers must agree on the letter of the square they share.
                    assertTrue(before == null || before == q.answer.charAt(l));
                }
            }
        }
    }

    @Test
    public void newCrosswordAsksFirstWhenASaveExists() {
        Games.newCrossword(menu, 0);
        ConfigSaverLoader.saveGame(menu);
        menu.findViewById(R.id.newCrosswordBtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.save_exists), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the posted work, so an unchanged latest dialog and a kept save show that the
        // negative button opened nothing and deleted nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ask, ShadowAlertDialog.getLatestDialog());
        assertTrue(ConfigSaverLoader.saveExists(menu));

        menu.findViewById(R.id.newCrosswordBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.select_size), shadowOf(sizes).getTitle().toString());
        assertEquals(2, shadowOf(sizes).getItems().length);
        // No activity may start before a size is picked.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void theGameStartsOnlyOnceTheAdIsClosed() throws Exception {
        GC.cardConfig = null;
        menu.findViewById(R.id.newCrosswordBtn).performClick();
        Games.chooseItem(0);
        // Generation completes on another thread, so this polls for up to about 20 seconds (1000 ×
        // 20 ms).
        for (int i = 0; i < 1000 && GC.cardConfig == null; i++) Thread.sleep(20);
        assertNotNull(GC.cardConfig);
        Thread.sleep(500);
        // Nothing has started yet, because InterstitialAd.show posts its dismissal to the main
        // looper, which runs only when idled.
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the dismissal, after which awaitGame must return a game.
        assertNotNull(Games.awaitGame(menu));
    }
}
