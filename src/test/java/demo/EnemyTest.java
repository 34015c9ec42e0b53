/*
 * Exercises the enemy, shot, pickup, damage and level rules of the running game through the
 * GameTest helpers, which start the MIDlet headless, press keys and read or overwrite GameScreen's
 * private fields by reflection. Each test calls startGame and then polls with waitUntil, because
 * the game thread moves sprites by itself. Enemies added by a test go into the enemies and
 * enemyMotions vectors at matching indexes, so motionOf can find a sprite's GameState. Fields such
 * as score, health and level are set just short of a threshold so that one hit reaches the event
 * under test.
 */
package demo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

import static org.junit.Assert.*;

public class EnemyTest extends GameTest
{
	@Test
	public void enemySpawnsFallsFasterBouncesAndIsRemoved() throws Exception
	{
		startGame();
		Vector enemies = (Vector) get("enemies");
		// The vector is read once, so the condition polls the game's live vector until its own
		// spawn logic adds an enemy.
		waitUntil("an enemy spawns", () -> enemies.size() == 1);
		Sprite enemy = (Sprite) enemies.elementAt(0);
		GameState motion = motionOf(enemy);
		// A spawned enemy starts above the screen, at a negative y, and runs a 7-frame sequence.
		assertTrue(enemy.getY() < 0);
		assertEquals(7, enemy.getFrameSequenceLength());
		waitUntil("it falls faster", () -> motion.getSpeedY() >= 4 && enemy.getY() > 0);
		TiledLayer layer = (TiledLayer) get("levelLayer");
		// Puts the enemy 4 px above the layer's top with speed 2, so the next steps land it. With
		// the layer at y 200 and an enemy 30 px tall, it is set to 166 and must rest at 170, give
		// or take 2.
		enemy.setPosition(enemy.getX(), layer.getY() - enemy.getHeight() - 4);
		motion.setSpeedY(2);
		waitUntil("it bounces off the ground", () -> motion.getCount() == 1);
		assertEquals(layer.getY() - enemy.getHeight(), enemy.getY(), 2);
		// After the third bounce the motion stops, and the game then drops the sprite from
		// enemies.
		waitUntil("it stops after the third bounce", () -> !motion.isRunning());
		assertEquals(3, motion.getCount());
		waitUntil("it is removed", () -> !enemies.contains(enemy));

		// A fruit one pixel left of the layer, moving left at 2, must have its horizontal speed
		// flipped to +2.
		Sprite edge = addFallingFruit(layer.getX() - 1, 0);
		GameState edgeMotion = motionOf(edge);
		edgeMotion.setSpeedX(-2);
		waitUntil("it bounces off the layer's edge", () -> edgeMotion.getSpeedX() == 2);
	}

	@Test
	public void shotMeetingEnemyScoresStopsItAndIsRemoved() throws Exception
	{
		startGame();
		Sprite enemy = shootNewEnemy();
		// One hit adds one point, stops that enemy's motion and removes the shot.
		waitUntil("the hit scores", () -> getInt("score") == 1);
		assertFalse(motionOf(enemy).isRunning());
		assertTrue(((Vector) get("shots")).isEmpty());
		waitUntil("the enemy is removed", () -> !((Vector) get("enemies")).contains(enemy));

		// Two shots hit in one frame: both go, so neither scores again on the fruit above.
		set("timeFrozen", Boolean.TRUE);
		// Each shot is 4 px right of and 40 px below a low fruit, and the fruit at (20, 20) is in
		// the first shot's column, so the score goes from 1 to 3.
		addFallingFruit(20, 100);
		addFallingFruit(120, 100);
		Sprite above = addFallingFruit(20, 20);
		addShot(24, 140);
		addShot(124, 140);
		waitUntil("both shots hit", () -> getInt("score") == 3);
		waitUntil("no shot is left", () -> ((Vector) get("shots")).isEmpty());
		// After both shots are gone, 600 ms with no further score and a still-running upper fruit
		// show that no shot went on to hit it.
		Thread.sleep(600);
		assertEquals(3, getInt("score"));
		assertTrue(motionOf(above).isRunning());
	}

	@Test
	public void pickupsFallAtTheirScoresAndTakeEffectOnTouch() throws Exception
	{
		startGame();
		// Level 0's target is 20: time falls at 12, the bomb at 14, health at 16.
		set("score", new Integer(11));
		shootNewEnemy();
		catchPickup("timePickup");
		// Catching the time pickup triggers neither of the other pickups.
		assertFalse(is("bombActive") || is("healthPickupActive"));
		waitUntil("the enemies freeze", () -> is("timeFrozen"));
		Sprite frozen = addFallingFruit(10, 0);
		Thread.sleep(300);
		// A fruit added while time is frozen stays at y 0 for 300 ms.
		assertEquals(0, frozen.getY());
		set("freezeTicks", new Integer(115));
		// After freezeTicks is set to 115, this waits for the same fruit to start moving, which
		// shows the freeze has ended.
		waitUntil("the freeze ends", () -> frozen.getY() > 0);

		set("score", new Integer(13));
		shootNewEnemy();
		Sprite running = addFallingFruit(10, 0);
		catchPickup("bombPickup");
		// The fruit is added before the bomb is caught, so the wait shows that the bomb also stops
		// enemies already falling.
		waitUntil("the bomb stops every enemy", () -> !motionOf(running).isRunning());

		set("health", new Integer(4));
		((Sprite) get("timerBar")).setFrame(3);
		set("score", new Integer(15));
		shootNewEnemy();
		catchPickup("healthPickup");
		// Health 4 and timer bar frame 3 are set beforehand, so a refill to 10 and frame 0 are
		// visible changes.
		waitUntil("health refills", () -> getInt("health") == 10);
		assertEquals(0, ((Sprite) get("timerBar")).getFrame());
	}

	/** Waits for a pickup to fall, then puts it on the player. */
	private void catchPickup(String name) throws Exception
	{
		// The pickup counts as fallen once it is visible; moving it onto the player's position
		// makes the game apply its effect.
		waitUntil(name + " falls", () -> ((Sprite) get(name)).isVisible());
		((Sprite) get(name)).setPosition(player().getX(), player().getY());
	}

	@Test
	public void enemiesHurtTheHeroAndDeathReturnsToMenuAtLevelZero() throws Exception
	{
		startGame();
		addFallingFruit(player().getX(), player().getY());
		// A fruit on the player costs 1 health, 10 to 9, and sets catching until input unlocks.
		waitUntil("the fruit hurts", () -> getInt("health") == 9);
		assertTrue(is("catching"));
		waitUntil("input is unlocked", () -> !is("catching"));
		// The spike sheet is 1 column by 5 rows. Its touch costs 2 health, 9 to 7, and moves the
		// timer bar to frame 1.
		Sprite spike = addEnemy("dangerImage", 1, 5, "spikeFrames1", player().getX(), player().getY());
		waitUntil("the spike hurts", () -> !motionOf(spike).isRunning());
		assertEquals(7, getInt("health"));
		assertEquals(1, ((Sprite) get("timerBar")).getFrame());

		// Dying at level 1 with 20 points: the menu returns at level 0 all the same.
		set("level", new Integer(1));
		set("score", new Integer(20));
		set("health", new Integer(1));
		waitUntil("input is unlocked", () -> !is("catching"));
		addFallingFruit(player().getX(), player().getY());
		waitForMenu();
		// After a death at level 1 with 20 points, the menu comes back at level 0 with no paused
		// game.
		assertEquals(0, getInt("level"));
		assertFalse(is("gamePaused"));
		press(Canvas.FIRE);
		waitUntil("a new game starts at level 1", () -> !is("inMenu") && getInt("level") == 1 && getInt("health") == 10);
	}

	@Test
	public void reachingTheTargetAdvancesTheLevelAndLevelSevenEnds() throws Exception
	{
		startGame();
		set("level", new Integer(1));
		set("score", new Integer(21));
		set("health", new Integer(5));
		// From level 1 with 21 points, one hit moves to level 2 with score 0, health 10 and no
		// enemies. The pixel at (88, 115) first shows the banner's colour, then level 2's colour.
		shootNewEnemy();
		waitUntil("the 'Level 2' banner shows", () -> pixel(88, 115) == colourOf("/menu/levelItems.png"));
		assertEquals(2, getInt("level"));
		assertEquals(0, getInt("score"));
		assertEquals(10, getInt("health"));
		assertTrue(((Vector) get("enemies")).isEmpty());
		waitUntil("level 2 is drawn", () -> pixel(88, 115) == colourOf("/levels/mekan2.png"));

		set("level", new Integer(7));
		set("score", new Integer(33));
		// At level 7, one hit on 33 points shows the end slide and then the menu at level 0.
		shootNewEnemy();
		waitUntil("the end slide shows", () -> pixel(88, 115) == colourOf("/slides/yenme.png"));
		waitForMenu();
		assertEquals(0, getInt("level"));
	}
}
