package com.pw.megacrosswords;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile of the grid, or a question: its clue tile (x, y), the first letter of its answer (sX, sY),
 * its direction ('v' or 'h') and length. kind tells the tile apart: "x" clue, "X" blocked, "o"
 * answer letter, "hc", "vc", "cc" answer starts.
 */
public class TileConfig {
    public int id;
    public String kind;
    public int x, y;
    public int sX, sY;
    public char dir;
    public int length;
    public String content = "";
    public String answer = "";
    public List<TileConfig> crossings = new ArrayList<TileConfig>();
    public Word word;
}
