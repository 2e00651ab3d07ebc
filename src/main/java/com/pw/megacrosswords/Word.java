package com.pw.megacrosswords;

import java.util.ArrayList;
import java.util.List;

/**
 * A dictionary word with its clues; id is its line number in the dictionary.
 */
public class Word {
    public int id;
    public String word;
    public List<String> questions = new ArrayList<String>();

    public Word(int id, String word) {
        this.id = id;
        this.word = word;
    }

    public void addQuestion(String question) {
        questions.add(question);
    }
}
