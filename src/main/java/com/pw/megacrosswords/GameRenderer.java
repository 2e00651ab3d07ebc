/*
 * Draws the GameState through OpenGL ES with a 2D orthographic camera over the crossword grid. Pan
 * and zoom change the camera center and scale, and screen touches are mapped back to grid
 * coordinates.
 */
package com.pw.megacrosswords;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	private GameState gameState;
	
	private int vpXDim = -1, vpYDim = -1; // viewport dimensions
	private float centerX = -1, centerY = -1; // center of viewport
	/**
	 * World units per screen pixel; larger values show more of the grid.
	 */
	private double scale = 1; // viewport scale
	
	private double MIN_SCALE = 0.4;
	private double MAX_SCALE = 6.0;
	
	public GameRenderer(Context context, GameState gameState) {
		this.gameState = gameState;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Reapplies the projection on every frame so that pan and zoom changes take effect. The
		// width and height arguments are ignored in favour of dimensions taken once from
		// gameState.
		onSurfaceChanged(gl, 0, 0);		
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
				
		gameState.drawObjects(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (vpXDim == -1) {
			vpXDim = gameState.getScreenDimensionX();
			vpYDim = gameState.getScreenDimensionY();
			
			centerX = (GC.tileSize * GC.cwWidth) / 2;
			centerY = (GC.tileSize * GC.cwHeight) / 2;
			
			// The first scale fits the grid width into 90% of the screen width. For example, a
			// 576-unit grid on a 720-pixel screen gives 576 / 648 ≈ 0.89.
			scale = ((GC.tileSize * GC.cwWidth) / (vpXDim * 0.9));
		}		
		
		gl.glViewport(0, 0, vpXDim, vpYDim); 
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped, so y grows downward in the same way as screen and touch
		// coordinates.
		GLU.gluOrtho2D(gl, centerX - (float )scale * vpXDim / 2.0f, centerX + (float )scale * vpXDim / 2.0f,						
				centerY + (float )scale * vpYDim / 2.0f, centerY - (float )scale * vpYDim / 2.0f);
		
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gameState.createSprites();
		gameState.loadTextures(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);	
		gl.glClearColor(0.25f, 0.25f, 0.25f, -0.5f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);	
	}
	
	/**
	 * A shift that would take the center off the grid is dropped on that axis. Shifts arrive in
	 * screen pixels and are scaled to world units.
	 */
	public void moveViewport(int shiftX, int shiftY) {
		if (centerX + shiftX * scale < 0) {
			if (shiftX < 0) shiftX = 0;
		}
		if (centerY + shiftY * scale < 0) {
			if (shiftY < 0) shiftY = 0;
		}
		
		if (centerX + shiftX * scale > GC.tileSize * GC.cwWidth) {
			if (shiftX > 0) shiftX = 0;
		}	
		if (centerY + shiftY * scale > GC.tileSize * GC.cwHeight) {
			if (shiftY > 0) shiftY = 0;
		}	
		
		centerX += shiftX * scale;
		centerY += shiftY * scale;		
	}
	
	public void zoomViewport(double zoom) {	
		// Clamps the result into [0.4, 6.0], so repeated pinches cannot zoom without limit.
		if (scale * zoom > MAX_SCALE) scale = MAX_SCALE;
		else if (scale * zoom < MIN_SCALE) scale = MIN_SCALE;
		else scale *= zoom;		
	}
	
	public void zoomViewportDoubleTap(int y) {
		// A tap in the upper half sets a positive zoom counter, and a tap in the lower half sets a
		// negative one.
		if (y < vpYDim / 2) 
			GC.zoomCounter = GC.zoomSteps;
		else
			GC.zoomCounter = -GC.zoomSteps;
	}
	
	public int getRealX(float xvp) {
		// Converts a screen x to grid x by scaling its offset from the viewport center. The same
		// mapping is used for y below.
		return (int )(centerX + (xvp - vpXDim / 2) * scale);
	}
	
	public int getRealY(float yvp) {
		return (int )(centerY + (yvp - vpYDim / 2) * scale);
	}
}
