package com.pw.megacrosswords;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.List;

/**
 * Game globals: the crossword being played, the loaded words, the counters shown on the scores
 * screen, the view constants, the alphabet and the sound. Grids are indexed [x][y].
 */
public class GC {
    // The application id; every preference key starts with it.
    public static String pkgName = BuildConfig.APPLICATION_ID;

    // Crossword: size choice (1 small, 2 large), dimensions, questions and tiles
    public static int cwSize = 1;
    public static int cwWidth = 0;
    public static int cwHeight = 0;
    public static List<TileConfig> questions;
    public static TileConfig cardConfig[][];
    public static int letterSpritesConf[][];

    // Words of the chosen dictionary, by length (see CrosswordGenerator.loadWords)
    public static String dict = null;
    public static boolean wordsLoaded = false;
    public static List<Word> words[];
    public static List<List<List<Word>>> wordsIndex[];
    public static List<List<List<List<List<Word>>>>> wordsIndex2[];
    public static int maxGenTime = 0;

    // Counters
    public static int allQuestions = 0;
    public static int correctQuestions = 0;
    public static int allLetters = 0;
    public static int correctLetters = 0;
    public static int checkQuestionCounter = 0;
    public static int checkCrosswordCounter = 0;
    public static int revealLetterCounter = 0;
    public static int revealQuestionCounter = 0;

    // View
    public static final int FPS = 30;
    public static final int tileSize = 64;
    public static final double zoomRatio = 1.1;
    public static final int zoomSteps = 3;
    public static int zoomCounter = 0;

    // The 35 letters in Polish alphabetical order; a letter's id is its index here.
    private static final String letters = "AĄBCĆDEĘFGHIJKLŁMNŃOÓPQRSŚTUVWXYZŹŻ";

    public static char getLetter(int id) {
        return letters.charAt(id);
    }

    public static int getLetterId(char letter) {
        return letters.indexOf(letter);
    }

    // Sound
    public static boolean sound = true;
    public static SoundPool sp = null;
    private static int clickId;
    static MediaPlayer music;

    public static void initAudio(Context context) {
        sp = new SoundPool.Builder().setMaxStreams(4).build();
        clickId = sp.load(context, R.raw.click, 1);
        music = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
        if (music != null) music.setLooping(true);
    }

    public static void playClick(Context context) {
        if (sound && sp != null) sp.play(clickId, 1, 1, 0, 0, 1);
    }

    // Starts the music when sound is on and stops it when it is off.
    public static void setMusic(Context context) {
        if (sound) resumeMusic();
        else pauseMusic();
    }

    public static void resumeMusic() {
        if (sound && music != null && !music.isPlaying()) music.start();
    }

    public static void pauseMusic() {
        if (music != null && music.isPlaying()) music.pause();
    }
}
