/*
 * Shows the finished game's statistics and then calls ConfigSaverLoader.clearSave. fillStats reads
 * only GC counters, so it runs before the save is cleared. The back key is ignored, so the OK
 * button is the only way back to MenuActivity. Music follows this screen's resume and pause.
 */
package com.pw.megacrosswords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ScoresActivity extends Activity {

    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which this order keeps.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_scores);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        okBtn = (Button)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playClick();
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                // CLEAR_TOP returns to the MenuActivity already in the stack and finishes the
                // screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        fillStats();

        // Once this runs, MenuActivity's setContinueState disables the continue button when
        // saveExists reports no save.
        ConfigSaverLoader.clearSave(this);
    }

    /**
     * The empty body keeps the back key from leaving the scores screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void playClick() {
        GC.playClick(this);
    }

    public void onResume() {
        super.onResume();
        GC.resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GC.pauseMusic();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void fillStats() {
        TextView text = (TextView)findViewById(R.id.letterStatCnt);
        // Shown as correct over total, e.g. "42 / 50"; the question line below uses the same
        // format.
        text.setText(Integer.toString(GC.correctLetters) + " / " + Integer.toString(GC.allLetters));

        text = (TextView)findViewById(R.id.questionStatCnt);
        text.setText(Integer.toString(GC.correctQuestions) + " / " + Integer.toString(GC.allQuestions));

        text = (TextView)findViewById(R.id.revealLetterCnt);
        text.setText(Integer.toString(GC.revealLetterCounter));

        text = (TextView)findViewById(R.id.revealQuestionCnt);
        text.setText(Integer.toString(GC.revealQuestionCounter));

        text = (TextView)findViewById(R.id.checkQuestionCnt);
        text.setText(Integer.toString(GC.checkQuestionCounter));

        text = (TextView)findViewById(R.id.checkCrosswordCnt);
        text.setText(Integer.toString(GC.checkCrosswordCounter));
    }
}
