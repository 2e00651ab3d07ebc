/*
 * Runs the main menu. It reads the sound and dictionary settings into GC, loads an interstitial
 * ad, and starts a new or saved crossword on a worker thread. A new game asks to confirm only if a
 * save exists, then asks for a size, then intGenerateCrossword shows the ad if one is loaded,
 * shows a progress dialog and retries generation until a fill succeeds. Both the new and the
 * continue paths end in startGame, which polls the volatile waiting flag. GameActivity therefore
 * opens only after the ad is dismissed or fails to show.
 */
package com.pw.megacrosswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Locale;

public class MenuActivity extends Activity {

    private final Context context = this;
    private InterstitialAd mInterstitialAd;
    private Button startBtn, continueBtn, dictBtn, soundBtn, proBtn;
    private ProgressDialog progress;
    /**
     * Written by ad callbacks on the UI thread and polled by startGame on a worker thread; the
     * game does not start while it is true. Volatile, so the worker sees the callbacks' writes.
     */
    private volatile boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This feature is requested before super.onCreate, and the no-title feature is requested
        // after it. Both come before setContentView, which is what window features need.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous and mInterstitialAd stays null until onAdLoaded runs, so a
        // crossword started before then begins with no ad.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // Dismissal and show failure both clear waiting, which lets startGame's poll
                // continue.
                mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                waiting = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError e) {
                                waiting = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The field is cleared once the ad shows, so each loaded ad is
                                // shown at most once. This activity loads ads only in onCreate, so
                                // later games from the same screen start without one.
                                mInterstitialAd = null;
                            }
                        });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // With no ad, intGenerateCrossword skips the show and never sets waiting.
                mInterstitialAd = null;
            }
        });

        progress = new ProgressDialog(this);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        ImageView logo = (ImageView)findViewById(R.id.imageView1);
        logo.setMinimumWidth(width - 60);

        // The logo keeps a 60 px margin and a height ratio of 0.489: a 1080 px display gives 1020
        // by 498.
        logo.setMinimumHeight((int)((width - 60) * 0.489));

        startBtn = (Button)findViewById(R.id.newCrosswordBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
                // The confirm dialog appears only when a save exists. Yes leads on to the size
                // dialog, and No just plays a click and closes.
                if (ConfigSaverLoader.saveExists(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setMessage(R.string.really_generate)
                            .setTitle(R.string.save_exists);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            playClick();
                            generateCrossword();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            playClick();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    generateCrossword();
                }
            }
        });

        continueBtn = (Button)findViewById(R.id.continueCrosswordBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
                loadCrossword();
            }
        });

        dictBtn = (Button)findViewById(R.id.dictBtn);
        dictBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playClick();

                AlertDialog.Builder dictDlgBuilder = new AlertDialog.Builder(context);
                dictDlgBuilder.setTitle(R.string.select_dict).setItems(R.array.dicts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playClick();
                        // Indexes must match the order of R.array.dicts. An index outside 0 to 4
                        // leaves GC.dict unchanged, but it is still saved and the words are still
                        // reset.
                        if (which == 0) {
                            GC.dict = "english_basic";
                        }
                        else if (which == 1) {
                            GC.dict = "polish_basic";
                        }
                        else if (which == 2) {
                            GC.dict = "english_ext";
                        }
                        else if (which == 3) {
                            GC.dict = "polish_ext";
                        }
                        else if (which == 4) {
                            GC.dict = "polish_geo";
                        }

                        // commit writes at once. The key is prefixed with GC.pkgName, the same key
                        // onCreate reads on startup.
                        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        settings.putString(GC.pkgName + ".dict", GC.dict);
                        settings.commit();
                        setDictButton();

                        // Clears GC.wordsLoaded so the next generation reloads words for the newly
                        // chosen dictionary.
                        clearDict();
                    }
                });
                AlertDialog dictDialog = dictDlgBuilder.create();
                dictDialog.show();
            }
        });

        soundBtn = (Button)findViewById(R.id.soundBtn);
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playClick();
                processSoundSwitch();
            }
        });

        // Runs only while GC.sp is null. Sound defaults to on when no preference is stored, and
        // the value is read before GC.initAudio.
        if (GC.sp == null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            GC.sound = settings.getBoolean(GC.pkgName + ".sound", true);
            GC.initAudio(this);
        }

        // A stored dictionary wins. Without one, a device language of "pl" picks polish_basic and
        // any other language picks english_basic.
        if (GC.dict == null) {
            String defaultDict = "english_basic";
            if (Locale.getDefault().getLanguage().equals("pl")) {
                defaultDict = "polish_basic";
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            GC.dict = settings.getString(GC.pkgName + ".dict", defaultDict);
        }
        // setDictButton calls equals on GC.dict, so GC.dict must be non-null here. The block above
        // ensures that.
        setDictButton();
        setSoundButton();

        setContinueState();
    }

    private void generateCrossword() {
        AlertDialog.Builder sizeDlgBuilder = new AlertDialog.Builder(context);
        sizeDlgBuilder.setTitle(R.string.select_size).setItems(R.array.sizes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                playClick();
                // Item 0 sets GC.cwSize to 1 and item 1 sets it to 2. Any other index keeps the
                // previous size.
                if (which == 0) {
                    GC.cwSize = 1;
                }
                else if (which == 1) {
                    GC.cwSize = 2;
                }

                intGenerateCrossword();
            }
        });
        AlertDialog sizeDialog = sizeDlgBuilder.create();
        sizeDialog.show();
    }

    private void intGenerateCrossword() {
        if (mInterstitialAd != null) {
            // waiting is set before show, so the worker thread started below cannot get past
            // startGame's poll before an ad callback clears it.
            waiting = true;
            mInterstitialAd.show(this);
        }

        progress.setTitle(getString(R.string.generating));
        progress.setMessage(getString(R.string.wait));
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        new Thread() {
            public void run() {
                // Words are loaded once and then reused until a dictionary change clears
                // GC.wordsLoaded.
                if (!GC.wordsLoaded) {
                    CrosswordGenerator.loadWords(getApplicationContext());
                    GC.wordsLoaded = true;
                }

                CrosswordGenerator.calculateMaxGenTime();
                boolean wordsGenerated = false;
                // Both loops retry with no limit. The inner loop regenerates the size until
                // generateQuestions accepts GC.cwHeight and GC.cwWidth. The outer loop starts
                // again if generateWord cannot fill the grid.
                while (!wordsGenerated) {
                    progress.setProgress(10);

                    boolean questionsReady = false;
                    while (!questionsReady) {
                        CrosswordGenerator.generateSize();

                        questionsReady = CrosswordGenerator.generateQuestions(GC.cwHeight, GC.cwWidth);
                    }

                    // The grid is indexed [width][height] and rebuilt full of '.' on every
                    // attempt, so nothing from a failed fill is carried over.
                    char[][] field = new char[GC.cwWidth][GC.cwHeight];

                    for (int h = 0; h < GC.cwHeight; ++h) {
                        for (int w = 0; w < GC.cwWidth; ++w) {
                            field[w][h] = '.';
                        }
                    }

                    wordsGenerated = CrosswordGenerator.generateWord(field, new ArrayList<Integer>(), 0);
                }
                // These steps run only after generateWord has returned true, and startGame comes
                // last.
                CrosswordGenerator.fillQuestions();
                CrosswordGenerator.generateLetterConf();
                CrosswordGenerator.prepareCardConfig();

                CrosswordGenerator.clearStats();
                startGame();
            }
        }.start();
    }

    private void loadCrossword() {
        progress.setTitle(getString(R.string.loading));
        progress.setMessage(getString(R.string.wait));
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The continue path shows no ad, so startGame's poll passes at once unless a game start is
        // still waiting for an ad callback.
        new Thread() {
            public void run() {
                loadGame();
                CrosswordGenerator.prepareCardConfig();
                startGame();
            }
        }.start();
    }

    private void clearDict() {
        GC.wordsLoaded = false;
    }

    private void loadGame() {
        ConfigSaverLoader.loadGame(this);
    }

    /**
     * Called on the worker thread. It checks waiting every 100 ms and ignores interruptions, so
     * only the ad callbacks end the wait.
     */
    private void startGame() {
        // wait until the interstitial ad has been closed
        while (waiting) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        if(progress.isShowing()) {
            progress.dismiss();
        }

        Intent intent = new Intent(getApplicationContext(), GameActivity.class);
        // CLEAR_TOP finishes any activities above an existing GameActivity instead of stacking a
        // new one over them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    private void playClick() {
        GC.playClick(this);
    }

    private void processSoundSwitch() {
        GC.sound = !GC.sound;

        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
        settings.putBoolean(GC.pkgName + ".sound", GC.sound);
        settings.commit();

        setSoundButton();
    }

    private void setSoundButton() {
        if (GC.sound) {
            soundBtn.setText(getString(R.string.sound_on));
        }
        else {
            soundBtn.setText(getString(R.string.sound_off));
        }

        // GC.setMusic runs on each sound label update, both at creation and after each toggle.
        GC.setMusic(this);
    }

    private void setDictButton() {
        if (GC.dict.equals("polish_basic")) {
            dictBtn.setText(getString(R.string.dict_polish_basic));
        }
        else if (GC.dict.equals("polish_ext")) {
            dictBtn.setText(getString(R.string.dict_polish_ext));
        }
        else if (GC.dict.equals("polish_geo")) {
            dictBtn.setText(getString(R.string.dict_polish_geo));
        }
        else if (GC.dict.equals("english_basic")) {
            dictBtn.setText(getString(R.string.dict_english_basic));
        }
        else if (GC.dict.equals("english_ext")) {
            dictBtn.setText(getString(R.string.dict_english_ext));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GC.resumeMusic();

        // Refreshed on each resume so that, after a game or the scores screen, the continue button
        // matches whether a save exists now.
        setContinueState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GC.pauseMusic();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        playClick();
        finish();
    }

    /**
     * The continue button's enabled state and text color both follow ConfigSaverLoader.saveExists:
     * white when a save exists, gray when none does.
     */
    public void setContinueState() {
        Button b = (Button)findViewById(R.id.continueCrosswordBtn);
        b.setEnabled(ConfigSaverLoader.saveExists(this));

        if (ConfigSaverLoader.saveExists(this)) {
            b.setTextColor(Color.WHITE);
        }
        else {
            b.setTextColor(Color.GRAY);
        }
    }
}
