/*
 * Fills the counters and saves a minimal game, then opens ScoresActivity. It checks each count
 * shown, that opening the screen deletes the save, that back is ignored, and that OK returns to
 * MenuActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.pw.megacrosswords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoresActivityTest {
    @Test
    public void scoresShowTheCountersAndDeleteTheSave() {
        Games.reset();
        // A 1×1 grid with no questions is enough for saveGame to store a save that saveExists
        // accepts.
        GC.cwWidth = 1;
        GC.cwHeight = 1;
        GC.questions = new java.util.ArrayList<TileConfig>();
        GC.letterSpritesConf = new int[][] {{-1}};
        ConfigSaverLoader.saveGame(RuntimeEnvironment.getApplication());
        assertTrue(ConfigSaverLoader.saveExists(RuntimeEnvironment.getApplication()));
        GC.correctLetters = 37;
        GC.allLetters = 52;
        GC.correctQuestions = 5;
        GC.allQuestions = 12;
        GC.revealLetterCounter = 3;
        GC.revealQuestionCounter = 2;
        GC.checkQuestionCounter = 4;
        GC.checkCrosswordCounter = 1;

        ScoresActivity scores = Robolectric.setupActivity(ScoresActivity.class);
        int[] ids = {R.id.letterStatCnt, R.id.questionStatCnt, R.id.revealLetterCnt, R.id.revealQuestionCnt,
                R.id.checkQuestionCnt, R.id.checkCrosswordCnt};
        // Letter and question stats show as "correct / all", and the four counters show as plain
        // numbers.
        String[] shown = {"37 / 52", "5 / 12", "3", "2", "4", "1"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], ((TextView) scores.findViewById(ids[i])).getText().toString());
        assertFalse(ConfigSaverLoader.saveExists(scores));

        scores.onBackPressed();
        // A back press leaves the activity open.
        assertFalse(scores.isFinishing());
        scores.findViewById(R.id.okBtn).performClick();
        Intent intent = shadowOf(scores).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
