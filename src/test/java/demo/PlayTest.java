/*
 * Checks play itself: the first level's drawing, walking and scrolling, throwing, pausing through
 * GAME_B and quitting through GAME_A. Each test enters a game with startGame and then waits on
 * sprite positions or GameScreen fields changed by the game thread. Colours are compared with the
 * flat colour of each placeholder image.
 */
package demo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest extends GameTest
{
	@Test
	public void fireOnStartRunsLevelWithPlayerGroundAndBars() throws Exception
	{
		startGame();
		// There are two player sprites, and activePlayer picks the current one: 0 after walking
		// right and 1 after walking left.
		assertEquals(2, ((Vector) get("players")).size());
		Sprite player = player();
		int level = colourOf("/levels/mekan1.png");
		// Samples the player's centre, the bottom-left corner and right edge of the level, the
		// timer bar at (1, 1) and the level bar at (90, 15).
		waitUntil("player, ground, timer bar and level bar are drawn", () ->
			pixel(player.getX() + player.getWidth() / 2, player.getY() + player.getHeight() / 2) == colourOf("/objects/boy.png")
			&& pixel(5, game.getHeight() - 1) == level && pixel(170, 5) == level
			&& pixel(1, 1) == colourOf("/objects/mikropbar.png")
			&& pixel(90, 15) == colourOf("/objects/levelBar.png"));
	}

	@Test
	public void leftAndRightWalkScrollTheLevelAndStayInside() throws Exception
	{
		startGame();
		TiledLayer layer = (TiledLayer) get("levelLayer");
		int x = player().getX(), layerX = layer.getX();
		holdUntil(Canvas.RIGHT, "the player walks right", () -> player().getX() > x);
		assertEquals(0, getInt("activePlayer"));
		// The player moves in 10 px steps.
		assertEquals(0, (player().getX() - x) % 10);
		assertTrue(layer.getX() < layerX);
		// Holds RIGHT until the layer's right edge meets the screen's edge and one more 10 px step
		// would cross it. After that, the player must stay inside the screen.
		holdUntil(Canvas.RIGHT, "the layer is clamped at the right",
			() -> layer.getX() + layer.getWidth() == game.getWidth() && player().getX() + 10 + player().getWidth() > game.getWidth());
		Thread.sleep(300);
		assertTrue(player().getX() + player().getWidth() <= game.getWidth());
		// Walking left clamps the layer at x 0 and keeps the player at x 0 or more.
		holdUntil(Canvas.LEFT, "the layer is clamped at the left", () -> layer.getX() == 0 && player().getX() < 10);
		Thread.sleep(300);
		assertEquals(1, getInt("activePlayer"));
		assertTrue(player().getX() >= 0);
		assertEquals(0, layer.getX());
	}

	@Test
	public void fireThrowsShotThatRisesAndIsDropped() throws Exception
	{
		startGame();
		press(Canvas.FIRE);
		waitUntil("a shot leaves", () -> ((Vector) get("shots")).size() == 1);
		Sprite shot = (Sprite) ((Vector) get("shots")).elementAt(0);
		int y = shot.getY();
		// A shot starts at or above the player's y and rises in 10 px steps. It is dropped once it
		// is fully above the screen, below -height.
		assertTrue(y <= player().getY());
		waitUntil("the shot rises", () -> shot.getY() < y);
		assertEquals(0, (y - shot.getY()) % 10);
		waitUntil("the shot is dropped above the screen", () -> ((Vector) get("shots")).isEmpty());
		assertTrue(shot.getY() < -shot.getHeight());
	}

	@Test
	public void throwWithTenShotsFiresNothing() throws Exception
	{
		startGame();
		Vector shots = (Vector) get("shots");
		// With ten shots already present, far below the screen, FIRE adds none. The throw ends
		// when throwing clears and the player's 3-frame sequence is replaced.
		for (int i = 0; i < 10; i++) addShot(0, 2000);
		press(Canvas.FIRE);
		waitUntil("the throw ends", () -> !is("throwing") && player().getFrameSequenceLength() != 3);
		assertEquals(10, shots.size());
	}

	@Test
	public void gameBShowsResumeAndFireResumesTheSameGame() throws Exception
	{
		startGame();
		// Walks right and sets score 3 so that the resumed game can be told apart from a new one.
		holdUntil(Canvas.RIGHT, "the player walks", () -> getInt("lastAction") == Canvas.RIGHT);
		set("score", new Integer(3));
		int x = player().getX();
		press(Canvas.GAME_B);
		waitForMenu();
		assertTrue(is("gamePaused"));
		assertHighlighted(0, 5);
		// While paused, item 5 stands in for item 0, so DOWN goes from 5 to 1 and UP goes back to
		// 5.
		press(Canvas.DOWN);
		assertHighlighted(0, 1);
		press(Canvas.UP);
		assertHighlighted(0, 5);
		press(Canvas.FIRE);
		// Resuming keeps the score, the level and the player's x.
		waitUntil("the game resumes", () -> !is("inMenu"));
		assertEquals(3, getInt("score"));
		assertEquals(0, getInt("level"));
		assertEquals(x, player().getX());
	}

	@Test
	public void gameAInPlayDestroysMidlet() throws Exception
	{
		startGame();
		press(Canvas.GAME_A);
		waitUntil("the MIDlet is destroyed", () -> destroyed());
		assertGameLoopEnds();
	}
}
