/*
 * Turns touch input into viewport moves, zooms and taps on a shared GameState, and starts a
 * GameLoop thread as soon as it is built. Each touch goes to a pinch detector and then a gesture
 * detector. Scrolls, double taps and pinches act only while GC.zoomCounter is 0, but a confirmed
 * single tap always reaches gameState.tap. The activity must forward onPause and onResume here so
 * the loop gets setPause(1) or setPause(0).
 */
package com.pw.megacrosswords;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GameView extends GLSurfaceView {

    private GameLoop gameLoopThread;
    private GameState gameState;
    private ScaleGestureDetector scaleDetector;
    private Activity activity;

    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener () {

        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are cut to whole pixels, so a scroll step of 3.7 moves the viewport by 3.
            if (GC.zoomCounter == 0)
                gameState.moveViewport((int)distanceX, (int)distanceY);
            return true;
        }

        // Returning true marks the down event as consumed, so the rest of the gesture keeps
        // arriving.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap (MotionEvent e) {
            if (GC.zoomCounter == 0)
                gameState.zoomViewportDoubleTap((int)e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // never also counts as a tap.
            playClick();
            gameState.tap(e.getX(), e.getY());
            return true;
        }
    });

    public GameView(Context context, GameState _gameState) {
        super(context);

        gameState = _gameState;

        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The game state gets only 70% of the display height: 1920 becomes 1344.
        gameState.setScreenDimensions(display.getWidth(), (int)(display.getHeight() * 0.7));

        gameLoopThread = new GameLoop(this, gameState);
        gameLoopThread.setRunning(true);
        gameLoopThread.start();

        scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        gameLoopThread.setPause(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        gameLoopThread.setPause(0);
    }

    private void playClick() {
        if (GC.sound) {
            GC.playClick(activity);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (GC.zoomCounter == 0)
                gameState.zoomViewport(1 / scaleDetector.getScaleFactor());

            invalidate();
            return true;
        }
    }
}
