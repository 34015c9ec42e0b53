/*
 * Runs a falling-object shooting game on a GameCanvas. `run` is the game thread: it shows a short
 * blank screen, prepares a looping MIDI player, then alternates between the menu loop in `runMenu`
 * and a game loop paced to about 60 ms per frame. Each frame reads key states into latched flags,
 * spawns enemies and drops pickups, then calls `updateObjects`, `checkCatches`, `checkCollisions`
 * and `paintLevel` in that order, so movement, scoring and damage are settled before drawing.
 * These methods share the `shots`, `enemies`, `enemyMotions` and `effects` vectors; `enemies` and
 * `enemyMotions` stay index-aligned, and enemy kinds are told apart by frame sequence length.
 * `loadLevelAssets` and `initLevel` build a level, `advanceLevel` replaces it, `unloadLevel` drops
 * it, and `loadMenu`/`unloadMenu` build and clear the menu sprites.
 */
package demo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable 
{
			/**
			 * Owning midlet, used here only to end the application through destroyApp and to hand
			 * a link request to the platform.
			 */
			private Midlet midlet;
			/**
			 * Height of the single floor tile and its index in the level image; run picks both
			 * from the level image's size before the first initLevel.
			 */
			private int tileHeight, wallTile;
			/**
			 * Graphics of the offscreen buffer, reread by sizeChanged; every drawing method draws
			 * here and shows the result with flushGraphics.
			 */
			private Graphics graphics;
			private int screenWidth, screenHeight;
			/**
			 * Holds the frame's start time, then is reused for the frame's elapsed milliseconds to
			 * work out the pacing sleep.
			 */
			private long frameStartTime;
			/**
			 * frameCount counts frames up to the spawn check at 60 and drives every-tenth-frame
			 * timing; gcCounter counts created shots and enemies toward a collection at 50; cycle
			 * runs 0 to 100 and seeds enemy kind and position; scrollDelta is the last shift made
			 * by scrollLevel.
			 */
			private int frameCount, gcCounter = 0, cycle = 0, scrollDelta;
			/**
			 * Set only by stop; both the game loop in run and the loop in runMenu end once they
			 * see it.
			 */
			private boolean exitRequested;
			/**
			 * End slide shown after the last level; held only while it is drawn.
			 */
			private Image slideImage;
			
			/**
			 * Three pages of menu sprites: 0 the main list, 1 the sound page, 2 the credits page.
			 * loadMenu appends to them and unloadMenu empties them.
			 */
			private Vector menuPages[];
			private Image menuBackground;
			
			private Image menuSheet;
			/**
			 * Each pair is a normal and a highlighted frame of one item, so calling nextFrame on a
			 * two-entry sequence toggles the highlight. soundTitleFrames repeats one frame, so the
			 * sound title never looks selected when the cursor is on it.
			 */
			private int[] 
				startFrames = {0, 1},
				resumeFrames = {16, 17},
			
				optionsFrames = {2, 3},
				helpFrames = {6, 7},
				creditsFrames = {4, 5},
				linkFrames = {8, 9},
				backFrames = {18, 19},
				soundTitleFrames = {10, 10},
				soundOnFrames = {12, 13},
				soundOffFrames = {14, 15};
				
		/**
		 * enemyMotions holds one GameState per enemy at the same index as its sprite, so every add
		 * or remove must touch both vectors. Here effects is only hidden, cleared and painted.
		 */
		private Vector shots, enemies, enemyMotions, effects;
		
		private Image boyImage, fireImage, bigFruitImage, smallFruitImage, dangerImage, levelImage, 
			timerBarImage, levelBarImage;
			
		/**
		 * One-cell layer whose tile is the floor strip. Its x and width give the scroll position
		 * and horizontal bounds, and its y is the floor that enemies bounce on; paintLevel draws
		 * levelImage itself and never paints this layer.
		 */
		private TiledLayer levelLayer;
		
		/**
		 * Two player sprites: index 0 is mirrored and used while moving right, index 1 is
		 * unmirrored and used while moving left. Only the sprite at activePlayer is drawn and
		 * tested.
		 */
		private Vector players; 

		private int activePlayer;
		
		/**
		 * timerBar is the health gauge; its frame advances each time health is lowered to an even
		 * value.
		 */
		private Sprite playerSprite, timerBar;
				
				/**
				 * Enemy kinds are recognised by sequence length: 7 for big fruit, 5 for small
				 * fruit, 4 for spikes. The fire handling also checks for catchFrames' length of 3.
				 * In each enemy sequence the first entry is shown while the enemy falls, and the
				 * rest plays only after it is stopped.
				 */
				private int[] timerBarFrames = {0, 1, 2, 3, 4, 5},
					
						hitFrames = {11},
						explosionFrames = {11, 11, 12, 12, 13, 13, 14, 14, 15, 15},
						
						catchFrames = {8, 9, 10},
						moveFrames = {1, 2, 3, 4, 5},
						idleFrames = {0, 0, 6, 6, 7, 7},
						
						fallFrames1 = {9, 6, 6, 3, 3, 0, 0},
						fallFrames2 = {10, 7, 7, 4, 4, 0, 0},
						fallFrames3 = {11, 8, 8, 5, 5, 2, 2},
						
						rollFrames1 = {14, 7, 7, 0, 0},
						rollFrames2 = {15, 8, 8, 1, 1},
						rollFrames3 = {16, 9, 9, 2, 2},
						rollFrames4 = {17, 10, 10, 3, 3},
						rollFrames5 = {18, 11, 11, 4, 4},
						rollFrames6 = {19, 12, 12, 5, 5},
						rollFrames7 = {20, 13, 13, 6, 6},
						
						spikeFrames1 = {4, 2, 1, 0},
						spikeFrames2 = {3, 2, 1, 0};
	
		private Image healthImage, bombImage, timeImage;
		/**
		 * Each pickup is a single full-image frame. It stays hidden until its active flag is set,
		 * then drops from the top of the screen.
		 */
		private Sprite healthPickup, bombPickup, timePickup;
		private int[] healthFrames = {0}, bombFrames = {0}, timeFrames = {0};
				
		/**
		 * Level banner cut from levelItemsImage in ten equal rows; its sequence skips row 0.
		 */
		private Sprite levelBanner;
		private int[] levelBannerFrames = {1, 2, 3, 4, 5, 6, 7, 8, 9};
		private Image levelItemsImage;
		/**
		 * spawnType is scratch, first for the enemy kind and then for its x. health starts at 10
		 * and is spent by hits. score counts hits toward the level target 20 + 2 × level.
		 */
		private int spawnType, health = 10, score = 0, level = 0;

		private boolean 
			playerDying = false, needsReload = false, introPending,
		
			gamePaused, upPressed = false, downPressed = false, idleAnimating = false, 
		
			firePressed = false, exitPressed = false, backPressed = false, 
		
			throwing = false, facingRight = true, catching = false, 
		
			healthPickupActive = false, bombActive = false, timePickupActive = false, 
			timeFrozen = false;
		
		/**
		 * Counts frames while time is frozen; freezing ends at 120, about 7 s at 60 ms frames.
		 */
		private int freezeTicks;
		/**
		 * Last Canvas game action handled (LEFT, RIGHT or FIRE), or -1 after a hit. A change of
		 * direction triggers the sprite swap, and scrollLevel reads this value to pick its
		 * formula.
		 */
		private byte lastAction = -1;
	
		/**
		 * redrawMenu asks the game loop to enter runMenu again on its next pass.
		 */
		private boolean inMenu = true, redrawMenu = false;
		
		private InputStream midiStream;

		/**
		 * Created and prefetched once in run, but started and stopped only from the sound page, so
		 * music stays off until it is chosen there.
		 */
		Player midiPlayer;
		/**
		 * Picks which sound item is highlighted when the sound page opens.
		 */
		private boolean musicOn = false;
		
		
    public GameScreen(Midlet midlet) 
		{
        // GameCanvas(true) suppresses key events, so input is read only by polling getKeyStates.
        super(true);
				this.midlet = midlet;
				// Full screen replaces the offscreen buffer, and the host calls sizeChanged for that
				// only once the canvas is shown, so it is set before the buffer's graphics are taken.
				setFullScreenMode(true);
				sizeChanged(0, 0);
    }
	
		/**
		 * Ignores its arguments and rereads the canvas size and the buffer's graphics. Layout code
		 * reads screenWidth and screenHeight when it runs, so sprites already placed keep their
		 * old positions.
		 */
		protected final void sizeChanged(int w, int h) 
		{
			graphics = this.getGraphics();
			screenWidth = this.getWidth();
			screenHeight = this.getHeight();		
		}
		
		/**
		 * Game thread body. It leaves its loop when exitRequested is set; an OutOfMemoryError or
		 * IOException from any step ends the thread after a collection.
		 */
		public final void run() 
		{
			try
			{
				graphics.setColor(0,0,0);
				// 25 black frames at 30 ms each give about 750 ms of blank screen before loading
				// starts.
				for (int i = 0; i < 25; i++)
				{
					try {Thread.sleep(30);}
					catch (InterruptedException e) {System.out.println("logo" + e.getMessage());}	
					graphics.fillRect(0,0,screenWidth,screenHeight);
					flushGraphics();
				}
				System.gc();
				try
				{
					midiStream = this.getClass().getResourceAsStream("/msc/msc.mid");
					midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
					midiPlayer.prefetch();
					// A very high loop count makes the track repeat, but playback begins only when
					// On is chosen on the sound page.
					midiPlayer.setLoopCount(999999);
				}
				catch (IOException e)
				{
				}
				catch (MediaException me2)
				{
					System.out.println("Midi Player Problem" + me2.getMessage());
				}
				
				gamePaused = false;
				// The pages are created once here. loadMenu only appends to them, so they must be
				// emptied by unloadMenu before it runs again, or each page would hold duplicate
				// items at shifted indices.
				menuPages = new Vector[3];
				menuPages[0] = new Vector();
				menuPages[1] = new Vector();
				menuPages[2] = new Vector();
				
				// The first menu pass blocks here until an item leaves the menu; the game objects
				// below are built only after that.
				loadMenu();
				runMenu(graphics);
				System.gc();

				// These vectors must exist before loadLevelAssets and initLevel run, because
				// initLevel fills players.
				players = new Vector();
				shots = new Vector();
				enemies = new Vector();
				enemyMotions = new Vector();
				effects = new Vector();

				loadLevelAssets();
				
				// The tile size is chosen from the level image's size. With the tile width equal
				// to the image width, tiles are stacked horizontal strips: tile 44 of height 5 is
				// rows 215–219 of a 220-high image, and tile 16 of height 20 is rows 300–319 of a
				// 320-high one. TiledLayer throws if the image height isn't a multiple of the tile
				// height.
				if ((levelImage.getWidth() <= 132)&&(levelImage.getHeight() <= 220))
				{
					tileHeight = 5;
					wallTile = 44;
				}
				else if ((levelImage.getWidth() <= 240)&&(levelImage.getHeight() <= 220))
				{
					tileHeight = 5;
					wallTile = 44;
				}
				else if ((levelImage.getWidth() <= 320)&&(levelImage.getHeight() <= 320))
				{
					tileHeight = 20;
					wallTile = 16;
				}
				else
				{
					tileHeight = 40;
					wallTile = 16;
				}
				// Builds the floor layer, both player sprites and the timer bar from the images
				// loaded above.
				initLevel();
						
				introPending = true;
				// Cleared here; the menu's Start sets it again when level is 0, so the first game
				// frame reloads assets and advanceLevel moves to level 1.
				needsReload = false;
				System.gc();
				// While in the menu, a pass does work only when a redraw is pending; otherwise
				// each pass runs one game frame.
				while (!exitRequested)
				{
					if (inMenu)
					{
						if (redrawMenu)
						{
							runMenu(graphics);
							System.gc();
							redrawMenu = false;
						}
					}
					else
					{
							frameStartTime = System.currentTimeMillis();
							// Cleared every frame, so advanceLevel shows its banner unless Back
							// was released earlier in the same frame.
							introPending = false;
							
							// Load a new level and announce it per level request
							if (needsReload)
							{
								loadLevelAssets(); 
								initLevel();
								// Reached with level 0 after Start, so this raises the level to 1,
								// clears all objects and shows the first banner.
								advanceLevel(graphics);
								needsReload = false;
							}
							
							/*** Get input ***/
							int keyState = getKeyStates();
							// While a hit is shown, all other input is ignored. When frameCount
							// next reaches a multiple of 10 (at most 10 frames later), the other
							// sprite takes the active one's x and the active sprite returns to
							// idle.
							if (catching)
							{
								if ((frameCount % 10) == 0)
								{
									if (activePlayer == 1)
									{
										((Sprite)players.elementAt(0)).setPosition(((Sprite)players.elementAt(1)).getX(),((Sprite)players.elementAt(0)).getY());
									}
									else
									{
										((Sprite)players.elementAt(1)).setPosition(((Sprite)players.elementAt(0)).getX(),((Sprite)players.elementAt(0)).getY());
									}
									((Sprite)players.elementAt(activePlayer)).setFrameSequence(idleFrames);									
									catching = false;
								}
							}
							else if ((keyState & GAME_A_PRESSED) != 0)
							{
								// A and B are only latched while held. The exit or back action
								// runs on the first frame with neither held, so each press acts
								// once, on release.
								exitPressed = true;
							}
					
							else if ((keyState & GAME_B_PRESSED) != 0)
							{
								backPressed = true;
							}
							else if (exitPressed)
							{
								midlet.destroyApp(true);
								exitPressed = false;
							}
							else if (backPressed)
							{
								if (!inMenu)
								{
									inMenu = true;
									redrawMenu = true;
									gamePaused = true;
									introPending = true;
								}
								backPressed = false;
							}
							else if ((keyState & LEFT_PRESSED) != 0)
							{
								// On a change of direction, the left-facing sprite (index 1) takes
								// over at the other sprite's position and starts walking.
								// lastAction keeps this from repeating while the key stays held.
								if (lastAction != LEFT)
								{
									lastAction = LEFT;
									activePlayer = 1;
									((Sprite)players.elementAt(activePlayer)).setPosition(((Sprite)players.elementAt(0)).getX(),((Sprite)players.elementAt(0)).getY());
									((Sprite)players.elementAt(activePlayer)).setFrameSequence(moveFrames);
									facingRight = false;
								}
								// Idle replaced the walk sequence, so the walk cycle is restarted.
								if (idleAnimating) ((Sprite)players.elementAt(activePlayer)).setFrameSequence(moveFrames);
								((Sprite)players.elementAt(activePlayer)).move(-10, 0);
								((Sprite)players.elementAt(activePlayer)).nextFrame();
								// The sprite steps 10 px per frame, and the step is undone if its
								// left edge would pass the level's left edge.
								if (((Sprite)players.elementAt(activePlayer)).getX() < levelLayer.getX())
								{
									((Sprite)players.elementAt(activePlayer)).move(10, 0);
								}
									// Scrolls the level toward the walking side. Enemies, shots
									// and pickups are moved along only when the layer isn't
									// clamped.
									scrollLevel();
								idleAnimating = false;
							}
							else if ((keyState & RIGHT_PRESSED) != 0)
							{
								if (lastAction != RIGHT)
								{
									lastAction = RIGHT;
									activePlayer = 0;
									((Sprite)players.elementAt(activePlayer)).setPosition(((Sprite)players.elementAt(1)).getX(),((Sprite)players.elementAt(1)).getY());
									((Sprite)players.elementAt(activePlayer)).setFrameSequence(moveFrames);
									facingRight = true;
								}
								if (idleAnimating) ((Sprite)players.elementAt(activePlayer)).setFrameSequence(moveFrames);
								((Sprite)players.elementAt(activePlayer)).move(10, 0);
								((Sprite)players.elementAt(activePlayer)).nextFrame();
								// The right bound is the screen edge, not the level's right edge.
								if (((Sprite)players.elementAt(activePlayer)).getX() + 
									((Sprite)players.elementAt(activePlayer)).getWidth() > screenWidth)
								{
									((Sprite)players.elementAt(activePlayer)).move(-10, 0);
								}
									scrollLevel();
								idleAnimating = false;
							}
							else if ((keyState & FIRE_PRESSED) != 0) 
							{
								// catchFrames is the only 3-long player sequence, so holding Fire
								// during a throw does nothing. The throw advances only on frames
								// without Fire held.
								if (((Sprite)players.elementAt(activePlayer)).getFrameSequenceLength() != 3)
								{
									lastAction = FIRE;
									// Syncs the other sprite to the thrower, so a later turn
									// starts from the same spot.
									if (activePlayer == 0)
									{
										((Sprite)players.elementAt(1)).setPosition(((Sprite)players.elementAt(0)).getX(),((Sprite)players.elementAt(0)).getY());
									}
									else
									{
										((Sprite)players.elementAt(0)).setPosition(((Sprite)players.elementAt(1)).getX(),((Sprite)players.elementAt(1)).getY());
									}
									((Sprite)players.elementAt(activePlayer)).setFrameSequence(catchFrames);
									throwing = true;
									idleAnimating = false;
								}
							}
							else if (throwing)
							{
								((Sprite)players.elementAt(activePlayer)).nextFrame();
								// Fire sets catch index 0. Each later frame without Fire advances
								// one step, and the shot is released when index 2 is reached, two
								// frames after Fire is let go.
								if (((Sprite)players.elementAt(activePlayer)).getFrame() == ((Sprite)players.elementAt(activePlayer)).getFrameSequenceLength() - 1)
								{
									// At most 10 shots exist at once; a throw made at the cap is
									// spent with no shot.
									if (shots.size() < 10)
									{
										// The fire sheet has two frames side by side.
										Sprite shot = new Sprite(fireImage, fireImage.getWidth() / 2, fireImage.getHeight());
										if (facingRight)
										{
											// Facing right, the shot starts 2.5 shot widths left
											// of the sprite's right edge; facing left, 1.75 shot
											// widths in from its left edge. In both cases it
											// starts at the sprite's top.
											shot.setPosition(((Sprite)players.elementAt(activePlayer)).getX() + ((Sprite)players.elementAt(activePlayer)).getWidth() - shot.getWidth() * 5 / 2, ((Sprite)players.elementAt(activePlayer)).getY());
										}	
										else
										{
											shot.setPosition(((Sprite)players.elementAt(activePlayer)).getX() + shot.getWidth() * 7 / 4, ((Sprite)players.elementAt(activePlayer)).getY());
										}
										gcCounter++;
										shot.setVisible(true);
										shots.addElement(shot);
									}
									throwing = false;
								}
								
							}
							else if (!idleAnimating)
							{
								((Sprite)players.elementAt(activePlayer)).setFrameSequence(idleFrames);
								// On the first frame with no key, the player switches to idle;
								// later idle frames only advance the sequence.
								idleAnimating = true;
							}
							else
							{
								((Sprite)players.elementAt(activePlayer)).nextFrame();
							}
							
							/*** Add enemies when neccessary ***/
								if (frameCount == 60)
								{
									// The spawn check comes every 60 frames, about 3.6 s at the 60
									// ms pace. It adds an enemy only while fewer than 10 exist and
									// the level target isn't met; for example, level 1 stops
									// spawning at score 22.
									if (enemies.size() < 10 & score < 20 + (level << 1))
									{
										// One GameState per enemy, stored in enemyMotions at the
										// same index as the sprite.
										GameState motion = new GameState(false, true);
										
										Sprite e; // temporary sprite variable
										// The kind is cycle modulo 12: 0–2 are big fruit, 3–9
										// small fruit, 10–11 spikes. For example, cycle 37 gives
										// 1, the second big-fruit sequence.
										spawnType = cycle % 12;	
										if (spawnType == 0)
										{
											// The big fruit sheet is 3 columns by 4 rows, so its
											// sequences index frames 0–11.
											e = new Sprite(bigFruitImage, 
												bigFruitImage.getWidth() / 3, bigFruitImage.getHeight() / 4);
											e.setFrameSequence(fallFrames1);
										}
										else if (spawnType == 1)
										{
											e = new Sprite(bigFruitImage, 
												bigFruitImage.getWidth() / 3, bigFruitImage.getHeight() / 4);
											e.setFrameSequence(fallFrames2);
										}
										else if (spawnType == 2)
										{
											e = new Sprite(bigFruitImage, 
												bigFruitImage.getWidth() / 3, bigFruitImage.getHeight() / 4);
											e.setFrameSequence(fallFrames3);
										}
										else if (spawnType == 3)
										{
											// The small fruit sheet is 7 columns by 3 rows, so
											// frames 0–20.
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames1);
										}
										else if (spawnType == 4)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames2);
										}
										else if (spawnType == 5)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames3);
										}
										else if (spawnType == 6)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames4);
										}
										else if (spawnType == 7)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames5);
										}
										else if (spawnType == 8)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames6);
										}
										else if (spawnType == 9)
										{
											e = new Sprite(smallFruitImage, 
												smallFruitImage.getWidth() / 7, smallFruitImage.getHeight() / 3);
											e.setFrameSequence(rollFrames7);
										}
										else if (spawnType == 10)
										{
											// The spike sheet is one column of 5 frames.
											e = new Sprite(dangerImage,
												dangerImage.getWidth(), dangerImage.getHeight() / 5);									
											e.setFrameSequence(spikeFrames1);
										}
										else
										{
											e = new Sprite(dangerImage,
												dangerImage.getWidth(), dangerImage.getHeight() / 5);									
											e.setFrameSequence(spikeFrames2);
										}
										
										// Added to both lists together, so their indices stay
										// matched.
										enemyMotions.addElement(motion);
										enemies.addElement(e); //add the new enemy to the enemies Vector
										gcCounter++;	
										// x is cycle modulo the span from 0 to the layer's right
										// edge minus the enemy width, and speedX is that x modulo
										// 3. For example, cycle 50 with a span of 180 gives x 50
										// and speedX 2. Since cycle never passes 100, x is at most
										// 100.
										spawnType = cycle % 
											(levelLayer.getX() + levelLayer.getWidth() - e.getWidth());
										// The enemy starts just above the top edge.
										e.setPosition(spawnType, -e.getHeight());
										motion.setSpeedX(spawnType % 3);
										e.setVisible(true);
									}
								// Reset even when no enemy was added, so spawn checks stay 60
								// frames apart.
								frameCount = 0;
								}
							
							// Each pickup follows the same steps. On its first active frame it is
							// placed above the top (the time pickup at half the screen width). It
							// then falls 2 px per frame until it passes the bottom, and
							// overlapping the active player's box collects it.
							if (timePickupActive)
							{
								if (!timePickup.isVisible())
								{
									timePickup.setFrameSequence(timeFrames);
									timePickup.setFrame(0);
									timePickup.setPosition(screenWidth / 2, -timePickup.getHeight());
									timePickup.setVisible(true);
								}
								else 
								{
									if (timePickup.getY() < screenHeight)
									{
										timePickup.move(0, 2);
									}
									else
									{
										timePickupActive = false;
										timePickup.setVisible(false); 
										timePickup.setPosition(-timePickup.getWidth(), -timePickup.getHeight());
									}
									// Strict bounding-box overlap between the pickup and the
									// active player's frame.
									if (((timePickup.getY() + timePickup.getHeight() 
										> ((Sprite)players.elementAt(activePlayer)).getY())
										&(timePickup.getY() 
										< ((Sprite)players.elementAt(activePlayer)).getY()
										+ ((Sprite)players.elementAt(activePlayer)).getHeight()) 
										& (timePickup.getX()
										+ timePickup.getWidth() 
										> ((Sprite)players.elementAt(activePlayer)).getX()) 
										& (timePickup.getX() 
										< ((Sprite)players.elementAt(activePlayer)).getX() 
										+ ((Sprite)players.elementAt(activePlayer)).getWidth())))
									{
										// Freezes enemy movement; the end of the frame counts the
										// freeze down over 120 frames.
										timeFrozen = true;
										timePickupActive = false;
										timePickup.setVisible(false); 
										timePickup.setPosition(-timePickup.getWidth(), -timePickup.getHeight());
									}
								}
							}
							// The bomb follows the same drop-and-collect steps, in updateBomb.
							if (bombActive) updateBomb();
							if (healthPickupActive)
							{
								if (!healthPickup.isVisible())
								{
									healthPickup.setFrameSequence(healthFrames);
									healthPickup.setFrame(0);
									// The health pickup drops at three quarters of the screen
									// width.
									healthPickup.setPosition((screenWidth * 3) / 4, -healthPickup.getHeight());
									healthPickup.setVisible(true);
								}
								else 
								{
									if (healthPickup.getY() < screenHeight)
									{
										healthPickup.move(0, 2);
									}
									else
									{
										healthPickup.setVisible(false);
										healthPickup.setPosition(-healthPickup.getWidth(), -healthPickup.getHeight());
										healthPickupActive = false;
									}
									if (((healthPickup.getY() + healthPickup.getHeight() 
										> ((Sprite)players.elementAt(activePlayer)).getY())
										&(healthPickup.getY() 
										< ((Sprite)players.elementAt(activePlayer)).getY()
										+ ((Sprite)players.elementAt(activePlayer)).getHeight()) 
										& (healthPickup.getX()
										+ healthPickup.getWidth() 
										> ((Sprite)players.elementAt(activePlayer)).getX()) 
										& (healthPickup.getX() 
										< ((Sprite)players.elementAt(activePlayer)).getX() 
										+ ((Sprite)players.elementAt(activePlayer)).getWidth())))
									{
										// Collecting restores full health and resets the gauge to
										// frame 0, keeping gauge and health matched.
										health = 10;
										timerBar.setFrame(0);
										healthPickup.setVisible(false); 
										healthPickup.setPosition(-healthPickup.getWidth(), -healthPickup.getHeight());
										healthPickupActive = false;
									}
								}
							}
							
							// Order matters here. Objects move first, then shots are matched to
							// enemies, then enemies to the player, and only then is the frame
							// drawn. A death set by checkCollisions becomes paintLevel's explosion
							// in the same frame.
							updateObjects();
							checkCatches();
							checkCollisions();
							paintLevel(graphics);	
							// Every 50 created shots or enemies, a collection runs.
							if (gcCounter >= 50)
							{
								System.gc();
								gcCounter = 0;
							}
							frameCount++;
							cycle++;
							if (cycle == 101) cycle = 0;
							// The freeze lasts 120 frames: freezeTicks counts up, and at 120 it is
							// reset and timeFrozen is cleared.
							if (timeFrozen)
							{
								freezeTicks++;
								if ((freezeTicks % 120) == 0)
								{
									System.gc();
									freezeTicks = 0;
									timeFrozen = false;
								}
							}
							
							/*** Level target reached: move on to the next level ***/
							if (score >= 20 + (level << 1)) 
							{
								// Targets run from 22 at level 1 to 34 at level 7. advanceLevel
								// either loads the next level or, after level 7, shows the end
								// slide and returns to the menu.
								advanceLevel(graphics);
							}
							
							// This frame's elapsed time; the rest of 60 ms is slept. For example,
							// a 25 ms frame sleeps 35 ms, and a frame of 60 ms or more doesn't
							// sleep.
							frameStartTime = System.currentTimeMillis()-frameStartTime;
							if (frameStartTime < 60)
							{
								try {Thread.sleep(60-frameStartTime);}
									catch (InterruptedException e) {System.out.println("run synch sleep" + e.getMessage());}
							}
							// Back was pressed this frame. The menu sprites are rebuilt once here,
							// and the next loop pass enters runMenu with Resume in place of Start.
							if (gamePaused)
							{
								System.gc();
								loadMenu();
							}
					}
				}						
			}
			catch (OutOfMemoryError me)
			{
				// Either error ends the game thread; nothing here restarts it.
				System.out.println("Run Problem - OutOfMemory" + me.getMessage());
				System.gc();
			}
			catch (IOException me)
			{
				System.out.println("Run Problem - IO Exception" + me.getMessage());
				System.gc();
			}
		}

			/**
			 * Ends the game loop and the menu loop.
			 */
			public final void stop() 
			{
        // Both loops test this flag once per pass, so a game frame or a 100 ms menu wait already
        // under way finishes first.
        exitRequested = true;
			}

			/**
			 * Menu loop, one pass per 100 ms, until an item leaves the menu or exitRequested is
			 * set. A key is latched while held and acted on at the first pass with none of the
			 * five keys held, so each press acts once, on release. The cursor's item is
			 * highlighted by toggling its two-frame sequence, so each move calls nextFrame on both
			 * the old and the new item.
			 */
			private void runMenu(Graphics graphics)
			{
				int currentPage = 0;
				int cursor;
				// After a return from the game (gamePaused) the cursor starts on item 5
				// instead of Start.
				if (!gamePaused)
					cursor = 0;
				else
					cursor = menuPages[0].size() - 1;
				// Scroll offset of the credits page in pixels; the text rises 1 px per pass.
				int line = 0;
				while(inMenu && !exitRequested)
				{
					
					// The centred background is repainted on black each pass; page 2 paints over
					// it.
					graphics.setColor(0,0,0);
					graphics.fillRect(0,0,screenWidth,screenHeight);
					graphics.drawImage(menuBackground, (screenWidth - menuBackground.getWidth()) / 2 
							, (screenHeight - menuBackground.getHeight()) / 2, 0);
	
					// Get and process current user selection
					int userInput = getKeyStates();
					// Fire takes priority over Up, then Down, A and B; only one key is latched per
					// pass.
					if ((userInput & FIRE_PRESSED) != 0) 
					{
						firePressed = true;
					}
					else if ((userInput & UP_PRESSED) != 0)
					{
						upPressed = true;
					}
					else if ((userInput & DOWN_PRESSED) != 0)
					{
						downPressed = true;
					}
					else if ((userInput & GAME_A_PRESSED) != 0)
					{
						exitPressed = true;
					}
				
					else if ((userInput & GAME_B_PRESSED) != 0)
					{
						backPressed = true;
					}
					else if (upPressed)
					{
						//Highlight new menu item
						((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
						cursor--;
						// On page 0 only one of items 0 and 5 is shown. Item 5 is used after
						// returning from a game, item 0 otherwise, and the cursor skips the hidden
						// one. Not paused: 0 → -1 → -2 → +6 = 4, skipping 5. Paused: 1 → 0 →
						// -1 → +6 = 5, skipping 0.
						if ((currentPage == 0)&(!gamePaused)&(cursor == -1)) cursor--;
						if ((currentPage == 0)&(gamePaused)&(cursor == 0)) cursor--;
						// Wraps below 0 to the page's end; for example, Up from item 0 on page 1
						// goes to 3.
						if (cursor < 0) cursor += menuPages[currentPage].size();
						((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
						upPressed = false;
					}
					else if (downPressed)
					{
						//Highlight new menu item
						((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
						cursor++;
						// Mirror of the up case. Not paused: 4 → 5 → 6 → 0, skipping 5.
						// Paused: 5 → 6 → 7 → 1, skipping 0.
						if ((currentPage == 0)&(cursor == menuPages[currentPage].size() - 1)&(!gamePaused)) cursor++;
						if ((currentPage == 0)&(cursor == menuPages[currentPage].size())&(gamePaused)) cursor++;
						// Wraps past the end back to the start; the single item on page 2 always
						// lands on 0.
						if (cursor >= menuPages[currentPage].size()) cursor -= menuPages[currentPage].size();
						((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();						
						downPressed = false;
					}
					else if (exitPressed)
					{
						exitPressed = false;
						inMenu = false;
						// A in the menu ends the midlet straight away rather than just leaving the
						// menu.
						midlet.destroyApp(true);
						return;
					}
					// Back does nothing in the menu, but must not stay latched for the next game.
					else if (backPressed)
					{
						backPressed = false;
					}
					else if (firePressed)
					{
						// Fire acts on the highlighted item of the current page.
						if ((currentPage == 0)&(cursor == 0)) 
						{
							// Only level 0 marks a fresh game. needsReload makes the next game
							// frame reload assets and start level 1.
							if (level == 0) 
							{
								introPending = true;
								needsReload = true;
							}
							// Menu images and sprites are dropped before play; the end-of-frame
							// loadMenu in run rebuilds them on the next pause.
							unloadMenu();				
							inMenu = false;
							gamePaused = false;
							firePressed = false;
							break;
						}
						else if ((currentPage == 0)& (cursor == 5)) 
						{
							// Resume leaves the menu and keeps the level, score, health and
							// objects as they were.
							unloadMenu();				
							inMenu = false;
							gamePaused = false;
							firePressed = false;
							break;
						}
						else if ((currentPage == 0)& (cursor == 1))
						{
							((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
							// currentPage takes the cursor value, so Options (1) opens page 1 with
							// the current sound state highlighted: On (1) when music plays, Off
							// (2) otherwise.
							currentPage = cursor;
							if (musicOn)
							{
								cursor = 1;
							}
							else 
							{
								cursor = 2;							
							}
							((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
						}
						else if ((currentPage == 0)& (cursor == 2))
						{
							((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
							// Credits (2) opens page 2 with its single Back item at index 0.
							currentPage = cursor;
							cursor = 0;
						}
						else if ((currentPage == 0)& (cursor == 3))
						{
							// Items 3 and 4 both hand the same link to the platform and then end
							// the midlet. A failed request is ignored, so the midlet still ends.
							firePressed = false;
							inMenu = false;
							String theURL = "http://wapdam.com/?partner=PARTNER_ID";
		
							try
							{
								midlet.platformRequest(theURL);
							}
							catch (Exception ie4)
							{
								// ignored
							}		
							midlet.destroyApp(true);
							return;
						}
						else if ((currentPage == 0)& (cursor == 4))
						{
							firePressed = false;
							inMenu = false;
							String theURL = "http://wapdam.com/?partner=PARTNER_ID";
		
							try
							{
								midlet.platformRequest(theURL);
							}
							catch (Exception ie4)
							{
								// ignored
							}		
							midlet.destroyApp(true);
							return;

						}
						else if ((currentPage == 1)& (cursor == 1))
						{
								musicOn = true;
								try
								{
									// Starts looping playback on the prefetched player.
									midiPlayer.start();
								}
								catch (MediaException me3)
								{
									System.out.println("Player Start Problem "  + me3.getMessage());
								}
						}
						else if ((currentPage == 1)& (cursor == 2))
						{
							musicOn = false;
							try
							{
								midiPlayer.stop();
							}
							catch (MediaException me3)
							{
								System.out.println("Player Stop Problem "  + me3.getMessage());
							}
						}
						else if ((currentPage == 1)& (cursor == 3))
						{
							((Sprite)menuPages[currentPage].elementAt(cursor)).nextFrame();
							// Back on page 1 returns to the main page and highlights Start, or
							// Resume when paused, as on entry.
							currentPage = 0;
							if (!gamePaused)
								cursor = 0;
							else
								cursor = menuPages[0].size() - 1;
							((Sprite)menuPages[0].elementAt(cursor)).nextFrame();
						}
						else if (currentPage == 2)
						{
							// Any Fire on the credits page returns to the main page and restarts
							// the scroll from the bottom next time.
							line = 0;
							currentPage = 0;
							if (!gamePaused)
								cursor = 0;
							else
								cursor = menuPages[0].size() - 1;
							((Sprite)menuPages[0].elementAt(cursor)).nextFrame();
						}
						// Cleared after every Fire, including on page 1's title item, which does
						// nothing.
						firePressed = false;
					}
					// Credits are redrawn each pass over black. They start at the bottom edge and
					// rise one pixel per pass, and each entry sits a whole number of default-font
					// heights below the first.
					if (currentPage == 2)
					{
						graphics.setColor(0,0,0);
						graphics.fillRect(0,0,screenWidth,screenHeight);
						graphics.setColor(255,0,0);

						graphics.drawString("-Project Manager-", 
							(screenWidth) / 2, 
							screenHeight - line, 
							Graphics.TOP | Graphics.HCENTER);
						graphics.setColor(255,255,255);
						graphics.drawString("Northwind Studio", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight(), 
							Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("Alex Doe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*2, 
							Graphics.TOP | Graphics.HCENTER);			

						graphics.setColor(255,0,0);
						graphics.drawString("-Software Engineering-", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*4, 
							Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("-and Developer-", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*5, 
							Graphics.TOP | Graphics.HCENTER);			
						graphics.setColor(255,255,255);
						graphics.drawString("Jamie Roe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*6, 
							Graphics.TOP | Graphics.HCENTER);
							
						graphics.setColor(255,0,0);
						graphics.drawString("-Game Art Manager-", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*8, 
							Graphics.TOP | Graphics.HCENTER);	
						graphics.setColor(255,255,255);
						graphics.drawString("Alex Doe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*9, 
							Graphics.TOP | Graphics.HCENTER);			

						graphics.setColor(255,0,0);
						graphics.drawString("-Graphics and Art Team-", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*11, 
							Graphics.TOP | Graphics.HCENTER);
						graphics.setColor(255,255,255);
						graphics.drawString("Chris Poe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*12, 
							Graphics.TOP | Graphics.HCENTER);			
						graphics.drawString("Robin Moe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*13, 
							Graphics.TOP | Graphics.HCENTER);			
						graphics.drawString("Taylor Loe", 
							(screenWidth) / 2, 
							screenHeight - line + Font.getDefaultFont().getHeight()*14, 
							Graphics.TOP | Graphics.HCENTER);			
											
						// Wraps once the whole block, allowed 18 lines, has passed the top, then
						// starts again at the bottom. For example, a 220 px screen with a 16 px
						// font wraps when line reaches 509.
						line++;
						if (line > screenHeight + Font.getDefaultFont().getHeight() * 18)
						{
							line = 0;
						}
						System.gc();
					}
						// Display current page
						for (int i = 0; i < menuPages[currentPage].size(); i++)
						{
							// Paints the same subset the cursor can reach. Item 0 is skipped when a
							// game is paused and item 5 when not. Both sit at the same position, so
							// painting both would overlap.
							if (gamePaused)
							{
								if ((currentPage == 0)&&(i == 0)) i++;
							}
							else
							{
								if ((currentPage == 0)&&(i == menuPages[currentPage].size() - 1)) break;
							}
							((Sprite)menuPages[currentPage].elementAt(i)).paint(graphics);
						}
					// Shows the pass, then waits 100 ms; this wait also sets how often keys are
					// polled.
					flushGraphics();
					try {Thread.sleep(100);}
					catch (InterruptedException e) {System.out.println("run synch sleep" + e.getMessage());}
				}
			}
	
			/**
			 * Moves to the next level, or ends the run after level 7. For a new level it resets
			 * score, health and the gauge; clears shots, enemies with their motions, effects and
			 * pickups; loads the image for the new level number; rebuilds the layer and players
			 * with initLevel; and shows the banner for 2 s unless introPending is set. After level
			 * 7 it unloads the level, shows the end slide for 2 s, rebuilds the menu and sets
			 * level 0 so Start begins afresh.
			 */
			private void advanceLevel(Graphics graphics) throws IOException
			{
				// The test comes before the increment, so level 7 reaching its target takes the
				// else branch.
				if (level < 7)
				{
					level++;
					score = 0;
					health = 10;
					timerBar.setFrame(0);
					
					// Clear objects from the old level				
					for (int j = 0; j < shots.size(); j++)
					((Sprite)shots.elementAt(j)).setVisible(false);

					for (int i = 0; i < enemies.size(); i++)
					((Sprite)enemies.elementAt(i)).setVisible(false);

					for (int k = 0; k < effects.size(); k++)
					((Sprite)effects.elementAt(k)).setVisible(false);

					// enemyMotions is cleared together with enemies, so the two stay paired.
					shots.removeAllElements();
					enemies.removeAllElements();
					enemyMotions.removeAllElements();
					effects.removeAllElements();

					bombPickup.setVisible(false);
					timePickup.setVisible(false); 
					healthPickup.setVisible(false);
					bombActive = false;
					timePickupActive = false;
					healthPickupActive = false;
					System.gc();
					// Show 'Level X' and dismiss it per level request
					levelImage = Image.createImage("/levels/mekan" + level + ".png");
					initLevel();
					
					if (!introPending)
					{
						graphics.setColor(0,0,0);
						graphics.fillRect(0,0,screenWidth,screenHeight);
						// Draws the sheet's top tenth (frame 0) as a heading, centred just above
						// the middle of the screen.
						graphics.drawRegion(levelItemsImage, 0, 0, levelItemsImage.getWidth(), levelItemsImage.getHeight() / 10,
							0, screenWidth / 2, screenHeight / 2 - levelItemsImage.getHeight() / 10, Graphics.TOP | Graphics.HCENTER);
						
						levelBanner.setPosition(screenWidth / 2 - levelItemsImage.getWidth() / 2, screenHeight / 2);
						// levelBannerFrames starts at frame 1, so sequence index level-1 shows the
						// banner for levels 1..7. Frame 0 is the heading drawn above it.
						levelBanner.setFrame(level - 1);
						levelBanner.setVisible(true);
						
						levelBanner.paint(graphics);
						flushGraphics();
						// Hidden again so the banner appears only in this one flush.
						levelBanner.setVisible(false);
						
						try {Thread.sleep(2000);}
						catch (InterruptedException e) {System.out.println("letsbegin sleep" + e.getMessage());}
					}
				}
				else
				{
					System.gc();
					unloadLevel();
					System.gc();
					// The end slide is loaded, drawn once and released.
					slideImage = Image.createImage("/slides/yenme.png");
					graphics.drawImage(slideImage, (screenWidth - slideImage.getWidth()) / 2 
									, (screenHeight - slideImage.getHeight()) / 2, 0);
					flushGraphics();
					slideImage = null;
					try {Thread.sleep(2000);}
					catch (InterruptedException e) {System.out.println("letsbegin sleep" + e.getMessage());}
					// Rebuilds the menu; inMenu and redrawMenu make the game loop enter runMenu on
					// its next pass.
					loadMenu();
					System.gc();
					inMenu = true;
					redrawMenu = true;
					level = 0;
				}
			}	
			
			/**
			 * Loads the menu images and appends six items to page 0, four to page 1 and one to
			 * page 2, placed against the current screen size. On page 0, items 3, 2 and 1 stack up
			 * from the bottom-left, 5/4 of a frame height apart; items 0 and 5 share the slot
			 * above item 1; item 4 sits at the bottom right with half its width past the edge. For
			 * example, 20 px frames on a 220 px screen put item 3 at y 200 and items 0 and 5 at
			 * 125.
			 */
			private void loadMenu() throws IOException
			{
				menuBackground = Image.createImage("/menu/mikropMenu.png");
				menuSheet = Image.createImage("/menu/menuItems.png");
				// The sheet is 2 columns by 11 rows, so frames 0–21.
				int frameWidth = menuSheet.getWidth() / 2;
				int frameHeight = menuSheet.getHeight() / 11;
				Sprite menuItem;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(startFrames);
				// Starts highlighted, because the cursor opens on Start when no game is paused.
				menuItem.setFrame(1);
				menuPages[0].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(optionsFrames);
					menuPages[0].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(creditsFrames);
				menuPages[0].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(helpFrames);
				menuPages[0].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(linkFrames);
				menuPages[0].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(resumeFrames);
				// Resume also starts highlighted, because the cursor opens on it after a pause.
				menuItem.setFrame(1);
				menuPages[0].addElement(menuItem);
				menuItem = null;
		
				((Sprite)menuPages[0].elementAt(4)).setPosition(screenWidth - ((Sprite)menuPages[0].elementAt(4)).getWidth() / 2, screenHeight - frameHeight);		
				((Sprite)menuPages[0].elementAt(3)).setPosition(5, screenHeight - frameHeight);
				((Sprite)menuPages[0].elementAt(2)).setPosition(5, ((Sprite)menuPages[0].elementAt(3)).getY() - (frameHeight * 5) / 4);
				((Sprite)menuPages[0].elementAt(1)).setPosition(5, ((Sprite)menuPages[0].elementAt(2)).getY() - (frameHeight * 5) / 4);
				((Sprite)menuPages[0].elementAt(0)).setPosition(5, ((Sprite)menuPages[0].elementAt(1)).getY() - (frameHeight * 5) / 4);
				((Sprite)menuPages[0].elementAt(5)).setPosition(5, ((Sprite)menuPages[0].elementAt(1)).getY() - (frameHeight * 5) / 4);
		
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(soundTitleFrames);
				menuPages[1].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(soundOnFrames);
				menuPages[1].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(soundOffFrames);
				menuPages[1].addElement(menuItem);
				menuItem = null;
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(backFrames);
				menuPages[1].addElement(menuItem);
				menuItem = null;
		
				((Sprite)menuPages[1].elementAt(3)).setPosition(screenWidth - ((Sprite)menuPages[1].elementAt(3)).getWidth() / 2, screenHeight - frameHeight);
				((Sprite)menuPages[1].elementAt(2)).setPosition(5, screenHeight - frameHeight);
				((Sprite)menuPages[1].elementAt(1)).setPosition(5, ((Sprite)menuPages[1].elementAt(2)).getY() - (frameHeight * 5) / 4);
				((Sprite)menuPages[1].elementAt(0)).setPosition(5, ((Sprite)menuPages[1].elementAt(1)).getY() - (frameHeight * 5) / 4);
		
				menuItem = new Sprite(menuSheet, frameWidth, frameHeight);
				menuItem.setFrameSequence(backFrames);
				// Back on the credits page starts highlighted as that page's only item.
				menuItem.setFrame(1);
				menuPages[2].addElement(menuItem);
				menuItem.setPosition(screenWidth - ((Sprite)menuPages[2].elementAt(0)).getWidth() / 2, screenHeight - frameHeight);
				menuItem = null;				
			}

			/**
			 * Releases the menu images and empties all three pages, which loadMenu needs before it
			 * appends again.
			 */
			private void unloadMenu()
			{
				menuBackground = null;
				menuSheet = null;
				for (int j = 0; j < menuPages[0].size(); j++)
				((Sprite)menuPages[0].elementAt(j)).setVisible(false);

				for (int k = 0; k < menuPages[1].size(); k++)
				((Sprite)menuPages[1].elementAt(k)).setVisible(false);

				for (int m = 0; m < menuPages[2].size(); m++)
				((Sprite)menuPages[2].elementAt(m)).setVisible(false);

				menuPages[0].removeAllElements();
				menuPages[1].removeAllElements();
				menuPages[2].removeAllElements();
				System.gc();
			}		

			/**
			 * Hides and drops both players and every object list, and releases most level images.
			 * levelItemsImage, levelBarImage, the banner and the pickup sprites are kept.
			 * Afterwards players is empty and timerBar is null, so no game frame may run until
			 * initLevel runs again, which Start at level 0 brings about through needsReload.
			 */
			private void unloadLevel()
			{
				bombPickup.setVisible(false);
				timePickup.setVisible(false); 
				healthPickup.setVisible(false);
				levelLayer.setVisible(false);
				((Sprite)players.elementAt(0)).setVisible(false);
				((Sprite)players.elementAt(1)).setVisible(false);
				players.removeAllElements();
				for (int j = 0; j < shots.size(); j++)
				((Sprite)shots.elementAt(j)).setVisible(false);

				for (int i = 0; i < enemies.size(); i++)
				((Sprite)enemies.elementAt(i)).setVisible(false);

				for (int k = 0; k < effects.size(); k++)
				((Sprite)effects.elementAt(k)).setVisible(false);

				shots.removeAllElements();
				enemies.removeAllElements();
				enemyMotions.removeAllElements();
				effects.removeAllElements();				

				levelImage = null;
				boyImage = null;
				fireImage = null;
				bigFruitImage = null;
				smallFruitImage = null;
				dangerImage = null;
				timerBarImage = null;
				timerBar = null;
				healthImage = null;
				bombImage = null;
				timeImage = null;
			}
			
			/**
			 * Loads every image the game screen uses and creates the three hidden pickup sprites.
			 * levelImage gets the same image advanceLevel loads for level 1, and run measures it
			 * to pick the tile size.
			 */
			private void loadLevelAssets() throws IOException
			{
				levelItemsImage = Image.createImage("/menu/levelItems.png");
				// The banner sheet is one column of 10 frames; the sequence 1–9 leaves frame 0 for
				// the heading.
				levelBanner = new Sprite(levelItemsImage, levelItemsImage.getWidth(),
					levelItemsImage.getHeight() / 10);
				levelBanner.setFrameSequence(levelBannerFrames);		
				
				levelImage = Image.createImage("/levels/mekan1.png");
					
				boyImage = Image.createImage("/objects/boy.png");
				fireImage = Image.createImage("/objects/fire.png");
				bigFruitImage = Image.createImage("/objects/bigFruit.png");
				smallFruitImage = Image.createImage("/objects/smallFruit.png");
				dangerImage = Image.createImage("/objects/danger.png");
				timerBarImage = Image.createImage("/objects/mikropbar.png");
				levelBarImage = Image.createImage("/objects/levelBar.png");
				
				healthImage = Image.createImage("/objects/health.png");
				bombImage = Image.createImage("/objects/bomb.png");
				timeImage = Image.createImage("/objects/time.png");

				healthPickup = new Sprite(healthImage, healthImage.getWidth(), healthImage.getHeight());
				healthPickup.setVisible(false);
				bombPickup = new Sprite(bombImage, bombImage.getWidth(), bombImage.getHeight());
				bombPickup.setVisible(false);
				timePickup = new Sprite(timeImage, timeImage.getWidth(), timeImage.getHeight());
				timePickup.setVisible(false);
			}
			
			/**
			 * Rebuilds the floor layer from the current levelImage, replaces both player sprites
			 * and the timer bar, and resets facing and the dying flag. It reads tileHeight,
			 * wallTile, boyImage and timerBarImage, so run's tile choice and loadLevelAssets must
			 * come first.
			 */
			private void initLevel() 
			{
				// Set up the level
				levelLayer = new TiledLayer(1, 1, levelImage, 
					levelImage.getWidth(), tileHeight);	
			
				// The loops below fill only cell (0,0). setCell takes column then row, while
				// mapArray is indexed row first.
				int[][] mapArray = {{wallTile}};

				// And fill it in
				for (int col = 0; col <= 0; col++) 
				{				
					for (int row = 0; row <= 0; row++) 
					{
						levelLayer.setCell(col, row, mapArray[row][col]);
                    }
				}
				
				// Centred horizontally and resting on the bottom edge; the layer's height is
				// tileHeight.
				levelLayer.setPosition((screenWidth - levelLayer.getWidth()) / 2, 
					screenHeight - levelLayer.getHeight());
				levelLayer.setVisible(true);
				 
				// Set up the player. The sprites of the last level are dropped first.
				players.removeAllElements();
				// Play starts on the mirrored, right-facing sprite at index 0.
				activePlayer = 0;
				// The player sheet is 4 by 4 frames.
				playerSprite = new Sprite(boyImage, boyImage.getWidth() / 4, boyImage.getHeight() / 4);
				playerSprite.setFrameSequence(idleFrames);
				
				// Place the player at the bottom centre, above the level layer
				playerSprite.defineReferencePixel(playerSprite.getWidth() / 2, 0);	
				playerSprite.setPosition(screenWidth / 2, screenHeight - 
					levelLayer.getHeight() - playerSprite.getHeight());
				
				// Allow the player to come to life
				playerSprite.setVisible(true);		
				// Transforms apply about the reference pixel, set at top centre, so the mirrored
				// copy flips about its middle.
				playerSprite.setTransform(Sprite.TRANS_MIRROR);
				players.addElement(playerSprite);							
				playerSprite = null;
				playerSprite = new Sprite(boyImage, boyImage.getWidth() / 4, boyImage.getHeight() / 4);
				playerSprite.setFrameSequence(idleFrames);
				
				// Place the player at the bottom centre, above the level layer
				playerSprite.defineReferencePixel(playerSprite.getWidth() / 2, 0);	
				playerSprite.setPosition(screenWidth / 2, screenHeight - 
					levelLayer.getHeight() - playerSprite.getHeight());
				
				// Allow the player to come to life
				playerSprite.setVisible(true);		
				players.addElement(playerSprite);				
				playerSprite = null;
				// Six gauge frames stacked vertically; frame 0 is shown at health 10.
				timerBar = new Sprite(timerBarImage, 
					timerBarImage.getWidth(), timerBarImage.getHeight() / 6);
				timerBar.setFrameSequence(timerBarFrames);
				timerBar.setPosition(0, 0);
				timerBar.setVisible(true);
				facingRight = true;
				
				playerDying = false;
				
			}
    
			/**
			 * Normally draws one frame: the background bottom-aligned at the layer's x, the active
			 * player, shots, enemies, effects, visible pickups, the gauge and the progress bar.
			 * When playerDying is set, it instead plays the explosion in its own flushed frames,
			 * then unloads the level and rebuilds the menu. When inMenu was set earlier in the
			 * frame, by a death or by releasing Back, the last picture is held for 2 s.
			 */
			private void paintLevel(Graphics g) throws IOException
			{
				if (!playerDying)
				{
					g.drawImage(levelImage, levelLayer.getX(), screenHeight - 
						levelImage.getHeight(), 0);
		
					((Sprite)players.elementAt(activePlayer)).paint(g);
		
					// Paint all of the game objects
					Sprite obj;
					for (int i = 0; i < shots.size(); i++)
					{
						obj = (Sprite)shots.elementAt(i);
						obj.paint(g);
					}
					for (int i = 0; i < enemies.size(); i++)
					{
						obj = (Sprite)enemies.elementAt(i);
						obj.paint(g);
					}
					for (int i = 0; i < effects.size(); i++)
					{
						obj = (Sprite)effects.elementAt(i);
						obj.paint(g);
					}
					if (bombPickup.isVisible()) bombPickup.paint(g);
					if (timePickup.isVisible()) timePickup.paint(g);
					if (healthPickup.isVisible()) healthPickup.paint(g);
					
					timerBar.paint(g);
		
					int progressWidth;
					// The fill width is the score's share of the bar width, less 5. For example, a
					// 100 px bar at score 11 of 22 gives 45. At score 0 the width is -5, and
					// fillRect draws nothing for a width below 1.
					progressWidth = (score * levelBarImage.getWidth()) / (20 + (level << 1)) - 5;
					
					if (progressWidth > levelBarImage.getWidth())
					progressWidth = levelBarImage.getWidth() - 5;
					// The fill covers the lower half of the bar's area and is drawn before the bar
					// image, which paints over it.
					g.setColor(180, 60, 250);
					g.fillRect(5, timerBar.getHeight() + (levelBarImage.getHeight() / 2),
						progressWidth, levelBarImage.getHeight() / 2 );
					
					g.drawImage(levelBarImage, 0, timerBar.getY() + timerBar.getHeight(), 0);
				}
				else
				{
					((Sprite)players.elementAt(activePlayer)).setFrameSequence(explosionFrames);
					
					// Ten explosion steps at 60 ms each, about 0.6 s, drawn over the background
					// alone.
					for(int k = 0; k < ((Sprite)players.elementAt(activePlayer)).getFrameSequenceLength(); k++)
					{
						g.drawImage(levelImage, levelLayer.getX(), screenHeight - 
						levelImage.getHeight(), 0);
						((Sprite)players.elementAt(activePlayer)).paint(g);
						flushGraphics();
						try {Thread.sleep(60);}
						catch (InterruptedException e) {e.printStackTrace();}
						((Sprite)players.elementAt(activePlayer)).nextFrame();
					}
					System.gc();
					// After this, players is empty, so nothing may index it before initLevel runs
					// again.
					unloadLevel();
					System.gc();
					loadMenu();
				}
				flushGraphics();
				if (inMenu)
				{
					try {Thread.sleep(2000);}
					catch (InterruptedException e) 
					{System.out.println("switch menu sleep" + e.getMessage());}
				}	
    }
    
			/**
			 * Tests each shot against each enemy with a hit box per kind, chosen by sequence
			 * length. A shot hits at most one enemy, the first in list order. A hit stops that
			 * enemy's motion and hides the shot. Only a running enemy adds to score, so an enemy
			 * already playing its burst still blocks shots but scores nothing.
			 */
			private void checkCatches() 
			{
				Sprite enemy, shot;
    		
				// Only signals that at least one shot must be removed after the loops.
				int hit = -1;
				for (int i = 0; i < shots.size(); i++)
				{
					for (int j = 0; j < enemies.size(); j++)
					{
			
						// Big fruit: the shot's top must lie inside the middle half of the enemy's
						// height, and its box must overlap the middle three fifths of the enemy's
						// width.
						if (((Sprite)enemies.elementAt(j)).getFrameSequenceLength() == 7)
						{
							enemy = (Sprite)enemies.elementAt(j);
							shot = (Sprite)shots.elementAt(i); // A shot
							if ((shot.getY() < enemy.getY() + enemy.getHeight()  * 3 / 4)
							&(shot.getY() > enemy.getY() + enemy.getHeight()  / 4)
							&(shot.getX() > enemy.getX() + enemy.getWidth() / 5 - shot.getWidth()) 
							& (shot.getX() < enemy.getX() + (enemy.getWidth() << 2) / 5)) 
							{
								if (((GameState)enemyMotions.elementAt(j)).isRunning())
								{
									score++;
									if (score != 0)
									{
										// A point can set pickup flags at 7/11, 8/11 and 9/11 of
										// the target, rounded down. At level 1 (target 22), the
										// time pickup comes at score 14, the bomb at 16 and health
										// at 18.
										if ((score % ((20 + (level << 1)) * 7 / 11)) == 0)
										{
											timePickupActive = true;
										}
										if ((score % (((20 + (level << 1)) << 3) / 11)) == 0)
										{
											bombActive = true;
										}
										if ((score % ((20 + (level << 1)) * 9 / 11)) == 0)
										{	
											healthPickupActive = true;
										}
									}
								}
								((GameState)enemyMotions.elementAt(j)).stop(false);								
															
								shot.setVisible(false);
								hit = i;
								break;
							}

						}
						else if (((Sprite)enemies.elementAt(j)).getFrameSequenceLength() == 5)
						{
							// Small fruit uses the same box as big fruit, written with the shot's
							// right edge.
							enemy = (Sprite)enemies.elementAt(j);
							shot = (Sprite)shots.elementAt(i); // A shot
							if ((shot.getY() < enemy.getY() + enemy.getHeight()  * 3 / 4)
								&(shot.getY() > enemy.getY() + enemy.getHeight()  / 4)
								& (shot.getX() + shot.getWidth() > enemy.getX() + enemy.getWidth() / 5) 
								&(shot.getX() < enemy.getX() + (enemy.getWidth() << 2) / 5)) 
							{
								if (((GameState)enemyMotions.elementAt(j)).isRunning())
								{
									score++;
									if (score != 0)
									{
										if ((score % ((20 + (level << 1)) * 7 / 11)) == 0)
										{
											timePickupActive = true;
										}
										if ((score % (((20 + (level << 1)) << 3) / 11)) == 0)
										{
											bombActive = true;
										}
										if ((score % ((20 + (level << 1)) * 9 / 11)) == 0)
										{	
											healthPickupActive = true;
										}
									}
								}
								((GameState)enemyMotions.elementAt(j)).stop(false);
								
								shot.setVisible(false);
								hit = i;
								break;
							}

						}						
						else if (((Sprite)enemies.elementAt(j)).getFrameSequenceLength() == 4)
						{
							enemy = (Sprite)enemies.elementAt(j);
							shot = (Sprite)shots.elementAt(i); // A shot
							// Spikes use their full box, with the shot's top strictly inside the
							// enemy's height.
							if ((shot.getY() < enemy.getY() + enemy.getHeight())
							&(shot.getY() > enemy.getY()) 
							& (shot.getX() + shot.getWidth() > enemy.getX()) 
							& (shot.getX() < enemy.getX() + enemy.getWidth())) 
							{
								if (((GameState)enemyMotions.elementAt(j)).isRunning())
								{
									score++;
									if (score != 0)
									{
										if ((score % ((20 + (level << 1)) * 7 / 11)) == 0)
										{
											timePickupActive = true;
										}
										if ((score % (((20 + (level << 1)) << 3) / 11)) == 0)
										{
											bombActive = true;
										}
										if ((score % ((20 + (level << 1)) * 9 / 11)) == 0)
										{	
											healthPickupActive = true;
										}
									}
								}
								((GameState)enemyMotions.elementAt(j)).stop(false);
								
								shot.setVisible(false);
								hit = i;
								break;
							}

						}
					}
				}
				// Shots are only marked (hidden) inside the loops and removed afterwards, so indices
				// stay valid while iterating. Every shot that hit this frame is removed.
				if (hit != -1)
					for (int i = shots.size() - 1; i >= 0; i--)
						if (!((Sprite)shots.elementAt(i)).isVisible()) shots.removeElementAt(i);

			}
			
			/**
			 * Tests only running enemies against the active player, with a box per kind. Fruit
			 * costs 1 health and a spike 2. Each decrement to an even value advances the gauge, so
			 * from 10 down to 0 the gauge shows frame (10 − health) / 2, rounded down. A hit stops
			 * the enemy, shows the hit frame, sets catching so input pauses, and resets lastAction
			 * so the next arrow press redoes the sprite swap.
			 */
			private void checkCollisions() 
			{
				Sprite enemy, body;
				
				for (int i = 0; i < enemies.size(); i++)
				{
					if (((GameState)enemyMotions.elementAt(i)).isRunning())
					{
						if (((Sprite)enemies.elementAt(i)).getFrameSequenceLength() == 7)
						{
				
							enemy = (Sprite)enemies.elementAt(i);
							body = (Sprite)players.elementAt(activePlayer); // The main body
							// Big fruit hits when its bottom is below the player's top and the
							// middle half of its width overlaps the middle two thirds of the
							// player's width.
							if (!(((enemy.getY() + enemy.getHeight() 
								> body.getY())
								&(enemy.getX() + enemy.getWidth() * 3 / 4
								> body.getX() + body.getWidth() / 6) 
								& (enemy.getX() + enemy.getWidth() / 4
								< body.getX() + body.getWidth() * 5 / 6))))
								continue;
																					
							((GameState)enemyMotions.elementAt(i)).stop(false);
							health--;
							
							if (health % 2 == 0) 
							timerBar.nextFrame();
							body.setFrameSequence(hitFrames);
							body.setFrame(0);
						}
						else if (((Sprite)enemies.elementAt(i)).getFrameSequenceLength() == 5)
						{
							enemy = (Sprite)enemies.elementAt(i);
							body = (Sprite)players.elementAt(activePlayer); // The main body
							// Small fruit uses two thirds of its height, offset by a sixth of its
							// own height, and the band from 3/8 to 6/8 of its width.
							if (!(((enemy.getY() + enemy.getHeight() * 2 / 3 
								> body.getY() + enemy.getHeight() / 6)
								&(enemy.getX() + enemy.getWidth() * 6 / 8
								> body.getX() + body.getWidth() / 6) 
								& (enemy.getX() +  enemy.getWidth() * 3 / 8
								< body.getX() + body.getWidth() * 5 / 6))))
								continue;
																					
							((GameState)enemyMotions.elementAt(i)).stop(false);
							health--;
							if (health % 2 == 0) 
							timerBar.nextFrame();
							body.setFrameSequence(hitFrames);
							body.setFrame(0);
						}
						else if (((Sprite)enemies.elementAt(i)).getFrameSequenceLength() == 4)
						{
								enemy = (Sprite)enemies.elementAt(i);
								body = (Sprite)players.elementAt(activePlayer); // The main body
								// A spike uses its full width; it costs two health, so from 10 the
								// gauge advances once.
								if ((enemy.getY() + enemy.getHeight() * 2 / 3 
									> body.getY() + enemy.getHeight() / 6)
									&(enemy.getX() + enemy.getWidth() 
									> body.getX() + body.getWidth() / 6) 
									& (enemy.getX() 
									< body.getX() + body.getWidth() * 5 / 6)) 							
								{								
									((GameState)enemyMotions.elementAt(i)).stop(false);
									body.setFrameSequence(hitFrames);
									body.setFrame(0);
									health--;
									if (health % 2 == 0) 
									timerBar.nextFrame();
									health--;
									if (health % 2 == 0) 
									timerBar.nextFrame();
								}
								else continue;
						}
						else continue;

						// Reached only after a hit above, because each miss path continues the
						// loop.
						catching = true;
						lastAction = -1;
					}
				}	
				// Dying resets level to 0, so Start from the menu reloads the assets and starts
				// again from level 1. The score goes too, or level 0's target could be met by it
				// after the level is unloaded.
				if (health <= 0)
				{
					inMenu = true;
					redrawMenu = true;
					playerDying = true;
					level = 0;
					score = 0;
				}
    }

	/**
	 * Moves all of the game objects. Remove expired objects.
	 */
	private void updateObjects() 
	{
		Sprite obj;

		// Move all the shots
		for (int i = 0; i < shots.size(); i++)
			{
				obj = (Sprite)shots.elementAt(i);
				// Shots rise 10 px per frame and are dropped once fully above the top; i-- keeps
				// the next shot from being skipped after a removal.
				obj.move(0,-10);
				obj.nextFrame();
       			if (obj.getY() < -obj.getHeight())
				{
					obj.setVisible(false);
					shots.removeElementAt(i--);
				}
			}
			
    	// This block adjusts the x and y coordinates of all of the enemies
				for (int i = 0; i < enemies.size(); i++)
				{
			try
			{
					// Running enemies never advance frames here, so they keep their first sequence
					// entry. A stopped enemy plays one step per frame and is removed from both
					// lists when it wraps to index 0; for example, a big fruit is removed after
					// seven frames and a spike after four.
					if (!((GameState)enemyMotions.elementAt(i)).isRunning())
					{
						obj = (Sprite)enemies.elementAt(i);
						obj.nextFrame();
						if (obj.getFrame() == 0)
						{
							obj.setVisible(false);
							enemies.removeElementAt(i);
							enemyMotions.removeElementAt(i--);
						}
					continue;
					}
					// Frozen enemies keep their position and speed; a moving enemy is accelerated
					// every tenth frame.
					if (!timeFrozen)
					{
						obj = (Sprite)enemies.elementAt(i);
						obj.move(((GameState)enemyMotions.elementAt(i)).getSpeedX(),
							((GameState)enemyMotions.elementAt(i)).getSpeedY());
						if (frameCount % 10 == 0)
						((GameState)enemyMotions.elementAt(i)).accelerate();					     	
					}
			     	// Only enemies with horizontal speed bounce off the level's sides: big fruit
			     	// by its full width, small fruit by its middle third. Each is nudged 5 px back
			     	// in and its speedX reversed; spikes get no side check.
			     	if (((GameState)enemyMotions.elementAt(i)).getSpeedX() != 0)
			     	{
			     		if (((Sprite)enemies.elementAt(i)).getFrameSequenceLength() == 7)
			     		{
							obj = (Sprite)enemies.elementAt(i);
							if (obj.getX() < levelLayer.getX())
							{
								obj.move(5, 0);
								((GameState)enemyMotions.elementAt(i)).setSpeedX(-1 *
									((GameState)enemyMotions.elementAt(i)).getSpeedX());
							}
							else if (obj.getX() + obj.getWidth() > levelLayer.getX() + levelLayer.getWidth())
							{
								obj.move(-5, 0);
								((GameState)enemyMotions.elementAt(i)).setSpeedX(-1 *
									((GameState)enemyMotions.elementAt(i)).getSpeedX());
							}
  				}
  				else if (((Sprite)enemies.elementAt(i)).getFrameSequenceLength() == 5)
  				{
							obj = (Sprite)enemies.elementAt(i);
							if (obj.getX() + obj.getWidth()  / 3 < levelLayer.getX())
							{
								obj.move(5, 0);
								((GameState)enemyMotions.elementAt(i)).setSpeedX(-1 *
									((GameState)enemyMotions.elementAt(i)).getSpeedX());
							}
							else if (obj.getX() + (obj.getWidth() << 1) / 3  > levelLayer.getX() + levelLayer.getWidth())
							{
								obj.move(-5, 0);
								((GameState)enemyMotions.elementAt(i)).setSpeedX(-1 *
									((GameState)enemyMotions.elementAt(i)).getSpeedX());
							}
  						}
						
			    	}
					// Once an enemy sinks four fifths of its height past the floor line, it is put
					// back on top of the floor, speedY becomes -speedY + 1, and the bounce is
					// counted. For example, speedY 6 becomes -5. When the count exceeds 2, the
					// enemy is stopped and starts its burst.
					if (((Sprite)enemies.elementAt(i)).getY() > levelLayer.getY() - 
						(((Sprite)enemies.elementAt(i)).getHeight() << 2) / 5)
					{
						((GameState)enemyMotions.elementAt(i)).setSpeedY(-1 * (((GameState)enemyMotions.elementAt(i)).getSpeedY()) + 1);
						((Sprite)enemies.elementAt(i)).setPosition(((Sprite)enemies.elementAt(i)).getX(), levelLayer.getY() - ((Sprite)enemies.elementAt(i)).getHeight());
						((GameState)enemyMotions.elementAt(i)).incrementCount();
						if (((GameState)enemyMotions.elementAt(i)).getCount() > 2)
						((GameState)enemyMotions.elementAt(i)).stop(false);
					}
			}
			catch (ArithmeticException ae)
			{
				// An arithmetic error skips the rest of this enemy's update for this frame only.
				System.out.println("update objects " + ae.getMessage());
			}			
			}	
			
	}

	/**
	 * Uses the same drop-and-collect steps as the other pickups, starting at a quarter of the
	 * screen width.
	 */
	private void updateBomb() 
	{
			// Drop the bomb pickup and detonate it on contact
				if (!bombPickup.isVisible())
				{
					bombPickup.setFrameSequence(bombFrames);
					bombPickup.setFrame(0);
					bombPickup.setPosition(screenWidth / 4, -bombPickup.getHeight());
					bombPickup.setVisible(true);
				}
				else 
				{
					if (bombPickup.getY() < screenHeight)
					{
						bombPickup.move(0, 2);
					}
					else
					{
						bombPickup.setVisible(false); 
						bombPickup.setPosition(-bombPickup.getWidth(), -bombPickup.getHeight());
						bombActive = false;
					}
					if (((bombPickup.getY() + bombPickup.getHeight() 
						> ((Sprite)players.elementAt(activePlayer)).getY())
						&(bombPickup.getY() 
						< ((Sprite)players.elementAt(activePlayer)).getY()
						+ ((Sprite)players.elementAt(activePlayer)).getHeight()) 
						& (bombPickup.getX()
						+ bombPickup.getWidth() 
						> ((Sprite)players.elementAt(activePlayer)).getX()) 
						& (bombPickup.getX() 
						< ((Sprite)players.elementAt(activePlayer)).getX() 
						+ ((Sprite)players.elementAt(activePlayer)).getWidth())))
					{
						// Touching the bomb stops every enemy's motion at once, so all of them
						// play their burst without adding score.
						for (int i = 0; i < enemyMotions.size(); i++)
						((GameState)enemyMotions.elementAt(i)).stop(false);
						bombPickup.setVisible(false); 
						bombPickup.setPosition(-bombPickup.getWidth(), -bombPickup.getHeight());
						bombActive = false;
					}
				}
			
	}
	
	/**
	 * Shifts the level toward the walking side by a step that grows with how much level is still
	 * hidden on that side and shrinks with the player's distance from that screen edge. Moving
	 * left, the step is -x × 10 / playerX; for example, a layer at -60 with the player at 120
	 * gives +5. Moving right, it is -(overflow × 10) / gap; for example, 60 px past a 240 px
	 * screen with a 100 px gap gives -6.
	 */
	private void scrollLevel()
	{
		try
		{
			scrollDelta = 0;
			if (lastAction == LEFT)
			{
				// A player at x 0, or flush with the right edge, gets no scroll step.
				if (((Sprite)players.elementAt(activePlayer)).getX() != 0)
					scrollDelta = (-1 * levelLayer.getX() * 10) / ((Sprite)players.elementAt(activePlayer)).getX();
			}
			else if (lastAction == RIGHT)
			{
				if ((this.screenWidth - ((Sprite)players.elementAt(activePlayer)).getX() 
				- ((Sprite)players.elementAt(activePlayer)).getWidth()) != 0)
					scrollDelta = (-1 * (levelLayer.getX() + levelLayer.getWidth() - screenWidth) * 10) /
						(screenWidth  - 
						((Sprite)players.elementAt(activePlayer)).getX() 
						- ((Sprite)players.elementAt(activePlayer)).getWidth());	
			}
			levelLayer.move(scrollDelta, 0);
			// The layer is clamped so its edges never leave the screen; a clamped step leaves the
			// objects where they are.
			if (levelLayer.getX() > 0)
			{
				levelLayer.setPosition(0, levelLayer.getY());
			}
			else if (levelLayer.getX() + levelLayer.getWidth() < screenWidth)
			{
				levelLayer.setPosition(screenWidth - levelLayer.getWidth(), levelLayer.getY());	
			}	
			else
			{
			    // Only an unclamped step moves enemies, shots and visible pickups by the same
			    // amount, so they stay fixed relative to the level.
			    for (int i = 0; i < enemies.size(); i++)
			    {
									((Sprite)enemies.elementAt(i)).move(scrollDelta, 0);
			   	}
				for (int j = 0; j < shots.size(); j++)
				{
			       	((Sprite)shots.elementAt(j)).move(scrollDelta, 0);
			   	}
				if (bombPickup.isVisible()) bombPickup.move(scrollDelta, 0);
				if (timePickup.isVisible()) timePickup.move(scrollDelta, 0);
				if (healthPickup.isVisible()) healthPickup.move(scrollDelta, 0);
			}
		}
		catch (ArithmeticException ae4)
		{
			System.out.println("adjust screen " + ae4.getMessage());
		}
	}
}
