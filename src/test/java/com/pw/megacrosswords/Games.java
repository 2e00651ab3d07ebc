package com.pw.megacrosswords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Test helper: plays the game the way a player does, through the menu, the touch screen and the keys. */
class Games {
    private static final List<GameState> started = new ArrayList<>();

    /** Clears the globals that a game leaves behind, and ends the game loops of earlier tests. */
    static void reset() {
        for (GameState state : started) state.running = false;
        started.clear();
        GC.sp = null;
        GC.dict = null;
        GC.wordsLoaded = false;
        GC.zoomCounter = 0;
    }

    static void chooseItem(int which) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
    }

    /** Waits until the menu starts the game, and returns the intent that starts it. */
    static Intent awaitGame(MenuActivity menu) {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            if (intent != null) return intent;
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        fail("no game started");
        return null;
    }

    static ActivityController<GameActivity> startGame(MenuActivity menu) {
        Intent intent = awaitGame(menu);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        started.add(game.get().gameState);
        return game;
    }

    /** New crossword of the given size (0 small, 1 large) from the menu, on the game screen. */
    static ActivityController<GameActivity> newCrossword(MenuActivity menu, int size) {
        menu.findViewById(R.id.newCrosswordBtn).performClick();
        chooseItem(size);
        return startGame(menu);
    }

    /** A GL10 that records the name of every call it gets; the GPU is not rebuilt. */
    static GL10 recorder(List<String> calls) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> { calls.add(method.getName()); return null; });
    }

    /** Creates the surface and draws one frame, as the GL thread does. */
    static void render(GameActivity game, List<String> calls) {
        GL10 gl = recorder(calls);
        game.gameState.renderer.onSurfaceCreated(gl, null);
        game.gameState.renderer.onSurfaceChanged(gl, game.gameView.getWidth(), game.gameView.getHeight());
        game.gameState.renderer.onDrawFrame(gl);
    }

    static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A single tap on the centre of the tile, confirmed once the double tap time has passed. */
    static void tapTile(GameActivity game, int x, int y) {
        GameRenderer r = game.gameState.renderer;
        float pixel = (r.getRealX(1000) - r.getRealX(0)) / 1000f;
        float sx = (x * GC.tileSize + GC.tileSize / 2 - r.getRealX(0)) / pixel;
        float sy = (y * GC.tileSize + GC.tileSize / 2 - r.getRealY(0)) / pixel;
        long t = SystemClock.uptimeMillis();
        touch(game.gameView, t, MotionEvent.ACTION_DOWN, sx, sy);
        touch(game.gameView, t + 10, MotionEvent.ACTION_UP, sx, sy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void key(GameActivity game, String text) {
        ViewGroup keyboard = game.findViewById(R.id.keyboard);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++)
                if (((android.widget.Button) row.getChildAt(k)).getText().toString().equals(text)) {
                    row.getChildAt(k).performClick();
                    return;
                }
        }
        fail("no key " + text);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The overlay of each tile: -1 none, 0 answer, 1 cursor, 2 wrong. */
    static int[][] marks(GameActivity game) throws Exception {
        return (int[][]) field(game.gameState, "selSpritesConf");
    }

    /** The letter id that the question's answer has at l, and the letter id typed there. */
    static int answer(TileConfig q, int l) {
        return GC.getLetterId(q.answer.charAt(l));
    }

    static int typed(TileConfig q, int l) {
        return q.dir == 'h' ? GC.letterSpritesConf[q.sX + l][q.sY] : GC.letterSpritesConf[q.sX][q.sY + l];
    }

    static int mark(int[][] marks, TileConfig q, int l) {
        return q.dir == 'h' ? marks[q.sX + l][q.sY] : marks[q.sX][q.sY + l];
    }
}
