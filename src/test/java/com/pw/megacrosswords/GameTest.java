/*
 * Robolectric tests that play a crossword through the menu, touches on the GL view, the on-screen
 * keys and the action buttons, using the helpers in Games. Before each test, start resets the
 * globals, opens a new small crossword, records the GL calls of surface creation and one frame
 * into gl, and takes the first question as q. The tests cover texture uploads and draw counts,
 * clue layout, panning, zooming and selection, typing, checks, reveals, the solved dialog with
 * scores, and saving on pause with restoring through Continue.
 */
package com.pw.megacrosswords;

import static com.pw.megacrosswords.Games.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private MenuActivity menu;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private TileConfig q;
    private final List<String> gl = new ArrayList<>();

    @Before
    public void start() {
        // Without the reset, a loaded dictionary, a live game loop or a zoom counter left by an
        // earlier test would carry over into this one.
        Games.reset();
        menu = Robolectric.setupActivity(MenuActivity.class);
        controller = newCrossword(menu, 0);
        game = controller.get();
        render(game, gl);
        q = GC.questions.get(0);
    }

    @Test
    public void rendererUploadsEveryTextureAndDrawsEveryTile() {
        int tiles = GC.cwWidth * GC.cwHeight;
        // Each tile uploads 1 + 3 + 35 textures: one base texture, the three overlays that marks
        // lists, and the 35 letters. A 10 by 10 grid would give 3900 uploads.
        assertEquals(tiles * (1 + 3 + 35), Collections.frequency(gl, "glTexImage2D"));
        assertEquals(tiles, Collections.frequency(gl, "glDrawArrays"));

        tapTile(game, q.x, q.y);
        key(game, q.answer.substring(0, 1));
        gl.clear();
        game.gameState.renderer.onDrawFrame(recorder(gl));
        // Selecting q and typing one letter adds q.length draws along its answer plus one for the
        // typed letter.
        assertEquals(tiles + q.length + 1, Collections.frequency(gl, "glDrawArrays"));
    }

    /** The ink of each clue texture that the renderer uploads: the pixels that differ from the corner's. */
    private static List<boolean[][]> clueInk(GameActivity game) {
        List<boolean[][]> inks = new ArrayList<>();
        int[] tile = {0};
        // The first cwWidth * cwHeight uploads are taken as the tiles' own textures in row order:
        // upload n is tile (n % cwWidth, n / cwWidth), so with width 10, upload 23 is tile (3, 2).
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, m, args) -> {
            if (m.getName().equals("glTexImage2D") && tile[0] < GC.cwWidth * GC.cwHeight) {
                int n = tile[0]++;
                if (GC.cardConfig[n % GC.cwWidth][n / GC.cwWidth].kind.equals("x")) {
                    // args[3] and args[4] are the width and height passed to glTexImage2D, and
                    // args[8] is the pixel buffer.
                    assertEquals(128, args[3]);
                    assertEquals(128, args[4]);
                    ByteBuffer pixels = (ByteBuffer) args[8];
                    boolean[][] ink = new boolean[128][128];
                    // Each pixel is four bytes read as one int. Pixel i lands at row i / 128,
                    // column i % 128, and counts as ink when it differs from the top left pixel.
                    for (int i = 0; i < 128 * 128; i++) ink[i / 128][i % 128] = pixels.getInt(i * 4) != pixels.getInt(0);
                    inks.add(ink);
                }
            }
            return null;
        });
        // Creating the surface uploads the textures again, so clue content edited since start is
        // drawn afresh.
        game.gameState.renderer.onSurfaceCreated(gl, null);
        return inks;
    }

    /** The top row of each line of the text, which must keep off the tile's edges. */
    private static List<Integer> lineTops(boolean[][] ink) {
        List<Integer> tops = new ArrayList<>();
        boolean above = false;
        for (int y = 0; y < 128; y++) {
            boolean row = false;
            for (int x = 0; x < 128; x++) row |= ink[y][x];
            // Ink in the first or last row, or in the outer columns, means the text touches the
            // tile's edge.
            assertFalse("text on the edge at row " + y, row && (y == 0 || y == 127 || ink[y][0] || ink[y][127]));
            if (row && !above) tops.add(y);
            above = row;
        }
        return tops;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cluesFitTheirTilesAndLongOnesAreDrawnSmaller() {
        for (boolean[][] ink : clueInk(game)) assertFalse(lineTops(ink).isEmpty());
        game = newCrossword(menu, 1).get();
        for (boolean[][] ink : clueInk(game)) assertFalse(lineTops(ink).isEmpty());

        // Clues are gathered row by row, the same order in which clueInk returns their textures,
        // so clues.get(i) matches inks.get(i).
        List<TileConfig> clues = new ArrayList<>();
        for (int y = 0; y < GC.cwHeight; y++)
            for (int x = 0; x < GC.cwWidth; x++) if (GC.cardConfig[x][y].kind.equals("x")) clues.add(GC.cardConfig[x][y]);
        // This clue needs a few lines, and the next one, at 150 characters, cannot fit at full
        // size.
        clues.get(0).content = "THE CAPITAL CITY OF A EUROPEAN COUNTRY";
        clues.get(1).content = String.join(" ", Collections.nCopies(25, "CLUES")) + ".";
        List<boolean[][]> inks = clueInk(game);
        // The line pitch of a default Paint at size 18 is what the first clue must keep, within
        // 1.5 pixels. The second clue's mean pitch must fall more than 2 pixels below it, showing
        // that it was shrunk.
        Paint paint = new Paint();
        paint.setTextSize(18);
        float spacing = paint.getFontSpacing();

        List<Integer> tops = lineTops(inks.get(0));
        assertTrue(tops.size() > 1);
        assertEquals((tops.size() - 1) * spacing, tops.get(tops.size() - 1) - tops.get(0), 1.5);
        tops = lineTops(inks.get(1));
        assertTrue(tops.size() > 5);
        assertTrue((tops.get(tops.size() - 1) - tops.get(0)) / (tops.size() - 1f) < spacing - 2);
    }

    @Test
    public void touchPansZoomsAndSelects() throws Exception {
        GameRenderer r = game.gameState.renderer;
        // getRealX maps a screen x to grid units. Dragging 100 pixels to the left must move the
        // grid point at the screen's left edge to the right.
        int left = r.getRealX(0);
        long t = SystemClock.uptimeMillis();
        touch(game.gameView, t, MotionEvent.ACTION_DOWN, 200, 200);
        touch(game.gameView, t + 50, MotionEvent.ACTION_MOVE, 100, 200);
        touch(game.gameView, t + 60, MotionEvent.ACTION_UP, 100, 200);
        assertTrue(r.getRealX(0) > left);

        int span = r.getRealX(1000) - r.getRealX(0);
        t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart make a double tap, which sets zoomCounter to zoomSteps. The
        // counter must then drop to 0 within the 2 seconds of waiting.
        for (int i = 0; i < 2; i++) {
            touch(game.gameView, t + 100 * i, MotionEvent.ACTION_DOWN, 100, 10);
            touch(game.gameView, t + 100 * i + 10, MotionEvent.ACTION_UP, 100, 10);
        }
        assertEquals(GC.zoomSteps, GC.zoomCounter);
        for (int i = 0; i < 200 && GC.zoomCounter != 0; i++) Thread.sleep(10);
        assertEquals(0, GC.zoomCounter);
        // Three steps of 1.1 divide the span by 1.331, so 1000 grid units become about 751, within
        // 2.
        assertEquals(span / Math.pow(GC.zoomRatio, 3), r.getRealX(1000) - r.getRealX(0), 2);

        // a start tile selects the question that starts there, a clue tile its own question
        TileConfig p = null;
        // p is the last question other than q whose start tile begins no other question, so
        // tapping that tile can only select p.
        for (TileConfig s : GC.questions) {
            int starting = 0;
            for (TileConfig o : GC.questions) if (o.sX == s.sX && o.sY == s.sY) starting++;
            if (s != q && starting == 1) p = s;
        }
        tapTile(game, p.sX, p.sY);
        for (int l = 0; l < p.length; l++) key(game, p.answer.substring(l, l + 1));
        tapTile(game, q.x, q.y);
        for (int l = 0; l < q.length; l++) key(game, q.answer.substring(l, l + 1));
        // Both answers must read back exactly, which shows that each tap selected the intended
        // question and that typing followed its direction.
        for (TileConfig s : new TileConfig[] {p, q})
            for (int l = 0; l < s.length; l++) assertEquals(answer(s, l), typed(s, l));
    }

    @Test
    public void viewportStaysNearTheGridAndWithinTheZoomRange() {
        GameRenderer r = game.gameState.renderer;
        r.zoomViewport(100);
        // Zoom is clamped: 1000 screen pixels span at most 6000 and at least 400 grid units.
        assertEquals(6.0 * 1000, r.getRealX(1000) - r.getRealX(0), 2);
        r.zoomViewport(0.0001);
        assertEquals(0.4 * 1000, r.getRealX(1000) - r.getRealX(0), 2);
        int middle = game.gameState.getScreenDimensionX() / 2;
        // A hundred drags of 100 pixels each way still leave the screen's middle within 100 grid
        // units of the grid's left or right edge.
        for (int i = 0; i < 100; i++) game.gameState.moveViewport(-100, 0);
        assertTrue(r.getRealX(middle) > -100);
        for (int i = 0; i < 100; i++) game.gameState.moveViewport(100, 0);
        assertTrue(r.getRealX(middle) < GC.cwWidth * GC.tileSize + 100);
    }

    @Test
    public void keysWriteAlongTheAnswerAndBackspaceErases() {
        tapTile(game, q.x, q.y);
        key(game, q.answer.substring(0, 1));
        // Ż lands at position 1 whatever the answer is, so its id shows that the cursor moved on.
        key(game, "Ż");
        assertEquals(answer(q, 0), typed(q, 0));
        assertEquals(GC.getLetterId('Ż'), typed(q, 1));
        // Two backspaces clear only the second letter and leave the first. Reading typed(q, 2)
        // needs q to have at least three letters.
        key(game, "<<");
        key(game, "<<");
        assertEquals(answer(q, 0), typed(q, 0));
        assertEquals(-1, typed(q, 1));
        assertEquals(-1, typed(q, 2));
    }

    @Test
    public void checksMarkWrongAndEmptyLetters() throws Exception {
        tapTile(game, q.x, q.y);
        // The first letter is made wrong on purpose, the second is right, and the third is left
        // empty.
        key(game, q.answer.charAt(0) == 'Ż' ? "Ź" : "Ż");
        key(game, q.answer.substring(1, 2));
        game.findViewById(R.id.checkQuestionBtn).performClick();
        int[][] marks = marks(game);
        // A question check gives mark 2 to a wrong letter and to an empty one alike; a right
        // letter keeps -1.
        assertEquals(2, mark(marks, q, 0));
        assertEquals(-1, mark(marks, q, 1));
        assertEquals(2, mark(marks, q, 2));
        assertEquals(1, GC.checkQuestionCounter);

        // marks was read once above, so the crossword check must write into that same array.
        game.findViewById(R.id.checkCrosswordBtn).performClick();
        for (TileConfig s : GC.questions)
            for (int l = 0; l < s.length; l++)
                assertEquals(answer(s, l) == typed(s, l) ? -1 : 2, mark(marks, s, l));
        assertEquals(1, GC.checkCrosswordCounter);
    }

    @Test
    public void revealsFillTheRightLettersAndClearErasesThem() {
        tapTile(game, q.sX, q.sY);
        game.findViewById(R.id.revealLetterBtn).performClick();
        assertEquals(answer(q, 0), typed(q, 0));
        assertEquals(-1, typed(q, 1));
        assertEquals(1, GC.revealLetterCounter);

        tapTile(game, q.x, q.y);
        game.findViewById(R.id.revealQuestionBtn).performClick();
        for (int l = 0; l < q.length; l++) assertEquals(answer(q, l), typed(q, l));
        assertEquals(1, GC.revealQuestionCounter);

        game.findViewById(R.id.clearCrosswordBtn).performClick();
        for (int[] column : GC.letterSpritesConf)
            for (int letter : column) assertEquals(-1, letter);
    }

    @Test
    public void solvingShowsTheDialogAndTheScores() {
        // The earlier dialog must stay the latest until the last reveal, so the solved dialog
        // appears only for a complete grid.
        android.app.Dialog progress = ShadowAlertDialog.getLatestDialog();
        for (TileConfig s : GC.questions) {
            assertSame(progress, ShadowAlertDialog.getLatestDialog());
            tapTile(game, s.x, s.y);
            game.findViewById(R.id.revealQuestionBtn).performClick();
        }
        AlertDialog solved = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.getString(R.string.crossword_solved), shadowOf(solved).getTitle().toString());
        solved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's effects run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ScoresActivity.class.getName(), intent.getComponent().getClassName());

        // Pausing gathers and saves the stats; the scores screen then shows every letter and
        // question right, and one reveal per question.
        controller.pause();
        int letters = game.gameState.countAllLetters();
        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class, intent).setup().get();
        assertEquals(letters + " / " + letters, ((TextView) scores.findViewById(R.id.letterStatCnt)).getText().toString());
        int n = GC.questions.size();
        assertEquals(n + " / " + n, ((TextView) scores.findViewById(R.id.questionStatCnt)).getText().toString());
        assertEquals("" + n, ((TextView) scores.findViewById(R.id.revealQuestionCnt)).getText().toString());
    }

    @Test
    public void leavingSavesAndContinueRestores() throws Exception {
        tapTile(game, q.x, q.y);
        key(game, q.answer.substring(0, 1));
        game.findViewById(R.id.checkQuestionBtn).performClick();
        // The view's private loop thread is read by reflection and watched through pause, resume
        // and destroy.
        GameLoop loop = (GameLoop) field(game.gameView, "gameLoopThread");

        controller.pause();
        assertTrue(loop.isPaused);
        assertTrue(ConfigSaverLoader.saveExists(game));
        controller.resume();
        assertFalse(loop.isPaused);
        controller.pause().stop().destroy();
        loop.join(2000);
        assertFalse(loop.isAlive());

        int letterCount = GC.allLetters;
        assertTrue(letterCount > 0);
        int[][] letters = GC.letterSpritesConf;
        List<TileConfig> questions = GC.questions;
        // Clearing these values means the values compared below can only come from the save that
        // pausing wrote.
        GC.letterSpritesConf = null;
        GC.checkQuestionCounter = 0;
        GC.allLetters = 0;
        menu = Robolectric.setupActivity(MenuActivity.class);
        assertTrue(menu.findViewById(R.id.continueCrosswordBtn).isEnabled());
        menu.findViewById(R.id.continueCrosswordBtn).performClick();
        game = startGame(menu).get();
        assertArrayEquals(letters, GC.letterSpritesConf);
        assertEquals(1, GC.checkQuestionCounter);
        assertEquals(letterCount, GC.allLetters);
        assertEquals(questions.size(), GC.questions.size());
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(questions.get(i).answer, GC.questions.get(i).answer);
            assertEquals(questions.get(i).content, GC.questions.get(i).content);
            assertEquals(questions.get(i).crossings.size(), GC.questions.get(i).crossings.size());
        }
        gl.clear();
        render(game, gl);
        // The restored board draws one quad per tile plus the single typed letter.
        assertEquals(GC.cwWidth * GC.cwHeight + 1, Collections.frequency(gl, "glDrawArrays"));
    }
}
