/*
 * Runs the game's frame loop on its own thread, advancing GameState about GC.FPS times per second.
 * It sleeps out the rest of each frame and idles in short naps while paused.
 */
package com.pw.megacrosswords;

public class GameLoop extends Thread {    
    volatile boolean isPaused;  
    private GameView view;
    private GameState gameState;
    
    public GameLoop(GameView view, GameState gameState) { 
        this.view = view; 
        this.gameState = gameState; 
    } 

    public void setRunning(boolean run) {
    	gameState.running = run;
    }

	/**
	 * Only modes 0 and 1 change anything; any other value leaves the pause flag as it is.
	 */
	public void setPause(int mode) { 
		synchronized (view.getHolder()) { 
			if(mode == 0) isPaused = false; 
			if(mode == 1) isPaused = true; 
		} 
	}

	@Override
	public void run() 
	{
		long startTime = 0, sleepTime = 0;
		long mlLength = Math.round(1000 / GC.FPS);
		
		while (gameState.running) {
			if(isPaused)  
				try { 
					sleep(50); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				} 
			else {
				startTime = System.currentTimeMillis();
				gameState.calculateNextFrame();
			}
			// While paused, startTime is not refreshed, so the sleep here usually drops to the 10
			// ms fallback.
			sleepTime = mlLength - (System.currentTimeMillis() - startTime);
			try { 
				if(sleepTime > 0) sleep(sleepTime); 
				else sleep(10); 
			} catch (Exception e) {}
		}
	}
}
