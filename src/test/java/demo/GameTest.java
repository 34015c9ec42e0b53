package demo;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the real Midlet in MicroEmulator's headless host and plays it through its keys.
 * Game state is read, and set to reach a job quickly, through the game's own fields.
 */
public abstract class GameTest
{
	protected GameScreen game;
	protected DisplayAccess display;
	protected Midlet midlet;
	private static Midlet previous;

	@Before
	public void startMidlet() throws Exception
	{
		Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "demo.Midlet"}));
		host.setDaemon(true);
		host.start();
		waitUntil("the game screen is made", () ->
		{
			if (!(MIDletBridge.getCurrentMIDlet() instanceof Midlet) || MIDletBridge.getCurrentMIDlet() == previous) return false;
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
			game = (GameScreen) midletField("canvas");
			return display != null && game != null;
		});
		previous = midlet;
	}

	@After
	public void destroyMidlet() throws Exception
	{
		if (!destroyed()) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
	}

	/** True once the MIDlet has told the host it is destroyed. */
	protected boolean destroyed()
	{
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/**
	 * Waits for the game thread to end. Like MicroEmulator's own host, which interrupts the
	 * threads of a destroyed MIDlet, it first interrupts a thread left waiting on the screen.
	 */
	protected void assertGameLoopEnds() throws Exception
	{
		Thread thread = (Thread) midletField("gameThread");
		thread.join(2000);
		thread.interrupt();
		thread.join(5000);
		assertFalse("the game loop ends", thread.isAlive());
	}

	private static Field field(Class owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private Object midletField(String name) throws Exception
	{
		return field(Midlet.class, name).get(midlet);
	}

	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	/** Holds the key of a game action until a condition holds. */
	protected void holdUntil(int gameAction, String what, Callable<Boolean> condition) throws Exception
	{
		int code = game.getKeyCode(gameAction);
		display.keyPressed(code);
		waitUntil(what, condition);
		display.keyReleased(code);
	}

	/** Holds the key of a game action for 200 ms, then releases it: the game acts on the release. */
	protected void press(int gameAction) throws InterruptedException
	{
		int code = game.getKeyCode(gameAction);
		display.keyPressed(code);
		Thread.sleep(200);
		display.keyReleased(code);
		Thread.sleep(150);
	}

	protected Object get(String name) throws Exception
	{
		return field(GameScreen.class, name).get(game);
	}

	protected int getInt(String name) throws Exception
	{
		return ((Number) get(name)).intValue();
	}

	protected boolean is(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	protected void set(String name, Object value) throws Exception
	{
		field(GameScreen.class, name).set(game, value);
	}

	/** The index of the one highlighted item of a menu page among the items it can show. */
	protected int highlighted(int page) throws Exception
	{
		int found = -1;
		Vector items = ((Vector[]) get("menuPages"))[page];
		boolean resume = is("gamePaused");
		for (int i = 0; i < items.size(); i++)
		{
			if (page == 0 && i == (resume ? 0 : 5)) continue;
			if (((Sprite) items.elementAt(i)).getFrame() == 1)
			{
				assertTrue("one item highlighted", found == -1);
				found = i;
			}
		}
		return found;
	}

	protected void assertHighlighted(int page, int item) throws Exception
	{
		waitUntil("item " + item + " of page " + page + " is highlighted", () -> highlighted(page) == item);
	}

	protected void waitForMenu() throws Exception
	{
		waitUntil("the menu is shown", () -> is("inMenu") && get("menuPages") != null
			&& ((Vector[]) get("menuPages"))[2].size() == 1);
		Thread.sleep(150);
	}

	protected void startGame() throws Exception
	{
		waitForMenu();
		press(Canvas.FIRE);
		int cycle = getInt("cycle");
		waitUntil("the game loop runs", () -> !is("inMenu") && getInt("cycle") > cycle + 2);
	}

	protected Sprite player() throws Exception
	{
		return (Sprite) ((Vector) get("players")).elementAt(getInt("activePlayer"));
	}

	/** The colour of the game's screen at a point, read from MicroEmulator's screen buffer. */
	protected int pixel(int x, int y) throws Exception
	{
		Object buffer = field(javax.microedition.lcdui.game.GameCanvas.class, "offscreenBuffer").get(game);
		return ((BufferedImage) ((J2SEMutableImage) buffer).getImage()).getRGB(x, y) & 0xffffff;
	}

	/** The flat colour of a placeholder image. */
	protected static int colourOf(String resource) throws Exception
	{
		int[] rgb = new int[1];
		Image.createImage(resource).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Adds a running enemy (the game's own image, sequence and motion) at a point. */
	protected Sprite addEnemy(String image, int columns, int rows, String frames, int x, int y) throws Exception
	{
		Image sheet = (Image) get(image);
		Sprite enemy = new Sprite(sheet, sheet.getWidth() / columns, sheet.getHeight() / rows);
		enemy.setFrameSequence((int[]) get(frames));
		enemy.setPosition(x, y);
		((Vector) get("enemyMotions")).addElement(new GameState(false, true));
		((Vector) get("enemies")).addElement(enemy);
		return enemy;
	}

	/** Adds a shot (the game's own image) at a point. */
	protected void addShot(int x, int y) throws Exception
	{
		Sprite shot = new Sprite((Image) get("fireImage"));
		shot.setPosition(x, y);
		((Vector) get("shots")).addElement(shot);
	}

	protected Sprite addFallingFruit(int x, int y) throws Exception
	{
		return addEnemy("bigFruitImage", 3, 4, "fallFrames1", x, y);
	}

	protected GameState motionOf(Sprite enemy) throws Exception
	{
		return (GameState) ((Vector) get("enemyMotions")).elementAt(((Vector) get("enemies")).indexOf(enemy));
	}

	/** Throws, and once the shot is well above the player puts a new running enemy in its way. */
	protected Sprite shootNewEnemy() throws Exception
	{
		press(Canvas.FIRE);
		waitUntil("a shot rises", () -> ((Vector) get("shots")).size() > 0
			&& ((Sprite) ((Vector) get("shots")).elementAt(0)).getY() < 120);
		Sprite shot = (Sprite) ((Vector) get("shots")).elementAt(0);
		Sprite enemy = addFallingFruit(0, -100);
		// Next frame the shot is 10 px higher: in the middle of the fruit, where it hits.
		enemy.setPosition(shot.getX() + (shot.getWidth() - enemy.getWidth()) / 2, shot.getY() - 10 - enemy.getHeight() / 2);
		return enemy;
	}
}
