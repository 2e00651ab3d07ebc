/*
 * Builds a random crossword for the game-wide state in GC. loadWords reads a dictionary into word
 * lists grouped by length, plus lookup tables keyed by one or two fixed letters. generateSize and
 * generateQuestions lay out the clue slots. generateWord then fills the slots by recursive
 * backtracking within a time budget from calculateMaxGenTime. fillQuestions, prepareCardConfig and
 * generateLetterConf turn the result into per-tile data. Slot layout and crossings must be
 * computed before generateWord runs, and every slot needs a word before fillQuestions runs.
 */
package com.pw.megacrosswords;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CrosswordGenerator {
	/**
	 * Multiplier applied to the measured busy-loop time in calculateMaxGenTime to get the
	 * generation time limit.
	 */
	private static double ratio = 75.0;	
	/**
	 * Start time of the current generateWord search, set on the call for slot 0 and read by every
	 * nested call.
	 */
	private static long genStart;
	
	public static void generateSize() {
		// Gives a value from 0 to 5, which picks one of six grid shapes for the size class in
		// GC.cwSize.
		int size = (int )Math.floor(Math.random() * 6);

		if (GC.cwSize == 1) {
			if (size == 0 || size == 6) { 
				GC.cwWidth = 9;
				GC.cwHeight = 9;
			}
			else if (size == 1) { 
				GC.cwWidth = 9;
				GC.cwHeight = 8; 
			}
			else if (size == 2) { 
				GC.cwWidth = 8;
				GC.cwHeight = 9; 
			}
			else if (size == 3) { 
				GC.cwWidth = 10;
				GC.cwHeight = 7; 
			}
			else if (size == 4) { 
				GC.cwWidth = 9;
				GC.cwHeight = 7; 
			}
			else if (size == 5) { 
				GC.cwWidth = 8;
				GC.cwHeight = 7; 
			}
		}
		else if (GC.cwSize == 2) {
			if (size == 0 || size == 6) { 
				GC.cwWidth = 14;
				GC.cwHeight = 12;
			}
			else if (size == 1) { 
				GC.cwWidth = 13;
				GC.cwHeight = 12; 
			}
			else if (size == 2) { 
				GC.cwWidth = 14;
				GC.cwHeight = 11; 
			}
			else if (size == 3) { 
				GC.cwWidth = 13;
				GC.cwHeight = 11; 
			}
			else if (size == 4) { 
				GC.cwWidth = 14;
				GC.cwHeight = 10; 
			}
			else if (size == 5) { 
				GC.cwWidth = 12;
				GC.cwHeight = 12; 
			} 
		}		
	}

	/**
	 * Each line is "word;clue;clue...", and empty clue fields are skipped. Every word goes into
	 * GC.words[length], into wordsIndex[length][position][letterId] for each of its letters, and
	 * into wordsIndex2[length][posA][letterA][posB-posA-1][letterB] for each ordered pair of
	 * positions. For example, a three-letter word is filed under positions 0, 1 and 2 and under
	 * the pairs (0,1), (0,2) and (1,2). Word length must stay below 20, the size of the arrays.
	 */
	public static void loadWords(Context context) {
		BufferedReader reader = null;
		GC.wordsLoaded = false;
		GC.words = new List[20];
		GC.wordsIndex = new List[20];
		GC.wordsIndex2 = new List[20];
		// GC.dict must match one of the five names; otherwise the resource id stays 0 when
		// openRawResource is called.
		int dictId = 0;
		if (GC.dict.equals("polish_basic")) dictId = R.raw.dict_polish_basic;
		if (GC.dict.equals("polish_ext")) dictId = R.raw.dict_polish_ext;
		if (GC.dict.equals("polish_geo")) dictId = R.raw.dict_polish_geo;
		if (GC.dict.equals("english_basic")) dictId = R.raw.dict_english_basic;
		if (GC.dict.equals("english_ext")) dictId = R.raw.dict_english_ext;
		
		InputStream is = context.getResources().openRawResource(dictId);
		
		try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
            String line;
            int number = 0;
            while (( line = reader.readLine()) != null) {
            	number++;
            	String[] parts = line.split(";");
            	Word word = new Word(number, parts[0]);
            	for (int a = 1; a < parts.length; a++) {
                	if (parts[a].length() > 0) word.addQuestion(parts[a]);
                }            	
            	// Word ids are their line numbers from 1, so they are unique within one
            	// dictionary; generateWord relies on this to avoid repeating a word.
            	if (GC.words[parts[0].length()] == null) GC.words[parts[0].length()] = new ArrayList<Word>();
            	GC.words[parts[0].length()].add(word);
            	// The nested index lists for a length are built the first time a word of that
            	// length appears, with 35 letter buckets per position. getLetterId must therefore
            	// return values from 0 to 34.
            	if (GC.wordsIndex[parts[0].length()] == null) {
            		GC.wordsIndex[parts[0].length()] = new ArrayList();
            		GC.wordsIndex2[parts[0].length()] = new ArrayList();
            		for (int a = 0; a < parts[0].length(); a++) {
            			GC.wordsIndex[parts[0].length()].add(new ArrayList());
            			GC.wordsIndex2[parts[0].length()].add(new ArrayList());
                		for (int b = 0; b < 35; b++) {
                			GC.wordsIndex[parts[0].length()].get(a).add(new ArrayList<Word>());
                			GC.wordsIndex2[parts[0].length()].get(a).add(new ArrayList());
                			for (int c = a + 1; c < parts[0].length(); c++) {
                				GC.wordsIndex2[parts[0].length()].get(a).get(b).add(new ArrayList());
                    			for (int d = 0; d < 35; d++)
                				GC.wordsIndex2[parts[0].length()].get(a).get(b).get(c - a - 1).add(new ArrayList<Word>());
                			}
                		}
            		}
            	}
            	for (int a = 0; a < parts[0].length(); a++) {
            		GC.wordsIndex[parts[0].length()].get(a).get(GC.getLetterId(parts[0].charAt(a))).add(word);
            		for (int b = a + 1; b < parts[0].length(); b++) {
            			
            			GC.wordsIndex2[parts[0].length()].get(a).get(GC.getLetterId(parts[0].charAt(a))).get(b - a - 1).get(GC.getLetterId(parts[0].charAt(b))).add(word);
            		}
            	}
            }
        } catch (IOException e) {
           // Read errors are ignored; the words read so far stay loaded
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                
            }
        }        
	}
	
	/**
	 * Returns false when any slot has fewer than two crossings, or when the crossing-based
	 * ordering cannot place every slot exactly once. The caller is expected to try again with a
	 * new random layout.
	 */
	public static boolean generateQuestions(int width, int height) {
		boolean status = false;
		GC.questions = new ArrayList<TileConfig>();
		for (int a = 0; a < Math.floor(height / 2); a++) {
			// For width 9, each line gets 1 or 2 segments, since floor(9/4) is 2. With two
			// segments, the first is 4 or 5 cells long and the last takes the rest. The first cell
			// of each segment holds the clue, so the answer is one cell shorter and starts one
			// cell further on.
			int subCount = (int )Math.floor(Math.random() * (Math.floor(width / 4))) + 1;
			int subTotalWidth = 0;
			for (int b = 0; b < subCount; b++) {
				int subWidth = 0;
				if (b < subCount - 1) subWidth = (int )Math.max(4.0, Math.floor(Math.random() * (width - subTotalWidth - (subCount - b - 1) * 4)) + 1);
				else subWidth = width - subTotalWidth;
				TileConfig q = new TileConfig();
				q.x = a * 2 + 1;
				q.y = subTotalWidth;
				q.sX = a * 2 + 1;
				q.sY = subTotalWidth + 1;
				q.dir = 'v';
				q.length = subWidth - 1;
				q.kind = "x";
				subTotalWidth += subWidth;
				GC.questions.add(q);
			}
		}
		for (int a = 0; a < Math.floor(width / 2); a++) {
			int subCount = (int )Math.floor(Math.random() * (Math.floor(height / 4))) + 1;
			int subTotalHeight = 0;
			for (int b = 0; b < subCount; b++) {
				int subHeight = 0;
				if (b < subCount - 1) {
					// The last term reserves at least 4 cells for each segment still to come, so
					// the final segment cannot shrink below that.
					subHeight = Math.max(4, (int )(Math.floor(Math.random() * (height - subTotalHeight - (subCount - b - 1) * 4)) + 1));
					if (subHeight % 2 == 1) subHeight--; // Keep the length even
				}
				else subHeight = height - subTotalHeight;
				// A horizontal segment is dropped when a slot already stored for the same y has
				// its x inside this segment's range. Its cells are still consumed, so the
				// following segments keep their positions.
				boolean occupied = false;
				for (int c = 0; c < GC.questions.size(); c++) {
					TileConfig q = GC.questions.get(c);
					if (q.y == a * 2 + 1 && q.x >= subTotalHeight && q.x <= subTotalHeight + subHeight) occupied = true;
				}
				if (!occupied) {
					TileConfig q = new TileConfig();
					q.x = subTotalHeight;
					q.y = a * 2 + 1;
					q.sX = subTotalHeight + 1;
					q.sY = a * 2 + 1;
					q.dir = 'h';
					q.length = subHeight - 1;
					q.kind = "x";
					subTotalHeight += subHeight;
					GC.questions.add(q);	
				}
				else {
					subTotalHeight += subHeight;
				}
			}
		}
		int maxLength = 0;
		TileConfig longest = null;
		// Kazdemu pytaniu nadaj liczbe krzyzowych oraz id
		for (int a = 0; a < GC.questions.size(); a++) {
			TileConfig q = GC.questions.get(a);
			q.crossings = getCrossings(q);
			if (q.crossings.size() < 2) return false;
			q.id = a + 1;
			if (q.length > maxLength) {
				maxLength = q.length;
				longest = q;
			}
		}
		// Posortuj pytania po dlugosci
		for (int a = 0; a < GC.questions.size(); a++) {
			for (int b = 0; b < GC.questions.size(); b++) {
				TileConfig a_q = GC.questions.get(a);
				TileConfig b_q = GC.questions.get(b);
				if (a_q.length > b_q.length) {
					GC.questions.set(a, b_q);
					GC.questions.set(b, a_q);
				}
			}
		}
		// Uloz pytania tak, by kazde kolejne krzyzowalo sie z jak najwieksza liczba juz ulozonych
		List<TileConfig> orderedQuestions = new ArrayList<TileConfig>();
		// The ordering starts from the longest slot. Each later step takes the slot with the most
		// crossings into slots already placed, so the backtracking search meets constrained slots
		// early.
		orderedQuestions.add(longest);
		for (int a = 1; a < GC.questions.size(); a++) {
			int tmpId = 0;
			int bestScore = 0;
			for (int b = 0; b < GC.questions.size(); b++) {
				TileConfig q = GC.questions.get(b);
				int score = 0;
				for (int c = 0; c < q.crossings.size(); c++) {
					if (orderedQuestions.contains(q.crossings.get(c)) 
						&& !orderedQuestions.contains(q)) {
						score++;
					}
				}
				if (score > bestScore) {
					tmpId = b;
					bestScore = score;
				}
			}
			// When no slot scores above zero, index 0 is appended even if it is already in the
			// list. The size check below then fails, because the list can end up longer than
			// GC.questions.
			orderedQuestions.add(GC.questions.get(tmpId));
		}
		for (int a = 0; a < GC.questions.size(); a++) {
			TileConfig q = GC.questions.get(a);
			if (!orderedQuestions.contains(q)) orderedQuestions.add(q);
		}
		if (orderedQuestions.size() == GC.questions.size()) {
			GC.questions = orderedQuestions;
			status = true;
		}
		return status;
	}
	
	public static void fillQuestions() {
		for (int a = 0; a < GC.questions.size(); a++) {
			TileConfig q = GC.questions.get(a);
			q.answer = q.word.word;
			// Each word needs at least one clue, because one is picked at random by index.
			q.content = q.word.questions.get((int )Math.floor(Math.random() * q.word.questions.size()));
		}
	}
	
	/**
	 * Tries candidate words for slot id in a rotating order from a random start. Each accepted
	 * word is written into a copy of the grid before recursing into slot id+1. It returns true
	 * once the last slot is filled, leaving the chosen Word in each slot, and returns false when
	 * candidates run out or the time limit passes. existing holds the ids on the current path and
	 * is pushed and popped around each recursive call.
	 */
	public static boolean generateWord(char[][] table, List<Integer> existing, int id) {
		if (id == 0) genStart = System.currentTimeMillis();
		TileConfig question = GC.questions.get(id);
		// Cells not yet written are expected to hold '.', so the mask doubles as a regular
		// expression in which '.' matches any letter.
		String mask = getMask(table, question.sX, question.sY, question.length, question.dir);
		int maskLength = getMaskChars(mask);
		char letterA = '0';
		char letterB = '0';
		int indexA = -1;
		int indexB = -1;
		// Finds the first two fixed letters in the mask, which select the smallest matching
		// candidate list from the precomputed indexes.
		for (int a = 0; a < mask.length(); a++) {
			if (letterA == '0' && mask.charAt(a) != '.') {
				letterA = mask.charAt(a);
				indexA = a;
			} else if (letterA != '0' && mask.charAt(a) != '.') {
				letterB = mask.charAt(a);
				indexB = a;
				break;
			}
		}
		List<Word> list = GC.words[question.length];
		if (indexB != -1)
			list = GC.wordsIndex2[question.length].get(indexA).get(GC.getLetterId(letterA)).get(indexB - indexA - 1).get(GC.getLetterId(letterB));
		else if (indexA != -1)
			list = GC.wordsIndex[question.length].get(indexA).get(GC.getLetterId(letterA));
		int startingPoint = (int )(Math.random() * list.size());
		char[][] tmpTable = null;		
		for (int a = 0; a < list.size(); a++) {
			// Clears the next slot's word so that a failed deeper attempt leaves no stale choice
			// behind.
			if (id < GC.questions.size() - 1) GC.questions.get(id + 1).word = null;
			Word word = list.get((startingPoint + a) % list.size());
			// The index lookup already guarantees the first two fixed letters, so the regex check
			// is needed only when more than two letters are fixed.
			if (!(maskLength > 2) || word.word.matches(mask)) {
				if (!containsWord(word.id, existing)) {
					if (System.currentTimeMillis() > genStart + GC.maxGenTime) return false; // Przekroczono limit czasu, przerywaj
					// A single copy is reused for every candidate. Each candidate overwrites the
					// same cells, and fixed cells get the same letter again, so the grid state
					// stays correct.
					if (tmpTable == null) tmpTable = copyTable(table);
					question.word = word;
					fillConfig(tmpTable, question.sX, question.sY, question.dir, word.word);
					if (id == GC.questions.size() - 1) return true;
					existing.add(word.id);
					boolean done = generateWord(tmpTable, existing, id + 1);
					existing.remove(existing.size() - 1);
					if (done) return true;
				}
			}
		}
		return false;
	}
	
	private static int getMaskChars(String mask) {
		int value = 0;
		for (int a = 0; a < mask.length(); a++) if (mask.charAt(a) != '.') value++;
		return value;
	}
	
	/**
	 * A vertical and a horizontal slot cross when each one's start coordinate on the crossing axis
	 * lies inside the other's span. Slots with the same direction never count as crossing.
	 */
	private static List<TileConfig> getCrossings(TileConfig question) {
		List<TileConfig> result = new ArrayList<TileConfig>();
		for (int a = 0; a < GC.questions.size(); a++) {
			TileConfig q = GC.questions.get(a);
			if (question.dir == 'v' && q.dir == 'h') {
				if (question != q && question.sX >= q.sX && question.sX <= q.sX + (q.length - 1) 
						&& question.sY <= q.sY && question.sY + (question.length - 1) >= q.sY) {
					result.add(q);
				}				
			} else if (question.dir == 'h' && q.dir == 'v') {
				if (question != q && q.sX >= question.sX && q.sX <= question.sX + (question.length - 1) 
						&& q.sY <= question.sY && q.sY + (q.length - 1) >= question.sY) {
					result.add(q);
				}	
			}
		}
		return result;
	}
	
	/**
	 * The input grid must be at least GC.cwWidth by GC.cwHeight.
	 */
	private static char[][] copyTable(char[][] table) {
		char[][] newTable = new char[GC.cwWidth][GC.cwHeight];
		for (int b = 0; b < GC.cwHeight; b++) {
			for (int a = 0; a < GC.cwWidth; a++) {
				newTable[a][b] = table[a][b];
			}
		}
		return newTable;
	}
	
	private static boolean containsWord(int id, List<Integer> existing) {
		for (int a = 0; a < existing.size(); a++) {
			if (existing.get(a) == id) {
				return true;
			}
		}
		return false;
	}
	
	private static String getMask(char[][] table, int x, int y, int length, char dir) {
		String tmp = "";
		for (int a = 0; a < length; a++) {
			char el = '.';
			if (dir == 'h') el = table[x + a][y];
			else el = table[x][y + a];
			tmp += el;
		}
		return tmp;		
	}
	
	private static void fillConfig(char[][] table, int x, int y, char dir, String word) {
		for (int a = 0; a < word.length(); a++) {
			if (dir == 'h') table[x + a][y] = word.charAt(a);
			else table[x][y + a] = word.charAt(a);
		}
	}
	
	/**
	 * Builds the tile map. Each clue sits at (x,y) and answer cells are marked "o". The first cell
	 * of an answer becomes "hc" for horizontal, "vc" for vertical, or "cc" when both directions
	 * start there. Cells covered by no slot become "X".
	 */
	public static void prepareCardConfig() {
		GC.cardConfig = new TileConfig[GC.cwWidth][GC.cwHeight];
		for (int a = 0; a < GC.questions.size(); a++) {
			TileConfig q = GC.questions.get(a);
			GC.cardConfig[q.x][q.y] = q;
			if (q.dir == 'h') {
				if (GC.cardConfig[q.sX][q.sY] == null) {
					TileConfig nq = new TileConfig();
					nq.kind = "hc";
					GC.cardConfig[q.sX][q.sY] = nq;
				}
				else {
					// An existing start tile of the other direction is promoted to "cc", so a cell
					// where both answers start shows both markers.
					if (GC.cardConfig[q.sX][q.sY].kind == "o") GC.cardConfig[q.sX][q.sY].kind = "hc";
					else if (GC.cardConfig[q.sX][q.sY].kind == "vc") GC.cardConfig[q.sX][q.sY].kind = "cc";
				}
				for (int b = 1; b < q.length; b++) {
					if (GC.cardConfig[q.sX + b][q.sY] == null) {
						TileConfig nq = new TileConfig();
						nq.kind = "o";
						GC.cardConfig[q.sX + b][q.sY] = nq;
					}
				}
			}
			else {
				if (GC.cardConfig[q.sX][q.sY] == null) {
					TileConfig nq = new TileConfig();
					nq.kind = "vc";
					GC.cardConfig[q.sX][q.sY] = nq;
				} 
				else {
					if (GC.cardConfig[q.sX][q.sY].kind == "o") GC.cardConfig[q.sX][q.sY].kind = "vc";
					else if (GC.cardConfig[q.sX][q.sY].kind == "hc") GC.cardConfig[q.sX][q.sY].kind = "cc";
				}
				for (int b = 1; b < q.length; b++) {
					if (GC.cardConfig[q.sX][q.sY + b] == null) {
						TileConfig nq = new TileConfig();
						nq.kind = "o";
						GC.cardConfig[q.sX][q.sY + b] = nq;
					}
				}
			}
		}
		for (int b = 0; b < GC.cwHeight; b++) {
			for (int a = 0; a < GC.cwWidth; a++) {
				if (GC.cardConfig[a][b] == null) {
					TileConfig aq = new TileConfig();
					aq.kind = "X";
					GC.cardConfig[a][b] = aq;
				}
			}
		}
	}
	
	public static void generateLetterConf() {
		// A value of -1 marks a cell with no letter shown yet.
		GC.letterSpritesConf = new int[GC.cwWidth][GC.cwHeight];
		for (int b = 0; b < GC.cwHeight; b++) {
			for (int a = 0; a < GC.cwWidth; a++) { 
				GC.letterSpritesConf[a][b] = -1;
			}
		}
	}
	
	public static void clearStats() {
		GC.allQuestions = 0;
		GC.correctQuestions = 0;
		GC.allLetters = 0;
		GC.correctLetters = 0;
		GC.checkQuestionCounter = 0;
		GC.checkCrosswordCounter = 0;
		GC.revealLetterCounter = 0;
		GC.revealQuestionCounter = 0;
	}
	
	public static void calculateMaxGenTime() {
		long start = System.currentTimeMillis();
		for (int a = 0; a < 10000000; a++) {}
		long time = System.currentTimeMillis() - start;
		// With a 20 ms loop, for example, the limit becomes 20 × 75 = 1500 ms. Slower devices get
		// proportionally more time.
		GC.maxGenTime = (int )(time * ratio);
	}
}
