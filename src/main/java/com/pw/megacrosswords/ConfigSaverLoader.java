/*
 * Saves the crossword game held in GC's static fields as one "#"-separated string under the key
 * GC.pkgName + ".state" in the default shared preferences, and rebuilds those fields from it.
 * saveGame writes the header counters, then each question with its crossing ids, then the sprite
 * grid, with "MC" at both ends. loadGame must read the tokens in exactly that order. saveExists
 * checks for those end markers, and clearSave stores an empty string so that saveExists then
 * returns false.
 */
package com.pw.megacrosswords;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ConfigSaverLoader
{
	/**
	 * Used both to join fields and as the String.split pattern, where "#" is an ordinary
	 * character.
	 */
	private static String separator  = "#";
	private static String checkString  = "MC";
	
	public static void clearSave(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GC.pkgName + ".state", "");
		editor.commit();
	}
		
	public static void saveGame(Context c)
	{
		String gamestate = checkString + separator;
		gamestate += GC.cwWidth + separator;
		gamestate += GC.cwHeight + separator;
		gamestate += GC.allQuestions + separator;
		gamestate += GC.correctQuestions + separator;
		gamestate += GC.allLetters + separator;
		gamestate += GC.correctLetters + separator;
		gamestate += GC.checkQuestionCounter + separator;
		gamestate += GC.checkCrosswordCounter + separator;
		gamestate += GC.revealLetterCounter + separator;
		gamestate += GC.revealQuestionCounter + separator;
		// The question count tells loadGame how many question records follow the header.
		gamestate += GC.questions.size() + separator;
				
		for(int i=0;i<GC.questions.size();i++)
		{
			TileConfig t = GC.questions.get(i);
			gamestate += t.id + separator;
			gamestate += t.kind + separator;
			gamestate += t.x + separator;
			gamestate += t.y + separator;
			gamestate += t.sX + separator;
			gamestate += t.sY + separator;
			gamestate += t.dir + separator;
			
			gamestate += t.length + separator;
			gamestate += t.content + separator;
			gamestate += t.answer + separator;
			
			// Crossings are written as a count followed by ids, because loadGame can only link
			// them after every question exists.
			gamestate += t.crossings.size() + separator;
			
			for(int j=0;j<t.crossings.size();j++)
			{
				gamestate += t.crossings.get(j).id + separator;
			}
		}
		// Grid cells are written row by row, y outer and x inner; loadGame reads them in the same
		// order.
		for(int y=0;y<GC.cwHeight;y++)
		{
			for(int x=0;x<GC.cwWidth;x++)
			{
				gamestate += GC.letterSpritesConf[x][y] + separator;
			}
		}
		
		// The closing marker lets saveExists reject a string that does not end with it.
		gamestate += checkString;	
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GC.pkgName + ".state", gamestate);
		editor.commit();
	}
	
	/**
	 * tokens and idx form a read cursor shared by the load methods; setTokens must run before
	 * getNextToken, and each getNextToken call advances idx by one.
	 */
	private static String[] tokens;
	private static int idx;
	private static void setTokens(String s)
	{
		tokens = s.split(separator);
		idx = 0;
	}
	private static String getNextToken()
	{
		return tokens[idx++];
	}
	
	public static void loadGame(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String gamestate = prefs.getString(GC.pkgName + ".state", "");
		
		setTokens(gamestate);
		
		// skip the leading check string
		getNextToken();
		GC.cwWidth = Integer.parseInt(getNextToken());
		GC.cwHeight = Integer.parseInt(getNextToken());
		GC.allQuestions = Integer.parseInt(getNextToken());
		GC.correctQuestions = Integer.parseInt(getNextToken());
		GC.allLetters = Integer.parseInt(getNextToken());
		GC.correctLetters = Integer.parseInt(getNextToken());
		GC.checkQuestionCounter = Integer.parseInt(getNextToken());
		GC.checkCrosswordCounter = Integer.parseInt(getNextToken());
		GC.revealLetterCounter = Integer.parseInt(getNextToken());
		GC.revealQuestionCounter = Integer.parseInt(getNextToken());
		
		GC.questions = new ArrayList<TileConfig>();
		
		int nbQuestions = Integer.parseInt(getNextToken());
		
		// Each entry holds "id#crossId#...", so a question can refer to one stored later in the
		// list.
		String loadNeighbours [] = new String[nbQuestions];
		
		for(int i=0;i<nbQuestions;i++)
		{
			TileConfig t = new TileConfig();
			t.id = Integer.parseInt(getNextToken());
			t.kind = getNextToken();
			t.x = Integer.parseInt(getNextToken());
			t.y = Integer.parseInt(getNextToken());
			t.sX = Integer.parseInt(getNextToken());
			t.sY = Integer.parseInt(getNextToken());
			// The direction is stored as a single char, so only its first character is read back.
			t.dir = getNextToken().charAt(0);
			t.length = Integer.parseInt(getNextToken());
			t.content = getNextToken();
			t.answer = getNextToken();
			
			int crossSize = Integer.parseInt(getNextToken());
			
			loadNeighbours[i] = t.id + separator;
			for(int j=0;j<crossSize;j++)
			{
				loadNeighbours[i] += getNextToken() + separator;
			}
			
			GC.questions.add(t);
		}
		
		// crossings are resolved by id once all questions are loaded
		for(int i=0;i<nbQuestions;i++)
		{
			String crossings[] = loadNeighbours[i].split(separator);
			
			TileConfig t = findQuestion(Integer.parseInt(crossings[0]));
			
			for(int j=1;j<crossings.length;j++)
			{
				t.crossings.add(findQuestion(Integer.parseInt(crossings[j])));
			}
			
		}
		
		// The grid is indexed [x][y] and is reallocated using the width and height just loaded.
		GC.letterSpritesConf = new int[GC.cwWidth][GC.cwHeight];
		for(int y=0;y<GC.cwHeight;y++)
		{
			for(int x=0;x<GC.cwWidth;x++)
			{
				GC.letterSpritesConf[x][y] = Integer.parseInt(getNextToken());
			}
		}
	}
	
	/**
	 * Linear search by id; it returns null when no question matches.
	 */
	private static TileConfig findQuestion(int id)
	{
		for(int k=0;k<GC.questions.size();k++)
		{
			TileConfig t = GC.questions.get(k);
			if(t.id == id)
				return t;
		}
		
		return null;
	}
	
	public static boolean saveExists(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String gamestate = prefs.getString(GC.pkgName + ".state", "");
		
		String [] states = gamestate.split(separator);
		
		// An empty string splits to one token and "MC#MC" splits to two, so both give false; at
		// least one field must lie between the markers.
		if(states.length<=2)
			return false;
		
		return states[0].equals(checkString) && states[states.length-1].equals(checkString);
	}

}
