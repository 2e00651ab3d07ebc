/*
 * Builds the game screen around one GameState: the GameView and the GameRenderer are both built on
 * it, and the same renderer is handed to the state and to the view. Clicks from the five action
 * buttons and all 36 keyboard keys go to onClick, which plays the click sound and calls the
 * matching GameState method. The lifecycle methods pause and resume the view and the music
 * together. Pausing also saves the game, and destruction clears the state's running flag.
 */
package com.pw.megacrosswords;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The game screen: the grid's GL view, the keyboard below it and the buttons that check and
 * reveal. Leaving the screen saves the game.
 */
public class GameActivity extends Activity implements View.OnClickListener {

    GameState gameState;
    GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game);

        // The state comes first because the view and the renderer are both built on it.
        gameState = new GameState(this);
        gameView = new GameView(this, gameState);
        GameRenderer renderer = new GameRenderer(this, gameState);
        gameState.setRenderer(renderer);
        gameView.setRenderer(renderer);

        // The view gets the size that GameView hands to gameState, so taps land where it draws.
        FrameLayout frame = (FrameLayout)findViewById(R.id.gameFrame);
        frame.addView(gameView, new FrameLayout.LayoutParams(gameState.getScreenDimensionX(), gameState.getScreenDimensionY()));

        // The keyboard: every letter in getLetter order, then "<<", nine keys a row
        LinearLayout keyboard = (LinearLayout)findViewById(R.id.keyboard);
        LinearLayout row = null;
        // The bound is inclusive, which gives 36 keys: 35 letters plus "<<". So i % 9 opens
        // exactly four rows, and the first pass always creates a row before one is used.
        for (int i = 0; i <= 35; i++) {
            if (i % 9 == 0) {
                row = new LinearLayout(this);
                keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            Button key = new Button(this);
            key.setText(i < 35 ? Character.toString(GC.getLetter(i)) : "<<");
            // Zeroing the minimum sizes and the padding lets nine keys of width 0 and weight 1
            // share the row evenly, instead of being held at the button's default size.
            key.setMinWidth(0);
            key.setMinimumWidth(0);
            key.setMinHeight(0);
            key.setMinimumHeight(0);
            key.setPadding(0, 0, 0, 0);
            key.setOnClickListener(this);
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        findViewById(R.id.checkQuestionBtn).setOnClickListener(this);
        findViewById(R.id.checkCrosswordBtn).setOnClickListener(this);
        findViewById(R.id.revealLetterBtn).setOnClickListener(this);
        findViewById(R.id.revealQuestionBtn).setOnClickListener(this);
        findViewById(R.id.clearCrosswordBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        playClick();
        if (v.getId() == R.id.checkQuestionBtn) {
            gameState.checkQuestion();
        }
        else if (v.getId() == R.id.checkCrosswordBtn) {
            gameState.checkCrossword(true);
        }
        else if (v.getId() == R.id.revealLetterBtn) {
            gameState.revealLetter();
        }
        else if (v.getId() == R.id.revealQuestionBtn) {
            gameState.revealQuestion();
        }
        else if (v.getId() == R.id.clearCrosswordBtn) {
            gameState.clearCrossword();
        }
        else {
            // a key of the keyboard
            gameState.buttonClick(((Button)v).getText().toString(), false);
        }
    }

    private void playClick() {
        GC.playClick(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        gameView.onResume();
        GC.resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.onPause();
        GC.pauseMusic();

        // The board's counts go with the save, for Continue and for the scores screen.
        gameState.gatherStats();
        // The stats are gathered first so that the saved counters match the board.
        ConfigSaverLoader.saveGame(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the game loop thread run to its end once the activity is gone.
        gameState.running = false;
    }
}
