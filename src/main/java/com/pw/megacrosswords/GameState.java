/*
 * Runs one crossword game. The constructor copies clue text and answer letters from GC.questions
 * into the GC.cardConfig grid. createSprites builds three stacked sprite grids: tile backgrounds,
 * selection overlays and letters. loadTextures fills them, and drawObjects paints them in that
 * order. tap picks a question and a cursor tile, buttonClick types or erases letters into the
 * shared GC.letterSpritesConf grid, and the check, reveal and count methods compare that grid with
 * the first character of each tile's cardConfig content. setScreenDimensions must run before tap,
 * drawObjects or clearSelection, because it allocates selSpritesConf; createSprites must run
 * before loadTextures and drawObjects.
 */
package com.pw.megacrosswords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GameState {
    // Game context
    Context context;
    /**
     * Stored by setScreenDimensions and only read back through the two getters; nothing else in
     * this class uses them.
     */
    private int screenX = 0;
    private int screenY = 0;
    /**
     * Bottom layer: one background texture per tile (index 0), chosen in loadTextures from the
     * tile's kind.
     */
    private Sprite cardSprites[][];
    /**
     * Middle layer: each sprite holds three overlay textures, and selSpritesConf picks one per
     * tile: 0 light blue for the question range, 1 dark blue for the cursor, 2 red for a wrong or
     * empty cell.
     */
    private Sprite selSprites[][];
    /**
     * Top layer: each sprite holds one texture per letter id, so GC.letterSpritesConf[x][y] is
     * used directly as the texture index.
     */
    private Sprite letterSprites[][];
    GL10 gl10;
    GameRenderer renderer;
    
    // Game state variables
    public volatile boolean running = false;
    /**
     * Overlay index per tile, -1 meaning nothing is drawn. It stays null until setScreenDimensions
     * runs.
     */
    private int selSpritesConf[][];
    /**
     * Gates buttonClick, checkQuestion, revealLetter and revealQuestion. clearSelection resets it,
     * so each check or reveal ends typing until the next tap.
     */
    private boolean tileSelected = false;
    /**
     * Cursor tile in grid coordinates, not pixels; buttonClick moves it only within the span of
     * selectedQuestion.
     */
    private int selectedX = 0;
    private int selectedY = 0;
    /**
     * Kept across taps so that tapping the same tile again can switch to another question covering
     * it.
     */
    private TileConfig selectedQuestion = null;
    
    /* Game implementation */
    
    // Create a new game state
    GameState(Context iContext)
    {
        // Anchor context
        context = iContext;
        
        // Populate crossword with answers
        for(int i = 0; i < GC.questions.size(); i++)
        {
            // Populate question number
            GC.cardConfig[GC.questions.get(i).x][GC.questions.get(i).y].content = GC.questions.get(i).content;
            // Scan questions with answers
            if(GC.questions.get(i).answer.length() > 0)
            {
                // Populate answer letters
                for(int l = 0; l < GC.questions.get(i).length; l++)
                {
                    // Any dir other than 'h' is written vertically here. The loop reads
                    // answer.charAt(l) for l below length, so a non-empty answer needs at least
                    // length characters or it throws.
                    if(GC.questions.get(i).dir == 'h')
                        GC.cardConfig[GC.questions.get(i).sX + l][GC.questions.get(i).sY].content = String.valueOf(GC.questions.get(i).answer.charAt(l));
                    else
                        GC.cardConfig[GC.questions.get(i).sX][GC.questions.get(i).sY + l].content = String.valueOf(GC.questions.get(i).answer.charAt(l));                            
                }
            }
        }
    }
    
    // Assign renderer
    public void setRenderer(GameRenderer iRenderer)
    {
        // Until this is called, renderer is null: the move and zoom methods then do nothing, but
        // tap dereferences it directly.
        renderer = iRenderer;
    }

    
    // Set screen dimensions
    public void setScreenDimensions(int iScreenX, int iScreenY)
    {
        // Store the dimensions of a screen
        screenX = iScreenX;
        // Only stored for the getters; the layout below uses GC.tileSize and the grid size, not
        // these values.
        screenY = iScreenY;

        // Clear selection state
        selSpritesConf = new int[GC.cwWidth][GC.cwHeight];
        // Reallocating here drops any highlight. tileSelected and the cursor are left as they
        // were.
        for(int y = 0; y < GC.cwHeight; y++)
            for(int x = 0; x < GC.cwWidth; x++)
                selSpritesConf[x][y] = -1;
    }
    
    
    // Create crossword sprites
    public void createSprites()
    {
        // Create main crossword grid sprites
        cardSprites = new Sprite[GC.cwWidth][GC.cwHeight];
        // One sprite per grid tile, indexed [x][y] like every other grid in this class.
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                // The last argument is the number of textures the sprite holds: 1 here, 3 for
                // overlays and 35 for letters, matching the indices loadTextures fills.
                cardSprites[x][y] = new Sprite(GC.tileSize, GC.tileSize, 0.0f, 1);
                // Positions are tile centres in crossword pixels; with tileSize 64, tile x=2 is
                // centred at 2*64+32 = 160. An odd tileSize loses half a pixel to integer
                // division.
                cardSprites[x][y].setPosition(x * GC.tileSize + (GC.tileSize / 2), y * GC.tileSize + (GC.tileSize / 2));
            }
        }
        // Create selection sprites
        selSprites = new Sprite[GC.cwWidth][GC.cwHeight];
        letterSprites = new Sprite[GC.cwWidth][GC.cwHeight];
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                // The three layers share a tile's position and size and differ only in this third
                // argument (0.0, 0.1, 0.2) and their texture count.
                selSprites[x][y] = new Sprite(GC.tileSize, GC.tileSize, 0.1f, 3);
                selSprites[x][y].setPosition(x * GC.tileSize + (GC.tileSize / 2), y * GC.tileSize + (GC.tileSize / 2));
                letterSprites[x][y] = new Sprite(GC.tileSize, GC.tileSize, 0.2f, 35); // 35 = number of textures
                letterSprites[x][y].setPosition(x * GC.tileSize + (GC.tileSize / 2), y * GC.tileSize + (GC.tileSize / 2));
            }
        }
    }
    
    
    // Get screen dimensions
    public int getScreenDimensionX()
    {
        return screenX;
    }
    
    // Get screen dimensions
    public int getScreenDimensionY()
    {
        return screenY;
    }
    
    // Draw sprites on the screen
    public void drawObjects(GL10 gl)
    {
        // Paint crossword background
        for(int y = 0; y < GC.cwHeight; y++)
            for(int x = 0; x < GC.cwWidth; x++)
                cardSprites[x][y].draw(gl);
        
        // Paint selections
        for(int y = 0; y < GC.cwHeight; y++)
            for(int x = 0; x < GC.cwWidth; x++)
                if(selSpritesConf[x][y] != -1)
                	selSprites[x][y].draw(gl, selSpritesConf[x][y]);
        
        // Paint letters
        for(int y = 0; y < GC.cwHeight; y++)
            for(int x = 0; x < GC.cwWidth; x++)
                if(GC.letterSpritesConf[x][y] != -1)
                    letterSprites[x][y].draw(gl, GC.letterSpritesConf[x][y]);
    }
    
    
    // Load sprite textures
    public void loadTextures(GL10 iGl)
    {
        // Save OpenGL context
        gl10 = iGl;
        
        // Load main crossword background tiles texture
        Bitmap tileBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_grey_dark);
        // Each background bitmap is decoded once and the same Bitmap is passed to every tile of
        // that kind.
        Bitmap tileEmpty = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_blank);
        Bitmap tileVC = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_v_c);
        Bitmap tileVR = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_v_r);
        Bitmap tileVL = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_v_l);
        Bitmap tileHC = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_h_c);
        Bitmap tileHU = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_h_u);
        Bitmap tileHD = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_h_d);
        Bitmap tileCC = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_c_c);

        // Clue tiles ("x") get a texture rendered from their own content text at size 18. "X" and
        // the border and arrow kinds share the decoded bitmaps, and a kind matching no branch gets
        // no texture.
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                // Load main background
                if(GC.cardConfig[x][y].kind.equals("x"))
                {
                    cardSprites[x][y].loadGLTexture(iGl, context, R.drawable.tile_grey, 0, true, GC.cardConfig[x][y].content, 18, Color.BLACK, Color.WHITE);
                }
                else if(GC.cardConfig[x][y].kind.equals("X"))
                    cardSprites[x][y].loadGLTexture(iGl, tileBg, 0);
                else if(GC.cardConfig[x][y].kind.equals("o"))
                    cardSprites[x][y].loadGLTexture(iGl, tileEmpty, 0);
                else if(GC.cardConfig[x][y].kind.equals("vc"))
                    cardSprites[x][y].loadGLTexture(iGl, tileVC, 0);
                else if(GC.cardConfig[x][y].kind.equals("vr"))
                    cardSprites[x][y].loadGLTexture(iGl, tileVR, 0);
                else if(GC.cardConfig[x][y].kind.equals("vl"))
                    cardSprites[x][y].loadGLTexture(iGl, tileVL, 0);
                else if(GC.cardConfig[x][y].kind.equals("hc"))
                    cardSprites[x][y].loadGLTexture(iGl, tileHC, 0);
                else if(GC.cardConfig[x][y].kind.equals("hu"))
                    cardSprites[x][y].loadGLTexture(iGl, tileHU, 0);
                else if(GC.cardConfig[x][y].kind.equals("hd"))
                    cardSprites[x][y].loadGLTexture(iGl, tileHD, 0);
                else if(GC.cardConfig[x][y].kind.equals("cc"))
                    cardSprites[x][y].loadGLTexture(iGl, tileCC, 0);
            }
        }
        // Recycled only after the loop, because one Bitmap object is handed to many sprites inside
        // it.
        tileBg.recycle();
        tileEmpty.recycle();
        tileVC.recycle();
        tileVR.recycle();
        tileVL.recycle();
        tileHC.recycle();
        tileHU.recycle();
        tileHD.recycle();
        tileCC.recycle();
        
        // Load chars
        Bitmap chars[] = new Bitmap[35]; 
        
        // Load selection overlap textures
        Bitmap tileLightBlue = BitmapFactory.decodeResource(context.getResources(), R.drawable.fill_light_blue);
        // These overlay bitmaps are shared by all tiles and recycled at the end of the method.
        Bitmap tileDarkBlue = BitmapFactory.decodeResource(context.getResources(), R.drawable.fill_dark_blue);
        Bitmap tileRed = BitmapFactory.decodeResource(context.getResources(), R.drawable.fill_red);

        // Each tile receives all three overlays and all 35 letters, so any tile can later show any
        // selection state or letter.
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                // Generate selection tile
                selSprites[x][y].loadGLTexture(iGl, tileLightBlue, 0);
                // The slots 0, 1 and 2 are the values tap, buttonClick and the check methods store
                // in selSpritesConf.
                selSprites[x][y].loadGLTexture(iGl, tileDarkBlue, 1);
                selSprites[x][y].loadGLTexture(iGl, tileRed, 2);

                // Load letter textures
                for(int i = 0; i < 35; i++)
                {
                    // Generate chars
                    if(chars[i] == null) // each char bitmap is generated once and reused for all sprites
                        chars[i] = letterSprites[x][y].drawTextToBitmap(context, R.drawable.fill_blank, Character.toString(GC.getLetter(i)), 40, Color.BLACK, Color.WHITE);
                    
                    // Attach generated chars to the sprites
                    letterSprites[x][y].loadGLTexture(iGl, chars[i], i);
                }                
            }
        }
        
        // Destroy temporary chars bitmaps
        for(int i = 0; i < 35; i++)
            chars[i].recycle();        
        // Recycled once every tile has been given them in the loop above.
        tileLightBlue.recycle();
        tileDarkBlue.recycle();
        tileRed.recycle();
    }
    
    
    /**
     * Spreads a zoom over frames: each call moves GC.zoomCounter one step toward zero and applies
     * one factor. A counter of 3 gives three frames scaled by 1/zoomRatio, and -3 gives three
     * frames scaled by zoomRatio.
     */
    public void calculateNextFrame()
    {
        // Zoom camera
        if(GC.zoomCounter > 0)
        {
            zoomViewport(1.0 / GC.zoomRatio);
            GC.zoomCounter--;
        }
        else if(GC.zoomCounter < 0)
        {
            zoomViewport(GC.zoomRatio);
            GC.zoomCounter++;
        }
    }

    
    /* Game supervisors */
    
    
    // Move viewport
    public void moveViewport(int dx, int dy)
    {
        // Guarded so that input arriving before setRenderer is ignored instead of throwing.
        if(renderer != null)
            renderer.moveViewport(dx, dy);
    }
    
    // Zoom viewport
    public void zoomViewport(double scale)
    {
        if(renderer != null)
            renderer.zoomViewport(scale);
    }
    
    // Zoom viewport
    public void zoomViewportDoubleTap(int amount)
    {
        if(renderer != null)
            renderer.zoomViewportDoubleTap(amount);
    }

    
    /* Game engine */
    
    
    // Get questions starting at a given tile configuration
    private List<TileConfig> getQuestionsStartingAt(int x, int y)
    {
        // Matches on a question's answer start cell (sX, sY), not its clue tile. Results follow
        // GC.questions order, and the list is empty if none match.
        List<TileConfig> result = new ArrayList<TileConfig>();
        
        for(int t = 0; t < GC.questions.size(); t++)
        {
            TileConfig config = GC.questions.get(t);
            if(config.sY == y && config.sX == x)
            {                
                result.add(config);
            }
            
        }
        return result;
    }
    
    
    // Get question defined at a given tile
    private TileConfig getQuestionAt(int x, int y)
    {
        // Matches on the clue tile (x, y) and returns the first such question, or null. Only the
        // "x"-tile branch of tap uses it.
        for(int t = 0; t < GC.questions.size(); t++)
        {
            TileConfig config = GC.questions.get(t);
            if(config.y == y && config.x == x)
            {                
                return config;
            }
            
        }
        return null;
    }
    

    
    // Get list of questions at a specific tile
    private List<TileConfig> getQuestionsAt(int x, int y)
    {
        // Returns every question whose answer span covers the tile. For a vertical question with
        // sX=3, sY=2 and length 4, tiles (3,2) to (3,5) match and (3,6) does not. Questions with
        // any other dir are never returned.
        List<TileConfig> result = new ArrayList<TileConfig>();
        
        for(int t = 0; t < GC.questions.size(); t++)
        {
            TileConfig config = GC.questions.get(t);
            if(config.dir == 'v')
            {
                if(config.sX == x && config.sY <= y && (config.sY + (config.length - 1)) >= y)
                    result.add(config);
            }
            else if(config.dir == 'h')
            {
                if(config.sY == y && config.sX <= x && (config.sX + (config.length - 1)) >= x)
                    result.add(config);
            }
            
        }
        return result;
    }
    
    
    // Clear selection
    public void clearSelection()
    {
        // Also drops tileSelected, which is why each check or reveal ends typing until the next
        // tap.
        tileSelected = false;
        for(int y = 0; y < GC.cwHeight; y++)
            for(int x = 0; x < GC.cwWidth; x++)
                selSpritesConf[x][y] = -1;        
    }

    
    // Detect a tap on the crossword
    public void tap(float touchX, float touchY)
    {
        // Determine which tile has been tapped
        int x = renderer.getRealX(touchX);
        // The renderer maps the touch into crossword pixel coordinates; tap must not run before
        // setRenderer.
        int y = renderer.getRealY(touchY);
        
        // Highlight active question
        selectedX = (int) Math.floor((double)x / GC.tileSize);
        // Math.floor keeps touches left of or above the grid negative: -10 / 64 gives -1, which
        // the bounds test rejects. A plain int cast would give 0 and select the edge tile.
        selectedY = (int) Math.floor((double)y / GC.tileSize);
        // Cleared before any test, so a tap that lands nowhere useful leaves nothing highlighted.
        clearSelection();
        
        // If selected a white tile
        if(selectedX >= 0 && selectedX <= GC.cwWidth - 1 &&
                selectedY >= 0 && selectedY <= GC.cwHeight - 1 &&
                !GC.cardConfig[selectedX][selectedY].kind.equals("X") &&
                !GC.cardConfig[selectedX][selectedY].kind.equals("x"))
        {
            // Any in-bounds tile whose kind is neither "X" nor "x" counts as a letter tile here.
            tileSelected = true;
        }
        else
            tileSelected = false;
        
        // If a white tile has been selected
        if(tileSelected)
        {
            // Look for questions starting on that tile
            List<TileConfig> questions = getQuestionsStartingAt(selectedX, selectedY);
            
            // If there are questions, mark the first one that is not selected yet
            boolean skip = false;
            // Cycling rule: prefer the first question starting on this tile unless it is already
            // selected, and otherwise take the first covering question that differs from the
            // current one. If an across question A and a down question B both start here, taps go
            // A, then B (A is skipped as selected), then A again. If only one question covers the
            // tile and it is already selected, it stays selected.
            if(questions.size() > 0)
            {
                if(questions.get(0) != selectedQuestion)
                {
                    selectedQuestion = questions.get(0);
                    skip = true;
                }
            }
            // If there are more questions and first has been selected before
            if(!skip)
            {
                questions = getQuestionsAt(selectedX, selectedY);
                // Look for next one
                for(int i = 0; i < questions.size(); i++)
                {
                    TileConfig config = questions.get(i);
                    if(config != selectedQuestion)
                    {
                        selectedQuestion = config;                        
                        break;
                    }
                }
            }
            // Select question range
            for(int i = 0; i < selectedQuestion.length; i++)
            {
                if(selectedQuestion.dir == 'v')
                {
                    selSpritesConf[selectedQuestion.sX][selectedQuestion.sY + i] = 0;
                }
                else if(selectedQuestion.dir == 'h')
                {
                    selSpritesConf[selectedQuestion.sX + i][selectedQuestion.sY] = 0;
                }
            }
            // Change the field finally
            selSpritesConf[selectedX][selectedY] = 1;
        }
        // If it is question field
        else
        {
            // Find question defined at that location
            TileConfig config = getQuestionAt(selectedX, selectedY);
            
            // If question field has been selected
            if(selectedX >= 0 && selectedX <= GC.cwWidth - 1 &&
                    selectedY >= 0 && selectedY <= GC.cwHeight - 1 &&
                    GC.cardConfig[selectedX][selectedY].kind.equals("x") &&
                    config != null)
            {
                // Re-enabled here because the earlier test set it false for "x" tiles.
                tileSelected = true;
                selectedX = config.sX;
                selectedY = config.sY;
                selectedQuestion = config;
                
                // Select question range
                for(int i = 0; i < selectedQuestion.length; i++)
                {
                    if(selectedQuestion.dir == 'v')
                    {
                        selSpritesConf[selectedQuestion.sX][selectedQuestion.sY + i] = 0;
                    }
                    else if(selectedQuestion.dir == 'h')
                    {
                        selSpritesConf[selectedQuestion.sX + i][selectedQuestion.sY] = 0;
                    }
                }
                
                // Change the field finally
                selSpritesConf[selectedX][selectedY] = 1;
            }
        }
    }
    

    // Move on the board in the direction of the question (in both directions - forward and backward).
    public void buttonClick(String value, boolean backspace)
    {
        // Key presses before a tap, or after a check or reveal cleared the selection, are ignored.
        // value must be non-empty, because the letter branch reads its first character.
        if(tileSelected)
        {
            // "<<" erases the letter under the cursor, then steps back one cell; on the question's
            // first cell it erases but stays.
            if(value.equals("<<")) // previous char
            {
                // Set transparent field
                GC.letterSpritesConf[selectedX][selectedY] = -1;
                
                // Move cursor in the question direction
                if(selectedQuestion.dir == 'v')
                {
                    // Check if we can move backwards
                    if(selectedY > selectedQuestion.sY)
                    {
                        // Move backwards
                        selSpritesConf[selectedX][selectedY] = 0;
                        // The old cursor tile reverts to range colour 0 before the cursor moves,
                        // so only one tile ever shows 1.
                        selectedY--;

                        // Set the new field
                        selSpritesConf[selectedX][selectedY] = 1;
                    }
                }
                else if(selectedQuestion.dir == 'h')
                {
                    // Check if we can move backwards
                    if(selectedX > selectedQuestion.sX)
                    {
                        // Move backwards
                        selSpritesConf[selectedX][selectedY] = 0;
                        selectedX--;

                        // Set the new field
                        selSpritesConf[selectedX][selectedY] = 1;
                    }
                }
            }
            else if(value.equals("^^")); // no action here
            else if(value.equals("||")); // no action here
            else // char
            {
                // Write a letter
                GC.letterSpritesConf[selectedX][selectedY] = GC.getLetterId(value.charAt(0));
                
                // Move cursor in the question direction
                if(selectedQuestion.dir == 'v')
                {
                    // Check if we can move forwards
                    if(selectedY < (selectedQuestion.sY + selectedQuestion.length - 1))
                    {
                        // Move forwards
                        selSpritesConf[selectedX][selectedY] = 0;
                        // Forward moves mirror the backward case, repainting the old tile 0 and
                        // the new tile 1.
                        selectedY++;

                        // Set the new field
                        selSpritesConf[selectedX][selectedY] = 1;
                    }
                }
                else if(selectedQuestion.dir == 'h')
                {
                    // Check if we can move forwards
                    if(selectedX < (selectedQuestion.sX + selectedQuestion.length - 1))
                    {
                        // Move forwards
                        selSpritesConf[selectedX][selectedY] = 0;
                        selectedX++;

                        // Set the new field
                        selSpritesConf[selectedX][selectedY] = 1;
                    }
                }
            }
            // Runs without highlighting after every handled key, including the ignored "^^" and
            // "||", so the solved dialog appears as soon as the last correct letter is typed.
            checkCrossword(false);
        }
    }
    
    
    // Check selected question
    public void checkQuestion()
    {
        // Clears the whole selection first, so only the red marks for this question remain visible
        // and typing stops until the next tap.
        if(tileSelected && selectedQuestion != null)
        {
            // Update parameters
            clearSelection();
            // Only increments the shared counter here; gatherStats and clearStats do not touch it.
            GC.checkQuestionCounter++;
            
            // Highlight wrong letters in a question
            for(int l = 0; l < selectedQuestion.length; l++)
            {
                if(selectedQuestion.dir == 'v')
                {
                    // A cell is wrong if it is empty (-1) or its letter differs from the first
                    // character of the tile's content. Correct cells get no overlay at all.
                    if((GC.letterSpritesConf[selectedQuestion.sX][selectedQuestion.sY + l] == -1) || (GC.getLetter(GC.letterSpritesConf[selectedQuestion.sX][selectedQuestion.sY + l]) != GC.cardConfig[selectedQuestion.sX][selectedQuestion.sY + l].content.charAt(0)))
                        selSpritesConf[selectedQuestion.sX][selectedQuestion.sY + l] = 2;
                }
                else if(selectedQuestion.dir == 'h')
                {
                    if((GC.letterSpritesConf[selectedQuestion.sX + l][selectedQuestion.sY] == -1) || (GC.getLetter(GC.letterSpritesConf[selectedQuestion.sX + l][selectedQuestion.sY]) != GC.cardConfig[selectedQuestion.sX + l][selectedQuestion.sY].content.charAt(0)))
                        selSpritesConf[selectedQuestion.sX + l][selectedQuestion.sY] = 2;
                }
            }
        }
    }
    
    
    // Check if crossword is solved
    public void checkCrossword(boolean highlightInvalid)
    {
        // With false nothing visible changes unless the board is solved; with true, every wrong
        // cell on every question turns red.
        if(highlightInvalid) // only when button was clicked
        {
            // Update parameters
            clearSelection();
            GC.checkCrosswordCounter++;
        }
        
        // Crossing cells are checked once per question, so one bad crossing letter counts twice;
        // only whether the count is zero matters.
        int wrong = 0;
        // Check all questions
        for(int q = 0; q < GC.questions.size(); q++)
        {
            TileConfig config = GC.questions.get(q);
            // Highlight wrong letters in a question
            for(int l = 0; l < config.length; l++)
            {
                if(config.dir == 'v')
                {
                    if((GC.letterSpritesConf[config.sX][config.sY + l] == -1) || (GC.getLetter(GC.letterSpritesConf[config.sX][config.sY + l]) != GC.cardConfig[config.sX][config.sY + l].content.charAt(0)))
                    {
                        wrong++;
                        if(highlightInvalid) selSpritesConf[config.sX][config.sY + l] = 2;
                    }
                }
                else if(config.dir == 'h')
                {
                    if((GC.letterSpritesConf[config.sX + l][config.sY] == -1) || (GC.getLetter(GC.letterSpritesConf[config.sX + l][config.sY]) != GC.cardConfig[config.sX + l][config.sY].content.charAt(0)))
                    {
                        wrong++;
                        if(highlightInvalid) selSpritesConf[config.sX + l][config.sY] = 2;
                    }
                }
            }
        }
        
        // While every cell stays correct, each later call, including each further key press, shows
        // the dialog again.
        if(wrong == 0)
        {
            // Display an alert
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Built with the stored context, which is also used to start ScoresActivity when OK is
            // pressed.
            builder.setMessage(R.string.crossword_solved_long).setTitle(R.string.crossword_solved);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // Click sound
                    GC.playClick(context);
                    
                    // Become scores activity
                    Intent intent = new Intent(context, ScoresActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // activities above the target are closed
                    context.startActivity(intent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    
    
    // Reveal selected letter
    public void revealLetter()
    {
        // The cursor coordinates survive clearSelection, so the letter goes into the tile that was
        // under the cursor.
        if(tileSelected)
        {
            // Update parameters
            clearSelection();
            GC.revealLetterCounter++;
            
            // Reveal selected letter
            GC.letterSpritesConf[selectedX][selectedY] = GC.getLetterId(GC.cardConfig[selectedX][selectedY].content.charAt(0));
            // Revealing can complete the board, so the solved check runs straight away.
            checkCrossword(false);
        }
    }
    
    
    // Reveal selected question
    public void revealQuestion()
    {
        // Overwrites every cell of the question with the solution letter, including cells the
        // player had already typed.
        if(tileSelected && selectedQuestion != null)
        {
            // Update parameters
            clearSelection();
            GC.revealQuestionCounter++;
            
            // Reveal question letters
            for(int l = 0; l < selectedQuestion.length; l++)
            {
                if(selectedQuestion.dir == 'v')
                    GC.letterSpritesConf[selectedQuestion.sX][selectedQuestion.sY + l] = GC.getLetterId(GC.cardConfig[selectedQuestion.sX][selectedQuestion.sY + l].content.charAt(0));
                else if(selectedQuestion.dir == 'h')
                    GC.letterSpritesConf[selectedQuestion.sX + l][selectedQuestion.sY] = GC.getLetterId(GC.cardConfig[selectedQuestion.sX + l][selectedQuestion.sY].content.charAt(0));
            }
            // Revealing a whole question can finish the board, so the solved check runs here too.
            checkCrossword(false);
        }
    }
    
    
    // Clear crossword
    public void clearCrossword()
    {
        // Erase all letters
        clearSelection();
        // Only cells on some question's span are reset to -1; no counters or statistics change.
        for(int q = 0; q < GC.questions.size(); q++)
        {
            TileConfig config = GC.questions.get(q);
            for(int l = 0; l < config.length; l++)
            {
                if(config.dir == 'v')
                    GC.letterSpritesConf[config.sX][config.sY + l] = -1;
                else if(config.dir == 'h')
                    GC.letterSpritesConf[config.sX + l][config.sY] = -1;
            }
        }
    }
    
    // Count correctly solved questions
    public int countCorrectQuestions()
    {
        // A question counts only when every one of its cells is correct: with length 5 and 4 good
        // cells, it is not counted.
        int count = 0;
        // Check all questions
        for(int q = 0; q < GC.questions.size(); q++)
        {
            TileConfig config = GC.questions.get(q);
            // Check correctness of a question
            int good = 0;
            for(int l = 0; l < config.length; l++)
            {
                if(config.dir == 'v')
                {
                    if((GC.letterSpritesConf[config.sX][config.sY + l] != -1) && (GC.getLetter(GC.letterSpritesConf[config.sX][config.sY + l]) == GC.cardConfig[config.sX][config.sY + l].content.charAt(0)))
                    {
                        good++;
                    }
                }
                else if(config.dir == 'h')
                {
                    if((GC.letterSpritesConf[config.sX + l][config.sY] != -1) && (GC.getLetter(GC.letterSpritesConf[config.sX + l][config.sY]) == GC.cardConfig[config.sX + l][config.sY].content.charAt(0)))
                    {
                        good++;
                    }
                }
            }
            
            if(good == config.length) count++;
        }
        
        return count;
    }
    
    
    // Count correctly solved letters
    public int countCorrectLetters()
    {
        // Counts per tile, not per question, so a crossing cell counts once. Every tile whose kind
        // is not "x" or "X" must have non-empty content.
        int count = 0;
        
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                if(!GC.cardConfig[x][y].kind.equals("x") && !GC.cardConfig[x][y].kind.equals("X"))
                {
                    if((GC.letterSpritesConf[x][y] != -1) && (GC.getLetter(GC.letterSpritesConf[x][y]) == GC.cardConfig[x][y].content.charAt(0)))
                    {
                        count++;
                    }
                }
            }
        }
        
        return count;
    }
    
    
    // Count all letters
    public int countAllLetters()
    {
        // Uses the same tile filter as countCorrectLetters, so the two counts can be compared
        // directly.
        int count = 0;
        
        for(int y = 0; y < GC.cwHeight; y++)
        {
            for(int x = 0; x < GC.cwWidth; x++)
            {
                if(!GC.cardConfig[x][y].kind.equals("x") && !GC.cardConfig[x][y].kind.equals("X"))
                {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    
    // Save statistical variables
    public void gatherStats()
    {
        // Writes the current totals into GC's shared fields by running the three counting methods.
        GC.allQuestions = GC.questions.size();
        GC.correctQuestions = countCorrectQuestions();
        GC.allLetters = countAllLetters();
        GC.correctLetters = countCorrectLetters();        
    }
    
    
    // Clear statistical variables
    public void clearStats()
    {
        // Zeroes the same four fields that gatherStats fills; the check and reveal counters are
        // left unchanged.
        GC.allQuestions = 0;
        GC.correctQuestions = 0;
        GC.allLetters = 0;
        GC.correctLetters = 0;        
    }
    
}
